/*
 * Error-report specialization of BaseRecordStore. It reads the stored position for error_report
 * from PreferenceOperator, queries every row and column of that table, turns each row into an
 * ErrorRecord, and stores the start id as a string under the table name.
 */
package com.zaltavia.statistics.business.record;

import android.database.Cursor;

import com.zaltavia.statistics.business.PreferenceOperator;
import com.zaltavia.statistics.database.DatabaseHelper;

import java.util.HashMap;

public class ErrorReportStore extends BaseRecordStore {

    public ErrorReportStore() {
        super("error_report", true);
    }

    @Override
    protected int getStoredCount() {
        return PreferenceOperator.getInstance().getPosition("error_report");
    }

    @Override
    protected Cursor queryRecords() {
        return DatabaseHelper.getDatabase().query("error_report", null, null, null, null, null, null);
    }

    @Override
    protected void putIdentifier(HashMap identifierMap, long startId) {
        identifierMap.put("error_report", startId+"");
    }

    @Override
    protected BaseRecord createRecord(Cursor cursor) {
        return ErrorRecord.fromCursor(cursor);
    }
}
