/*
 * Draws a white ring with the day number centered inside it; setDay replaces the text and triggers
 * a redraw.
 */
package com.obtatec.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.obtatec.calendar.display.DisplayUtils;

public class GNTodayIcon extends View {

    private final Paint mCirclePaint;
    private final Paint textPaint;
    private Rect textBounds;
    private String dayText;

    public GNTodayIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(Color.WHITE);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        // The stroke width of 6 and the text size of 42 are raw pixels and are not scaled by
        // screen density.
        mCirclePaint.setStrokeWidth(6f);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(42);
        dayText = "1";
        textBounds = new Rect();
    }

    /**
     * Fills bounds with the text's tight bounds, or zeroes it for null or empty text. A new Rect
     * is created when none is given.
     */
    private Rect measureTextBounds(Paint paint, String text, Rect bounds) {
        if (bounds == null) {
            bounds = new Rect();
        }
        if (TextUtils.isEmpty(text)) {
            bounds.set(0, 0, 0, 0);
        } else {
            paint.getTextBounds(text, 0, text.length(), bounds);
        }
        return bounds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        final Paint painter = mCirclePaint;
        // Radius of 40 px around the view center, whatever the view size.
        canvas.drawCircle(w / 2, h / 2, 40, painter);
        measureTextBounds(textPaint, dayText, textBounds);
        // A baseline at (h + textHeight) / 2 roughly centers the text box vertically; for example,
        // h = 100 and a 30 px tall digit give a baseline at 65. x is shifted 1 dp left of center.
        canvas.drawText(dayText, (w - textBounds.width()) / 2 - 1 * DisplayUtils.getDensity(),
                (h + textBounds.height()) / 2, textPaint);
    }

    public void setDay(int day) {
        dayText = "" + day;
        invalidate();
    }
}
