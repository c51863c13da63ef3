package com.example.util;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * The number-series database: which operator and state a number's leading digits belong to. It is
 * built on first open from caller_schema.sql and caller_series.csv, shipped with the app's code.
 */
public class CallerDatabase extends SQLiteOpenHelper {
    /** Columns of queryByNumber's row. */
    private static final String[] COLUMNS = {"country_code", "number", "country", "prefix", "operator", "state"};
    private SQLiteDatabase db;

    public CallerDatabase(Context context) {
        // Version 1 with an onUpgrade that does nothing, so raising the version leaves the tables
        // as onCreate first built them.
        super(context, "caller.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // execSQL runs a single statement, so caller_schema.sql should hold just one.
        db.execSQL(readResource("/caller_schema.sql"));
        String[] lines = readResource("/caller_series.csv").split("\n");
        // The first line names the columns.
        for (int i = 1; i < lines.length; i++) {
            // The -1 limit keeps trailing empty fields, so "91,98,Op," still gives four values
            // with state "". Each line must have exactly four fields, one per placeholder.
            db.execSQL("INSERT INTO series (country_code, prefix, operator, state) VALUES (?, ?, ?, ?)",
                    lines[i].split(",", -1));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        // queryByNumber reads db, so open() has to run before any lookup.
        db = getReadableDatabase();
    }

    /**
     * Returns one row for the number. Column 0 is null when libphonenumber knows no country for
     * the calling code. Otherwise column 2 is the country's name, column 4 the operator of the
     * longest series the number starts with and column 5 its state; with no such series they are
     * "" and "Not Determine".
     */
    public Cursor queryByNumber(int countryCode, String number) {
        MatrixCursor row = new MatrixCursor(COLUMNS);
        String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode);
        // libphonenumber names no region, "ZZ", for a code no country has.
        if ("ZZ".equals(region)) {
            row.addRow(new Object[]{null, number, null, null, null, null});
            return row;
        }
        String country = new Locale("", region).getDisplayCountry(Locale.ENGLISH);
        // A prefix matches when the number starts with it, and the longest one wins. For
        // "9876543210" with series "98" and "9876", "9876" is returned. The number has to be
        // digits only, in the form the series are stored.
        Cursor series = db.rawQuery("SELECT prefix, operator, state FROM series WHERE country_code = ?"
                        + " AND substr(?, 1, length(prefix)) = prefix ORDER BY length(prefix) DESC LIMIT 1",
                new String[]{String.valueOf(countryCode), number});
        try {
            if (series.moveToFirst()) {
                row.addRow(new Object[]{countryCode, number, country, series.getString(0), series.getString(1), series.getString(2)});
            } else {
                row.addRow(new Object[]{countryCode, number, country, "", "", "Not Determine"});
            }
        } finally {
            series.close();
        }
        return row;
    }

    private static String readResource(String name) {
        try {
            // A missing resource, a read error or a failing close all end as the
            // IllegalStateException below, naming the file.
            InputStream in = CallerDatabase.class.getResourceAsStream(name);
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder text = new StringBuilder();
                for (String line; (line = reader.readLine()) != null; ) {
                    text.append(line).append('\n');
                }
                // trim drops the '\n' added after the last line, along with any blank lines at
                // either end.
                return text.toString().trim();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException(name + " cannot be read", e);
        }
    }
}
