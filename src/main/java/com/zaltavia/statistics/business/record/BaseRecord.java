/*
 * Base for statistics records that are stored as SQLite rows and sent as bytes. Each record
 * carries an app version, network type, base station info, Wi-Fi hot spot mac and a time, and
 * subclasses add their own columns plus a type tag and a text body. toBytes calls writeTime,
 * writeTypeTag and appendRecordData in that order. toContentValues, fillFromContentValues and
 * fillFromCursor use the same four column keys, so a row round-trips. Subclasses build their table
 * SQL and must end it with appendColumnDefinitions, because that method closes the statement.
 */
package com.zaltavia.statistics.business.record;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.AppInfo;
import com.zaltavia.statistics.util.ByteUtils;
import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class BaseRecord {
    protected static final String AUTO_INCREMENT_ID_TYPE = " INTEGER PRIMARY KEY AUTOINCREMENT,";
    protected static final String BOOLEAN_TYPE = " BOOLEAN,";
    protected static final String CLOSE_STATEMENT = ");";
    protected static final String CREATE_TABLE_PREFIX = "CREATE TABLE IF NOT EXISTS ";
    protected static final String INTEGER_TYPE = " INTERGER,";
    protected static final String LONG_TYPE = " LONG,";
    protected static final String OPEN_PARENTHESIS = " (";
    private static final Object TEXT_TYPE = " TEXT,";
    protected static final String TEXT_NOT_NULL_TYPE = " TEXT NOT NULL,";
    private String appVersion = "";
    /**
     * Default network type, kept when no usable value is ever set; the setters below never
     * overwrite a field with a value that Utils.isStringNull flags.
     */
    private String networkType = "**";
    private String baseStationInfo = "";
    /**
     * writeTime passes this value through Utils.toSeconds before sending it.
     */
    protected long time;
    private String wifiHotSpotMac = "";

    private String tableName = "";

    /**
     * Copies only the four shared columns; subclasses read their own keys after calling this.
     */
    protected static void fillFromContentValues(ContentValues values, BaseRecord record) {
        record.setNetworkType(values.getAsString("network_type"));
        record.setAppVersion(values.getAsString("app_version"));
        record.setBaseStationInfo(values.getAsString("base_station_info"));
        record.setWifiHotSpotMac(values.getAsString("wifi_hot_spot_mac"));
    }

    protected static void fillFromCursor(Cursor cursor, BaseRecord record) {
        record.setNetworkType(CursorUtils.getStringColumValue(cursor, "network_type"));
        record.setAppVersion(CursorUtils.getStringColumValue(cursor, "app_version"));
        record.setBaseStationInfo(CursorUtils.getStringColumValue(cursor, "base_station_info"));
        record.setWifiHotSpotMac(CursorUtils.getStringColumValue(cursor, "wifi_hot_spot_mac"));
    }

    /**
     * The body length is the byte count of the platform-default encoding, not the character count,
     * and is written in two bytes before the body.
     */
    private void writeLengthPrefixedBody(ByteArrayOutputStream outputStream) throws IOException {
        StringBuilder allData = new StringBuilder();
        appendRecordData(allData);
        byte[] sendBytes = allData.toString().getBytes();
        outputStream.write(ByteUtils.intToBytes(sendBytes.length, 2));
        outputStream.write(sendBytes);
    }

    protected BaseRecord(String tableName) {
        this.tableName = tableName;
        // The version defaults to the running app's version; setAppVersion with a value from a
        // stored row may replace it.
        this.appVersion = AppInfo.getAppVersion();
    }

    /**
     * Emits the four shared columns and the closing ");", so it must be the last thing appended to
     * a CREATE TABLE builder; the column types appended before it end with a comma for this
     * reason.
     */
    public static final void appendColumnDefinitions(StringBuilder builder) {
        builder.append("app_version");
        builder.append(TEXT_NOT_NULL_TYPE);
        builder.append("network_type");
        builder.append(TEXT_NOT_NULL_TYPE);
        builder.append("wifi_hot_spot_mac");
        builder.append(TEXT_TYPE);
        builder.append("base_station_info");
        builder.append(" TEXT ");
        builder.append(CLOSE_STATEMENT);
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public long getTime() {
        return this.time;
    }

    public String getNetworkType() {
        return this.networkType;
    }

    public String getWifiHotSpotMac() {
        return this.wifiHotSpotMac;
    }

    public String getBaseStationInfo() {
        return this.baseStationInfo;
    }

    // Serialized form: time, type tag, then the length-prefixed record body.
    public byte[] toBytes() {
        // Example: an ErrorRecord with message boom, repeat 3 and hash ab12 has the body
        // boom,3,ab12 of 11 bytes, so the result is 4 time bytes + 1 tag byte + 2 length bytes +
        // 11 = 18 bytes. Any exception yields an empty array instead of a partial one.
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            writeTime(outputStream);
            writeTypeTag(outputStream);
            writeLengthPrefixedBody(outputStream);
            return outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        } finally {
            Utils.closeStream(outputStream);
        }
    }

    /**
     * Subclasses write a fixed tag that sits between the time and the length-prefixed body.
     */
    protected abstract void writeTypeTag(ByteArrayOutputStream byteArrayOutputStream) throws IOException;

    public void setTime(long time) {
        this.time = time;
    }

    protected void writeTime(ByteArrayOutputStream outputStream) throws IOException {
        // The time is sent as a four-byte seconds value.
        outputStream.write(ByteUtils.intToBytes(Utils.toSeconds(this.time), 4));
    }

    protected abstract void appendRecordData(StringBuilder stringBuilder);

    public void setAppVersion(String version) {
        if (!Utils.isStringNull(version)) {
            this.appVersion = version;
        }
    }

    public void setNetworkType(String networkType) {
        if (!Utils.isStringNull(networkType)) {
            this.networkType = networkType;
        }
    }

    public void setWifiHotSpotMac(String wifiHotSpotMac) {
        if (!Utils.isStringNull(wifiHotSpotMac)) {
            this.wifiHotSpotMac = wifiHotSpotMac;
        }
    }

    public void setBaseStationInfo(String baseStationInfo) {
        if (!Utils.isStringNull(baseStationInfo)) {
            this.baseStationInfo = baseStationInfo;
        }
    }

    protected String getTableName() {
        return this.tableName;
    }

    /**
     * The time is not included here; subclasses put it under their own column name.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("network_type", this.networkType);
        values.put("app_version", this.appVersion);
        values.put("wifi_hot_spot_mac", this.wifiHotSpotMac);
        values.put("base_station_info", this.baseStationInfo);
        return values;
    }

    @Override
    public String toString() {
        return toContentValues().toString();
    }
}
