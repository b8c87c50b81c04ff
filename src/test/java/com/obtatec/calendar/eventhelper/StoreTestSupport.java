package com.obtatec.calendar.eventhelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.obtatec.calendar.provider.EventsContract;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests: runs the services the app started (as Android would) and idles
 * the main looper until a condition holds; puts events in the store.
 */
public final class StoreTestSupport {
    private StoreTestSupport() {
    }

    /**
     * A new process for each test: drops operations an earlier test queued but never ran (they
     * would run in place of later ones), and sets Robolectric's wall clock, which starts at 1970
     * and is what Time.setToNow reads, to now.
     */
    public static void reset() {
        // Queued operations live in static state, so they outlast the application of the test that
        // queued them.
        dropQueuedOperations();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Call after a test, so that no operation it queued is left for the next one. */
    public static void dropQueuedOperations() {
        // Only tokens 0 through 19 are cancelled, so an operation queued under any other token
        // stays queued.
        for (int token = 0; token < 20; token++) {
            AsyncQueryServiceHelper.cancelOperation(token);
        }
    }

    /**
     * The host's part: runs the services the app started, as Android would, and lets time pass on
     * the main looper, as it does on the background threads, until the condition holds.
     */
    public static void settle(BooleanSupplier done) throws Exception {
        // The condition is checked before each round, so one that already holds runs nothing.
        // Otherwise up to 500 rounds of 10 ms looper time plus 10 ms real sleep run before the
        // assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent;
            // Drains every start recorded so far, including services started by the ones run here.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class);
                // No flags, start id 1.
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            }
            // The query service's queue is static: an operation left by an earlier test, whose
            // recorded start went with its application, would take this test's start.
            Robolectric.buildService(AsyncQueryServiceHelper.class).create().startCommand(0, 1);
            // Main-looper time moves only when idled. The real sleep below gives background
            // threads wall time to post their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("condition not reached", done.getAsBoolean());
    }

    /** Inserts an event in the local calendar; rrule may be null. Returns its id. */
    public static long insertEvent(String title, long start, long end, boolean allDay, String rrule,
            boolean lunar) {
        ContentValues v = new ContentValues();
        v.put(EventsContract.CALENDAR_ID, 1);
        v.put(EventsContract.TITLE, title);
        v.put(EventsContract.DTSTART, start);
        v.put(EventsContract.DTEND, end);
        v.put(EventsContract.ALL_DAY, allDay ? 1 : 0);
        v.put(EventsContract.RRULE, rrule);
        v.put(EventsContract.IS_LUNAR, lunar ? 1 : 0);
        if (allDay) {
            // Only all-day events carry a zone; timed events are inserted without one.
            v.put(EventsContract.EVENT_TIMEZONE, "UTC");
        }
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(EventsContract.CONTENT_URI, v);
        // The id is the returned row URI's last segment. A null URI from a failed insert throws
        // here.
        return Long.parseLong(uri.getLastPathSegment());
    }
}
