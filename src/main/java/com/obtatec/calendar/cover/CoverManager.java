package com.obtatec.calendar.cover;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.format.Time;

/**
 * The header covers of the month and day screens. The cover art is not part of the app, so each
 * month gets a plain cover of its own colour; the day screen's blurred cover is the same colour,
 * darkened. Covers are made once per month and kept.
 */
public class CoverManager {
    private static final int WIDTH = 360;
    // Scaled to the screen's width, a cover fills the header (action bar, top offset and status
    // bar, 176 dp or so) on screens from 320 dp wide.
    private static final int HEIGHT = 240;
    private static final float BLUR_DARKEN = 0.75f;
    // Dark enough that the white month title reads at 4.5:1 or better on each.
    private static final int[] MONTH_COLORS = {
            0xFF5C6BC0, 0xFFC2185B, 0xFF2E7D32, 0xFF00796B, 0xFF33691E, 0xFF0277BD,
            0xFFB35C00, 0xFFC62828, 0xFFAB47BC, 0xFFBF360C, 0xFF8D6E63, 0xFF1565C0
    };

    private static final CoverManager INSTANCE = new CoverManager();

    /**
     * Indexed by Time.month, 0 to 11. Each bitmap is made on first use and kept for the process.
     * Every caller shares it, so recycling or drawing on it would change later covers.
     */
    private final Bitmap[] covers = new Bitmap[12];
    private final Bitmap[] blurCovers = new Bitmap[12];

    private CoverManager() {
    }

    public static CoverManager getInstance() {
        return INSTANCE;
    }

    /** The cover of the time's month. */
    public synchronized Bitmap getCover(Time time) {
        int month = time.month;
        if (covers[month] == null) {
            covers[month] = makeCover(MONTH_COLORS[month]);
        }
        return covers[month];
    }

    /** The day screen's cover of the time's month: the month's colour, darkened. */
    public synchronized Bitmap getBlurCover(Time time) {
        int month = time.month;
        if (blurCovers[month] == null) {
            int color = MONTH_COLORS[month];
            // Each channel is scaled by 0.75: 0xFF5C6BC0 becomes rgb(69, 80, 144).
            blurCovers[month] = makeCover(Color.rgb((int) (Color.red(color) * BLUR_DARKEN),
                    (int) (Color.green(color) * BLUR_DARKEN), (int) (Color.blue(color) * BLUR_DARKEN)));
        }
        return blurCovers[month];
    }

    private static Bitmap makeCover(int color) {
        // RGB_565 has no alpha and takes 2 bytes a pixel: 172,800 bytes a cover, about 4.1 MB if
        // all 24 exist.
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.RGB_565);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
