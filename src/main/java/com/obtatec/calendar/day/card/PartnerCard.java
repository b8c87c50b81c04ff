/*
 * Day-view card that opens a partner web list for the card's date. addCard appends one only when
 * both the language check and the partner setting pass. prepare formats the card time with the
 * yyyy-MM-dd pattern, picks the test or live URL prefix depending on whether the calendar
 * directory exists, starts WebPageActivity with the title and URL, then records a statistics
 * event.
 */
package com.obtatec.calendar.day.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;

import com.obtatec.calendar.GlobalShareDataManager;
import com.obtatec.calendar.R;
import com.obtatec.calendar.day.DayCard;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.calendar.lifehelper.WebPageActivity;
import com.obtatec.calendar.setting.SettingsPrefs;
import com.obtatec.calendar.statistics.StatisticsManager;
import com.obtatec.framework.util.DateFormats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PartnerCard extends DayCard {
    private static final String testUrlPrefix = "http://test.calendar-partner.example/partner/calendar/list?type=2&date=";
    private static final String urlPrefix = "http://calendar-partner.example/partner/calendar/list?type=2&date=";
    /**
     * Appended to the URL as the date parameter: four-digit year, then zero-padded month and day,
     * ten characters in all.
     */
    private static final String datePattern = "yyyy-MM-dd";
    
    public PartnerCard(Context context) {
        setTitle(context.getResources().getString(R.string.gn_hour_partner_now_show));
        setIconResource(R.drawable.gn_hour_ic_news);
    }
    
    public static final void addCard(Context context, ArrayList cards, Time startTime) {
        // Nothing is added when unavailable; cards must be non-null, since add is called on it
        // otherwise.
        final boolean available = isAvailable(context);
        
        if (available) {
            final PartnerCard card = new PartnerCard(context);
            card.setTime(startTime);
            cards.add(card);
        }
    }
    
    private static final boolean isAvailable(Context context) {
        final boolean isLanguageSuit = isLanguageEnabled();
        final SettingsPrefs settingsPreferences = new SettingsPrefs(context);
        final boolean isEnablePartnerCardShow = settingsPreferences.isPartnerEnabled();
        return isLanguageSuit && isEnablePartnerCardShow;
    }

    @Override
    public void prepare(Context context) {
        final SimpleDateFormat dateFormat = DateFormats.getSimpleDateFormat();
        // The pattern is applied on every call, replacing whatever pattern the returned formatter
        // had before.
        dateFormat.applyPattern(datePattern);
        
        // add time to url
        String time;
        // Any exception from reading or converting the card time falls to the catch, which formats
        // the current date instead.
        try {
            final Time reqTime = this.getTime();
            final long reqMillis = TimeUtils.toMillis(reqTime, true);
            time = dateFormat.format(new Date(reqMillis));
        } catch (Exception e) {            
            time = dateFormat.format(new Date()); // use new Date as default time.
        }
        
        final Bundle bundle = new Bundle();
        bundle.putString(WebPageActivity.EXTRA_TITLE, String.valueOf(this.getTitle()));
        
        // build request url
        final StringBuilder strBuilder = new StringBuilder();
        final boolean isCalendarDirExists = GlobalShareDataManager.getInstance().isCalendarDirExists();
        // The test prefix is used whenever the calendar directory exists, so the live URL is used
        // only when it is absent.
        strBuilder.append(isCalendarDirExists ? testUrlPrefix : urlPrefix);
        strBuilder.append(time); // add request time to the end of url.
        bundle.putString(WebPageActivity.EXTRA_URL, strBuilder.toString());

        // start WebPageActivity with bundle.
        final Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(context, WebPageActivity.class);
        context.startActivity(intent);
        
        // Logged after the launch, so an exception from startActivity skips this event.
        StatisticsManager.onEvent("d_hic");
    }

}
