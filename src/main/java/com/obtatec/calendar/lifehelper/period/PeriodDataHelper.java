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

/**
 * Holds cycle records in periodData, keyed by the Julian day a cycle starts. Each value packs the
 * period length in the high byte and the cycle length in the low byte. Each key plus its cycle
 * length must equal the next key, because only values are persisted and keys are rebuilt by
 * chaining.
 */
public class PeriodDataHelper {
	private static final String TAG = "GNPeriodDataHelper";

	public static final String SEPARATOR = "#";
	public static final int DEFAULT_PERIOD_LENGTH = 5;
	public static final int MIN_PERIOD_LENGTH = 2;
	private static final int MAX_INT = Integer.MAX_VALUE;
	private static final int SHIFT_BITS = 8;
	private static final int MASK_BYTE = 0xFF;
	private static final int MASK_DURATION = 255;

	private static final int MIN_CYCLE_LENGTH = 15;
	private static final int MIN_START_OFFSET = MIN_PERIOD_LENGTH;
	private static final int DEFAULT_CYCLE_LENGTH = 15;

	public static final int OVULATION_OFFSET = 14;
	public static final int PERIOD_WINDOW_START = 19;
	public static final int ALERT_RANGE = 10;
	public static final int ALERT_RANGE_END = 10;
	public static final int ALERT_RANGE_FAR = 10;
	public static final String PREFS_NAME = "period_sharedpreference";
	private PeriodChangeListener listener;
	private Context mContext;
	private SharedPreferences prefs;
	/**
	 * Index 0 is the first cycle's start day. Index 1 is the packed default used for cycles past
	 * the last stored record.
	 */
	private int[] periodInfo = new int[] { Integer.MIN_VALUE, Integer.MIN_VALUE };
	/**
	 * MIN_VALUE in these five fields means no pending edit. getDayLabel fills them, and
	 * applyStartChange or applyEndChange consumes them.
	 */
	private int startOffsetDelta = Integer.MIN_VALUE;
	private int endOffsetDelta = Integer.MIN_VALUE;
	private int nextStartOffset = Integer.MIN_VALUE;
	private int pendingStartKey = Integer.MIN_VALUE;
	private int pendingEndKey = Integer.MIN_VALUE;
	private SparseIntArray periodData = new SparseIntArray();
	private boolean dataChanged = false;

	public PeriodDataHelper(Context paramContext) {
		this.mContext = paramContext;
		this.prefs = paramContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		initialize();
	}

	/**
	 * paramInt1 is a start that moveStartKey already moved by paramInt2. The previous cycle grows
	 * by paramInt2 so it still ends at the new start. Every later start also moves by paramInt2,
	 * so the moved cycle keeps its length. Example: with starts 72 (cycle 28) and 100, moving 100
	 * to 103 gives 72 a cycle of 31 and turns 128 into 131.
	 */
	private void shiftRecords(int paramInt1, int paramInt2) {
		int previousKey = findPreviousKey(paramInt1);
		if (previousKey != MAX_INT) {
			int previousValue = periodData.get(previousKey);
			int periodLength = getPeriodLength(previousValue);
			int cycleLength = getCycleLength(previousValue) + paramInt2;
			periodData.removeAt(periodData.indexOfKey(previousKey));
			periodData.put(previousKey, getValue(periodLength, cycleLength));
		}
		if (periodData.indexOfKey(paramInt1) != periodData.size() - 1) {
			SparseIntArray tempArray = new SparseIntArray();
			int deleteKeyIndex = periodData.indexOfKey(paramInt1);
			for (int i = 0; i <= deleteKeyIndex; i++)
				tempArray.put(periodData.keyAt(i), periodData.valueAt(i));
			int size = periodData.size();
			for (int j = deleteKeyIndex + 1; j < size; j++)
				tempArray.put(periodData.keyAt(j) + paramInt2, periodData.valueAt(j));
			periodData = tempArray;
		}
		// The first key is saved as period_info_lasttime, so it must be refreshed after any shift.
		periodInfo[0] = periodData.keyAt(0);
	}

	/**
	 * Returns the greatest key not above paramInt. A day before the first key yields the first
	 * key, so callers get a start that lies after the day.
	 */
	private int findFloorKey(int paramInt, SparseIntArray paramSparseIntArray) {
		int i = 0;
		if (paramInt <= paramSparseIntArray.keyAt(0)) {
			i = paramSparseIntArray.keyAt(0);
		} else {
			if (paramSparseIntArray.keyAt(paramSparseIntArray.size() - 1) > paramInt) {
				int j = paramSparseIntArray.size();
				for (int k = 0;; k++) {
					if (k >= j)
						return Integer.MAX_VALUE;
					if (paramSparseIntArray.keyAt(k) > paramInt) {
						return paramSparseIntArray.keyAt(k - 1);
					}
				}
			}
			i = paramSparseIntArray.keyAt(paramSparseIntArray.size() - 1);
		}
		return i;
	}

	/**
	 * Only values are written, joined by '#'. loadPeriodData rebuilds the keys from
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
		prefs.edit().putString("period_p_data", dataBuffer.toString()).commit();
	}

	/**
	 * Returns MAX_VALUE when the key is missing, is the last one, or the array holds at most one
	 * entry.
	 */
	private int findNextKey(int paramINt, SparseIntArray paramSparseIntArray) {
		int i = Integer.MAX_VALUE;
		if (paramSparseIntArray.size() > 1) {
			int index = paramSparseIntArray.indexOfKey(paramINt);
			if ((index >= 0) && (index < paramSparseIntArray.size() - 1))
				i = paramSparseIntArray.keyAt(index + 1);
		}
		return i;
	}

	private void clearState() {
		this.startOffsetDelta = Integer.MIN_VALUE;
		this.endOffsetDelta = Integer.MIN_VALUE;
		this.nextStartOffset = Integer.MIN_VALUE;
		this.pendingStartKey = Integer.MIN_VALUE;
		this.pendingEndKey = Integer.MIN_VALUE;
	}

	/**
	 * Returns MAX_VALUE when the key is missing or is the first one.
	 */
	private int findPreviousKey(int paramInt) {
		int i = MAX_INT;
		if (this.periodData.size() > 1) {
			int j = this.periodData.indexOfKey(paramInt);
			if (j > 0)
				i = this.periodData.keyAt(Math.max(j - 1, 0));
		}
		return i;
	}

	/**
	 * Recomputes the pending edit state for the tapped day. applyStartChange and applyEndChange
	 * act on what this leaves.
	 */
	private String getDayLabel(int paramInt) {
		clearState();
		int[] arrayOfInt = getPeriodSpan(paramInt);
		int periodData = arrayOfInt[0];
		int cycleData = arrayOfInt[2];
		int i = arrayOfInt[1];
		int j = periodData + cycleData;

		// Within nine days either side of this cycle's start, the start may move. This is allowed
		// only if the previous cycle stays at least MIN_CYCLE_LENGTH days long.
		if ((periodData - ALERT_RANGE < paramInt) && (paramInt < periodData + ALERT_RANGE)) {
			int delta = paramInt - periodData;
			int previousValue = getPreviousValue(periodData);
			if (previousValue != Integer.MAX_VALUE) {
				if (getCycleLength(previousValue) + delta >= MIN_CYCLE_LENGTH)
					this.startOffsetDelta = delta;
			} else
				this.startOffsetDelta = delta;
			this.pendingStartKey = periodData;
		}

		// From the second to the fifteenth day of the cycle, the end may move. Example: a cycle
		// starting on 100 with length 5 ends on 104, so tapping 106 gives +2.
		if ((periodData + MIN_START_OFFSET - 1 <= paramInt)
				&& (paramInt <= periodData + MIN_CYCLE_LENGTH - 1)) {
			this.endOffsetDelta = (paramInt - (i + (periodData - 1)));
			this.pendingEndKey = periodData;
		}

		// Otherwise the tap may pull the next start earlier. Requiring the tap to fall more than
		// 14 days in keeps the shortened cycle at least MIN_CYCLE_LENGTH long.
		if (this.startOffsetDelta == Integer.MIN_VALUE) {
			int i4 = findNextKey(periodData, this.periodData);
			if (i4 == MAX_INT)
				i4 = periodData + cycleData;
			if ((periodData + MIN_CYCLE_LENGTH - 1 < paramInt)
					&& (i4 - ALERT_RANGE < paramInt))
				this.nextStartOffset = (paramInt - i4);
			this.pendingStartKey = i4;
		}

		return getDayText(paramInt, periodData, i, j);
	}

	/**
	 * Returns the value of the record before paramInt. For a day past the last key it returns the
	 * last record's value, and MAX_VALUE otherwise.
	 */
	private int getPreviousValue(int paramInt) {
		int i = MAX_INT;
		int index = this.periodData.indexOfKey(paramInt);
		if (index >= 1)
			i = this.periodData.valueAt(--index);
		else if ((index < 0) && (this.periodData.keyAt(this.periodData.size() - 1) < paramInt))
			i = this.periodData.valueAt(this.periodData.size() - 1);
		return i;
	}

	public static int getPeriodLength(int paramGNPeriodVO) {
		return paramGNPeriodVO >> SHIFT_BITS & MASK_DURATION;
	}

	/**
	 * Stored cycle lengths below MIN_CYCLE_LENGTH are read as MIN_CYCLE_LENGTH.
	 */
	public static int getCycleLength(int paramGNPeriodVO) {
		int i = paramGNPeriodVO & MASK_DURATION;
		if (i < MIN_CYCLE_LENGTH)
			i = MIN_CYCLE_LENGTH;
		return i;
	}

	// Packs the period length into the high byte and the cycle length into the low byte.
	private int getValue(int periodLength, int cycelLength) {
		// Example: period 5 and cycle 28 give 5*256+28 = 1308.
		return (periodLength << SHIFT_BITS) + cycelLength;
	}

	/**
	 * Records are placed back to back from the stored first start day. A value that fails to parse
	 * stops loading, and the records read so far are kept.
	 */
	private void loadPeriodData(int[] paramArrayOfInt) {
		String dataString = prefs.getString("period_p_data", "");

		String[] dataArray = dataString.split(SEPARATOR);
		try {
			int startKey = paramArrayOfInt[0];
			for (String key : dataArray) {
				int info = Integer.parseInt(key);
				periodData.put(startKey, info);
				startKey += getCycleLength(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After this, the last record always equals the stored defaults. extendAndApply relies on
		// that when it steps past the last record.
		normalizeLastEntry();
	}

	/**
	 * A start beyond the last record refers to a projected cycle. Default records are first added
	 * at the last record's spacing up to that start.
	 */
	private void extendAndApply(int paramInt1, int paramInt2, int paramInt3) {
		if (paramInt1 > this.periodData.keyAt(this.periodData.size() - 1)) {
			int i = this.periodInfo[1];
			int j = this.periodData.valueAt(this.periodData.size() - 1);
			int k = this.periodData.keyAt(this.periodData.size() - 1);
			int l = getCycleLength(j);
			int i1 = k + l;
			do
				this.periodData.put(i1, i);
			while ((i1 += l) <= paramInt1);
			paramInt1 = this.periodData.keyAt(this.periodData.size() - 1);
		}
		applyAndValidate(paramInt1, paramInt2, paramInt3);
		this.dataChanged = true;
	}

	private void initDefaultData(int[] paramArrayOfInt) {
		if (TextUtils.isEmpty(this.prefs.getString("period_p_data", ""))) {
			SparseIntArray sparseIntArray = new SparseIntArray();
			sparseIntArray.put(paramArrayOfInt[0], paramArrayOfInt[1]);
			savePeriodData(sparseIntArray);
		}
	}

	/**
	 * Throws IllegalArgumentException if the chain invariant is broken. By then periodData has
	 * already been modified.
	 */
	private void applyAndValidate(int key, int paramInt2, int paramInt3) {
		int i = moveStartKey(key, paramInt2, paramInt3);
		if ((paramInt2 != 0) && (paramInt2 != MAX_INT))
			shiftRecords(i, paramInt2);
		extendTail();

		int count = this.periodData.size();
		for (int j = 0; j < count; j++) {
			int value = this.periodData.valueAt(j);
			int keyInt = this.periodData.keyAt(j);
			int i6 = getPeriodLength(value);
			int i7 = getCycleLength(value);
			Logger.log(TAG, "start-pd-ad:" + keyInt + ":" + i6 + ":" + i7 + ":" + (keyInt + i7));
		}
		
		int sizes = this.periodData.size();
		for (int n = 0; n < sizes; n++) {
			int i2 = this.periodData.valueAt(n);
			int i3 = this.periodData.keyAt(n);
			int i4 = getCycleLength(i2);
			if ((n < -1 + this.periodData.size()) && (i4 + i3 != this.periodData.keyAt(n + 1)))
				throw new IllegalArgumentException("calcule data error");
		}
	}

	/**
	 * Re-keys the record by offset, adds paramInt3 to its period length, and returns the new key.
	 */
	private int moveStartKey(int paramInt1, int offset, int paramInt3) {
		int i = paramInt1 + offset;
		int j = this.periodData.get(paramInt1);
		int k = getValue(getPeriodLength(j) + paramInt3, getCycleLength(j));
		this.periodData.removeAt(this.periodData.indexOfKey(paramInt1));
		this.periodData.put(i, k);
		return i;
	}

	/**
	 * paramInt2 is the cycle start, paramInt3 the period length, and paramInt4 the next start.
	 * Example: start 100 and cycle 28 give a period of 100..104, a window of 109..118, and a
	 * distinct label on 114.
	 */
	private String getDayText(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		Resources resources = mContext.getResources();
		int i = paramInt2 + paramInt3 - 1;
		int j = paramInt4 - PERIOD_WINDOW_START;
		int k = paramInt4 - ALERT_RANGE_FAR;
		int i1 = paramInt4 - OVULATION_OFFSET;
		String str;
		if ((paramInt2 <= paramInt1) && (paramInt1 <= i))
			str = resources.getString(R.string.period_state_p);
		else if ((j <= paramInt1) && (paramInt1 <= k))
			if (i1 == paramInt1)
				str = resources.getString(R.string.pd_state_od);
			else
				str = resources.getString(R.string.pd_state_o);
		else
			str = resources.getString(R.string.pd_state_s);
		// Only today's label can be overridden, and only in these exact positions.
		int todayDateJul = TimeUtils.getTodayJulianDay();
		if (todayDateJul == paramInt1) {
			if (((todayDateJul == i + 1) || (todayDateJul == k + 1))
					&& (str.equals(resources.getString(R.string.pd_state_s)))) {
				str = resources.getString(R.string.pd_state_p_tomorrow);
			} else if (todayDateJul == j) {
				str = resources.getString(R.string.pd_state_o_today);
			} else if (todayDateJul == paramInt4 - 1) {
				str = resources.getString(R.string.pd_state_pr_today);
			}

		}
		// Days before the first recorded cycle get no label.
		if (paramInt1 < this.periodData.keyAt(0))
			str = null;

		return str;
	}

	private void initialize() {
		this.periodInfo = readStoredInfo();
		initDefaultData(this.periodInfo);
		loadPeriodData(this.periodInfo);
	}

	/**
	 * Overwrites the last record in place. extendTail instead appends a new record.
	 */
	private void normalizeLastEntry() {

		int k = this.periodData.size() - 1;
		int j;
		j = this.periodData.keyAt(k);
		int i = this.periodData.valueAt(k);

		int periodValue = getPeriodLength(i);
		int cycleValue = getCycleLength(i);
		int periodInfoLength = getPeriodLength(this.periodInfo[1]);
		int cycleInfoLength = getCycleLength(this.periodInfo[1]);

		if ((periodInfoLength != periodValue) || (cycleInfoLength != cycleValue))
			this.periodData.put(j, getValue(periodInfoLength, cycleInfoLength));
	}

	/**
	 * The second element is packed like a record: p_duration goes in the high byte and
	 * all_duartion in the low byte.
	 */
	private int[] readStoredInfo() {
		return new int[] {
				this.prefs.getInt("period_info_lasttime", Integer.MAX_VALUE),
				(this.prefs.getInt("period_info_p_duration", Integer.MAX_VALUE) << SHIFT_BITS)
						+ this.prefs.getInt("period_info_all_duartion", Integer.MAX_VALUE) };
	}

	/**
	 * After an edit, the last record keeps its edited values. A default record is appended one
	 * cycle later so that projected cycles use the defaults.
	 */
	private void extendTail() {
		int i = this.periodData.size() - 1;
		int j = this.periodData.keyAt(i);
		int k = this.periodData.valueAt(i);
		int l = getPeriodLength(k);
		int i1 = getCycleLength(k);
		int i2 = getPeriodLength(this.periodInfo[1]);
		int i3 = getCycleLength(this.periodInfo[1]);
		if ((i2 != l) || (i3 != i1))
			this.periodData.put(i1 + j, getValue(i2, i3));
	}

	public void setListener(PeriodChangeListener paramGNOnPeriodChangeListener) {
		this.listener = paramGNOnPeriodChangeListener;
	}

	/**
	 * Uses the same windows as getDayText and returns null before the first cycle. cycleLength
	 * here holds the next cycle's start day.
	 */
	public GNPeriodColorIndicator.GNSubPeriod getSubPeriod(int paramInt) {
		int[] periodSpan = getPeriodSpan(paramInt);
		int startJD = periodSpan[0];
		int periodLength = periodSpan[1];
		int cycleLength = startJD + periodSpan[2];
		int dayInCycle = paramInt - startJD;
		GNPeriodColorIndicator.GNSubPeriod period;
		if (dayInCycle < 0)
			period = null;

		else if (dayInCycle < periodLength)
			period = GNPeriodColorIndicator.GNSubPeriod.PERIOD_P;

		else if ((cycleLength - PERIOD_WINDOW_START <= paramInt)
				&& (paramInt <= cycleLength - ALERT_RANGE_FAR)) {
			if (paramInt == cycleLength - OVULATION_OFFSET)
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
	 * Exceptions from labeling or from the listener are logged, not rethrown.
	 */
	public void updateDay(int paramInt) {
		try {
			String label = getDayLabel(paramInt);
			if (this.listener != null) {
				boolean editable = (this.startOffsetDelta != Integer.MIN_VALUE)
						|| (this.nextStartOffset != Integer.MIN_VALUE) ? true : false;
				boolean editable2 = this.endOffsetDelta != Integer.MIN_VALUE;
				listener.onPeriodUpdated(paramInt, editable, editable2,
						label);
			}
		} catch (Exception e) {
			Logger.log(TAG, e.getMessage());
		}
	}

	/**
	 * Returns {start day, period length, cycle length} for the cycle containing paramInt. Past the
	 * last record, cycles are projected with periodInfo[1]. get(MAX_VALUE) returns 0, which means
	 * there is no next record.
	 */
	public int[] getPeriodSpan(int paramInt) {
		int i = findFloorKey(paramInt, this.periodData);
		if (i != Integer.MAX_VALUE) {
			int value = this.periodData.get(i);
			while (true) {
				int cycleLength = getCycleLength(value);
				int i4 = i + cycleLength;
				int nextValue = this.periodData.get(findNextKey(i, this.periodData));
				if (nextValue == 0)
					nextValue = this.periodInfo[1];
				if (i4 > paramInt)
					return new int[] { i, getPeriodLength(value), cycleLength };

				value = nextValue;
				i = i4;
			}
		}
		return null;
	}

	/**
	 * Moving this cycle's start takes priority over pulling the next start earlier. A zero delta
	 * changes nothing, and pending state is cleared either way.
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
	 * Writes nothing unless an edit was applied. Both commits finish before alarms are
	 * rescheduled.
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
	 * The listener receives day -1, both edits disabled, and no label.
	 */
	public void reset() {
		clearState();
		if (listener != null)
			listener.onPeriodUpdated(-1, false, false, null);
	}
}
