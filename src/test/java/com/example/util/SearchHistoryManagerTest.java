package com.example.util;

import android.app.Application;

import com.example.model.SearchCallHistory;
import com.example.service.GetContactHistoryDetailService;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryManagerTest {

    /**
     * Searches are listed newest first, each once, also after the lookup service has marked an
     * entry found and rewritten the history in its own date format.
     */
    @Test
    public void searchesAreSavedLookedUpAndListedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        SearchHistoryManager history = new SearchHistoryManager(app);
        history.saveHistory(new ArrayList<String>(Collections.singletonList("9810012345")));
        // Saved second, so this is the latest search and is listed first.
        history.saveHistory(new ArrayList<String>(Collections.singletonList("2125550142")));

        // The service reads the saved list and marks its first entry, the latest search, as found.
        GetContactHistoryDetailService service = Robolectric.buildService(GetContactHistoryDetailService.class)
                .create().startCommand(0, 1).get();
        // Marks 2125550142, the entry the service read first, as found under the name Ben.
        service.updateCurrentContact("Success", "Ben");

        // Searching 9810012345 again moves it back to the front and counts it, instead of adding a
        // second entry.
        history.saveHistory(new ArrayList<String>(Collections.singletonList("9810012345")));
        assertEquals(Arrays.asList("9810012345", "2125550142"), new SearchHistoryManager(app).getHistory());

        // The adapter reads the dates in the format the service wrote them.
        List<SearchCallHistory> stored = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create()
                .fromJson(AppPrefs.getSearchHistoryJson(app), new TypeToken<List<SearchCallHistory>>() {
                }.getType());
        // The count is kept as a string.
        assertEquals("2", stored.get(0).NumberOfTimesSearched);
        // The repeated search is still waiting for a lookup.
        assertEquals("Pending", stored.get(0).getApiResponse());
        assertEquals("Ben", stored.get(1).getName());
        assertEquals("Success", stored.get(1).getApiResponse());
    }
}
