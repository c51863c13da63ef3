package com.example.util;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CallerDatabaseTest {

    /** The longest series a number starts with gives operator and state; no series gives "Not Determine". */
    @Test
    public void knownCodeGivesLongestSeriesOrNotDetermine() {
        CallerDatabase db = new CallerDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // These two numbers differ only in the fifth digit; the longer series each starts with
        // gives a different state.
        assertRow(db.queryByNumber(91, "7000412345"), "India", "Jio", "Chhattisgarh");
        assertRow(db.queryByNumber(91, "7000112345"), "India", "Jio", "Madhya Pradesh");
        // No series matches: the country still comes from code 91, the operator is empty and the
        // state is "Not Determine".
        assertRow(db.queryByNumber(91, "6000012345"), "India", "", "Not Determine");
        db.close();
    }

    /** A calling code no country has gives one row whose first column is null. */
    @Test
    public void unknownCodeGivesUnresolvedRow() {
        CallerDatabase db = new CallerDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // Even an unknown code yields exactly one row.
        Cursor row = db.queryByNumber(999, "5550199");
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertNull(row.getString(0));
        db.close();
    }

    /**
     * Columns read: 0 calling code, 2 country, 4 operator, 5 state.
     */
    private static void assertRow(Cursor row, String country, String operator, String state) {
        row.moveToFirst();
        assertEquals("91", row.getString(0));
        assertEquals(country, row.getString(2));
        assertEquals(operator, row.getString(4));
        assertEquals(state, row.getString(5));
        row.close();
    }
}
