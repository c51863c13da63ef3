package com.example.util;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Server addresses and setting names. MISSED_CALL_URL and TOKEN_KEY are key names that callers pass
 * through ApiUtils.resolve.
 */
public class ApiConstants {
    /**
     * Resolved when the class loads. If api.properties cannot be read, the first use of
     * ApiConstants fails; a key missing from the file gives null.
     */
    public static final String MORE_APPS_URL = ApiUtils.resolve("more_apps_url");
    public static final String CALLER_INFO_URL = ApiUtils.resolve("caller_info_url");
    public static final String LOOKUP_URL = ApiUtils.resolve("lookup_url");
    /**
     * Unlike the URLs above, these two hold the key names themselves.
     */
    public static final String MISSED_CALL_URL = "missed_call_url";
    public static final String TOKEN_KEY = "api_token";

    /** Every calling code libphonenumber knows, such as "1" and "91", in numeric order. */
    public static final String[] COUNTRY_CODES = countryCodes();

    private static String[] countryCodes() {
        List<String> codes = new ArrayList<String>();
        // TreeSet sorts numerically and drops duplicates, so "1" comes before "7" and "7" before
        // "44".
        for (Integer code : new TreeSet<Integer>(PhoneNumberUtil.getInstance().getSupportedCallingCodes())) {
            codes.add(code.toString());
        }
        return codes.toArray(new String[0]);
    }
}
