/*
 * Draws one week row of the period calendar, painting only the days whose dayVisible entry is set.
 * For each such day, updateDayColors looks up the day's sub-period in the data helper and sets two
 * draw flags and the paint colors. The three draw methods then read that shared state, so
 * updateDayColors must run first for each day. Row height and circle ratio come from display
 * metrics in onContextChanged, and every radius and the text baseline are derived from them.
 */
package com.obtatec.calendar.lifehelper.period;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obtatec.calendar.display.DisplayUtils;
import com.obtatec.calendar.display.FontUtils;
import com.obtatec.calendar.month.MonthWeekView;

public class PeriodDayView extends MonthWeekView {

    /**
     * Primary content color captured in initPaints. Text falls back to it when a day has no
     * sub-period.
     */
    private int mDefaultTextColor;

    private Paint mCirclePaint;
    private Paint mTextPaint;
    private Paint mRingPaint;
    private PeriodDataHelper mDataSource;

    private static final int DEFAULT_CELL_COUNT = 41;

    private static final float DEFAULT_CIRCLE_RATIO = 0.37f;

    private static final float SELECTED_CIRCLE_RATIO = 0.43f;

    /**
     * Static, so the ratio picked in onContextChanged is shared by every instance of this view.
     */
    private static float mCircleRatio = DEFAULT_CIRCLE_RATIO;

    /**
     * Scratch rectangle reused for each text measurement, so onDraw does not allocate one per day.
     */
    private Rect mTextBounds = new Rect();

    /**
     * Per-day flags that updateDayColors writes and the draw methods read for the same day.
     */
    private boolean mDrawRing;

    private boolean mDrawFilledCircle;

    @Override
    protected void onContextChanged(Context context) {
        super.onContextChanged(context);
        // Row height is the base height less 11 density-independent units. Circle radii and the
        // text baseline are all computed from it.
        mHeight = (int) (DisplayUtils.getBaseHeight(context) - 11 * DisplayUtils.getDensity());
        // A navigation bar or low density raises the ratio from 0.37 to 0.43. For example, a
        // 100-pixel row gets a 43-pixel radius instead of 37.
        if (DisplayUtils.hasNavigationBar(context) || DisplayUtils.isLowDensity(context)) {
            mCircleRatio = SELECTED_CIRCLE_RATIO;
        }
    }

    public PeriodDayView(Context context, PeriodDataHelper dataSource) {
        super(context);
        // Paints are built before the data source is stored. The data source may be null, and
        // updateDayColors then draws no circle or ring.
        initPaints();
        mDataSource = dataSource;
    }

    public void setDataSource(PeriodDataHelper dataSource) {
        mDataSource = dataSource;
        // Redraws so the new helper's sub-period colors appear.
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Computed once per frame because every label shares the same row height.
        float textBase = getTextBaseline();

        for (int dayNumber = 0; dayNumber < mNumDays; dayNumber++) {
            if (!isDayMarked(dayNumber)) {
                continue;
            }
            // update paint for selected day
            float dayOffsetX = getDayLeft(dayNumber);
            // Must precede the draw calls, because it clears and sets the flags and paint colors
            // they read.
            updateDayColors(dayNumber);
            drawFilledCircle(canvas, dayNumber, dayOffsetX);
            drawSelectedRing(canvas, dayNumber, dayOffsetX);
            drawDayText(canvas, dayNumber, dayOffsetX, textBase);
        }
    }

    private boolean isDayMarked(int dayNumber) {
        return dayVisible[dayNumber];
    }

    private void drawFilledCircle(Canvas canvas, int dayNumber, float dayOffsetX) {
        if (!mDrawFilledCircle) {
            return;
        }
        float radius = mHeight * mCircleRatio;
        // Centered in the cell horizontally and in the row vertically. A 100-pixel row with ratio
        // 0.37 gives a radius of 37.
        canvas.drawCircle(dayOffsetX + 0.5f * cellWidth, 0.5f * mHeight, radius, mCirclePaint);
    }

    private void drawSelectedRing(Canvas canvas, int dayNumber, float dayOffsetX) {
        if (!mDrawRing) {
            return;
        }
        // The stroke is centered on the path and is one item margin wide. Taking half a margin off
        // the radius puts the ring's outer edge where the filled circle's edge would be.
        float radius = mHeight * mCircleRatio - 0.5f * DisplayUtils.getItemMargin();
        canvas.drawCircle(dayOffsetX + 0.5f * cellWidth, 0.5f * mHeight, radius, mRingPaint);
    }

    private void drawDayText(Canvas canvas, int dayNumber, float dayOffsetX, float textBase) {
        String text = weekDayLabels[dayNumber];
        DisplayUtils.measureText(mTextPaint, text, mTextBounds);
        int textWidth = mTextBounds.width();
        // Places the text at 45% of the free space rather than half. For example, cell 60 and text
        // 20 give an offset of 18 instead of 20.
        float textX = dayOffsetX + (cellWidth - textWidth) * 0.45f;

        // Single-character labels are moved one more density unit to the right.
        if (text.length() == 1) {
            textX += 1 * DisplayUtils.getDensity();
        }
        canvas.drawText(text, textX, textBase, mTextPaint);
    }

    private void updateDayColors(int dayNumber) {
       
        // Both flags are cleared for every day, so the previous day's circle or ring is not
        // carried over.
        mDrawRing = false;
        mDrawFilledCircle = false;

        // With no data source this returns before setting the text paint, so the text keeps
        // whichever color was set last (initially the primary content color).
        if (mDataSource == null) {
            return;
        }
        // The row's first Julian day plus the index within the row gives the day to look up.
        final int markedDay = mFirstJulianDay + dayNumber;
        GNPeriodColorIndicator.GNSubPeriod color = mDataSource.getSubPeriod(markedDay);
        int textColor = mDefaultTextColor;
        if (color != null) {
            textColor = color.getColor();
            // Every sub-period except PERIOD_S is drawn as a filled circle in its color with white
            // text. PERIOD_S only tints the text.
            if (color != GNPeriodColorIndicator.GNSubPeriod.PERIOD_S) {
                mDrawFilledCircle = true;
                mCirclePaint.setColor(textColor);
                textColor = Color.WHITE;
            }
        }
        // The selected Julian day is converted to an index in this row. The selected day gets a
        // ring instead of a filled circle, and the ring and text share the sub-period color, or
        // the default color when there is none.
        if (mShowSelection && dayNumber == mSelectedDay - mFirstJulianDay) {
            mDrawRing = true;
            mDrawFilledCircle = false;
            if (color == null) {
                textColor = mDefaultTextColor;
            } else {
                textColor = color.getColor();
            }
            mRingPaint.setColor(textColor);
        }

        mTextPaint.setColor(textColor);
    }

    private void initPaints() {
        mTextPaint = new Paint();
        mTextPaint.setTypeface(FontUtils.getTypeface());
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);
        mTextPaint.setTextSize(DisplayUtils.getSmallTextSize());
        mTextPaint.setColor(DisplayUtils.getContentPrimaryColor());
        mDefaultTextColor = DisplayUtils.getContentPrimaryColor();

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.STROKE);
        // The stroke width equals the item margin, which the radius in drawSelectedRing depends
        // on.
        mRingPaint.setStrokeWidth(DisplayUtils.getItemMargin());

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
    }

    private float getTextBaseline() {
        // The baseline is taken from the first label's height, so weekDayLabels must not be empty.
        // For example, row 60 and text height 20 give a baseline of 20 + 20 = 40.
        DisplayUtils.measureText(mTextPaint, weekDayLabels[0], mTextBounds);
        int textY = mTextBounds.height();
        return textY + (mHeight - textY) * 0.5f;
    }
}
