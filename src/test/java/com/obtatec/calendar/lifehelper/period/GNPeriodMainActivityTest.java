package com.obtatec.calendar.lifehelper.period;

import static com.obtatec.calendar.eventhelper.StoreTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obtatec.calendar.R;
import com.obtatec.calendar.view.DayHidingDatePickerDialog;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The period month screen, today 2024-05-10, last period from 2024-05-07, 5 days, cycle 28. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", instrumentedPackages = "com.obtatec.calendar.display")
public class GNPeriodMainActivityTest {
	/**
	 * The ARGB colours a day is expected to be drawn in, compared as lowercase hex strings.
	 */
	static final int PINK = 0xFFFD6EAE, PURPLE = 0xFF8B5AE1, OVULATION = 0xFF46468E, GREEN = 0xFF54BC8B;
	Application app;
	int today;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// setToday fixes today and returns its julian day; every day in the tests is an offset
		// from it.
		today = PeriodDataHelperTest.setToday(app);
	}

	ActivityController<GNPeriodMainActivity> open() throws Exception {
		return open(app);
	}

	/** The screen the period tracker is opened from. */
	public static Activity caller() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Opens the period screen as the life helper does and waits for its data. */
	public static ActivityController<GNPeriodMainActivity> open(Application app) throws Exception {
		// startPeriodPage is called from a fresh caller, and the intent it starts is used to build
		// the screen, so the screen opens as it would from the life helper.
		GNPeriodMainActivity.startPeriodPage(caller());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(GNPeriodMainActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<GNPeriodMainActivity> c = Robolectric.buildActivity(GNPeriodMainActivity.class, intent).setup();
		GNPeriodMainActivity a = c.get();
		// The data helper loads in the background, and the notice becomes visible once the data is
		// shown.
		settle(() -> a.dataHelper != null && a.findViewById(R.id.notice).getVisibility() == View.VISIBLE);
		return c;
	}

	static String text(GNPeriodMainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The rows of the page on screen. */
	static ViewGroup page(GNPeriodMainActivity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.monthPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			PeriodMonthPage page = (PeriodMonthPage) pager.getChildAt(i);
			// The page whose left edge matches the pager's scroll offset is the one on screen.
			if (page.getLeft() == pager.getScrollX()) {
				return page;
			}
		}
		throw new AssertionError("no page on screen");
	}

	static PeriodDayView row(GNPeriodMainActivity a, int julianDay) {
		ViewGroup page = page(a);
		for (int i = 0; i < page.getChildCount(); i++) {
			View v = page.getChildAt(i);
			// Each week row covers seven julian days, starting from its first.
			if (v instanceof PeriodDayView && ((PeriodDayView) v).getFirstJulianDay() <= julianDay
					&& julianDay < ((PeriodDayView) v).getFirstJulianDay() + 7) {
				return (PeriodDayView) v;
			}
		}
		throw new AssertionError("no row for " + julianDay);
	}

	/** How the page draws a day: "disc:colour", "ring:colour" or "text:colour". */
	public static String drawn(GNPeriodMainActivity a, int julianDay) {
		Map<String, String> marks = new HashMap<>();
		String[] circle = {null};
		// The canvas subclass records the draw calls instead of pixels, so a 1×1 bitmap is enough.
		row(a, julianDay).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float r, Paint p) {
				// A circle is paired with the next text drawn; STROKE style means a ring, any
				// other style a disc.
				circle[0] = (p.getStyle() == Paint.Style.STROKE ? "ring:" : "disc:") + Integer.toHexString(p.getColor());
			}

			@Override
			public void drawText(String s, float x, float y, Paint p) {
				// Text drawn without a circle before it is recorded with its own colour, and the
				// pending circle is cleared after each text.
				marks.put(s, circle[0] != null ? circle[0] : "text:" + Integer.toHexString(p.getColor()));
				circle[0] = null;
			}
		});
		Time t = new Time();
		t.setJulianDay(julianDay);
		// Within one seven-day row each day-of-month number appears once, so the number keys the
		// marks.
		return marks.get(String.valueOf(t.monthDay));
	}

	static void tap(GNPeriodMainActivity a, int julianDay) {
		PeriodDayView row = row(a, julianDay);
		// Taps 2 pixels inside the day's left edge and 5 pixels down, then idles so the tap's
		// effects are applied.
		float x = row.getDayLeft(julianDay - row.getFirstJulianDay()) + 2;
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsPhasesAndSavesStartAndEndMovedOnAPredictedCycle() throws Exception {
		// The last period started three days before today, so today (s + 3) is still within its
		// five days.
		int s = today - 3;
		PeriodDataHelperTest.storeInfo(app, s);
		ActivityController<GNPeriodMainActivity> c = open();
		GNPeriodMainActivity a = c.get();
		assertEquals("2024.05", text(a, R.id.headerText));
		assertEquals(app.getString(R.string.period_state_p), text(a, R.id.notice));
		assertEquals("disc:" + Integer.toHexString(PINK), drawn(a, s));
		assertEquals("ring:" + Integer.toHexString(PINK), drawn(a, today));
		// With a five-day period, s + 5 is the first day after it, drawn as green text.
		assertEquals("text:" + Integer.toHexString(GREEN), drawn(a, s + 5));
		assertEquals("disc:" + Integer.toHexString(PURPLE), drawn(a, s + 9));
		assertEquals("disc:" + Integer.toHexString(OVULATION), drawn(a, s + 14));

		// Swipe to June: the predicted period starts on 4 June (s + 28).
		ViewPager pager = (ViewPager) a.findViewById(R.id.monthPager);
		// false switches pages without smooth scrolling; the header still updates asynchronously,
		// so the test waits for it.
		pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		settle(() -> "2024.06".equals(text(a, R.id.headerText)));
		assertEquals("disc:" + Integer.toHexString(PINK), drawn(a, s + 28));

		// It started two days later and lasted seven days.
		tap(a, s + 30);
		a.findViewById(R.id.prev).performClick();
		tap(a, s + 36);
		a.findViewById(R.id.next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("text:" + Integer.toHexString(GREEN), drawn(a, s + 28));
		assertEquals("disc:" + Integer.toHexString(PINK), drawn(a, s + 35));
		assertEquals("ring:" + Integer.toHexString(PINK), drawn(a, s + 36));
		// The screen is destroyed and opened again, so the check below reads the edit back from
		// storage.
		c.pause().stop().destroy();

		PeriodDataHelper reopened = open().get().dataHelper;
		assertEquals(s, reopened.getPeriodSpan(s)[0]);
		// Index 0 of the span is its start, index 1 its length and index 2 its cycle: 30 days from
		// s to the moved start.
		assertEquals(30, reopened.getPeriodSpan(s)[2]);
		assertEquals(s + 30, reopened.getPeriodSpan(s + 30)[0]);
		assertEquals(7, reopened.getPeriodSpan(s + 30)[1]);
		// The next predicted period is 28 days after s + 30, at s + 58, and the span containing s
		// + 60 starts there.
		assertEquals(s + 58, reopened.getPeriodSpan(s + 60)[0]);
	}

	@Test
	public void headerPickerJumpsToAMonthAndTodayIconBack() throws Exception {
		PeriodDataHelperTest.storeInfo(app, today - 3);
		GNPeriodMainActivity a = open().get();
		a.findViewById(R.id.header).performClick();
		DayHidingDatePickerDialog picker = (DayHidingDatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate(2025, 0, 1) selects the first month of 2025, and the positive button applies
		// it.
		picker.G().updateDate(2025, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(() -> "2025.01".equals(text(a, R.id.headerText)));
		// The today icon in the custom action bar view is shown while another month is on screen,
		// and clicking it returns to the current month.
		View todayIcon = a.getActionBar().getCustomView().findViewById(R.id.today_icon);
		assertEquals(View.VISIBLE, todayIcon.getVisibility());
		todayIcon.performClick();
		settle(() -> "2024.05".equals(text(a, R.id.headerText)));
	}
}
