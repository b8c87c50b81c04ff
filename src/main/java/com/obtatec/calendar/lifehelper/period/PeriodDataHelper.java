/*
 * Keeps period cycle records in a SparseIntArray keyed by Julian start day, each value packing a
 * period length and a cycle length, and stores them in SharedPreferences. The constructor loads
 * the records. updateDay classifies a day and stores pending start or end offsets, which
 * applyStartChange or applyEndChange later apply, and save then writes the changes and reschedules
 * alarms. The records form a chain in which each key plus its cycle length equals the next key,
 * and applyAndValidate throws when that breaks. Days past the last record are projected with the
 * default pair in periodInfo[1].
 */
package com.obtatec.calendar.lifehelper.period;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.obtatec.calendar.R;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.lifehelper.period.alert.PeriodAlertProcess;
import com.obtatec.framework.log.Logger;

public class PeriodDataHelper {
	private static final String TAG = "GNPeriodDataHelper";

	public static final String SEPARATOR = "#";
	public static final int DEFAULT_PERIOD_LENGTH = 5;
	public static final int MIN_PERIOD_LENGTH = 2;
	/**
	 * MAX_INT doubles as the "no key found" result of the key lookups.
	 */
	private static final int MAX_INT = Integer.MAX_VALUE;
	/**
	 * A value splits into a high byte (period length) and a low byte (cycle length): getValue(5,
	 * 28) = 5*256+28 = 1308, which reads back as 5 and 28.
	 */
	private static final int SHIFT_BITS = 8;
	private static final int MASK_BYTE = 0xFF;
	private static final int MASK_DURATION = 255;

	/**
	 * getCycleLength raises any stored cycle below 15 to 15, and getDayLabel refuses a start move
	 * that would shrink the previous cycle below it.
	 */
	private static final int MIN_CYCLE_LENGTH = 15;
	private static final int MIN_START_OFFSET = MIN_PERIOD_LENGTH;
	private static final int DEFAULT_CYCLE_LENGTH = 15;

	/**
	 * These offsets count back from the next cycle start.
	 */
	public static final int OVULATION_OFFSET = 14;
	public static final int FERTILE_WINDOW_START = 19;
	/**
	 * A day strictly within 10 days of a cycle start may move that start.
	 */
	public static final int ALERT_RANGE = 10;
	public static final int ALERT_RANGE_END = 10;
	public static final int FERTILE_WINDOW_END = 10;
	public static final String PREFS_NAME = "period_sharedpreference";
	private PeriodChangeListener listener;
	private Context mContext;
	private SharedPreferences prefs;
	/**
	 * periodInfo[0] is the first record's start day and periodInfo[1] the packed default pair;
	 * both come from readStoredInfo.
	 */
	private int[] periodInfo = new int[] { Integer.MIN_VALUE, Integer.MIN_VALUE };
	/**
	 * MIN_VALUE in these five fields means nothing is pending; getDayLabel sets them and
	 * clearState resets them.
	 */
	private int startOffsetDelta = Integer.MIN_VALUE;
	private int endOffsetDelta = Integer.MIN_VALUE;
	private int nextStartOffset = Integer.MIN_VALUE;
	private int pendingStartKey = Integer.MIN_VALUE;
	private int pendingEndKey = Integer.MIN_VALUE;
	private SparseIntArray periodData = new SparseIntArray();
	/**
	 * Set by extendAndApply and checked by save, so unchanged data is not rewritten.
	 */
	private boolean dataChanged = false;

	public PeriodDataHelper(Context context) {
		this.mContext = context;
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		initialize();
	}

	/**
	 * movedKey is a start that moveStartKey already moved by delta. The previous cycle grows
	 * by delta so it still ends at the new start. Every later start also moves by delta,
	 * so the moved cycle keeps its length. Example: with starts 72 (cycle 28) and 100, moving 100
	 * to 103 gives 72 a cycle of 31 and turns 128 into 131.
	 */
	private void shiftRecords(int movedKey, int delta) {
		int previousKey = findPreviousKey(movedKey);
		if (previousKey != MAX_INT) {
			int previousValue = periodData.get(previousKey);
			int periodLength = getPeriodLength(previousValue);
			int cycleLength = getCycleLength(previousValue) + delta;
			periodData.removeAt(periodData.indexOfKey(previousKey));
			periodData.put(previousKey, getValue(periodLength, cycleLength));
		}
		// When the moved record is the last one, there are no later starts to shift.
		if (periodData.indexOfKey(movedKey) != periodData.size() - 1) {
			// Keys can't be renamed in place, so the array is rebuilt: entries up to the moved key
			// are copied as they are, and later ones get delta added.
			SparseIntArray tempArray = new SparseIntArray();
			int deleteKeyIndex = periodData.indexOfKey(movedKey);
			for (int i = 0; i <= deleteKeyIndex; i++)
				tempArray.put(periodData.keyAt(i), periodData.valueAt(i));
			int size = periodData.size();
			for (int j = deleteKeyIndex + 1; j < size; j++)
				tempArray.put(periodData.keyAt(j) + delta, periodData.valueAt(j));
			periodData = tempArray;
		}
		// The first key may have moved, so periodInfo[0], which save stores, is refreshed.
		periodInfo[0] = periodData.keyAt(0);
	}

	/**
	 * Returns the greatest key not above day. A day before the first key yields the first
	 * key, so callers get a start that lies after the day.
	 */
	private int findFloorKey(int day, SparseIntArray records) {
		int i = 0;
		// Needs at least one record.
		if (day <= records.keyAt(0)) {
			i = records.keyAt(0);
		} else {
			// The loop runs only when day lies before the last key; because day is past key 0, the
			// first key above it has an index of at least 1.
			if (records.keyAt(records.size() - 1) > day) {
				int j = records.size();
				for (int k = 0;; k++) {
					if (k >= j)
						return Integer.MAX_VALUE;
					if (records.keyAt(k) > day) {
						return records.keyAt(k - 1);
					}
				}
			}
			// A day at or past the last key gets the last key; getPeriodSpan then projects forward
			// from it.
			i = records.keyAt(records.size() - 1);
		}
		return i;
	}

	/**
	 * Only values are written, joined by '#'. loadPeriodData rebuilds the records from
	 * period_info_lasttime.
	 */
	private void savePeriodData(SparseIntArray cloneArray) {
		StringBuffer dataBuffer = new StringBuffer();
		int size = cloneArray.size();
		for (int i = 0; i < size; i++) {
			dataBuffer.append(cloneArray.valueAt(i));
			if (i != size - 1)
				dataBuffer.append(SEPARATOR);
		}
		// For example, records 72→1308 and 100→1308 are stored as "1308#1308".
		prefs.edit().putString("period_p_data", dataBuffer.toString()).commit();
	}

	/**
	 * Returns the key after key, or MAX_VALUE when key is absent, is last, or is the only record.
	 */
	private int findNextKey(int key, SparseIntArray records) {
		int i = Integer.MAX_VALUE;
		if (records.size() > 1) {
			int index = records.indexOfKey(key);
			if ((index >= 0) && (index < records.size() - 1))
				i = records.keyAt(index + 1);
		}
		return i;
	}

	/**
	 * Called before each day is classified and after an applied change, so offsets found for one
	 * day are dropped before they can apply to another.
	 */
	private void clearState() {
		this.startOffsetDelta = Integer.MIN_VALUE;
		this.endOffsetDelta = Integer.MIN_VALUE;
		this.nextStartOffset = Integer.MIN_VALUE;
		this.pendingStartKey = Integer.MIN_VALUE;
		this.pendingEndKey = Integer.MIN_VALUE;
	}

	/**
	 * Returns the key before key, or MAX_INT when key is first, absent, or the only record.
	 */
	private int findPreviousKey(int key) {
		int i = MAX_INT;
		if (this.periodData.size() > 1) {
			int j = this.periodData.indexOfKey(key);
			if (j > 0)
				i = this.periodData.keyAt(Math.max(j - 1, 0));
		}
		return i;
	}

	/**
	 * Classifies day and records which edit the user may make for it.
	 */
	private String getDayLabel(int day) {
		clearState();
		int[] span = getPeriodSpan(day);
		int startDay = span[0];
		int cycleLength = span[2];
		int periodLength = span[1];
		int nextStart = startDay + cycleLength;

		// Example of a start move: start 100 and day 104 give delta 4, which is allowed because
		// the previous cycle of 28 becomes 32, still at least 15.
		if ((startDay - ALERT_RANGE < day) && (day < startDay + ALERT_RANGE)) {
			int delta = day - startDay;
			int previousValue = getPreviousValue(startDay);
			if (previousValue != Integer.MAX_VALUE) {
				if (getCycleLength(previousValue) + delta >= MIN_CYCLE_LENGTH)
					this.startOffsetDelta = delta;
			} else
				this.startOffsetDelta = delta;
			this.pendingStartKey = startDay;
		}

		// From the second to the fifteenth day of the cycle, the period may end on day. With start
		// 100 and length 5 (last day 104), day 106 gives an end delta of 2.
		if ((startDay + MIN_START_OFFSET - 1 <= day)
				&& (day <= startDay + MIN_CYCLE_LENGTH - 1)) {
			this.endOffsetDelta = (day - (periodLength + (startDay - 1)));
			this.pendingEndKey = startDay;
		}

		// When the current start can't move, a day more than 14 days in and within 10 days before
		// the next start, recorded or projected, can pull that start earlier. For example, next
		// start 128 and day 120 give -8.
		if (this.startOffsetDelta == Integer.MIN_VALUE) {
			int nextKey = findNextKey(startDay, this.periodData);
			if (nextKey == MAX_INT)
				nextKey = startDay + cycleLength;
			if ((startDay + MIN_CYCLE_LENGTH - 1 < day)
					&& (nextKey - ALERT_RANGE < day))
				this.nextStartOffset = (day - nextKey);
			this.pendingStartKey = nextKey;
		}

		return getDayText(day, startDay, periodLength, nextStart);
	}

	/**
	 * Returns the value of the record before day. For a day past the last key it returns the
	 * last record's value, and MAX_VALUE otherwise.
	 */
	private int getPreviousValue(int day) {
		int i = MAX_INT;
		int index = this.periodData.indexOfKey(day);
		if (index >= 1)
			i = this.periodData.valueAt(--index);
		else if ((index < 0) && (this.periodData.keyAt(this.periodData.size() - 1) < day))
			i = this.periodData.valueAt(this.periodData.size() - 1);
		return i;
	}

	public static int getPeriodLength(int value) {
		return value >> SHIFT_BITS & MASK_DURATION;
	}

	/**
	 * A low byte of 0 reads as 15.
	 */
	public static int getCycleLength(int value) {
		int cycleLength = value & MASK_DURATION;
		if (cycleLength < MIN_CYCLE_LENGTH)
			cycleLength = MIN_CYCLE_LENGTH;
		return cycleLength;
	}

	// Packs the period length into the high byte and the cycle length into the low byte.
	private int getValue(int periodLength, int cycleLength) {
		return (periodLength << SHIFT_BITS) + cycleLength;
	}

	/**
	 * Rebuilds the keys by starting at the stored first day and adding each value's cycle length:
	 * first day 72 and "1308#1308" give keys 72 and 100. A parse failure stops loading at that
	 * item and keeps the records already read.
	 */
	private void loadPeriodData(int[] storedInfo) {
		String dataString = prefs.getString("period_p_data", "");

		String[] dataArray = dataString.split(SEPARATOR);
		try {
			int startKey = storedInfo[0];
			for (String key : dataArray) {
				int info = Integer.parseInt(key);
				periodData.put(startKey, info);
				startKey += getCycleLength(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The last record is then set to the stored default pair.
		normalizeLastEntry();
	}

	/**
	 * When key lies past the last record, default records spaced by the last cycle length are
	 * added until one passes key. The change is then applied to the last of them: last key 100,
	 * cycle 28 and key 156 add 128 and 156, and 156 is edited.
	 */
	private void extendAndApply(int key, int startDelta, int lengthDelta) {
		if (key > this.periodData.keyAt(this.periodData.size() - 1)) {
			int defaultValue = this.periodInfo[1];
			int lastValue = this.periodData.valueAt(this.periodData.size() - 1);
			int lastKey = this.periodData.keyAt(this.periodData.size() - 1);
			int lastCycleLength = getCycleLength(lastValue);
			int nextKey = lastKey + lastCycleLength;
			do
				this.periodData.put(nextKey, defaultValue);
			while ((nextKey += lastCycleLength) <= key);
			key = this.periodData.keyAt(this.periodData.size() - 1);
		}
		applyAndValidate(key, startDelta, lengthDelta);
		this.dataChanged = true;
	}

	/**
	 * Saves one record (first day → default pair) only when no data is stored, so loadPeriodData
	 * has something to parse.
	 */
	private void initDefaultData(int[] storedInfo) {
		if (TextUtils.isEmpty(this.prefs.getString("period_p_data", ""))) {
			SparseIntArray sparseIntArray = new SparseIntArray();
			sparseIntArray.put(storedInfo[0], storedInfo[1]);
			savePeriodData(sparseIntArray);
		}
	}

	private void applyAndValidate(int key, int startDelta, int lengthDelta) {
		int movedKey = moveStartKey(key, startDelta, lengthDelta);
		// An end change passes a startDelta of 0, so no neighbours shift.
		if ((startDelta != 0) && (startDelta != MAX_INT))
			shiftRecords(movedKey, startDelta);
		// Every record is logged before the chain check.
		extendTail();

		int count = this.periodData.size();
		for (int j = 0; j < count; j++) {
			int value = this.periodData.valueAt(j);
			int keyInt = this.periodData.keyAt(j);
			int periodLength = getPeriodLength(value);
			int cycleLength = getCycleLength(value);
			Logger.log(TAG, "start-pd-ad:" + keyInt + ":" + periodLength + ":" + cycleLength + ":" + (keyInt + cycleLength));
		}
		
		int sizes = this.periodData.size();
		for (int n = 0; n < sizes; n++) {
			int value = this.periodData.valueAt(n);
			int keyInt = this.periodData.keyAt(n);
			int cycleLength = getCycleLength(value);
			// Each record must end where the next begins: key 72 with a cycle of 28 must be
			// followed by 100, or this throws.
			if ((n < -1 + this.periodData.size()) && (cycleLength + keyInt != this.periodData.keyAt(n + 1)))
				throw new IllegalArgumentException("calcule data error");
		}
	}

	/**
	 * Re-records the record by offset, adds lengthDelta to its period length, and returns the new key.
	 */
	private int moveStartKey(int key, int offset, int lengthDelta) {
		int newKey = key + offset;
		int value = this.periodData.get(key);
		int newValue = getValue(getPeriodLength(value) + lengthDelta, getCycleLength(value));
		// Keys can't be renamed, so the old entry is removed and a new one is added; with an
		// offset of 0 this only replaces the value.
		this.periodData.removeAt(this.periodData.indexOfKey(key));
		this.periodData.put(newKey, newValue);
		return newKey;
	}

	/**
	 * startDay is the cycle start, periodLength the period length, and nextStart the next start.
	 * Example: start 100 and cycle 28 give a period of 100..104, a window of 109..118, and a
	 * distinct label on 114.
	 */
	private String getDayText(int day, int startDay, int periodLength, int nextStart) {
		Resources resources = mContext.getResources();
		int periodEnd = startDay + periodLength - 1;
		int fertileStart = nextStart - FERTILE_WINDOW_START;
		int fertileEnd = nextStart - FERTILE_WINDOW_END;
		int ovulationDay = nextStart - OVULATION_OFFSET;
		String str;
		if ((startDay <= day) && (day <= periodEnd))
			str = resources.getString(R.string.period_state_p);
		else if ((fertileStart <= day) && (day <= fertileEnd))
			if (ovulationDay == day)
				str = resources.getString(R.string.pd_state_od);
			else
				str = resources.getString(R.string.pd_state_o);
		else
			str = resources.getString(R.string.pd_state_s);
		// Only for today is the base label replaced by a notice: on the day after the period or
		// the fertile window when the day is otherwise plain, on the first day of the window, or
		// on the day before the next start.
		int todayDateJul = TimeUtils.getTodayJulianDay();
		if (todayDateJul == day) {
			if (((todayDateJul == periodEnd + 1) || (todayDateJul == fertileEnd + 1))
					&& (str.equals(resources.getString(R.string.pd_state_s)))) {
				str = resources.getString(R.string.pd_state_p_tomorrow);
			} else if (todayDateJul == fertileStart) {
				str = resources.getString(R.string.pd_state_o_today);
			} else if (todayDateJul == nextStart - 1) {
				str = resources.getString(R.string.pd_state_pr_today);
			}

		}
		// Days before the first record get no label.
		if (day < this.periodData.keyAt(0))
			str = null;

		return str;
	}

	/**
	 * Order matters: the stored pair is read first, a default record is saved if storage is empty,
	 * and then the records are loaded and normalized.
	 */
	private void initialize() {
		this.periodInfo = readStoredInfo();
		initDefaultData(this.periodInfo);
		loadPeriodData(this.periodInfo);
	}

	/**
	 * Replaces the last record's value with the default pair when either length differs; the key
	 * is kept, and since the record is last, changing its cycle length breaks no link.
	 */
	private void normalizeLastEntry() {

		int lastIndex = this.periodData.size() - 1;
		int lastKey;
		lastKey = this.periodData.keyAt(lastIndex);
		int lastValue = this.periodData.valueAt(lastIndex);

		int periodValue = getPeriodLength(lastValue);
		int cycleValue = getCycleLength(lastValue);
		int periodInfoLength = getPeriodLength(this.periodInfo[1]);
		int cycleInfoLength = getCycleLength(this.periodInfo[1]);

		if ((periodInfoLength != periodValue) || (cycleInfoLength != cycleValue))
			this.periodData.put(lastKey, getValue(periodInfoLength, cycleInfoLength));
	}

	/**
	 * A missing preference falls back to MAX_VALUE; the second element packs period and cycle
	 * length, so 5 and 28 give 1308.
	 */
	private int[] readStoredInfo() {
		return new int[] {
				this.prefs.getInt("period_info_lasttime", Integer.MAX_VALUE),
				(this.prefs.getInt("period_info_p_duration", Integer.MAX_VALUE) << SHIFT_BITS)
						+ this.prefs.getInt("period_info_all_duartion", Integer.MAX_VALUE) };
	}

	/**
	 * If the last record differs from the default pair, a default record is appended at last key
	 * plus its cycle length: last key 100 holding (6, 28) with a default of (5, 28) adds 128→1308.
	 */
	private void extendTail() {
		int lastIndex = this.periodData.size() - 1;
		int lastKey = this.periodData.keyAt(lastIndex);
		int lastValue = this.periodData.valueAt(lastIndex);
		int periodLength = getPeriodLength(lastValue);
		int cycleLength = getCycleLength(lastValue);
		int defaultPeriodLength = getPeriodLength(this.periodInfo[1]);
		int defaultCycleLength = getCycleLength(this.periodInfo[1]);
		if ((defaultPeriodLength != periodLength) || (defaultCycleLength != cycleLength))
			this.periodData.put(cycleLength + lastKey, getValue(defaultPeriodLength, defaultCycleLength));
	}

	public void setListener(PeriodChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Uses the same windows as getDayText and returns null before the first cycle. nextStart
	 * here holds the next cycle's start day.
	 */
	public GNPeriodColorIndicator.GNSubPeriod getSubPeriod(int day) {
		int[] periodSpan = getPeriodSpan(day);
		int startJD = periodSpan[0];
		int periodLength = periodSpan[1];
		int nextStart = startJD + periodSpan[2];
		int dayInCycle = day - startJD;
		GNPeriodColorIndicator.GNSubPeriod period;
		if (dayInCycle < 0)
			period = null;

		else if (dayInCycle < periodLength)
			period = GNPeriodColorIndicator.GNSubPeriod.PERIOD_P;

		else if ((nextStart - FERTILE_WINDOW_START <= day)
				&& (day <= nextStart - FERTILE_WINDOW_END)) {
			if (day == nextStart - OVULATION_OFFSET)
				period = GNPeriodColorIndicator.GNSubPeriod.PERIOD_OD;

			else {
				period = GNPeriodColorIndicator.GNSubPeriod.PERIOD_O;
			}
		} else {
			period = GNPeriodColorIndicator.GNSubPeriod.PERIOD_S;
		}
		return period;
	}

	/**
	 * Classifies day, then tells the listener whether a start move (current or next start) or an
	 * end move is pending, along with the label. An exception is logged, and the listener isn't
	 * called for that day.
	 */
	public void updateDay(int day) {
		try {
			String label = getDayLabel(day);
			if (this.listener != null) {
				boolean editable = (this.startOffsetDelta != Integer.MIN_VALUE)
						|| (this.nextStartOffset != Integer.MIN_VALUE) ? true : false;
				boolean editable2 = this.endOffsetDelta != Integer.MIN_VALUE;
				listener.onPeriodUpdated(day, editable, editable2,
						label);
			}
		} catch (Exception e) {
			Logger.log(TAG, e.getMessage());
		}
	}

	/**
	 * Returns {start day, period length, cycle length} for the cycle containing day. Past the
	 * last record, cycles are projected with periodInfo[1]. get(MAX_VALUE) returns 0, which means
	 * there is no next record.
	 */
	public int[] getPeriodSpan(int day) {
		int startKey = findFloorKey(day, this.periodData);
		if (startKey != Integer.MAX_VALUE) {
			int value = this.periodData.get(startKey);
			// Walks forward one cycle at a time. With last record 100 (cycle 28), a default cycle
			// of 30 and day 140, it steps from 100 to 128, and since 158 > 140 it returns {128,
			// default period, 30}.
			while (true) {
				int cycleLength = getCycleLength(value);
				int nextStart = startKey + cycleLength;
				int nextValue = this.periodData.get(findNextKey(startKey, this.periodData));
				if (nextValue == 0)
					nextValue = this.periodInfo[1];
				if (nextStart > day)
					return new int[] { startKey, getPeriodLength(value), cycleLength };

				value = nextValue;
				startKey = nextStart;
			}
		}
		return null;
	}

	/**
	 * Moving the current start takes priority over pulling the next start. Pending state is
	 * cleared whenever a start key was pending, even when nothing changed.
	 */
	public boolean applyStartChange() {
		boolean changed = false;
		Logger.log(TAG, "changeStartOffset:" + this.startOffsetDelta + ":" + this.nextStartOffset);
		if (this.pendingStartKey != Integer.MIN_VALUE) {
			if ((this.startOffsetDelta != Integer.MIN_VALUE) && (this.startOffsetDelta != 0)) {
				changed = true;
				extendAndApply(this.pendingStartKey, this.startOffsetDelta, 0);
			} else if ((this.nextStartOffset != Integer.MIN_VALUE) && (this.nextStartOffset != 0)) {
				changed = true;
				extendAndApply(this.pendingStartKey, this.nextStartOffset, 0);
			}
			clearState();
		}
		return changed;
	}

	/**
	 * Adds endOffsetDelta to the pending cycle's period length, so a length of 5 with delta 2
	 * becomes 7. State is cleared only when a change is applied.
	 */
	public boolean applyEndChange() {
		boolean changed = false;
		if ((this.endOffsetDelta != Integer.MIN_VALUE) && (this.endOffsetDelta != 0) && (this.pendingEndKey != Integer.MIN_VALUE)) {
			Logger.log(TAG, "changeEndOffset:" + this.endOffsetDelta);
			changed = true;
			extendAndApply(this.pendingEndKey, 0, this.endOffsetDelta);
			clearState();
		}
		return changed;
	}

	/**
	 * The flag is reset before writing; the values and the first day are stored, then alarms are
	 * rescheduled with the application context.
	 */
	public void save() {
		if (this.dataChanged) {
			this.dataChanged = false;
			savePeriodData(this.periodData);
			this.prefs.edit().putInt("period_info_lasttime", this.periodInfo[0]).commit();
			PeriodAlertProcess.rescheduleAlarms(mContext.getApplicationContext());
		}
	}

	/**
	 * Drops pending edits and sends the listener -1, with no edits and a null label.
	 */
	public void reset() {
		clearState();
		if (listener != null)
			listener.onPeriodUpdated(-1, false, false, null);
	}
}
