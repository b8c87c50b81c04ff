/*
 * Hosts the almanac pager for a day passed in the intent as milliseconds, or for the current time
 * if none is passed. onCreate reads that day and starts fetching its info, then inflates the
 * layout, wires the back button and pager, and jumps to the day's position. The fetched info is
 * kept in currentInfo, and getCachedInfo hands it to the page for the same day; other days load on
 * their own. Date picks from any page come back through showDate.
 */
package com.obtatec.calendar.almanac;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calendar.R;
import com.obtatec.calendar.ThemeColors;

// 独立的Activity来显示「老黄历」信息;
public class GNAlmanacActivity extends BaseAlmanacActivity {
    // launch该页面时传递的KEY;
    public static final String EXTRA_DATE = "almanac_extra";

    /**
     * Written by ActivityInfoListener and read by pages through getCachedInfo; volatile makes a
     * write on another thread visible to those reads.
     */
    volatile AlmanacInfo currentInfo;

    private Time selectedTime = new Time();
    private ViewPager pager;
    private ActivityDateListener dateListener = new ActivityDateListener(this);
    private View.OnClickListener mOnClickListener = new ActivityCloseListener(this);

    /**
     * Two times are the same day when year, month and monthDay are equal; time of day is ignored.
     * Two nulls count as the same day, but a single null does not.
     */
    private static boolean isSameDay(Time time1, Time time2) {
        boolean isSame = true;
        if (time1 == time2) {
            return isSame;
        }

        if (time1 == null && time2 != null) {
            isSame = false;
        } else if (time2 == null && time1 != null) {
            isSame = false;
        } else {
            if (time1.year != time2.year || time1.month != time2.month
                    || time1.monthDay != time2.monthDay) {
                isSame = false;
            }
        }
        return isSame;
    }

    private void initView() {
        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        int statusColor = ThemeColors.getStatusbarBackgroudColor_S1();
        header.setBackgroundColor(statusColor);

        ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
        Drawable img = backBtn.getDrawable();
        Drawable bg = backBtn.getBackground();
        ThemeColors.tintDrawables(img, bg);

        backBtn.setOnClickListener(mOnClickListener);

        TextView title = (TextView) findViewById(R.id.almanac_title);
        title.setTextColor(ThemeColors.getAppbarPrimaryColor_T1());

        pager = (ViewPager) findViewById(R.id.almanac_pager);
        AlmanacPagerAdapter adapter = new AlmanacPagerAdapter(this, dateListener);
        pager.setAdapter(adapter);
        showDate(selectedTime);
    }

    private void loadTimeFromIntent() {
        // 从Intent中获取时间;
        Intent intent = getIntent();
        long lTime = intent.getLongExtra(EXTRA_DATE, System.currentTimeMillis());
        selectedTime.set(lTime);
        selectedTime.normalize(true);
        AlmanacManager.fetchInfo(selectedTime, new ActivityInfoListener(this));
    }

    AlmanacInfo getCachedInfo(Time time) {
        AlmanacInfo info = null;
        if (isSameDay(selectedTime, time)) {
            info = currentInfo;
        }
        return info;
    }

    public void showDate(Time time) {
        int index = AlmanacManager.getPosition(time);
        // Jumps without a scroll animation; this is used both at startup and after a day is
        // picked.
        pager.setCurrentItem(index, false);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // This must run before initView, which calls showDate with selectedTime.
        loadTimeFromIntent();
        setContentView(R.layout.almanac_activity);
        initView();
    }
}
