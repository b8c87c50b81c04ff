/*
 * Session specialization of BaseRecordStore. It offers the row that CursorUtils.queryTable yields
 * from the session table, but only when that row has a nonzero duration or is marked as uploaded.
 */
package com.zaltavia.statistics.business.record;

import android.database.Cursor;

import com.zaltavia.statistics.business.PreferenceOperator;
import com.zaltavia.statistics.exception.NoRecordException;
import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.LogUtils;

import java.util.HashMap;

public class SessionStore extends BaseRecordStore {
    public SessionStore() {
        super("session", true);
    }

    @Override
    protected int getStoredCount() {
        return PreferenceOperator.getInstance().getPosition("session");
    }

    @Override
    protected Cursor queryRecords() {
        Cursor cursor = null;
        Cursor resultCursor = null;
        try {
            cursor = CursorUtils.queryTable("session");
            int duration = CursorUtils.getIntColumValue(cursor, "duration");
            // has_uploaded is read separately, so a missing or unreadable column counts as not
            // uploaded instead of aborting the query.
            int hasUploaded = 0;
            try {
                hasUploaded = CursorUtils.getIntColumValue(cursor, "has_uploaded");
            } catch (Exception e) {
                // hasUploaded stays 0 when the column cannot be read
            }
            // A session with zero duration that is not uploaded is withheld by returning an empty
            // cursor.
            if (duration == 0 && hasUploaded == 0) {
                resultCursor = getEmptyCursor();
            } else {
                resultCursor = getCursorById(CursorUtils.getLongColumValue(cursor, "_id"));
            }
        } catch (NoRecordException e2) {
            LogUtils.logd("session", LogUtils.formatMessage("getEventCursor") + e2.toString());
        } finally {
            // The lookup cursor is always closed; the returned cursor comes from a separate query.
            CursorUtils.closeCursor(cursor);
        }
        return resultCursor;
    }

    @Override
    protected void putIdentifier(HashMap identifierMap, long startId) {
        identifierMap.put("session", startId + "");
    }

    @Override
    protected BaseRecord createRecord(Cursor cursor) {
        return SessionRecord.fromCursor(cursor);
    }
}
