package com.obtatec.calendar.eventhelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;

/**
 * One queued provider call. op: 1 query, 2 insert, 3 update, 4 delete, 5 applyBatch. The reply is
 * handler.obtainMessage(token) with this operation as obj and result filled in. Queued operations
 * are ordered by their scheduled time.
 */
public class AsyncQueryOperation implements Comparable {
    public static final int OP_QUERY = 1;
    public static final int OP_INSERT = 2;
    public static final int OP_UPDATE = 3;
    public static final int OP_DELETE = 4;
    public static final int OP_BATCH = 5;

    public ContentResolver resolver;
    public int op;
    public int token;
    public Handler handler;
    public String authority;
    /**
     * cpo is the ContentProviderOperation list that OP_BATCH applies under authority.
     */
    public ArrayList cpo;
    public Uri uri;
    public String[] projection;
    public String selection;
    public String[] selectionArgs;
    public String orderBy;
    public ContentValues values;
    public Object result;
    /**
     * The delay counts from queueing; 0 makes the operation due at once.
     */
    public long delayMillis;
    long mScheduledTimeMillis;

    void calculateScheduledTime() {
        // elapsedRealtime keeps the order unaffected by changes to the wall clock.
        mScheduledTimeMillis = SystemClock.elapsedRealtime() + delayMillis;
    }

    @Override
    public int compareTo(Object another) {
        long other = ((AsyncQueryOperation) another).mScheduledTimeMillis;
        // Comparing instead of subtracting avoids overflow when a long difference is cast to int.
        // Equal times give 0.
        return mScheduledTimeMillis < other ? -1 : (mScheduledTimeMillis == other ? 0 : 1);
    }
}
