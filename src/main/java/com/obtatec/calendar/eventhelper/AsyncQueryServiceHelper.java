/*
 * Runs content-provider operations away from the caller. queueOperation sets an operation's
 * scheduled time, adds it to a static priority queue shared by all instances, and starts the
 * service. onHandleIntent takes one operation from the queue and hands it, with this service, to
 * an OperationTask on a bounded thread pool. executeOperation dispatches on the operation code,
 * stores the outcome in operation.result and sends the operation to its handler. Agenda query
 * tokens turn cursors into CalendarEventModel lists with repeat category and reminders.
 * cancelOperation and getLastCancelableOperation inspect the same queue under its lock.
 */
package com.obtatec.calendar.eventhelper;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.LongSparseArray;

import com.android.calendarcommon2.EventRecurrence;
import com.obtatec.calendar.provider.EventsContract;
import com.obtatec.calendar.provider.RemindersContract;
import com.obtatec.framework.ThreadManager;
import com.obtatec.framework.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.PriorityQueue;

public class AsyncQueryServiceHelper extends IntentService {
	private static final String TAG = "AsyncQueryServiceHelper";
	/**
	 * Selects the reminders of one event; loadReminders and replaceReminders fill the single
	 * argument with the event id.
	 */
	protected static final String REMINDERS_WHERE = "event_id=?";
	/**
	 * Positions in REMINDERS_PROJECTION, where 0 is _id, 1 is minutes and 2 is method.
	 */
	protected static final int REMINDERS_INDEX_MINUTES = 1;
	protected static final int REMINDERS_INDEX_METHOD = 2;
	private static final String ORIGINAL_EVENT_WHERE = "original_id != -1";

	private static final boolean DEBUG = true;
	/**
	 * Additions, removals and iteration all synchronize on this queue; the size read for logging
	 * in onHandleIntent does not.
	 */
	private static final PriorityQueue sWorkQueue = new PriorityQueue();
	private static final String[] REMINDERS_PROJECTION = new String[] {
			"_id",
			"minutes",
			"method", };
	
	protected Class mService = DefaultQueryService.class;

	public AsyncQueryServiceHelper() {
		super("AsyncQueryServiceHelper");
	}

	public AsyncQueryServiceHelper(String name) {
		super(name);
	}

	/**
	 * Returns null for a null cursor; otherwise it builds one model per row from fixed column
	 * positions and closes the cursor in finally. If a row throws, the error is logged and the
	 * events read so far are returned. The repeat category, the mCanChangeRepeat flag and the
	 * reminders are worked out once per event id and reused for later rows with that id, so two
	 * rows with id 5 cause one reminders query.
	 */
	private ArrayList getEventsFromCursor(Cursor cursor, ContentResolver resolver) {
		ArrayList list = new ArrayList();

		if (cursor == null) {
			list = null;
		} else {
			cursor.moveToFirst();

			try {
				LongSparseArray remindersMap = new LongSparseArray();
				LongSparseArray categoryMap = new LongSparseArray();
				LongSparseArray canChangeRepeatMap = new LongSparseArray();

				for (; !cursor.isAfterLast(); cursor.moveToNext()) {
					CalendarEventModel event = new CalendarEventModel();

					event.mId = cursor.getLong(0);
					event.mUri = ContentUris.withAppendedId(
							EventsContract.CONTENT_URI, event.mId).toString();
					event.mTitle = cursor.getString(1);
					event.mDescription = cursor.getString(2);
					event.mLocation = cursor.getString(18);
					event.mAllDay = cursor.getInt(4) == 1;
					event.mHasAlarm = cursor.getInt(5) == 1;
					event.mCalendarId = cursor.getLong(6);
					event.mOriginalStart = cursor.getLong(7);
					event.mOriginalEnd = cursor.getLong(8);
					event.mStart = cursor.getLong(12);
					event.mEnd = cursor.getLong(17);
					event.mDuration = cursor.getString(9);
					event.mTimezone = cursor.getString(10);
					event.mRrule = cursor.getString(11);
					event.mOriginalId = cursor.getLong(15);
					event.mEventStatus = cursor.getInt(16);
					event.mCalendarId = cursor.getLong(19);
					event.mOwnerAccount = cursor.getString(20);
					event.mStartDay = cursor.getInt(21);
					event.mEndDay = cursor.getInt(22);

					CalendarEventBinder.fillFromCursor(cursor, event);

					Integer category = (Integer) categoryMap.get(event.mId);
					if (category != null) {
						event.mRepeatCategory = category;
						event.mCanChangeRepeat = (Boolean) canChangeRepeatMap
								.get(event.mId);
					} else {
						setRepeatCategory(cursor, event, event.mIsLunar);
						categoryMap.put(event.mId, event.mRepeatCategory);
						canChangeRepeatMap
								.put(event.mId, event.mCanChangeRepeat);
					}
					ArrayList reminders = (ArrayList) remindersMap
							.get(event.mId);
					if (reminders != null) {
						event.mReminders = reminders;
					} else {
						// If the reminders query fails, mReminders keeps its prior value, and that
						// value is what gets cached for the id.
						loadReminders(resolver, event, Long.toString(event.mId));
						remindersMap.put(event.mId, event.mReminders);
					}
					list.add(event);
				}

			} catch (Exception e) {
				Logger.error("query", "getEventFromCursor", e);
			} finally {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Reads the minutes and method columns of each reminder row into ReminderEntry values. If the
	 * query throws, it returns without touching the event; if reading rows throws, the partial
	 * list is dropped and mReminders stays as it was.
	 */
	private void loadReminders(ContentResolver resolver,
			CalendarEventModel event, String id) {
		String ids[] = new String[1];
		ids[0] = id;

		ArrayList list;
		Cursor cursor = null;

		try {
			cursor = resolver.query(
					RemindersContract.CONTENT_URI, REMINDERS_PROJECTION,
					REMINDERS_WHERE, ids, null);
		} catch (Exception e) {
			Logger.error("query", "remindCursor", e);
			return;
		}
		try {
			cursor.moveToFirst();
			list = new ArrayList();

			for (; !cursor.isAfterLast(); cursor.moveToNext()) {
				list.add(CalendarEventModel.ReminderEntry.valueOf(cursor
						.getInt(REMINDERS_INDEX_MINUTES), cursor.getInt(REMINDERS_INDEX_METHOD)));

			}

			event.mReminders = list;
		} catch (Exception e) {
			Logger.error("query", "remindCursor", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Deletes every reminder of the event and inserts the new list only when delete does not
	 * return -1.
	 */
	private void replaceReminders(ContentResolver resolver, ArrayList remindersList,
			long eventId) {
		String ids[] = new String[1];
		ids[0] = Long.toString(eventId);
		if (resolver.delete(RemindersContract.CONTENT_URI, REMINDERS_WHERE,
				ids) != -1)
			insertReminders(resolver, remindersList, eventId);
	}

	/**
	 * The scheduled time is computed before the operation enters the queue. notify wakes one
	 * thread waiting on the queue, and startService leads to an onHandleIntent call that takes an
	 * operation from it.
	 */
	public static void queueOperation(Context context,
			AsyncQueryOperation operation) {
		operation.calculateScheduledTime();
		synchronized (sWorkQueue) {
			sWorkQueue.add(operation);
			sWorkQueue.notify();
		}
		Intent intent = new Intent(context, AsyncQueryServiceHelper.class);
		context.startService(intent);
	}

	/**
	 * Mapping by frequency: lunar monthly gives 8, lunar yearly 9, other lunar rules 0. Non-lunar
	 * daily gives 1, weekly gives 2 with five BYDAY days and 3 otherwise, monthly gives 5 without
	 * BYDAY and 4 with it, and any other frequency 6. An empty column 11 gives 0. A rule with
	 * UNTIL sets mCanChangeRepeat to false; otherwise the flag keeps its value. The check reads
	 * column 11 but the parse reads event.mRrule, which getEventsFromCursor fills from that same
	 * column.
	 */
	private void setRepeatCategory(Cursor cursor, CalendarEventModel event,
			boolean isLunarEvent) {
		// Map the recurrence rule to a numeric repeat category.
		if (!TextUtils.isEmpty(cursor.getString(11))) {
			EventRecurrence recurrence = new EventRecurrence();
			recurrence.parse(event.mRrule);
			if (recurrence.until != null) {
				event.mCanChangeRepeat = false;
			}
			if (isLunarEvent) {
				if (recurrence.freq == EventRecurrence.MONTHLY) {
					event.mRepeatCategory = 8;
				} else if (recurrence.freq == EventRecurrence.YEARLY) {
					event.mRepeatCategory = 9;
				} else {
					event.mRepeatCategory = 0;
				}
			} else if (recurrence.freq == EventRecurrence.DAILY) {
				event.mRepeatCategory = 1;
			} else if (recurrence.freq == EventRecurrence.WEEKLY) {
				if (recurrence.bydayCount == 5) {
					event.mRepeatCategory = 2;
				} else {
					event.mRepeatCategory = 3;
				}
			} else if (recurrence.freq == EventRecurrence.MONTHLY) {
				if (recurrence.bydayCount == 0) {
					event.mRepeatCategory = 5;
				} else {
					event.mRepeatCategory = 4;
				}
			} else {
				event.mRepeatCategory = 6;
			}
		} else {
			event.mRepeatCategory = 0;
		}
	}

	/**
	 * With a null resolver nothing runs and no message is sent. An unknown op code still sends the
	 * message, with result left unset.
	 */
	final void executeOperation(AsyncQueryOperation operation) {
		ContentResolver resolver = operation.resolver;

		if (resolver != null) {
			switch (operation.op) {
			default:
				break;

			case AsyncQueryOperation.OP_BATCH:
				Logger.debug("AsyncQueryServiceHelper", "start batch ");
				applyBatchOperation(operation, resolver);
				break;

			case AsyncQueryOperation.OP_DELETE:
				Logger.debug("AsyncQueryServiceHelper", "start delete ");
				deleteOperation(operation, resolver);
				break;

			case AsyncQueryOperation.OP_QUERY:
				Logger.debug("AsyncQueryServiceHelper", "start query ");
				queryOperation(operation, resolver);
				break;

			case AsyncQueryOperation.OP_UPDATE:
				Logger.debug("AsyncQueryServiceHelper", "start update ");
				updateOperation(operation, resolver);
				break;

			case AsyncQueryOperation.OP_INSERT:
				Logger.debug("AsyncQueryServiceHelper", "start insert ");
				insertOperation(operation, resolver);
				break;
			}

			// The handler receives the token as what, the operation as obj and the op code as
			// arg1.
			Message message = operation.handler
					.obtainMessage(operation.token);
			message.obj = operation;
			message.arg1 = operation.op;
			message.sendToTarget();
		}
	}

	/**
	 * Stores an event id in operation.result, or -1 when none is found or the batch throws. Insert
	 * tokens take the id from the first result's URI, TOKEN_UPDATE from the first operation's URI,
	 * and tokens 10, 12 and 9 from the second result's URI.
	 */
	private void applyBatchOperation(
			AsyncQueryOperation operation, ContentResolver resolver) {
		SQLiteDatabase db = null;
		long eventId = -1;

		try {
			ContentProviderResult results[] = resolver.applyBatch(
					operation.authority, operation.cpo);
			if (operation.token == EventHelper.TOKEN_INSERT
					|| operation.token == EventHelper.TOKEN_INSERT_EXCEPTION) {
				if (results[0].uri != null) {
					eventId = ContentUris.parseId(results[0].uri);
				}
			} else if (operation.token == EventHelper.TOKEN_UPDATE) {
				if ((operation.cpo != null)
						&& (operation.cpo.get(0) != null)
						&& ((ContentProviderOperation) operation.cpo
								.get(0)).getUri() != null) {
					eventId = ContentUris
							.parseId(((ContentProviderOperation) operation.cpo
									.get(0)).getUri());
				}
			} else if (((operation.token == 10)
					|| (operation.token == 12) || (operation.token == 9))
					&& results[1].uri != null) {
				eventId = ContentUris.parseId(results[1].uri);
			}
		} catch (Exception e) {
			Logger.debug("AsyncQueryServiceHelper", e.toString());
			eventId = -1;
		} finally {
			if (db != null) {
				db.close();
			}
		}

		operation.result = eventId;
		return;
	}

	/**
	 * Returns true when an entry whose mOriginalId equals the event's id has an original time on
	 * the same calendar day as the event's start. The comparison uses year and day-of-year in
	 * Time's default zone, so 08:00 and 23:00 on one day match, while one day apart do not.
	 */
	private boolean isCanceledOccurrence(ArrayList originalEvents,
			CalendarEventModel calendarevent) {
		boolean isCanceldOccurrence = false;
		for (int i = 0; i < originalEvents.size(); i++) {
			if (calendarevent.mId == ((CalendarEventModel) originalEvents.get(i)).mOriginalId) {
				Time originalTime = new Time();
				originalTime
						.set(((CalendarEventModel) originalEvents.get(i)).mOriginalTime
								.longValue());
				Time occurenceTime = new Time();
				occurenceTime.set(calendarevent.mStart);
				if ((occurenceTime.year != originalTime.year)
						|| (occurenceTime.yearDay != originalTime.yearDay))
					continue;
				Logger.debug(
						"AsyncQueryServiceHelper",
						(new StringBuilder()).append("cancel repeat event")
								.append(calendarevent.mId).append(" at ")
								.append(calendarevent.mStart).toString());
				isCanceldOccurrence = true;
				break;
			}
		}

		return isCanceldOccurrence;
	}

	/**
	 * One ContentValues object is reused; each pass overwrites all three keys before inserting, so
	 * no value carries over between reminders.
	 */
	private void insertReminders(ContentResolver resolver, ArrayList remindersList,
			long eventId) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < remindersList.size(); i++) {
			values.put(
					"minutes",
					Integer.valueOf(((CalendarEventModel.ReminderEntry) remindersList
							.get(i)).getMinutes()));
			values.put("event_id", Long.valueOf(eventId));
			values.put("method",
					Integer.valueOf(((CalendarEventModel.ReminderEntry) remindersList
							.get(i)).getMethod()));
			resolver.insert(RemindersContract.CONTENT_URI, values);
		}

	}

	/**
	 * Only IllegalArgumentException is caught, and it gives a result of 0 deleted rows; other
	 * exceptions propagate.
	 */
	private void deleteOperation(AsyncQueryOperation operation,
			ContentResolver resolver) {
		try {
			operation.result = Integer.valueOf(resolver.delete(
					operation.uri, operation.selection,
					operation.selectionArgs));
		} catch (IllegalArgumentException e) {
			Logger.error("AsyncQueryServiceHelper", "delete error",
					e.fillInStackTrace());
			operation.result = 0;
		}
	}

	/**
	 * On failure operation.result is not assigned; the same holds for insertOperation.
	 */
	private void updateOperation(AsyncQueryOperation operation,
			ContentResolver resolver) {
		try {
			operation.result = resolver.update(operation.uri,
					operation.values, operation.selection,
					operation.selectionArgs);
		} catch (Exception e) {
			Logger.error("AsyncQueryServiceHelper", "update error",
					e.fillInStackTrace());
		}
	}

	/**
	 * Removes every queued operation with the given token and returns how many were removed;
	 * operations already taken off the queue are not affected.
	 */
	public static int cancelOperation(int token) {
		int canceledOperationCount = 0;
		synchronized (sWorkQueue) {
			Iterator iterator = sWorkQueue.iterator();
			do {
				if (!iterator.hasNext())
					break;
				if (((AsyncQueryOperation) iterator.next()).token == token) {
					iterator.remove();
					canceledOperationCount++;
				}
			} while (true);
		}

		return canceledOperationCount;
	}

	private void insertOperation(AsyncQueryOperation operation,
			ContentResolver resolver) {
		try {
			operation.result = resolver.insert(
					operation.uri, operation.values);
		} catch (Exception e) {
			Logger.error("AsyncQueryServiceHelper", "insert error",
					e.fillInStackTrace());
		}
	}

	/**
	 * For the three agenda tokens the result is an event list and getEventsFromCursor closes the
	 * cursor; for any other token the open cursor itself becomes the result.
	 */
	private void queryOperation(AsyncQueryOperation operation,
			ContentResolver resolver) {
		try {
			Cursor cursor = resolver.query(operation.uri,
					operation.projection, operation.selection,
					operation.selectionArgs,
					operation.orderBy);
			if (operation.token == AgendaEventQuery.TOKEN_EVENTS
					|| operation.token == AgendaEventQuery.TOKEN_EVENT
					|| operation.token == AgendaEventQuery.TOKEN_SEARCH)
				operation.result = getEventsFromCursor(cursor,
						resolver);
			else
				operation.result = cursor;
		} catch (Exception e) {
			Logger.error("query", "query error", e.fillInStackTrace());
		}
	}

	/**
	 * Among queued operations with a positive delay, reports the one with the latest scheduled
	 * time, or null if there is none. The strict comparison keeps the first one found when two
	 * share a time.
	 */
	public static CancelableOperationInfo getLastCancelableOperation() {
		CancelableOperationInfo result = null;
		long latestTime = Long.MIN_VALUE;
		synchronized (sWorkQueue) {
			Iterator iterator = sWorkQueue.iterator();
			do {
				if (!iterator.hasNext())
					break;
				AsyncQueryOperation op = (AsyncQueryOperation) iterator.next();
				if (op.delayMillis > 0L && latestTime < op.mScheduledTimeMillis) {
					if (result == null)
						result = new CancelableOperationInfo();
					result.token = op.token;
					result.op = op.op;
					result.scheduledExecutionTime = op.mScheduledTimeMillis;
					latestTime = op.mScheduledTimeMillis;
				}
			} while (true);
		}

		return result;
	}

	/**
	 * Reads only id, original time, status and original id per row; a null cursor gives an empty
	 * list, and any other cursor is closed.
	 */
	private ArrayList getCancelEvents(Cursor cursor) {
		ArrayList list = new ArrayList();

		CalendarEventModel event;
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				for (; !cursor.isAfterLast(); cursor.moveToNext()) {
					event = new CalendarEventModel();
					event.mId = cursor.getLong(0);
					event.mOriginalTime = cursor.getLong(13);
					event.mEventStatus = cursor.getInt(16);
					event.mOriginalId = cursor.getLong(15);
					list.add(event);
				}

			} catch (Exception e) {
				Logger.error("query", "getCancelEvent", e.fillInStackTrace());
			} finally {
				cursor.close();
			}
		}
		return list;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * At most one operation is taken per intent, and its work runs on the thread pool, so this
	 * method returns without waiting for it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.debug(TAG, "onHandleIntent: queue size=" + sWorkQueue.size());
		AsyncQueryOperation operation = null;
		synchronized (sWorkQueue) {
			if (sWorkQueue.size() == 0) {
				return;
			}
			// A PriorityQueue holds no nulls, so on a non-empty queue the first poll returns an
			// operation and the loop ends after one pass.
			do {
				if (operation != null
						|| sWorkQueue.size() == 0)
					break;
				operation = (AsyncQueryOperation) sWorkQueue
						.poll();
			} while (true);

			if (operation == null) {
				return;
			}
		}

		OperationTask operationTask = new OperationTask(operation, this);
		ThreadManager.executeOnBoundedPool(operationTask);
		return;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
