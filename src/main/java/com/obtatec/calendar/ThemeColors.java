package com.obtatec.calendar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.obtatec.calendar.display.DisplayUtils;
import com.obtatec.framework.component.AppContextHolder;

/**
 * The screens' theme colours, read from the app's colour resources: G1 accent, B1 background,
 * C1-C3 content on the background, T1 action bar text and icons, S1 status bar and headers.
 */
public class ThemeColors {

    /**
     * Whether a system theme supplies the colours. The platform has no such theme, so the
     * screens keep the app's own colours.
     */
    public static boolean isChangeColorEnabled() {
        return false;
    }

    /**
     * Reads through the application context, so any caller can get a colour without holding an
     * Activity.
     */
    private static int color(int id) {
        Resources resources = AppContextHolder.getContext().getResources();
        return resources.getColor(id);
    }

    public static int getAccentColor_G1() {
        return color(R.color.accent_primary);
    }

    public static int getBackgroudColor_B1() {
        return color(R.color.background_primary);
    }

    public static int getContentColorPrimaryOnBackgroud_C1() {
        return color(R.color.content_primary);
    }

    public static int getContentColorSecondaryOnBackgroud_C2() {
        return color(R.color.content_secondary);
    }

    public static int getContentColorThirdlyOnBackgroud_C3() {
        return color(R.color.content_thirdly);
    }

    public static int getAppbarPrimaryColor_T1() {
        return color(R.color.theme_appbar_text);
    }

    public static int getStatusbarBackgroudColor_S1() {
        return color(R.color.theme_statusbar_background);
    }

    /** A background darker than mid grey asks for light text. */
    public static boolean isDarkBackground() {
        int background = getBackgroudColor_B1();
        // Weighted brightness on a 0 to 255 scale. White gives 255 and black 0. A 0xFF303030
        // background gives 48, which counts as dark.
        double luminance = 0.299 * Color.red(background) + 0.587 * Color.green(background)
                + 0.114 * Color.blue(background);
        // Mid grey 0xFF808080 gives exactly 128, which counts as light.
        return luminance < 128;
    }

    /** Tints action bar icons and their backgrounds with the T1 colour. */
    public static void tintDrawables(Drawable... drawables) {
        int tint = getAppbarPrimaryColor_T1();
        // Every drawable gets the same tint. An empty call changes nothing.
        for (Drawable drawable : drawables) {
            DisplayUtils.setTintColor(drawable, tint);
        }
    }

    public static void setStatusBarColor(Activity activity) {
        // Window.setStatusBarColor exists only from Lollipop, so older devices keep the system's
        // bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(getStatusbarBackgroudColor_S1());
        }
    }
}
