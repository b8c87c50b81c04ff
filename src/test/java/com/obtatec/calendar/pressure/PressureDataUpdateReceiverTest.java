/*
 * Checks that the data-update broadcast makes the receiver rebuild the pressure shortcut store,
 * and that each shortcut action resolves to its screen. An entry saved before the broadcast must
 * be gone afterwards, so the rebuild replaces the store's contents rather than merging into them.
 */
package com.obtatec.calendar.pressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.obtatec.calendar.day.GNDayActivity;
import com.obtatec.calendar.event.AgendaActivity;
import com.obtatec.calendar.event.EditEventActivity;
import com.obtatec.sensor.pressure.PressureDatabase;
import com.obtatec.sensor.pressure.PressureEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PressureDataUpdateReceiverTest {

    static final String[] ACTIONS = {PressureConfigParser.ACTION_CREATE_EVENT,
            PressureConfigParser.ACTION_CURDAY_AGENDA, PressureConfigParser.ACTION_ALL_AGENDA};

    @Test
    public void broadcastRefillsStoreAndShortcutsOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PressureDatabase db = PressureDatabase.getInstance(app);
        PressureEntry stale = new PressureEntry();
        stale.setUniqueKey("stale");
        // Saved under a key the rebuild does not write, so its removal shows that old entries are
        // dropped.
        db.saveEntry(stale);

        app.sendBroadcast(new Intent("com.obtatec.sensor.pressure.action.UPDATE_DATA"));
        // The rebuild completes later, so the loop idles the main looper and polls up to 300
        // times, 10 ms apart, until the stored version reads "1".
        for (int i = 0; i < 300 && !"1".equals(db.readVersion()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("1", db.readVersion());
        // Exactly three entries and no stale one: the store holds only what the update wrote.
        assertEquals(3, db.loadAll().size());
        assertNull(db.getEntry("stale"));
        assertEquals(PressureConfigParser.ACTION_ALL_AGENDA, db.getEntry("calendar_all_agenda").getIntent());

        Class<?>[] screens = {EditEventActivity.class, GNDayActivity.class, AgendaActivity.class};
        for (int i = 0; i < 3; i++) {
            // Resolution goes through the manifest's intent filters, so this fails if an action is
            // no longer declared for its activity.
            ResolveInfo info = app.getPackageManager().resolveActivity(new Intent(ACTIONS[i]), 0);
            assertEquals(screens[i].getName(), info.activityInfo.name);
        }
    }
}
