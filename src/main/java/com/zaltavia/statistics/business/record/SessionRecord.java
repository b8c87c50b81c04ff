/*
 * Holds one app session and moves it between the session table schema, ContentValues, a cursor
 * row, and the overridden writeTypeTag and appendRecordData hooks. The session fields are the ID,
 * duration, first-launch flag, interval, connection flag, quit time and upload flag. The start
 * time lives in the inherited time field and is stored in the start_time column. createTableSql,
 * toContentValues and both loaders must use the same column names.
 */
package com.zaltavia.statistics.business.record;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.util.CursorUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SessionRecord extends BaseRecord {
	private long lastQuitTime;
	private int mDuration;
	private long interval;
	private int isFirstLaunch;
	private String sessionId;
	private int isConnected;
	private int hasUploaded;

	/**
	 * A new session defaults to first launch (1), not connected and not uploaded. sessionId starts
	 * empty, and setSessionId ignores null, so it is never null.
	 */
	public SessionRecord() {
		super("session");
		this.sessionId = "";
		this.mDuration = 0;
		this.isFirstLaunch = 1;
		this.isConnected = 0;
		this.interval = 0L;
		this.hasUploaded = 0;
	}

	/**
	 * Every key read here must be present, because the boxed values unbox into primitive setters;
	 * a missing duration or interval throws a NullPointerException. is_connected isn't read, so
	 * the loaded record keeps 0.
	 */
	public static SessionRecord fromContentValues(final ContentValues values) {
		final SessionRecord sessionRecord = new SessionRecord();
		BaseRecord.fillFromContentValues(values, sessionRecord);
		sessionRecord.setTime(values.getAsLong("start_time"));
		sessionRecord.setSessionId(values.getAsString("session_id"));
		sessionRecord.setDuration(values.getAsInteger("duration"));
		sessionRecord.setIsFirstLaunch(values.getAsInteger("is_launch"));
		sessionRecord.setInterval(values.getAsInteger("interval"));
		sessionRecord.setLastQuitTime(values.getAsLong("last_quit_time"));
		sessionRecord.setHasUploaded(values.getAsInteger("has_uploaded"));
		return sessionRecord;
	}

	/**
	 * The text ends with a comma after has_uploaded, so the statement is complete only once
	 * appendColumnDefinitions has appended the rest.
	 */
	public static String createTableSql() {
		final String s = "session";
		final StringBuilder sb = new StringBuilder(303);
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(s);
		sb.append(" (");
		sb.append("_id");
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("session_id"); 
		sb.append(" TEXT NOT NULL,");
		sb.append("duration");
		sb.append(" INTERGER,");
		sb.append("is_launch");
		sb.append(" INTERGER,");
		sb.append("interval");
		sb.append(" LONG,");
		sb.append("is_connected");
		sb.append(" INTERGER,");
		sb.append("start_time");
		sb.append(" LONG,");
		sb.append("last_quit_time");
		sb.append(" LONG,");
		sb.append("has_uploaded");
		sb.append(" INTERGER,");
		BaseRecord.appendColumnDefinitions(sb);
		return sb.toString();
	}

	/**
	 * Any failure while reading, including in BaseRecord.fillFromCursor, returns a fresh default
	 * record instead of null, so callers can't tell a bad row from a new session. The interval is
	 * read as an int column, and is_connected isn't read.
	 */
	public static SessionRecord fromCursor(final Cursor cursor) {
		SessionRecord sessionRecord = new SessionRecord();
		try {
			BaseRecord.fillFromCursor(cursor, sessionRecord);
			sessionRecord.setTime(CursorUtils.getLongColumValue(cursor, "start_time"));
			sessionRecord.setSessionId(CursorUtils.getStringColumValue(cursor, "session_id"));
			sessionRecord.setDuration(CursorUtils.getIntColumValue(cursor, "duration"));
			sessionRecord.setIsFirstLaunch(CursorUtils.getIntColumValue(cursor, "is_launch"));
			sessionRecord.setInterval(CursorUtils.getIntColumValue(cursor, "interval"));
			sessionRecord.setLastQuitTime(CursorUtils.getLongColumValue(cursor, "last_quit_time"));
			sessionRecord.setHasUploaded(CursorUtils.getIntColumValue(cursor, "has_uploaded"));
			return sessionRecord;
		} catch (Exception e) {
			e.printStackTrace();
			sessionRecord = new SessionRecord();
			return sessionRecord;
		}
	}

	public long getLastQuitTime() {
		return this.lastQuitTime;
	}

	public int getHasUploaded() {
		return this.hasUploaded;
	}

	@Override
	protected void writeTypeTag(final ByteArrayOutputStream byteArrayOutputStream) throws IOException {
		// Writes the single type byte 1 for this record kind.
		byteArrayOutputStream.write(new byte[] { 1 });
	}

	public void setLastQuitTime(final long lastQuitTime) {
		this.lastQuitTime = lastQuitTime;
	}

	@Override
	protected void appendRecordData(final StringBuilder str) {
		str.append("session");
		str.append(",");
		str.append(this.sessionId);
		str.append(",");
		str.append(this.mDuration);
		str.append(",");
		str.append(this.isFirstLaunch);
		str.append(",");
		str.append(this.interval);
		str.append(",");
		str.append(this.isConnected);
	}

	public int getDuration() {
		return this.mDuration;
	}

	public long getInterval() {
		return this.interval;
	}

	public int getIsFirstLaunch() {
		return this.isFirstLaunch;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	public void setHasUploaded(final int hasUploaded) {
		this.hasUploaded = hasUploaded;
	}

	public void setDuration(final int d) {
		this.mDuration = d;
	}

	public void setInterval(final long interval) {
		this.interval = interval;
	}

	public void setIsFirstLaunch(final int isFirstLaunch) {
		this.isFirstLaunch = isFirstLaunch;
	}

	public void setSessionId(final String sessionId) {
		// A null ID is ignored, keeping the current value.
		if (sessionId != null) {
			this.sessionId = sessionId;
		}
	}

	@Override
	public ContentValues toContentValues() {
		final ContentValues contentValues = super.toContentValues();
		// start_time comes from the inherited time field, the same one both loaders fill through
		// setTime, so a round trip keeps it.
		contentValues.put("start_time", this.time);
		contentValues.put("session_id", this.sessionId);
		contentValues.put("duration", this.mDuration);
		contentValues.put("is_launch", this.isFirstLaunch);
		contentValues.put("interval", this.interval);
		contentValues.put("is_connected", this.isConnected);
		contentValues.put("last_quit_time", this.lastQuitTime);
		contentValues.put("has_uploaded", this.hasUploaded);
		return contentValues;
	}
}
