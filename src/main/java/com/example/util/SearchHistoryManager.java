package com.example.util;

import android.content.Context;

import com.example.model.SearchCallHistory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The searched numbers, kept newest first in the stored search history that
 * GetContactHistoryDetailService works through to fetch caller details.
 */
public class SearchHistoryManager {
    private final Context context;
    private final Type listType = new TypeToken<List<SearchCallHistory>>() {
    }.getType();

    public SearchHistoryManager(Context context) {
        this.context = context;
    }

    /** The searched numbers, newest first, each once. */
    public List<String> getHistory() {
        List<String> numbers = new ArrayList<String>();
        for (SearchCallHistory entry : load()) {
            // The history is newest first, so each number keeps the place of its latest search.
            if (!numbers.contains(entry.getPhoneNumber())) {
                numbers.add(entry.getPhoneNumber());
            }
        }
        return numbers;
    }

    /**
     * Moves each number to the top of the history with today's date, counting the times it was
     * searched. A new number has no country code and waits for its lookup ("Pending").
     */
    public void saveHistory(ArrayList<String> numbers) {
        List<SearchCallHistory> history = load();
        for (String number : numbers) {
            SearchCallHistory entry = new SearchCallHistory();
            entry.setPhoneNumber(number);
            entry.setCountryCode("");
            // With an empty country code, equals compares the numbers alone.
            int index = history.indexOf(entry);
            if (index >= 0) {
                // The stored entry is reused, keeping its name, country code and lookup result,
                // and only moves to the top.
                entry = history.remove(index);
                // The count is kept as text, e.g. "3" becomes "4". Text that is not a number
                // throws here.
                entry.setNumberOfTimesSearched(String.valueOf(Integer.parseInt(entry.NumberOfTimesSearched) + 1));
            } else {
                entry.setName("");
                entry.setApiResponse("Pending");
                entry.setNumberOfTimesSearched("1");
            }
            entry.setCallDate(new Date());
            // Each number goes in at the top in turn, so the last one in numbers ends up first.
            history.add(0, entry);
        }
        AppPrefs.setSearchHistoryJson(context, gson().toJson(history, listType));
    }

    /**
     * Reads the history as GetContactHistoryDetailService does: with the Date adapter first, and
     * with plain Gson when the service has rewritten the dates in Gson's own format.
     */
    private List<SearchCallHistory> load() {
        String json = AppPrefs.getSearchHistoryJson(context);
        // An empty string means nothing has been saved yet.
        if (json.equals("")) {
            return new ArrayList<SearchCallHistory>();
        }
        try {
            return gson().fromJson(json, listType);
        } catch (Exception e) {
            // The fallback reads dates written in Gson's own format, which the Date adapter
            // rejects.
            return new Gson().fromJson(json, listType);
        }
    }

    private Gson gson() {
        // Writing always uses the adapter, so saved dates are always milliseconds.
        return new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
    }
}
