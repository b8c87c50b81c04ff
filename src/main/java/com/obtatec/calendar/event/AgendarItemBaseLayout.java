/*
 * Draws an agenda list item as a rounded card with a thin accent-colored border, a vertical column
 * of dots to its left, and a circle over the icon when selected, with its inflated children drawn
 * on top. onFinishInflate finds the title, subtitle, icon and ripple children by id; onLayout
 * derives the card rectangles and icon bounds from the final size; bind fills in text, colors and
 * icon and repaints. The dot, border and circle paints are static, so every instance draws with
 * the colors and stroke set by the most recently constructed one, while the fill paint belongs to
 * each instance. On Lollipop and later, a touch-down moves the ripple hotspot to the touch point.
 */
package com.obtatec.calendar.event;

import amigoui.widget.AmigoTextView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obtatec.calendar.R;
import com.obtatec.calendar.ThemeColors;
import com.obtatec.calendar.eventhelper.CalendarEventModel;

public class AgendarItemBaseLayout extends FrameLayout
{
  public static final int TYPE_NORMAL = 0;
  public static final int TYPE_SELECTED = 1;
  private static final int DEFAULT_ACCENT_COLOR = -1579033;
  private static final int DEFAULT_INNER_COLOR = -592138;
  private int accentColor = DEFAULT_ACCENT_COLOR;
  private int innerColor = DEFAULT_INNER_COLOR;
  private Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private static Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private static Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private static Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int titleColor = -872415232;
  private int subtitleColor = -2147483648;

  private CalendarEventModel event = null;
  private View titleView;
  private View subtitleView;
  private View iconView;
  private View rippleView;
  private RectF outerRect = new RectF();
  private RectF innerRect = new RectF();
  private Rect iconBounds = new Rect();
  /**
   * The sizes below are in dp until the constructor multiplies them by the screen density.
   */
  private int cornerRadius = 4;
  private float insetWidth = 1.0F;
  private int startOffset = 4;
  private int margin = 9;
  private int dotCount = 12;
  private int dotStrokeWidth = 2;
  /**
   * Flat x,y pairs for Canvas.drawPoints, one pair per dot.
   */
  private float[] dotPositions;
  private boolean selected;

  public AgendarItemBaseLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    setClickable(true);
    float density = getResources().getDisplayMetrics().density;
    // startOffset becomes the dots' x position in pixels and includes the left padding; with
    // density 2 and no padding it is 8 px, and onLayout starts the card at startOffset + margin =
    // 8 + 18 = 26 px.
    this.startOffset = ((int)(this.startOffset * density + getPaddingLeft()));
    this.margin = ((int)(this.margin * density));
    this.cornerRadius = ((int)(this.cornerRadius * density));
    this.insetWidth *= density;
    this.dotStrokeWidth = ((int)(this.dotStrokeWidth * density));
    // Dark themes replace the accent, fill and text colors before the paints below are set.
    if (ThemeColors.isDarkBackground())
    {
      this.accentColor = 1357375463;
      this.innerColor = Integer.MIN_VALUE;
      this.titleColor = -1;
      this.subtitleColor = -2130706433;
    }
    // These are static paints, so this constructor also recolors every existing instance.
    dotPaint.setStrokeWidth(this.dotStrokeWidth);
    dotPaint.setStrokeCap(Paint.Cap.ROUND);
    dotPaint.setColor(this.accentColor);
    backgroundPaint.setColor(this.accentColor);
    this.innerPaint.setColor(this.innerColor);
    circlePaint.setColor(553648127);
    initDotPositions(density);
  }

  private void initDotPositions(float density)
  {
    // Divides the item height into dotCount equal slots and centers one dot in each; with a 96 px
    // height, step is 8 and the y values are 4, 12, ..., 92, all at x = startOffset.
    float step = (float) getResources().getDimensionPixelSize(R.dimen.agenda_item_height) / this.dotCount;
    this.dotPositions = new float[this.dotCount * 2];
    float halfStep = step / 2.0F;
    // Even indices hold x and odd ones hold y; for odd i, (i - 1) / 2 is the dot number k, so y =
    // halfStep + k * step.
    for (int i = 0; i < this.dotPositions.length; i++)
      if (i % 2 == 0)
        this.dotPositions[i] = this.startOffset;
      else
        this.dotPositions[i] = (halfStep + (i - 1) * step / 2.0F);
  }

  private void drawSelectionCircle(Canvas canvas)
  {
    // The radius is half the icon width, and because this runs after the children draw, the circle
    // covers the icon.
    if (this.selected)
      canvas.drawCircle(this.iconBounds.centerX(), this.iconBounds.centerY(), this.iconBounds.width() / 2, circlePaint);
  }

  /**
   * type 1 (TYPE_SELECTED) fills the item with the event type's color and uses fixed text
   * colors; any other value restores the theme colors. event must be non-null
   * when type is 1 or an icon view exists, since both read its event type.
   */
  public void bind(String title, String subtitle, CalendarEventModel event, int type)
  {
    this.event = event;
    int titleTextColor = this.titleColor;
    int subtitleTextColor = this.subtitleColor;
    if (type == TYPE_SELECTED)
    {
      // The event must be non-null here, because the selected fill takes its event type's color.
      this.innerPaint.setColor(this.event.mEventType.getColor());
      this.selected = true;
      titleTextColor = -1;
      subtitleTextColor = -2130706433;
    }
    else
    {
      this.innerPaint.setColor(this.innerColor);
      this.selected = false;
    }
    if (this.titleView != null)
    {
      AmigoTextView titleText = (AmigoTextView)this.titleView;
      titleText.setText(title);
      titleText.setTextColor(titleTextColor);
    }
    if (this.subtitleView != null)
    {
      AmigoTextView subtitleText = (AmigoTextView)this.subtitleView;
      subtitleText.setText(subtitle);
      subtitleText.setTextColor(subtitleTextColor);
    }
    if (this.iconView != null)
      ((ImageView)this.iconView).setImageResource(this.event.mEventType.getIconId());
    // Needed because the fill color and the selected flag are only read in dispatchDraw.
    invalidate();
  }

  protected void dispatchDraw(Canvas canvas)
  {
    // Filling outerRect with the accent and then innerRect inside it leaves an accent border
    // insetWidth wide; the inner radius is reduced by half the inset so the inner corners follow
    // the outer ones.
    canvas.drawRoundRect(this.outerRect, this.cornerRadius, this.cornerRadius, backgroundPaint);
    canvas.drawRoundRect(this.innerRect, this.cornerRadius - this.insetWidth / 2.0F, this.cornerRadius - this.insetWidth / 2.0F, this.innerPaint);
    canvas.drawPoints(this.dotPositions, dotPaint);
    // Children draw over the card and dots but under the selection circle.
    super.dispatchDraw(canvas);
    drawSelectionCircle(canvas);
  }

  public boolean dispatchTouchEvent(MotionEvent event)
  {
    // Only a down event with a ripple background on API 21 or later is handled here, since the
    // hotspot methods need Lollipop; every other event goes straight to normal dispatch.
    if (event.getAction() != MotionEvent.ACTION_DOWN || rippleView == null || rippleView.getBackground() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
      return super.dispatchTouchEvent(event);

    // A down outside the card collapses the hotspot bounds and returns false, so the touch is not
    // consumed and the rest of that gesture is not delivered here.
    if (!outerRect.contains(event.getX(), event.getY()))
    {
      rippleView.getBackground().setHotspotBounds(0, 0, 0, 0);
      return false;
    }

    // The hotspot bounds cover the ripple view, and the touch point is converted from this
    // layout's coordinates to the ripple view's.
    rippleView.getBackground().setHotspotBounds(0, 0, rippleView.getRight(), rippleView.getBottom());
    rippleView.getBackground().setHotspot(event.getX() - rippleView.getLeft(), event.getY() - rippleView.getTop());
    return super.dispatchTouchEvent(event);
  }

  public CalendarEventModel getEvent()
  {
    return this.event;
  }

  protected void onFinishInflate()
  {
    super.onFinishInflate();
    this.titleView = findViewById(R.id.agenda_item_title);
    this.subtitleView = findViewById(R.id.agenda_item_subtitle);
    this.iconView = findViewById(R.id.agenda_item_icon);
    this.rippleView = findViewById(R.id.agenda_item_ripple);
  }

  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    int width = right - left;
    int height = bottom - top;
    // The card runs from startOffset + margin to the right edge, inside the top, right and bottom
    // padding; the inner rect is shrunk by insetWidth on each side.
    int rectLeft = this.startOffset + this.margin;
    this.outerRect.set(rectLeft, getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
    this.innerRect.set(rectLeft + this.insetWidth, this.insetWidth + getPaddingTop(), width - this.insetWidth - getPaddingRight(), height - this.insetWidth - getPaddingBottom());
    super.onLayout(changed, left, top, right, bottom);
    // Runs after super.onLayout so the children have their final positions; the icon's coordinates
    // are shifted by the ripple view's offset, treating the icon as placed inside it, to give
    // bounds in this layout's coordinates.
    if (this.iconView != null && this.rippleView != null)
      this.iconBounds.set(this.iconView.getLeft() + this.rippleView.getLeft(), this.iconView.getTop() + this.rippleView.getTop(), this.iconView.getRight() + this.rippleView.getLeft(), this.iconView.getBottom() + this.rippleView.getTop());
  }
}
