/*
 * Shows one day's horoscope: five star ratings, three text fields, a scrollable description,
 * tomorrow's date and a button that opens a web page. The fragment starts in a loading state.
 * showHoroscope takes a Message whose obj is a DayAstroInfo and whose arg1 is a result code, fills
 * the views and clears the loading flag. updateViews then picks one of three layouts (loading,
 * error or content) from the loading and hasError flags and GNHoroscopeActivity's static flipping
 * flag. The lifecycle order is onAttach storing the context, onCreate resetting loading,
 * onCreateView binding the views, and onResume applying the current state.
 */
package com.obtatec.calendar.horoscope;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calendar.R;
import com.obtatec.framework.util.DateFormats;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HoroscopeFragment extends Fragment {
    public RatingBar overallRating;
    public RatingBar careerRating;
    public RatingBar moneyRating;
    public RatingBar loveRating;
    public RatingBar healthRating;
    public TextView luckyColorText;
    public TextView luckyNumberText;
    public TextView summaryText;

    public ImageView signImage;

    private Long cachedValue;

    /**
     * Starts true so the first updateViews shows the loading layout. Only showHoroscope clears it,
     * and onCreate sets it again whenever the fragment is created.
     */
    private boolean loading = true;
    private boolean hasError = false;
    private Context mContext;
    private View mView;

    private TextView descriptionText;
    private TextView tomorrowDateText;
    private TextView errorText;

    private RelativeLayout loadingLayout;
    private View sectionOne;
    private View sectionTwo;
    private View moreButton;

    /**
     * Address opened by the more button through openSite.
     */
    private static final String horoscopeUrl = "http://astro.lady.qq.com/";


    /**
     * Created during field initialisation with this fragment as owner. The listener acts only on
     * clicks from the view whose id is R.id.more_button.
     */
    private View.OnClickListener clickListener = new MoreButtonClickListener(
            this);

    /**
     * Asks the system for an app that handles ACTION_VIEW on the page address. If none is
     * installed, startActivity throws ActivityNotFoundException, which is only logged, so the
     * click has no visible effect.
     */
    final void openSite() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(horoscopeUrl));
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }

    }

    /**
     * Exactly one state is shown. The loading layout appears while loading is true or the activity
     * reports a flip in progress. The error text appears when hasError is set. Otherwise the
     * description, both sections and the more button appear. The loading check comes first, so a
     * pending load hides an earlier error. An exception thrown partway is only logged, which can
     * leave some views switched and others not.
     */
    private void updateViews() {
        try {
            if (loading || GNHoroscopeActivity.isFlipping()) {
                loadingLayout.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                sectionOne.setVisibility(View.GONE);
                sectionTwo.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
            } else if (hasError) {
                loadingLayout.setVisibility(View.GONE);
                descriptionText.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                sectionOne.setVisibility(View.GONE);
                sectionTwo.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
            } else {
                loadingLayout.setVisibility(View.GONE);
                descriptionText.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                sectionOne.setVisibility(View.VISIBLE);
                sectionTwo.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both loading flags first, so a failed result still leaves the loading state and shows
     * the error layout. An arg1 equal to HoroscopeHelper.RESULT_OK means obj holds the data. Any
     * other code sets hasError without touching the views, so values from an earlier success stay
     * in them but hidden. If filling a view throws, the error state is shown instead.
     */
    public void showHoroscope(Message msg) {
        loading = false;
        // The activity-wide flipping flag is reset too; while it stays true, updateViews keeps
        // showing the loading layout.
        GNHoroscopeActivity.setFlipping(false);
        DayAstroInfo result = (DayAstroInfo) msg.obj;
        try {
            if (msg.arg1 == HoroscopeHelper.RESULT_OK) {
                overallRating.setRating(result.luckRating);
                careerRating.setRating(result.careerRating);
                moneyRating.setRating(result.moneyRating);
                loveRating.setRating(result.loveRating);
                healthRating.setRating(result.healthRating);

                summaryText.setText(result.loveText);
                luckyColorText.setText(result.careerText);
                luckyNumberText.setText(result.healthText);

                // Four leading spaces are prepended to the description, indenting its first line.
                descriptionText.setText("    " + result.mDescription);

                hasError = false;
            } else {
                hasError = true;
            }

            updateViews();
        } catch (Exception e) {
            hasError = true;
            updateViews();
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on every creation, so a recreated fragment shows the loading layout until
        // showHoroscope delivers data again.
        loading = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated without a parent, so layout attributes on the root element of fortune_fragment
        // are not applied.
        mView = inflater.inflate(R.layout.fortune_fragment, null);

        overallRating = (RatingBar) mView
                .findViewById(R.id.fortune_overall_rating);
        careerRating = (RatingBar) mView
                .findViewById(R.id.fortune_career_rating);
        moneyRating = (RatingBar) mView.findViewById(R.id.fortune_money_rating);
        loveRating = (RatingBar) mView.findViewById(R.id.fortune_love_rating);
        healthRating = (RatingBar) mView
                .findViewById(R.id.fortune_health_rating);

        luckyColorText = (TextView) mView
                .findViewById(R.id.fortune_lucky_color);
        luckyNumberText = (TextView) mView
                .findViewById(R.id.fortune_lucky_number);
        summaryText = (TextView) mView.findViewById(R.id.fortune_summary_text);
        tomorrowDateText = (TextView) mView
                .findViewById(R.id.fortune_tomorrow_date_text);

        // Tomorrow is derived from the activity's horoscope time, not the current clock, and
        // getActivity() must be a GNHoroscopeActivity or the cast throws. Adding one to
        // DAY_OF_MONTH on the last day of a month carries into the next month, and on the last day
        // of a year into the next year, because Calendar.add adjusts larger fields.
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date(((GNHoroscopeActivity) getActivity()).getHoroscopeTime()));
        cal.add(Calendar.DAY_OF_MONTH, 1);
        Date tomorrow = cal.getTime();

        // The pattern yyyy/MM/dd gives a four-digit year, then a two-digit month and a two-digit
        // day, separated by slashes.
        SimpleDateFormat format = DateFormats.getSimpleDateFormat();
        format.applyPattern("yyyy/MM/dd");
        String tomorrowDateString = format.format(tomorrow);

        tomorrowDateText.setText(tomorrowDateString);

        descriptionText = (TextView) mView
                .findViewById(R.id.fortune_description_text);
        // ScrollingMovementMethod lets a description longer than its view scroll inside it.
        descriptionText.setMovementMethod(ScrollingMovementMethod.getInstance());

        errorText = (TextView) mView.findViewById(R.id.fortune_error_text);

        loadingLayout = (RelativeLayout) mView
                .findViewById(R.id.fortune_loading_layout);

        sectionOne = mView.findViewById(R.id.fortune_section_one);
        sectionTwo = mView.findViewById(R.id.fortune_section_two);
        moreButton = mView.findViewById(R.id.more_button);

        moreButton.setOnClickListener(clickListener);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the visibility state each time the fragment resumes, covering results or
        // flip-flag changes that arrived while it was paused.
        updateViews();
    }

}
