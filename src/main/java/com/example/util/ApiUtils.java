package com.example.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the app's settings (server addresses and API token) from api.properties, shipped with the
 * app's code.
 */
public class ApiUtils {
    private static Properties settings;

    /** Returns the value configured for the key, or null when the file does not name it. */
    public static synchronized String resolve(String key) {
        // Loaded once, on the first call. synchronized keeps concurrent first calls from loading
        // twice.
        if (settings == null) {
            settings = new Properties();
            try {
                // A missing or unreadable file ends in the IllegalStateException below.
                InputStream in = ApiUtils.class.getResourceAsStream("/api.properties");
                try {
                    settings.load(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                throw new IllegalStateException("api.properties cannot be read", e);
            }
        }
        return settings.getProperty(key);
    }
}
