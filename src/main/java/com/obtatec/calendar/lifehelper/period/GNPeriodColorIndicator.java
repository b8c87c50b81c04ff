/*
 * Builds a legend row with one entry per GNSubPeriod constant, added in the enum's declaration
 * order, where each entry is a coloured round dot followed by its localized label. The constructor
 * loops over the constants, and each constant builds its own entry through createView, which
 * scales fixed sizes by the screen density.
 */
package com.obtatec.calendar.lifehelper.period;

import amigoui.widget.AmigoTextView;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obtatec.calendar.R;
import com.obtatec.calendar.display.DisplayUtils;

public class GNPeriodColorIndicator extends LinearLayout {
    
    /**
     * Both sizes are in density-independent units; createView multiplies them by
     * DisplayUtils.getDensity() and truncates the result to whole pixels.
     */
    static int textMargin = 7;
    static int dotSize = 18;

    public GNPeriodColorIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.removeAllViews();
        GNSubPeriod[] periods = GNSubPeriod.values();
        for (GNSubPeriod sp : periods) {
            View pIndicator = sp.createView(mContext);
            addView(pIndicator);
        }
    }

    /**
     * Each constant pairs a label string resource with an opaque ARGB colour, and getColor exposes
     * that colour for use outside the legend.
     */
    public enum GNSubPeriod {
        PERIOD_P(R.string.period_p,0xFFFD6EAE),
        PERIOD_O(R.string.period_o,0xFF8B5AE1),
        PERIOD_OD(R.string.period_od,0xFF46468E),
        PERIOD_S(R.string.period_s,0xFF54BC8B);
        ;
        private int mTitle;
        private int mColor;


        private GNSubPeriod(int title,int color) {
            this.mTitle = title;
            this.mColor = color;
        }

        public View createView(Context context) {
            float density = DisplayUtils.getDensity();
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER);
            ImageView v = new ImageView(context);
            ShapeDrawable shape = new ShapeDrawable(new OvalShape());
            shape.getPaint().setColor(mColor);
            // At density 2.0 the dot is 18 * 2.0 = 36 px on each side.
            shape.setIntrinsicHeight( (int) (GNPeriodColorIndicator.dotSize * density));
            shape.setIntrinsicWidth((int) ( GNPeriodColorIndicator.dotSize * density));
            v.setBackground(shape);
            AmigoTextView tv = new AmigoTextView(context);
            String s = context.getResources().getString(mTitle);
            tv.setText(s);
            ll.addView(v);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int)(density * GNPeriodColorIndicator.textMargin);
            ll.addView(tv, layoutParams);
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Weight 1 on every entry makes the entries share the indicator's spare space equally
            // instead of packing to one side.
            layoutParams.weight = 1;
            ll.setLayoutParams(layoutParams);
            return ll;
        }

        public int getColor() {
            return mColor;
        }

    }

}
