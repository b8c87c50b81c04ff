/*
 * Shows horoscope readings for one zodiac sign across three tabs: the given day, the day after it
 * and the month. Each tab is backed by a page of a ViewPager. onCreate reads the sign index, its
 * key and the base time, then builds the tab indicator, tabs, pager, sign views and picker. It
 * then calls updateHoroscope, which turns tabMode and horoscopeTime into a request carrying a
 * message for mHandler. refreshSign re-reads the stored sign and, when it has changed, swaps the
 * image, requests again and plays a flip animation. The static flipping flag records whether that
 * flip is under way and is shared by every instance.
 */
package com.obtatec.calendar.horoscope;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtatec.calendar.BaseCalendarActivity;
import com.obtatec.calendar.R;

public class GNHoroscopeActivity extends BaseCalendarActivity {
    
    /**
     * Intent extra holding the base time in milliseconds; when it is absent the current time is
     * used.
     */
    public static final String HOROSCOPE_TIME_KEY = "horoscopeTime";
    /**
     * Static, so it outlives any one activity; onCreate resets it to false.
     */
    private static boolean flipping = false;
    public static void setFlipping(boolean flip) {
        flipping = flip;
    }
    
    ViewPager viewPager;
    @SuppressWarnings("rawtypes")
    private HoroscopePagerAdapter pagerAdapter;
    private RelativeLayout signLayout;
    ImageView signImage;
    private TextView  signTitle;
    private RelativeLayout tabLayoutFirst;
    private RelativeLayout tabLayoutSecond;
    private RelativeLayout tabLayoutThird;
    private TextView tabTitleFirst;
    private TextView tabTitleSecond;
    private TextView tabTitleThird;
    ImageView indicatorImage;
    /**
     * Horizontal pixel offset applied to the indicator image through its matrix.
     */
    int mOffset = 0;
    int bitmapWidth;
    /**
     * Selects the request made by updateHoroscope: 0 is the given day, 1 the next day, 2 the
     * month; any other value makes no request.
     */
    int tabMode = 0;
    private int signIndex;
    private int requestType;
    private long horoscopeTime;
    /**
     * Sign key sent with each request; initHoroscopeData and refreshSign keep it in step with
     * signIndex.
     */
    private String key;
    private final int modeDaily = 0, modeTomorrow = 1, modeMonthly = 2;
    private final int stateDefault = 1, stateFirst = 0, stateSecond = 1, stateThird = 2;
    private static final long ANIMATION_DURATION = 400;
    GNHoroscopePickerView pickerView = null;

    @Override
    protected boolean canChangeColor() {
        return false;
    }
    
    @Override
    protected boolean canRunningInEnglishEnvironment() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gn_horoscope);
        setFlipping(false);
        // Must run before initSignViews, which indexes signBackgrounds by signIndex, and before
        // updateHoroscope, which sends key and horoscopeTime.
        initHoroscopeData();
        initIndicator();
        initTabViews();
        initViewPager();
        initSignViews();
        initPickerView();
        updateHoroscope();
    }

    @Override
	protected void onDestroy() {
    	// Drops every pending message and callback so no queued reply reaches the handler after
    	// the activity is destroyed.
    	mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Twelve sign images indexed by signIndex; an index outside 0 to 11 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] signBackgrounds = { R.drawable.gn_horoscope_sign_0, R.drawable.gn_horoscope_sign_1,
            R.drawable.gn_horoscope_sign_2, R.drawable.gn_horoscope_sign_3, R.drawable.gn_horoscope_sign_4,
            R.drawable.gn_horoscope_sign_5, R.drawable.gn_horoscope_sign_6, R.drawable.gn_horoscope_sign_7,
            R.drawable.gn_horoscope_sign_8, R.drawable.gn_horoscope_sign_9, R.drawable.gn_horoscope_sign_10,
            R.drawable.gn_horoscope_sign_11 };
    
    private View.OnClickListener signClickListener = new SignClickListener(this);

    /**
     * Called when the chosen sign may have changed. It requests new data only when HoroscopeHelper
     * returns a different index; an unchanged sign just makes the image visible again.
     */
    public void refreshSign() {
        int signIndexNew = HoroscopeHelper.getSignIndex(this);
        if (signIndex != signIndexNew) {
            GNHoroscopeActivity.setFlipping(true);
            signIndex = signIndexNew;
            signImage.setBackgroundResource(signBackgrounds[signIndex]);
            key = HoroscopeHelper.getSignKey(signIndex);
            updateHoroscope();
        } else {
            GNHoroscopeActivity.setFlipping(false);
        }
        if (GNHoroscopeActivity.isFlipping()) {
            startFlipAnimation();
        } else {
            signImage.setVisibility(View.VISIBLE);
        }
    }

    private void startFlipAnimation() {
        // Rotates the sign image about its vertical axis from edge-on at -90 degrees to face-on
        // over 400 ms, slowing toward the end.
        ObjectAnimator flipAnimation = ObjectAnimator.ofFloat(signImage, "RotationY", -90f, 0f);
        flipAnimation.setInterpolator(new DecelerateInterpolator());
        flipAnimation.setDuration(ANIMATION_DURATION);
        flipAnimation.addListener(new HoroscopeShowListener(this));
        flipAnimation.start();
    }

    private void initHoroscopeData() {
        Intent intent = this.getIntent();
        signIndex = HoroscopeHelper.getSignIndex(this);
        key = HoroscopeHelper.getSignKey(signIndex);
        horoscopeTime = intent.getLongExtra(HOROSCOPE_TIME_KEY, System.currentTimeMillis());
    }

    private void initPickerView() {
        pickerView = (GNHoroscopePickerView) findViewById(R.id.gn_horoscope_weekly_date_picker_view);
    }

    public static boolean isFlipping() {
        return flipping;
    }

    public long getHoroscopeTime() {
        return horoscopeTime;
    }

    private void initSignViews() {
        signTitle = (TextView) findViewById(R.id.gn_horoscope_title_textview);
        signImage = (ImageView) findViewById(R.id.gn_horoscope_sign);
        signImage.setBackgroundResource(signBackgrounds[signIndex]);
        signLayout = (RelativeLayout) findViewById(R.id.gn_sign_layout);
        signLayout.setOnClickListener(signClickListener);
        signImage.setOnClickListener(signClickListener);
    }

    private void initIndicator() {
        indicatorImage = (ImageView) findViewById(R.id.gn_tab_indicator_image);
        // Decodes the indicator drawable only to read its width in pixels.
        bitmapWidth = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.gn_horoscope_tab_indicator).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Center the indicator within the first of three tabs.
        mOffset = (dm.widthPixels / 3 - bitmapWidth) / 2;
        // Example: a 1080 pixel wide screen and a 120 pixel bitmap give (360 - 120) / 2 = 120, so
        // the indicator starts 120 pixels in; integer division drops any half pixel.
        Matrix matrix = new Matrix();
        matrix.postTranslate(mOffset, 0);
        indicatorImage.setImageMatrix(matrix);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.gn_horoscope_viewPager);
        pagerAdapter = new HoroscopePagerAdapter(this, viewPager);
        // Page order 0, 1, 2 matches the indices given to TabClickListener in initTabViews and the
        // values of tabMode.
        pagerAdapter.addPage(DailyHoroscopeFragment.class, null);
        pagerAdapter.addPage(HoroscopeFragment.class, null);
        pagerAdapter.addPage(MonthlyHoroscopeFragment.class, null);
        viewPager.setCurrentItem(0);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new HoroscopePageListener(this));
    }
    
    /**
     * Receives the reply message of each request made by updateHoroscope.
     */
    private Handler mHandler = new HoroscopeMessageHandler(this);
	Handler uiHandler = new Handler();
    
    private void initTabViews() {
        tabLayoutFirst = (RelativeLayout) this.findViewById(R.id.gn_tab_layout_first);
        tabLayoutSecond = (RelativeLayout) this.findViewById(R.id.gn_tab_layout_second);
        tabLayoutThird = (RelativeLayout) this.findViewById(R.id.gn_tab_layout_third);
        tabTitleFirst = (TextView) this.findViewById(R.id.gn_tab_title_first);
        tabTitleSecond = (TextView) this.findViewById(R.id.gn_tab_title_second);
        tabTitleThird = (TextView) this.findViewById(R.id.gn_tab_title_third);
        tabLayoutFirst.setOnClickListener(new TabClickListener(this, 0));
        tabLayoutSecond.setOnClickListener(new TabClickListener(this, 1));
        tabLayoutThird.setOnClickListener(new TabClickListener(this, 2));
    }

    /**
     * Builds one request from tabMode and horoscopeTime; the month passed is Time.month plus 1
     * because Time counts months from 0.
     */
    public void updateHoroscope() {
        Message message = null;
        Time  time = new Time();
        time.set(horoscopeTime);
        time.normalize(true);
        // Removes queued replies of both kinds, so a reply to an earlier sign or tab still waiting
        // in the queue is not handled after this newer request.
        mHandler.removeMessages(HoroscopeHelper.TYPE_MONTH);
        mHandler.removeMessages(HoroscopeHelper.TYPE_DAY);

        if (tabMode == modeDaily) {
            time.set(horoscopeTime);
            time.normalize(true);
            requestType = HoroscopeHelper.TYPE_DAY;
            message = mHandler.obtainMessage(HoroscopeHelper.TYPE_DAY);
        } else if ( modeTomorrow == tabMode ) {
            // The second tab requests the following day.
            time.set(horoscopeTime);
            // normalize rolls an overflowing day into the next month, so January 31 becomes
            // February 1 and the request carries month 2, day 1.
            time.monthDay++;
            time.normalize(true);
            requestType = HoroscopeHelper.TYPE_DAY;
            message = mHandler.obtainMessage(HoroscopeHelper.TYPE_DAY);
        } else if (modeMonthly == tabMode) {
            time.set(horoscopeTime);
            time.normalize(true);
            requestType = HoroscopeHelper.TYPE_MONTH;
            message = mHandler.obtainMessage(HoroscopeHelper.TYPE_MONTH);
        }
        // message stays null when tabMode matches no mode, and then nothing is requested.
        if (null != message) {
            HoroscopeHelper.requestHoroscope(key, time.year, time.month + 1, time.monthDay, requestType, message);
        }
    }

    /**
     * Returns the fragment the adapter holds for a page position, 0 to 2.
     */
    public Fragment getFragment(int position) {
        return pagerAdapter.getPageFragment(position);
    }
}
