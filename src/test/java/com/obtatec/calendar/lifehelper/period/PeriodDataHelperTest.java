/*
 * Checks how PeriodDataHelper splits cycles into phases, which label and edit rights it reports
 * for a day, and how start and end edits reshape cycles and persist. Each helper is built through
 * helper(), which first rewrites the stored info to a 5-day period and a 28-day cycle, so no test
 * sees another's edits. The results of updateDay reach the test through the listener, which copies
 * them into the fields. The clock is pinned in setUp, so today is the same Julian day on every
 * run.
 */
package com.obtatec.calendar.lifehelper.period;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.Time;

import org.robolectric.RuntimeEnvironment;

import com.obtatec.calendar.R;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.lifehelper.period.GNPeriodColorIndicator.GNSubPeriod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cycle rules of PeriodDataHelper: period 5 days, cycle 28 days, last start S. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", instrumentedPackages = "com.obtatec.calendar.display")
public class PeriodDataHelperTest {
	/**
	 * Last period start for the tests that do not tie it to today.
	 */
	static final int S = 2460400;
	Context ctx;
	int today;
	int day;
	/**
	 * Set by the listener installed in helper(); they hold only what the latest updateDay call
	 * reported.
	 */
	boolean startEditable, endEditable;
	String label;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		today = setToday(ctx);
	}

	/**
	 * 2024-05-10 10:00 local time; returns today's Julian day. The display package is instrumented
	 * so that TimeUtils reads the clock the test sets.
	 */
	public static int setToday(Context ctx) {
		Time t = new Time();
		// Time.set takes second, minute, hour, day of month, zero-based month and year, so this is
		// 10:00 on a fixed day.
		t.set(0, 0, 10, 10, 4, 2024);
		SystemClock.setCurrentTimeMillis(t.toMillis(true));
		return TimeUtils.getTodayJulianDay();
	}

	/** Stores the period info as the settings screen does. */
	public static void storeInfo(Context ctx, int lastStart) {
		// clear() also drops edits that PeriodDataHelper saved under the same name, so each helper
		// starts from exactly these values; commit() writes synchronously, before the constructor
		// reads them.
		ctx.getSharedPreferences(PeriodDataHelper.PREFS_NAME, 0).edit().clear()
				.putInt("period_info_age", 20).putInt("period_info_lasttime", lastStart)
				.putInt("period_info_p_duration", 5).putInt("period_info_all_duartion", 28).commit();
	}

	PeriodDataHelper helper(int lastStart) {
		storeInfo(ctx, lastStart);
		PeriodDataHelper h = new PeriodDataHelper(ctx);
		h.setListener((d, start, end, notice) -> {
			day = d;
			startEditable = start;
			endEditable = end;
			label = notice;
		});
		return h;
	}

	@Test
	public void phaseWindows() {
		PeriodDataHelper h = helper(S);
		assertNull(h.getSubPeriod(S - 1));
		GNSubPeriod P = GNSubPeriod.PERIOD_P, O = GNSubPeriod.PERIOD_O, OD = GNSubPeriod.PERIOD_OD,
				SAFE = GNSubPeriod.PERIOD_S;
		// Traced for a 28-day cycle: days 0-4 are period, 5-8 and 19-27 safe, 9-18 fertile with
		// day 14 the ovulation day, and the pattern repeats from day 28, so 28+14 is again the
		// ovulation day.
		int[] offsets = {0, 4, 5, 8, 9, 13, 14, 15, 18, 19, 27, 28, 32, 33, 28 + 14};
		GNSubPeriod[] want = {P, P, SAFE, SAFE, O, O, OD, O, O, SAFE, SAFE, P, P, SAFE, OD};
		for (int i = 0; i < offsets.length; i++) {
			assertEquals("day S+" + offsets[i], want[i], h.getSubPeriod(S + offsets[i]));
		}
		// S+60 falls in the third cycle, which starts at S+56; the span reads {start, period days,
		// cycle days}.
		assertArrayEquals(new int[] {S + 56, 5, 28}, h.getPeriodSpan(S + 60));
	}

	@Test
	public void labelsOnToday() {
		// {days since the last start, expected label of today}
		int[][] cases = {{2, R.string.period_state_p}, {5, R.string.pd_state_p_tomorrow},
				{9, R.string.pd_state_o_today}, {14, R.string.pd_state_od},
				{12, R.string.pd_state_o}, {27, R.string.pd_state_pr_today}, {22, R.string.pd_state_s}};
		for (int[] c : cases) {
			helper(today - c[0]).updateDay(today);
			assertEquals("S+" + c[0], ctx.getString(c[1]), label);
		}
		// The same days carry the plain labels when they are not today.
		PeriodDataHelper h = helper(today - 40);
		h.updateDay(today - 40 + 5);
		assertEquals(ctx.getString(R.string.pd_state_s), label);
		h.updateDay(today - 40 + 27);
		assertEquals(ctx.getString(R.string.pd_state_s), label);
		// The day before the stored last start belongs to no cycle, so no label is reported.
		h.updateDay(today - 41);
		assertNull(label);
	}

	@Test
	public void startAndEndEditWindows() {
		PeriodDataHelper h = helper(S);
		// {offset from S, start editable, end editable}
		int[][] cases = {{-10, 0, 0}, {-9, 1, 0}, {1, 1, 1}, {9, 1, 1}, {10, 0, 1}, {14, 0, 1},
				{15, 0, 0}, {18, 0, 0}, {19, 1, 0}, {27, 1, 0}};
		for (int[] c : cases) {
			h.updateDay(S + c[0]);
			assertEquals("start S+" + c[0], c[1] == 1, startEditable);
			assertEquals("end S+" + c[0], c[2] == 1, endEditable);
		}
	}

	@Test
	public void startMoveShiftsLaterCyclesAndSurvivesReload() {
		PeriodDataHelper h = helper(S);
		// S+30 lies in the second predicted cycle; starting there stretches the first cycle to 30
		// days and shifts every later cycle by 2.
		h.updateDay(S + 28 + 2);
		assertTrue(h.applyStartChange());
		assertArrayEquals(new int[] {S, 5, 30}, h.getPeriodSpan(S + 29));
		assertArrayEquals(new int[] {S + 30, 5, 28}, h.getPeriodSpan(S + 30));
		assertEquals(S + 58, h.getPeriodSpan(S + 60)[0]);
		// Ending the first period on S+6 makes it 7 days long, S through S+6.
		h.updateDay(S + 6);
		assertTrue(h.applyEndChange());
		h.save();

		// A new instance sees only what save() stored, so both edits and the shifted later cycles
		// must have been written.
		PeriodDataHelper reloaded = new PeriodDataHelper(ctx);
		assertArrayEquals(new int[] {S, 7, 30}, reloaded.getPeriodSpan(S));
		assertArrayEquals(new int[] {S + 30, 5, 28}, reloaded.getPeriodSpan(S + 35));
		assertEquals(S + 58, reloaded.getPeriodSpan(S + 60)[0]);
	}

	@Test
	public void startMoveOfFirstCycleIsSavedAsLastTime() {
		PeriodDataHelper h = helper(S);
		// A start before the stored one replaces the stored last start instead of adding a cycle.
		h.updateDay(S - 3);
		assertTrue(h.applyStartChange());
		h.save();
		assertEquals(S - 3, ctx.getSharedPreferences(PeriodDataHelper.PREFS_NAME, 0)
				.getInt("period_info_lasttime", 0));
		assertArrayEquals(new int[] {S - 3, 5, 28}, new PeriodDataHelper(ctx).getPeriodSpan(S));
	}

	@Test
	public void editsTwoCyclesAheadLandOnThatCycle() {
		PeriodDataHelper h = helper(S);
		// S+58 is 2 days into the third cycle, so the cycle at S+28 grows to 30 days and the first
		// cycle is left alone.
		h.updateDay(S + 56 + 2);
		assertTrue(h.applyStartChange());
		assertArrayEquals(new int[] {S + 28, 5, 30}, h.getPeriodSpan(S + 28));
		assertArrayEquals(new int[] {S + 58, 5, 28}, h.getPeriodSpan(S + 58));

		h = helper(S);
		// Ending on S+62 gives the cycle at S+56 a 7-day period and leaves the cycle at S+28 as it
		// was.
		h.updateDay(S + 56 + 6);
		assertTrue(h.applyEndChange());
		assertArrayEquals(new int[] {S + 28, 5, 28}, h.getPeriodSpan(S + 28));
		assertArrayEquals(new int[] {S + 56, 7, 28}, h.getPeriodSpan(S + 56));
	}
}
