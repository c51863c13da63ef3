package com.example.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Writes a Date as its milliseconds since the epoch, which reads back exactly. Reading anything
 * else, such as plain Gson's date text, throws, so callers can fall back to plain Gson.
 */
public class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        // Stored as a JSON number of milliseconds, for example 1700000000000.
        return new JsonPrimitive(date.getTime());
    }

    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // getAsLong throws on text such as plain Gson's date string. That is what sends
        // SearchHistoryManager.load to its fallback.
        return new Date(json.getAsLong());
    }
}
