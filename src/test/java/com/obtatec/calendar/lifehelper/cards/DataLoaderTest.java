/*
 * Tests DataLoader against a cached network answer. loadWithCached waits until no earlier load is
 * running, puts the JSON into Volley's cache under the URL the loader reads, and marks the cache
 * present. It then requests the list through a main-thread handler and collects the item names.
 * The tests check that entries are filtered and sorted, and that unreadable data falls back to the
 * bundled list and clears the cache flag.
 */
package com.obtatec.calendar.lifehelper.cards;

import com.obtatec.calendar.eventhelper.StoreTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.calendar.CalendarApplication;
import com.android.volley.Cache;
import com.obtatec.calendar.GlobalShareDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class DataLoaderTest {

    /**
     * Names of the last loaded list, in order; cleared at the start of each load.
     */
    private final List<String> names = new ArrayList<String>();

    /** Puts {@code json} in the cache as the network's answer, loads the list and keeps its names. */
    private void loadWithCached(String json) throws Exception {
        // A load still running from an earlier test would answer this one with what it read.
        StoreTestSupport.settle(() -> DataLoader.dataThread == null);
        Cache.Entry entry = new Cache.Entry();
        entry.data = json.getBytes(StandardCharsets.UTF_8);
        entry.responseHeaders = Collections.singletonMap("Content-Type", "application/json; charset=UTF-8");
        // Picks the same URL that DataLoader reads, which depends on whether the calendar
        // directory exists.
        String url = GlobalShareDataManager.getInstance().isCalendarDirExists() ? DataLoader.TEST_URL : DataLoader.PRODUCTION_URL;
        CalendarApplication.getVolleyRequestQ().getCache().put(url, entry);
        // Marks the cache as present so that the loader reads the entry just stored.
        DataLoader.saveCacheState(true);
        names.clear();
        final List[] got = new List[1];
        // The reply's obj carries the loaded list; the callback stores it so settle can wait until
        // it is set.
        Message msg = new Handler(Looper.getMainLooper(), m -> { got[0] = (List) m.obj; return true; }).obtainMessage(1);
        DataLoader.requestData(msg);
        StoreTestSupport.settle(() -> got[0] != null);
        for (Object item : got[0]) {
            names.add(((LifeHelperItem) item).getName());
        }
    }

    @Test
    public void cachedListDropsBadEntriesAndSortsBySequence() throws Exception {
        // Entry 3 has no icon and entry 4 has a non-numeric sequence, so both are dropped. The
        // rest sort by sequence 1, 2, 3, giving A, B, C.
        loadWithCached("{\"result\":["
                + "{\"id\":1,\"icon\":\"R.drawable.lh_weather\",\"sequence\":3,\"name\":\"C\"},"
                + "{\"id\":2,\"icon\":\"R.drawable.lh_train\",\"sequence\":1,\"name\":\"A\",\"url\":\"https://a.example\"},"
                + "{\"id\":3,\"sequence\":2,\"name\":\"no icon\"},"
                + "{\"id\":4,\"icon\":\"R.drawable.lh_express\",\"sequence\":\"second\",\"name\":\"bad sequence\"},"
                + "{\"id\":5,\"icon\":\"R.drawable.lh_express\",\"sequence\":2,\"name\":\"B\"}]}");
        assertEquals(List.of("A", "B", "C"), names);
    }

    @Test
    public void unreadableCacheFallsBackToTheBundledList() throws Exception {
        loadWithCached("not json");
        assertEquals(6, names.size());
        assertEquals("黄历", names.get(0));
        // The unreadable answer also clears the cache flag.
        assertFalse(DataLoader.hasCache());
    }
}
