package com.torteren.mobilenumbertracker.calleridanddialer;

import static com.torteren.mobilenumbertracker.calleridanddialer.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpecificCallHistoryActivityTest {

    @Test
    public void listsTheStoredCallsOfOneNumber() {
        store(new ArrayList<>(), Arrays.asList(call("1", "Ann", "9876543210", "91"),
                call("2", "Bob", "9876500000", "91"), call("3", "Ann", "9876543210", "91")));
        // The number comes in "+91" form with spaces. It must still match the two stored calls to
        // 9876543210 out of three.
        Intent intent = new Intent(app(), SpecificCallHistoryActivity.class).putExtra("num", "+91 98765 43210");
        SpecificCallHistoryActivity activity = Robolectric.buildActivity(SpecificCallHistoryActivity.class, intent).setup().get();

        ListView calls = (ListView) activity.findViewById(R.id.listView);
        assertEquals(2, calls.getAdapter().getCount());
        // The row shows the number in the name field.
        assertEquals("9876543210", text(calls.getAdapter().getView(0, null, calls), R.id.tvName));
    }
}
