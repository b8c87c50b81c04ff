/*
 * A vertical, clickable LinearLayout whose press feedback follows a stored touch point. A caller
 * records the point with setTouchPoint and then passes events to handleTouch. handleTouch builds a
 * square of side 2 * radius around the point, cancels the gesture once the shifted pointer leaves
 * it, and replays a copy of the event to the base touch handling. On Lollipop and later, the
 * background drawable's hotspot is moved onto that square. On older versions, a filled circle is
 * painted under the children in dispatchDraw instead. When there are children, the measured height
 * is their summed heights.
 */
package com.obtatec.calendar.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obtatec.calendar.R;
import com.obtatec.calendar.display.DisplayUtils;

public class GNMonthDataAreaLayout extends LinearLayout {

    private Paint mPaint;
    private Rect mRect;
    private Drawable backgroundDrawable;
    /**
     * Half the side of the feedback square, in unscaled units until init multiplies it by the
     * display density.
     */
    private int radius = 30;
    /**
     * An x of 0 doubles as "no point recorded": handleTouch does nothing while touchX is 0.
     */
    private int touchX = 0;
    private int touchY = 0;

    public GNMonthDataAreaLayout(Context context) {
        super(context);
        init(context);
    }

    public GNMonthDataAreaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void setHotspot(Drawable d, int x, int y, int w, int h) {
        if (d != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            d.setHotspotBounds(x, y, w, h);
        }
    }

    private void init(Context context) {
        mRect = new Rect();
        setOrientation(LinearLayout.VERTICAL);
        // The compound assignment truncates back to int; for example, density 2 gives 60, and the
        // later 0.7f scaling on older platforms gives 42.
        radius *= DisplayUtils.getDensity();
        setClickable(true);
        backgroundDrawable = getBackground();
        // On older platforms the background is replaced by its current state drawable, and a paint
        // is prepared; mPaint being non-null is what turns on the circle in dispatchDraw.
        if (backgroundDrawable != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            backgroundDrawable = backgroundDrawable.getCurrent();
            setBackground(backgroundDrawable);
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(context.getResources().getColor(R.color.gn_month_selected_bg));
            radius *= 0.7f;
        }
    }

    public void setTouchPoint(int x, int y) {
        touchX = x;
        touchY = y;
    }

    public void handleTouch(MotionEvent event, int offset) {
        // A touch at x = 0 is also dropped here, since 0 is the unset marker.
        if (touchX == 0 || backgroundDrawable == null) {
            return;
        }
        setHotspot(backgroundDrawable, touchX - radius, touchY - radius, touchX + radius, touchY + radius);
        mRect.set(touchX - radius, touchY - radius, touchX + radius, touchY + radius);
        // A copy is offset vertically so the caller's event keeps its own coordinates; the copy is
        // recycled after the base handler has seen it.
        MotionEvent shifted = MotionEvent.obtain(event);
        shifted.offsetLocation(0, offset);
        // Leaving the square cancels the caller's event and empties mRect, which shrinks the drawn
        // circle to radius 0.
        if (!mRect.contains((int) shifted.getX(), (int) shifted.getY())) {
            event.setAction(MotionEvent.ACTION_CANCEL);
            mRect.set(0, 0, 0, 0);
        }
        if (MotionEvent.ACTION_UP == event.getAction()) {
            mRect.set(0, 0, 0, 0);
        }
        // The copy takes the possibly changed action, so a cancel or up reaches the base handler.
        shifted.setAction(event.getAction());
        super.onTouchEvent(shifted);
        shifted.recycle();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mPaint != null) {
            // The circle's radius is mRect.width(), which is twice radius while a press is live
            // and 0 after an up or cancel.
            canvas.drawCircle(touchX, touchY, mRect.width(), mPaint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height from the spec is used only when there are no children; otherwise the
        // children's measured heights are summed.
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (getChildCount() > 0) {
            h = 0;
            int n = getChildCount();
            for (int i = 0; i < n; i++) {
                View child = getChildAt(i);
                h += child.getMeasuredHeight();
            }
        }
        setMeasuredDimension(widthMeasureSpec, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A direct touch clears the hotspot bounds before default handling, so a stale point from
        // handleTouch is not reused.
        setHotspot(backgroundDrawable, 0, 0, 0, 0);
        return super.onTouchEvent(event);
    }

}
