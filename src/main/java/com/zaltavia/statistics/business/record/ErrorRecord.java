/*
 * Error report record that holds a message, a repeat count and a short hash, is stored in the
 * error_report table and is sent with tag byte 4. getCreateTableSql builds the table with the
 * shared columns appended last. fromCursor and fromContentValues rebuild a record from a row, and
 * toContentValues writes the same keys back, with the record time stored as error_time.
 */
package com.zaltavia.statistics.business.record;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.util.CursorUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ErrorRecord extends BaseRecord {
    /**
     * Starts at 1, so a record that is never filled from a row counts one occurrence.
     */
    private int repeatCount = 1;
    private String mMessage = "";
    private String md5Code = "";

    public static String getCreateTableSql() {
        StringBuilder builder = new StringBuilder(374);
        builder.append(CREATE_TABLE_PREFIX);
        builder.append("error_report");
        builder.append(OPEN_PARENTHESIS);
        builder.append("_id");
        builder.append(AUTO_INCREMENT_ID_TYPE);
        builder.append("message");
        builder.append(TEXT_NOT_NULL_TYPE);
        builder.append("repeat");
        builder.append(INTEGER_TYPE);
        builder.append("short_hash_code");
        builder.append(TEXT_NOT_NULL_TYPE);
        builder.append("error_time");
        builder.append(LONG_TYPE);
        appendColumnDefinitions(builder);
        return builder.toString();
    }

    /**
     * Any failure while reading a column discards the partly filled record and returns a fresh
     * default one.
     */
    public static ErrorRecord fromCursor(Cursor cursor) {
        ErrorRecord record = new ErrorRecord();
        try {
            fillFromCursor(cursor, record);
            record.setTime(CursorUtils.getLongColumValue(cursor, "error_time"));
            record.setErrorMessage(CursorUtils.getStringColumValue(cursor, "message"));
            record.setRepeatCount(CursorUtils.getIntColumValue(cursor, "repeat"));
            record.setMd5Code(CursorUtils.getStringColumValue(cursor, "short_hash_code"));
        } catch (Exception e) {
            e.printStackTrace();
            record = new ErrorRecord();
        }
        return record;
    }

    /**
     * error_time and repeat must be present and convertible: otherwise getAsLong and getAsInteger
     * return null and the unboxing throws.
     */
    public static ErrorRecord fromContentValues(ContentValues values) {
        ErrorRecord record = new ErrorRecord();
        fillFromContentValues(values, record);
        record.setTime(values.getAsLong("error_time").longValue());
        record.setErrorMessage(values.getAsString("message"));
        record.setRepeatCount(values.getAsInteger("repeat").intValue());
        record.setMd5Code(values.getAsString("short_hash_code"));
        return record;
    }

    public ErrorRecord() {
        super("error_report");
    }

    public int getRepeatCount() {
        return this.repeatCount;
    }

    @Override
    protected void writeTypeTag(ByteArrayOutputStream outputStream) throws IOException {
        outputStream.write(new byte[]{(byte) 4});
    }

    @Override
    protected void appendRecordData(StringBuilder allData) {
        allData.append(this.mMessage);
        allData.append(",");
        allData.append(this.repeatCount);
        allData.append(",");
        allData.append(this.md5Code);
    }

    public String getErrorMessage() {
        return this.mMessage;
    }

    public String getMd5Code() {
        return this.md5Code;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    /**
     * Null keeps the previous message; any other string, even an empty one, replaces it.
     */
    public void setErrorMessage(String message) {
        if (message != null) {
            this.mMessage = message;
        }
    }

    public void setMd5Code(String md5Code) {
        if (md5Code != null) {
            this.md5Code = md5Code;
        }
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("message", this.mMessage);
        values.put("short_hash_code", this.md5Code);
        // Boxed so that ContentValues stores numbers, matching the getAsLong and getAsInteger
        // reads in fromContentValues.
        values.put("error_time", Long.valueOf(this.time));
        values.put("repeat", Integer.valueOf(this.repeatCount));
        return values;
    }
}
