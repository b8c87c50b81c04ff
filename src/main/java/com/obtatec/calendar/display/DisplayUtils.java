/*
 * Process-wide static cache of display metrics, theme colors, dimensions, two strings and shared
 * Paint objects, plus screen-geometry helpers. init(context) loads colors, dimensions and strings
 * and then configures the Paints; until it runs, the getters return the field defaults (zeros,
 * empty strings, density 3). Screen size, status bar, navigation bar, top bar and base height are
 * computed lazily on first request and then reused, with zero or null as the "not yet read"
 * marker. Navigation-bar presence combines a framework config flag, a system-property override and
 * a reflective smart-bar check.
 */
package com.obtatec.calendar.display;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.obtatec.calendar.R;
import com.obtatec.calendar.ThemeColors;
import com.obtatec.framework.LanguageManager;
import com.obtatec.framework.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisplayUtils {

    private static final String TAG = "DisplayUtils";

    // Initialize Paints

    private static Paint backgroundPaint = new Paint();
    /**
     * These Paints, with backgroundPaint above, are single shared instances configured by
     * initPaints; getters return the same objects, so a caller that changes one changes it for
     * every other user.
     */
    private static Paint accentPaint = new Paint();
    private static Paint titlePaint = new Paint();
    private static Paint textPaint = new Paint();
    private static Paint highlightPaint = new Paint();

    // Initialize Values

    private static float density = 3f;
    /**
     * density and scaledDensity stay at 3 and 1 until loadDimensions runs, so dpToPx(10) before
     * init gives 30 and spToPx(14) gives 14.
     */
    private static float scaledDensity = 1f;
    private static float bottomBarHeight = 0f;
    private static float smallTextSize = 0f;
    private static float mediumTextSize = 0f;
    private static float spacingUnit = 0f;
    private static float largeTextSize = 0f;
    private static float fontSizeDefault = 0f;
    private static float fontSizeAlternate = 0f;
    private static float gridSpacing = 0f;
    private static float cellWidth = 0f;
    private static float cellHeight = 0f;
    private static float itemPadding = 0f;
    private static float itemMargin = 0f;
    private static float iconSize = 0f;
    private static float iconPadding = 0f;

    /**
     * All colors stay 0 until initColors fills them during init.
     */
    private static int accentColor = 0;
    private static int backgroundColor = 0;
    private static int secondaryColor = 0;
    private static int lineColor = 0;
    private static int contentPrimaryColor = 0;
    private static int accentColorSecondary = 0;
    private static int contentSecondaryColor = 0;
    private static int subtitleColor = 0;
    private static int hintColor = 0;
    private static int thirdlyColor = 0;
    private static int thirdlyColorAlt = 0;
    private static int highlightColor = 0;
    private static int dividerLineColor = 0;
    private static int toolbarColor = 0;
    private static int toolbarTextColor = 0;
    private static int placeholderColor = 0;

    private static String workdayLabel = "";
    private static String holidayLabel = "";

    /**
     * Zero marks "not yet read"; the lazy getters fill these on first use and keep them
     * afterwards.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static int statusBarHeight = 0;
    private static int navigationBarHeight = 0;

    /**
     * Base height in dp when no navigation bar is shown and density is at least 2; getBaseHeight
     * multiplies it by density.
     */
    private static int baseHeightNoNavigation = 52;

    /**
     * Base height in dp used when a navigation bar is present or density is below 2.
     */
    private static int baseHeightWithNavigation = 47;

    private static int resolvedBaseHeight = 0;

    /**
     * Boolean, not boolean, so null can mean "not yet detected".
     */
    private static Boolean hasNavigationBarCache = null;

    private static Boolean hasSmartBarCache = null;

    private static int topBarHeight = 0;
    private static int contentTopOffset = 0;

    /**
     * Thresholds for isLargeScreen: both screen sides at least this many pixels and density below
     * LARGE_DENSITY.
     */
    private static final int LARGE_SCREEN_SIZE = 1080;
    private static final double LARGE_DENSITY = 2.8;

    /**
     * Adds 0.5 and truncates, rounding half up for positive values; with scaledDensity 2.75, 12 sp
     * gives 33.5, truncated to 33.
     */
    public static int spToPx(float sp) {
        return (int) (scaledDensity * sp + 0.5f);
    }

    public static int dpToPx(float dp) {
        return (int) (density * dp + 0.5f);
    }

    /**
     * Reads density from the context rather than the cached field, so it works before init; 90 px
     * at density 3 gives 30.5, truncated to 30.
     */
    public static int pxToDp(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Fills the given rect, or a new one when null; empty text or a null paint yields an all-zero
     * rect instead of measuring.
     */
    public static Rect measureText(Paint paint, String text, Rect rect) {
        if (rect == null) {
            rect = new Rect();
        }
        if (TextUtils.isEmpty(text) || paint == null) {
            rect.set(0, 0, 0, 0);
        } else {
            paint.getTextBounds(text, 0, text.length(), rect);
        }
        return rect;
    }

    /**
     * Measures with the shared titlePaint, so the bounds depend on the text size and typeface
     * initPaints gave it; before init the Paint defaults apply.
     */
    public static Rect measureTitleText(String text, Rect rect) {
        if (rect == null) {
            rect = new Rect();
        }
        if (TextUtils.isEmpty(text)) {
            rect.set(0, 0, 0, 0);
        } else {
            titlePaint.getTextBounds(text, 0, text.length(), rect);
        }
        return rect;
    }

    /**
     * context is not read; size is taken as sp and converted with the cached scaledDensity, and
     * start and end must lie within the string.
     */
    public static SpannableString applyTextSizeSpan(Context context, String spannableString, int start, int end, int size) {
        SpannableString string = new SpannableString(spannableString);
        string.setSpan(new AbsoluteSizeSpan(spToPx(size)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    /**
     * The scale factor is the screen width over the bitmap width, used on both axes; a 540 px
     * bitmap on a 1080 px screen gets scale 2.
     */
    public static void scaleImageToScreenWidth(Context context, ImageView imageView, Bitmap bitmap) {
        if (bitmap != null && imageView != null) {
            int bitmapWidth = bitmap.getWidth();
            float originalScreenWidth = (float) getScreenWidth(context);
            float resultWidth = originalScreenWidth / bitmapWidth;
            Matrix matrix = new Matrix();
            matrix.set(imageView.getMatrix());
            matrix.setScale(resultWidth, resultWidth);
            imageView.setImageMatrix(matrix);
        }
    }

    /**
     * getDimension already returns pixels for the current display, so these fields hold pixel
     * values, not dp.
     */
    private static void loadDimensions(Resources resources) {
        density = resources.getDisplayMetrics().density;
        scaledDensity = resources.getDisplayMetrics().scaledDensity;

        smallTextSize = resources.getDimension(R.dimen.text_small);
        mediumTextSize = resources.getDimension(R.dimen.text_medium);

        spacingUnit = resources.getDimension(R.dimen.spacing_medium);
        largeTextSize = resources.getDimension(R.dimen.text_large);
        fontSizeDefault = resources.getDimension(R.dimen.font_size_default);
        fontSizeAlternate = resources.getDimension(R.dimen.font_size_alternate);

        gridSpacing = resources.getDimension(R.dimen.grid_spacing);
        cellWidth = resources.getDimension(R.dimen.app_grid_cell_width);
        cellHeight = resources.getDimension(R.dimen.app_grid_cell_height);

        itemPadding = resources.getDimension(R.dimen.app_grid_item_padding);
        itemMargin = resources.getDimension(R.dimen.app_grid_item_margin);
        iconSize = resources.getDimension(R.dimen.app_grid_icon_size);
        iconPadding = resources.getDimension(R.dimen.app_grid_icon_padding);

        bottomBarHeight = resources.getDimension(R.dimen.bottom_bar_height);
    }

    /**
     * Same contract as measureTitleText, but uses the shared textPaint with its medium text size.
     */
    public static Rect measureSecondaryText(String text, Rect rect) {
        if (rect == null) {
            rect = new Rect();
        }
        if (TextUtils.isEmpty(text)) {
            rect.set(0, 0, 0, 0);
        } else {
            textPaint.getTextBounds(text, 0, text.length(), rect);
        }
        return rect;
    }

    private static void loadStrings(Resources resources) {
        workdayLabel = resources.getString(R.string.app_label);
        holidayLabel = resources.getString(R.string.hour_minutes);
    }

    /**
     * Sums the action-bar height, the content top offset and the status-bar inset, then caches the
     * total; a zero result is recomputed on the next call.
     */
    public static int getTopBarHeight(Context context) {
        if (topBarHeight == 0) {
            Resources res = context.getResources();
            int contentTop = DisplayUtils.getContentTopOffset(context);
            topBarHeight = res.getDimensionPixelSize(R.dimen.actionbar_height)
                    + contentTop + DisplayUtils.getStatusBarInset();
        }
        return topBarHeight;
    }

    /**
     * Picks the larger top offset on large screens, as isLargeScreen defines them, and caches it
     * after the first call.
     */
    public static int getContentTopOffset(Context context) {
        if (contentTopOffset == 0) {
            Resources res = context.getResources();
            if (isLargeScreen(context)) {
                contentTopOffset = res.getDimensionPixelSize(R.dimen.actionbar_top_offset_large);
            } else {
                contentTopOffset = res.getDimensionPixelSize(R.dimen.actionbar_top_offset);
            }
        }
        return contentTopOffset;
    }

    /**
     * The holiday marker of a month cell sits 4 px lower on large screens, as the content offset
     * does.
     */
    public static boolean needsMarkerShift(Context context) {
        return isLargeScreen(context);
    }

    /**
     * True only when both sides are at least 1080 px and density is below 2.8; a 1080x2340 screen
     * at density 2.625 qualifies, the same size at density 3 does not.
     */
    private static boolean isLargeScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels >= LARGE_SCREEN_SIZE && dm.heightPixels >= LARGE_SCREEN_SIZE && dm.density < LARGE_DENSITY;
    }
    
    /**
     * Adds 12 dp worth of pixels on very dense screens; at cached density 4 the slop grows by 48
     * px. The compound add truncates to int. With the pre-init density of 3 nothing is added.
     */
    public static final int getTouchSlop(Context context) {
    	int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    	
    	if(getDensity() >= 4.0f) {
    		touchSlop += 12.0f * getDensity();
    	}
    	
    	return touchSlop;
    }

    /**
     * The width from the first call is kept for all later calls, even if the display metrics
     * change afterwards.
     */
    public static int getScreenWidth(Context context) {
        if (screenWidth == 0) {
            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            screenHeight = displayMetrics.heightPixels;
        }
        return screenHeight;
    }

    /**
     * Chooses 47 dp when a navigation bar is present or density is below 2, otherwise 52 dp, and
     * multiplies by the cached density; at density 3 with no bar this gives 156. The dp choice is
     * cached, the multiplication is not.
     */
    public static float getBaseHeight(Context context) {
        if (resolvedBaseHeight == 0) {
            if (hasNavigationBar(context) || isLowDensity(context)) {
                resolvedBaseHeight = baseHeightWithNavigation;
            } else {
                resolvedBaseHeight = baseHeightNoNavigation;
            }
        }
        return resolvedBaseHeight * density;
    }

    /**
     * Reads density from the context, not from the cached field.
     */
    public static boolean isLowDensity(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        float density = displayMetrics.density;
        return density < 2.0f;
    }

    /**
     * A device reported as having a smart bar never counts as having a navigation bar; the
     * combined result is cached for the process.
     */
    public static boolean hasNavigationBar(Context context) {
        if (hasNavigationBarCache == null) {
            boolean bySmartBar = hasSmartBar(context);
            boolean byDetect = detectNavigationBar(context);
            hasNavigationBarCache = !bySmartBar && byDetect;
        }
        return hasNavigationBarCache;
    }

    /**
     * Starts from the framework flag config_showNavigationBar, false when it is missing; an
     * override of "1" forces false, "0" forces true, and any other value keeps the flag.
     * Reflection failures are printed and keep the flag. Unlike hasNavigationBar, this is not
     * cached and logs on every call.
     */
    public static boolean detectNavigationBar(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = false;
        if (resourceId > 0) {
            hasNavigationBar = res.getBoolean(resourceId);
        }

        // The "qemu.hw.mainkeys" system property overrides the framework setting
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method method = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) method.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else {
                if ("0".equals(navBarOverride)) {
                    hasNavigationBar = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log(TAG, "checkDeviceHasNavigationBar:" + hasNavigationBar);
        return hasNavigationBar;
    }

    /**
     * When Build.hasSmartBar() can be called, its result is cached. Every catch branch caches
     * false, except true when the device name is "mx2". The Throwable branch caches that value and
     * then rethrows, so a later call returns the cached value without trying again.
     */
    public static boolean hasSmartBar(Context context) {
        if (hasSmartBarCache == null) {
            // Falls back to the device name when Build.hasSmartBar() cannot be called
            try {
                Class<?> c = Class.forName("android.os.Build");
                Method method = c.getMethod("hasSmartBar");
                hasSmartBarCache = (Boolean) method.invoke(null);
            } catch (SecurityException e) {
                hasSmartBarCache = false;
                if (Build.DEVICE.equals("mx2")) {
                    hasSmartBarCache = true;
                } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
                    hasSmartBarCache = false;
                }
            } catch (NoSuchMethodException e) {
                hasSmartBarCache = false;
                if (Build.DEVICE.equals("mx2")) {
                    hasSmartBarCache = true;
                } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
                    hasSmartBarCache = false;
                }
            } catch (ClassNotFoundException e) {
                hasSmartBarCache = false;
                if (Build.DEVICE.equals("mx2")) {
                    hasSmartBarCache = true;
                } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
                    hasSmartBarCache = false;
                }
            } catch (IllegalArgumentException e) {
                hasSmartBarCache = false;
                if (Build.DEVICE.equals("mx2")) {
                    hasSmartBarCache = true;
                } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
                    hasSmartBarCache = false;
                }
            } catch (IllegalAccessException e) {
                hasSmartBarCache = false;
                if (Build.DEVICE.equals("mx2")) {
                    hasSmartBarCache = true;
                } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
                    hasSmartBarCache = false;
                }
            } catch (InvocationTargetException e) {
                hasSmartBarCache = false;
                if (Build.DEVICE.equals("mx2")) {
                    hasSmartBarCache = true;
                } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
                    hasSmartBarCache = false;
                }
            } catch (Throwable e) {
                hasSmartBarCache = false;
                if (Build.DEVICE.equals("mx2")) {
                    hasSmartBarCache = true;
                } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
                    hasSmartBarCache = false;
                }
                throw e;
            }
        }
        return hasSmartBarCache;
    }

    /**
     * Reports 0 and resets the cache when there is no navigation bar. Otherwise it reads the
     * framework navigation_bar_height dimen once; if that resource is missing the height stays 0
     * and the lookup repeats on the next call. Logs on every call.
     */
    public static int getNavigationBarHeight(Context context) {
        if (hasNavigationBar(context)) {
            if (navigationBarHeight == 0) {
                Resources resources = context.getResources();
                int resourceId;
                resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    if (hasNavigationBar(context)) {
                        navigationBarHeight = resources.getDimensionPixelSize(resourceId);
                    }
                }
            }
        } else {
            navigationBarHeight = 0;
        }
        Logger.log(TAG, "getNavigationBarHeight,height" + navigationBarHeight);
        return navigationBarHeight;
    }

    /**
     * With theme colors enabled, several roles share one ThemeColors value: subtitle, hint,
     * placeholder and secondary all get the C2 secondary color, both thirdly colors get C3, and
     * the secondary accent and highlight get G1. Otherwise each role reads its own resource,
     * except that the divider line copies the subtitle color and secondaryColor comes from the
     * active app-bar color. Both branches read the separator line color and the toolbar colors
     * from resources.
     */
    private static void initColors(Resources resources) {
        boolean isChangeColorEnabled = ThemeColors.isChangeColorEnabled();
        Logger.log(TAG, "initColor:" + isChangeColorEnabled);
        if (isChangeColorEnabled) {
            int accentColorTemp;
            int lineColorTemp;
            int secondaryColorTemp;
            int hintColorTemp;
            
            lineColorTemp = resources.getColor(R.color.background_separator);
            secondaryColorTemp = ThemeColors.getContentColorSecondaryOnBackgroud_C2();
            hintColorTemp = ThemeColors.getContentColorThirdlyOnBackgroud_C3();
            accentColorTemp = ThemeColors.getAccentColor_G1();
            
            accentColor = ThemeColors.getAccentColor_G1();
            backgroundColor = ThemeColors.getBackgroudColor_B1();
            lineColor = lineColorTemp;
            contentPrimaryColor = ThemeColors.getContentColorPrimaryOnBackgroud_C1();
            accentColorSecondary = accentColorTemp;
            contentSecondaryColor = secondaryColorTemp;
            subtitleColor = secondaryColorTemp;
            hintColor = secondaryColorTemp;
            thirdlyColor = hintColorTemp;
            thirdlyColorAlt = hintColorTemp;
            highlightColor = accentColorTemp;
            dividerLineColor = ThemeColors.getAppbarPrimaryColor_T1();
            placeholderColor = secondaryColorTemp;
            secondaryColor = secondaryColorTemp;
        } else {
            int contentPrimaryColorTemp;
            int accentColorTemp;
            int backgroundColorTemp;
            int lineColorTemp;
            int secondaryColorTemp;
            int accentColorSecondaryTemp;
            int subtitleColorTemp;
            int hintColorTemp;
            int thirdlyColorTemp;
            int thirdlyColorAltTemp;
            int highlightColorTemp;
            int dividerLineColorTemp;
            int placeholderColorTemp;

            lineColorTemp = resources.getColor(R.color.background_separator);
            accentColorTemp = resources.getColor(R.color.accent_primary);
            backgroundColorTemp = resources.getColor(R.color.background_primary);
            contentPrimaryColorTemp = resources.getColor(R.color.content_primary);
            accentColorSecondaryTemp = accentColorTemp;
            secondaryColorTemp = resources.getColor(R.color.content_secondary);
            hintColorTemp = resources.getColor(R.color.common_items_color_hint);
            subtitleColorTemp = resources.getColor(R.color.common_items_color_subtitle);
            thirdlyColorTemp = resources.getColor(R.color.content_thirdly);
            thirdlyColorAltTemp = resources.getColor(R.color.hint_thirdly);
            highlightColorTemp = accentColorTemp;
            dividerLineColorTemp = subtitleColorTemp;
            placeholderColorTemp = resources.getColor(R.color.common_view_color_placeholder);

            accentColor = accentColorTemp;
            backgroundColor = backgroundColorTemp;
            lineColor = lineColorTemp;
            contentPrimaryColor = contentPrimaryColorTemp;
            accentColorSecondary = accentColorSecondaryTemp;
            contentSecondaryColor = secondaryColorTemp;
            subtitleColor = subtitleColorTemp;
            hintColor = hintColorTemp;
            thirdlyColor = thirdlyColorTemp;
            thirdlyColorAlt = thirdlyColorAltTemp;
            highlightColor = highlightColorTemp;
            dividerLineColor = dividerLineColorTemp;
            placeholderColor = placeholderColorTemp;
            secondaryColor = resources.getColor(R.color.appbar_primary_color_background_active);
        }
        toolbarColor = resources.getColor(R.color.appbar_primary_color);
        toolbarTextColor = resources.getColor(R.color.appbar_primary_color_text);
    }

    /**
     * SRC_IN keeps the drawable's alpha and replaces its colors with tint; a null drawable is
     * ignored.
     */
    public static void setTintColor(Drawable drawable, int tint) {
        if (drawable != null) {
            drawable.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Uses the system Resources, so it needs no context; an identifier that is not found leaves
     * the value 0 and it is looked up again on the next call.
     */
    public static int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            statusBarHeight = Resources.getSystem().getDimensionPixelSize(
                    Resources.getSystem().getIdentifier(
                            "status_bar_height", "dimen", "android"));
        }
        return statusBarHeight;
    }

    /**
     * Colors and dimensions must load before initPaints, which copies them into the Paints. A
     * repeated call refreshes these values but not the lazily cached screen geometry.
     */
    public static void init(Context context) {
        Logger.log(TAG, "init");
        Resources resources = context.getResources();
        initColors(resources);
        loadDimensions(resources);
        loadStrings(resources);
        initPaints();
    }

    /**
     * Hides the navigation bar only on devices where hasSmartBar reports true.
     */
    public static void hideSystemUi(Activity activity) {
        if (hasSmartBar(activity.getBaseContext())) {
            View decorView = activity.getWindow().getDecorView();
            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * Returns the same field as getAccentColorSecondary.
     */
    public static int getAccentColorAlt() {
        return accentColorSecondary;
    }

    public static int getHintColor() {
        return hintColor;
    }

    public static int getThirdlyColor() {
        return thirdlyColor;
    }

    public static int getThirdlyColorAlt() {
        return thirdlyColorAlt;
    }

    public static int getHighlightColor() {
        return highlightColor;
    }

    public static int getDividerLineColor() {
        return dividerLineColor;
    }

    public static String getWorkdayLabel() {
        return workdayLabel;
    }

    public static String getHolidayLabel() {
        return holidayLabel;
    }

    public static int getToolbarColor() {
        return toolbarColor;
    }

    public static int getToolbarTextColor() {
        return toolbarTextColor;
    }

    public static float getSmallTextSize() {
        return smallTextSize;
    }

    public static float getLargeTextSize() {
        return largeTextSize;
    }

    public static float getMediumTextSize() {
        return mediumTextSize;
    }

    /**
     * Divides the pixel dimension by density, so the result is in dp.
     */
    public static float getSpacingUnit() {
        return spacingUnit / density;
    }


    /**
     * The alternate size applies while the app language is Chinese, per isAlternateFontEnabled.
     */
    public static float getFontSize() {
        return isAlternateFontEnabled() ? fontSizeAlternate : fontSizeDefault;
    }

    public static float getGridSpacing() {
        return gridSpacing;
    }

    public static float getCellWidth() {
        return cellWidth;
    }

    public static float getCellHeight() {
        return cellHeight;
    }

    public static float getItemPadding() {
        return itemPadding;
    }

    public static float getItemMargin() {
        return itemMargin;
    }

    public static float getIconSize() {
        return iconSize;
    }

    public static float getIconPadding() {
        return iconPadding;
    }

    public static float getBottomBarHeight() {
        return bottomBarHeight;
    }

    public static float getDensity() {
        return density;
    }


    public static boolean isAlternateFontEnabled() {
        return LanguageManager.getInstance().isChinese();
    }

    /**
     * The status-bar height counts only on KitKat and later; earlier versions report no inset.
     */
    public static int getStatusBarInset() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return getStatusBarHeight();
        } else {
            return 0;
        }
    }

    /**
     * Must run after initColors and loadDimensions, because these steps copy colors and text sizes
     * from the static fields.
     */
    private static void initPaints() {

        initBackgroundPaint();
        initAccentPaint();
        initTitlePaint();
        initTextPaint();
        initHighlightPaint();
    }

    private static void initBackgroundPaint() {
        backgroundPaint.setColor(backgroundColor);
    }

    private static void initAccentPaint() {
        accentPaint.setColor(accentColor);
        accentPaint.setAntiAlias(true);
    }

    /**
     * The typeface comes from FontUtils at init time; later typeface changes need another init.
     */
    private static void initTitlePaint() {
        titlePaint.setTextSize(smallTextSize);
        titlePaint.setTypeface(FontUtils.getTypeface());
        titlePaint.setAntiAlias(true);
    }

    private static void initTextPaint() {
        textPaint.setTextSize(mediumTextSize);
        textPaint.setAntiAlias(true);
    }

    /**
     * Highlight text is always white, whatever the theme colors.
     */
    private static void initHighlightPaint() {
        highlightPaint.setTextSize(largeTextSize);
        highlightPaint.setColor(Color.WHITE);
        highlightPaint.setAntiAlias(true);
    }

    public static Paint getBackgroundPaint() {
        return backgroundPaint;
    }

    /**
     * Resets the color on every call, so a color that a caller set on the shared Paint earlier is
     * undone.
     */
    public static Paint getAccentPaint() {
        accentPaint.setColor(accentColor);
        return accentPaint;
    }

    public static Paint getTitlePaint() {
        return titlePaint;
    }

    public static Paint getTextPaint() {
        return textPaint;
    }

    public static Paint getHighlightPaint() {
        return highlightPaint;
    }

    public static int getAccentColor() {
        return accentColor;
    }

    public static int getBackgroundColor() {
        return backgroundColor;
    }

    public static int getSecondaryColor() {
        return secondaryColor;
    }

    public static int getPlaceholderColor() {
        return placeholderColor;
    }

    public static int getLineColor() {
        return lineColor;
    }

    public static int getContentPrimaryColor() {
        return contentPrimaryColor;
    }

    public static int getAccentColorSecondary() {
        return accentColorSecondary;
    }

    public static int getContentSecondaryColor() {
        return contentSecondaryColor;
    }

    /**
     * Returns lineColor, the separator color, not dividerLineColor.
     */
    public static int getDividerColor() {
        return lineColor;
    }

    public static int getSubtitleColor() {
        return subtitleColor;
    }
}
