/*
 * Turns the confirmed selection into one delete request and closes the screen once it completes.
 * onClick reads the activity's selectedIds, shows its progressDialog if one was prepared, and
 * queues an AsyncQueryOperation. The operation's Handler runs on the main looper with this object
 * as callback, so handleMessage runs on the UI thread with the finished operation in msg.obj.
 */
package com.obtatec.calendar.event;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obtatec.calendar.eventhelper.AsyncQueryOperation;
import com.obtatec.calendar.eventhelper.AsyncQueryServiceHelper;
import com.obtatec.calendar.provider.EventsContract;
import com.obtatec.framework.log.Logger;

/**
 * The clear confirmation's positive button: shows the prepared progress dialog and deletes every
 * event of the selected calendars through the query service. When the delete is done the dialog
 * is dismissed and the screen closes.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener, Handler.Callback {
    private static final int TOKEN_CLEAR = 13;
    final ClearableCalendarsActivity activity;

    ConfirmClickListener(ClearableCalendarsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With nothing selected no dialog shows, nothing is queued and the screen stays open.
        if (activity.selectedIds.isEmpty()) {
            return;
        }
        // One placeholder per id: ids 4, 7 and 9 give the calendar id column IN (?,?,?) with args
        // "4", "7" and "9".
        StringBuilder where = new StringBuilder(EventsContract.CALENDAR_ID).append(" IN (");
        String[] args = new String[activity.selectedIds.size()];
        for (int i = 0; i < args.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(activity.selectedIds.get(i));
        }
        where.append(')');
        Logger.debug("clearCalendar", "clear events of " + activity.selectedIds);
        if (activity.progressDialog != null) {
            activity.progressDialog.show();
        }

        AsyncQueryOperation op = new AsyncQueryOperation();
        op.op = AsyncQueryOperation.OP_DELETE;
        op.token = TOKEN_CLEAR;
        op.resolver = activity.getContentResolver();
        op.uri = EventsContract.CONTENT_URI;
        op.selection = where.toString();
        op.selectionArgs = args;
        op.handler = new Handler(Looper.getMainLooper(), this);
        AsyncQueryServiceHelper.queueOperation(activity, op);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Logger.debug("clearCalendar", "cleared " + ((AsyncQueryOperation) msg.obj).result);
        // The dialog may be absent or already closed, and each case is checked before dismissing.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
        // true tells the Handler the message was handled.
        return true;
    }
}
