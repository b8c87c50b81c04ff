// Stand-in for the device's pressure-shortcut database (com.obtatec.sensor.pressure), which cannot be had: written from its callers in this app.
package com.obtatec.sensor.pressure;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A small SQLite store of the app's pressure shortcuts, keyed by unique key, plus the version of
 * the config they came from.
 */
public final class PressureDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "pressure_shortcuts.db";
    private static final String T_ENTRY = "entry";
    private static final String T_META = "meta";
    private static final String C_KEY = "unique_key";
    private static final String[] COLUMNS = {C_KEY, "icon_name", "icon_name_type", "intent",
            "intent_type", "position", "title_name", "title_name_type"};
    private static final String META_VERSION = "version";

    private static PressureDatabase instance;

    private PressureDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized PressureDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new PressureDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE entry (unique_key TEXT PRIMARY KEY, icon_name TEXT, icon_name_type TEXT,"
                + " intent TEXT, intent_type TEXT, position TEXT, title_name TEXT, title_name_type TEXT)");
        db.execSQL("CREATE TABLE meta (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the entry under its own unique key. */
    public void saveEntry(PressureEntry entry) {
        saveEntryForKey(entry.getUniqueKey(), entry);
    }

    public void saveEntryForKey(String key, PressureEntry entry) {
        ContentValues v = new ContentValues();
        v.put(C_KEY, key);
        v.put("icon_name", entry.getIconName());
        v.put("icon_name_type", entry.getIconNameType());
        v.put("intent", entry.getIntent());
        v.put("intent_type", entry.getIntentType());
        v.put("position", entry.getPosition());
        v.put("title_name", entry.getTitleName());
        v.put("title_name_type", entry.getTitleNameType());
        getWritableDatabase().insertWithOnConflict(T_ENTRY, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The entry stored under the key, or null. */
    public PressureEntry getEntry(String key) {
        Cursor c = getReadableDatabase().query(T_ENTRY, COLUMNS, C_KEY + "=?", new String[] {key},
                null, null, null);
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    public void storeVersion(String version) {
        ContentValues v = new ContentValues();
        v.put("name", META_VERSION);
        v.put("value", version);
        getWritableDatabase().insertWithOnConflict(T_META, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored config version, or null when none is stored. */
    public String readVersion() {
        Cursor c = getReadableDatabase().query(T_META, new String[] {"value"}, "name=?",
                new String[] {META_VERSION}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Stores every entry in one transaction; null items are skipped. */
    public void saveAll(List entries) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object o : entries) {
                if (o instanceof PressureEntry) {
                    saveEntry((PressureEntry) o);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Every stored entry, in key order. */
    public List loadAll() {
        List<PressureEntry> entries = new ArrayList<PressureEntry>();
        Cursor c = getReadableDatabase().query(T_ENTRY, COLUMNS, null, null, null, null, C_KEY);
        try {
            while (c.moveToNext()) {
                entries.add(read(c));
            }
        } finally {
            c.close();
        }
        return entries;
    }

    /** Removes every entry and the version. */
    public void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(T_ENTRY, null, null);
        db.delete(T_META, null, null);
    }

    private static PressureEntry read(Cursor c) {
        PressureEntry e = new PressureEntry();
        e.setUniqueKey(c.getString(0));
        e.setIconName(c.getString(1));
        e.setIconNameType(c.getString(2));
        e.setIntent(c.getString(3));
        e.setIntentType(c.getString(4));
        e.setPosition(c.getString(5));
        e.setTitleName(c.getString(6));
        e.setTitleNameType(c.getString(7));
        return e;
    }
}
