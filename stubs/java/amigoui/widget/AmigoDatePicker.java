// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * A year / month / day spinner date picker. The month is zero-based, as in Time and Calendar.
 * The picked date always stays within [minDate, maxDate]. The day column is the private field
 * mDaySpinner (callers hide it by reflection to pick a month only).
 */
public class AmigoDatePicker extends LinearLayout {

    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private final NumberPicker mYearSpinner;
    private final NumberPicker mMonthSpinner;
    private final NumberPicker mDaySpinner;

    private final Calendar mCurrentDate = Calendar.getInstance();
    private final Calendar mMinDate = Calendar.getInstance();
    private final Calendar mMaxDate = Calendar.getInstance();

    private q mOnDateChangedListener;

    public AmigoDatePicker(Context context) {
        this(context, null);
    }

    public AmigoDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mYearSpinner = new NumberPicker(context);
        mMonthSpinner = new NumberPicker(context);
        mDaySpinner = new NumberPicker(context);
        addView(mYearSpinner);
        addView(mMonthSpinner);
        addView(mDaySpinner);

        mMinDate.clear();
        mMinDate.set(DEFAULT_START_YEAR, Calendar.JANUARY, 1);
        mMaxDate.clear();
        mMaxDate.set(DEFAULT_END_YEAR, Calendar.DECEMBER, 31, 23, 59, 59);

        NumberPicker.OnValueChangeListener spinnerListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar date = (Calendar) mCurrentDate.clone();
                if (picker == mDaySpinner) {
                    date.set(Calendar.DAY_OF_MONTH, newVal);
                } else {
                    int year = picker == mYearSpinner ? newVal : date.get(Calendar.YEAR);
                    int month = picker == mMonthSpinner ? newVal - 1 : date.get(Calendar.MONTH);
                    date.set(Calendar.DAY_OF_MONTH, 1);
                    date.set(Calendar.YEAR, year);
                    date.set(Calendar.MONTH, month);
                    int day = Math.min(mCurrentDate.get(Calendar.DAY_OF_MONTH),
                            date.getActualMaximum(Calendar.DAY_OF_MONTH));
                    date.set(Calendar.DAY_OF_MONTH, day);
                }
                setDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                        date.get(Calendar.DAY_OF_MONTH));
                notifyDateChanged();
            }
        };
        mYearSpinner.setOnValueChangedListener(spinnerListener);
        mMonthSpinner.setOnValueChangedListener(spinnerListener);
        mDaySpinner.setOnValueChangedListener(spinnerListener);

        Calendar today = Calendar.getInstance();
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Sets the date and the listener told of later changes.
     */
    public void init(int year, int monthOfYear, int dayOfMonth, q listener) {
        mOnDateChangedListener = listener;
        setDate(year, monthOfYear, dayOfMonth);
    }

    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        if (year == getYear() && monthOfYear == getMonth() && dayOfMonth == getDayOfMonth()) {
            return;
        }
        setDate(year, monthOfYear, dayOfMonth);
        notifyDateChanged();
    }

    public int getYear() {
        return mCurrentDate.get(Calendar.YEAR);
    }

    public int getMonth() {
        return mCurrentDate.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return mCurrentDate.get(Calendar.DAY_OF_MONTH);
    }

    public void setMinDate(long minDate) {
        mMinDate.setTimeInMillis(minDate);
        setDate(getYear(), getMonth(), getDayOfMonth());
    }

    public void setMaxDate(long maxDate) {
        mMaxDate.setTimeInMillis(maxDate);
        setDate(getYear(), getMonth(), getDayOfMonth());
    }

    private void notifyDateChanged() {
        if (mOnDateChangedListener != null) {
            mOnDateChangedListener.a(this, getYear(), getMonth(), getDayOfMonth());
        }
    }

    private void setDate(int year, int month, int dayOfMonth) {
        mCurrentDate.clear();
        mCurrentDate.set(year, month, 1);
        mCurrentDate.set(Calendar.DAY_OF_MONTH,
                Math.min(dayOfMonth, mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (mCurrentDate.before(mMinDate)) {
            mCurrentDate.setTimeInMillis(mMinDate.getTimeInMillis());
        } else if (mCurrentDate.after(mMaxDate)) {
            mCurrentDate.setTimeInMillis(mMaxDate.getTimeInMillis());
        }
        updateSpinners();
    }

    /**
     * Limits each column to what the min and max dates allow around the current date.
     */
    private void updateSpinners() {
        int year = getYear();
        int month = getMonth();
        int minYear = mMinDate.get(Calendar.YEAR);
        int maxYear = mMaxDate.get(Calendar.YEAR);
        setRange(mYearSpinner, minYear, maxYear, year);

        int minMonth = year == minYear ? mMinDate.get(Calendar.MONTH) : Calendar.JANUARY;
        int maxMonth = year == maxYear ? mMaxDate.get(Calendar.MONTH) : Calendar.DECEMBER;
        setRange(mMonthSpinner, minMonth + 1, maxMonth + 1, month + 1);

        boolean minMonthShown = year == minYear && month == mMinDate.get(Calendar.MONTH);
        boolean maxMonthShown = year == maxYear && month == mMaxDate.get(Calendar.MONTH);
        int minDay = minMonthShown ? mMinDate.get(Calendar.DAY_OF_MONTH) : 1;
        int maxDay = maxMonthShown ? mMaxDate.get(Calendar.DAY_OF_MONTH)
                : mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(mDaySpinner, minDay, maxDay, getDayOfMonth());
    }

    private static void setRange(NumberPicker picker, int min, int max, int value) {
        // Widen first so the new bounds never cross the old value.
        picker.setMinValue(Math.min(min, picker.getMinValue()));
        picker.setMaxValue(Math.max(max, picker.getMaxValue()));
        picker.setValue(value);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setWrapSelectorWheel(false);
    }
}
