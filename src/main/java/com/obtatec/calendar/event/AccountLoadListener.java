/*
 * Turns a calendars cursor into the edit screen's account list, then has the screen pick and show
 * the event's account. onCursorLoaded does the work and closes the cursor itself on each path,
 * including when the column lookups throw; onQueryCompleted ignores event lists.
 */
package com.obtatec.calendar.event;

import android.database.Cursor;

import com.obtatec.calendar.eventhelper.EventQueryCallback;
import com.obtatec.calendar.provider.EventsContract;

import java.util.ArrayList;

/**
 * The calendar accounts events can be saved to: fills the edit screen's account list from the
 * calendars cursor, then lets the screen pick and show the event's account.
 */
class AccountLoadListener implements EventQueryCallback {
    final EditEventActivity activity;

    AccountLoadListener(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryCompleted(final ArrayList events) {
    }

    @Override
    public void onCursorLoaded(final Cursor cursor) {
        // A finishing screen gets no list, but the cursor is still closed here because this
        // listener owns it.
        if (activity.isFinishing()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // Clearing first makes a repeated load replace the list instead of appending duplicates.
        activity.mCalendarAccounts.clear();
        if (cursor != null) {
            try {
                final int idIndex = cursor.getColumnIndexOrThrow(EventsContract._ID);
                final int nameIndex = cursor.getColumnIndexOrThrow(EventsContract.ACCOUNT_NAME);
                final int typeIndex = cursor.getColumnIndexOrThrow(EventsContract.ACCOUNT_TYPE);
                final int ownerIndex = cursor.getColumnIndexOrThrow(EventsContract.OWNER_ACCOUNT);
                final int syncIndex = cursor.getColumnIndexOrThrow(EventsContract.SYNC_EVENTS);
                while (cursor.moveToNext()) {
                    final AccountItem item = new AccountItem();
                    item.mId = cursor.getLong(idIndex);
                    item.mAccountName = cursor.getString(nameIndex);
                    item.mAccountType = cursor.getString(typeIndex);
                    item.mOwnerAccount = cursor.getString(ownerIndex);
                    // Any SYNC_EVENTS value other than 1, such as 0, marks the account as not
                    // synced.
                    item.isSyncAccount = cursor.getInt(syncIndex) == 1;
                    activity.fixLocalAccountName(item);
                    activity.mCalendarAccounts.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        // Also runs with a null cursor, so the screen then picks from an empty list.
        activity.initCalendarAccount();
    }
}
