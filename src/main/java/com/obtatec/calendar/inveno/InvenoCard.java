/*
 * Day-view card that opens the news screen. Its title is the cached banner's title, or the
 * main_inveno string while no banner is cached. setHolder asks InvenoNewsManager to load the
 * banner with the shared TitleUpdater, which can later replace the title. The card is added only
 * when news is enabled in settings, the day is today, and LanguageManager does not report a
 * non-Chinese language. prepare starts InvenoActivity and records a statistics event.
 */
package com.obtatec.calendar.inveno;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;

import com.android.calendar.R;
import com.obtatec.calendar.day.DayCard;
import com.obtatec.calendar.day.ViewHolder;
import com.obtatec.calendar.setting.SettingsPrefs;
import com.obtatec.calendar.statistics.StatisticsManager;
import com.obtatec.calendar.display.TimeUtils;
import com.obtatec.framework.LanguageManager;
import com.inveno.se.model.FlowNewsinfo;

import java.util.ArrayList;

public class InvenoCard extends DayCard {

    /**
     * One static updater shared by all cards. Each setHolder points it at the newest card, held
     * weakly, so only that card receives title updates.
     */
    private static TitleUpdater titleUpdater = new TitleUpdater();

    public InvenoCard(Context context) {
        String title = getBannerTitle();
        setTitle(TextUtils.isEmpty(title) ? context.getResources().getString(R.string.main_inveno) : title);
        setIconResource(R.drawable.ic_home_inveno);
    }

    public static final void addCardIfAvailable(Context context, ArrayList cards, Time today) {
        if (isCardVisible(context, today)) {
            InvenoCard ic = new InvenoCard(context);
            ic.setTime(today);
            cards.add(ic);
        }
    }

    private static boolean isCardVisible(Context context, Time today) {
        SettingsPrefs prefs = new SettingsPrefs(context);

        boolean newsVisible = prefs.isNewsEnabled()
                && TimeUtils.isToday(today)
                && !LanguageManager.getInstance().isNotChinese();

        return newsVisible;
    }

    static String getBannerTitle() {
        FlowNewsinfo news = InvenoNewsManager.getInstance().getCachedBanner();
        // A cached banner with an empty title counts as no title, so the constructor falls back to
        // the default string and TitleUpdater leaves the card unchanged.
        return news != null && !TextUtils.isEmpty(news.getTitle()) ? news.getTitle() : null;
    }

    @Override
    public void setHolder(ViewHolder holder) {
        super.setHolder(holder);

        titleUpdater.setCard(this);

        InvenoNewsManager.getInstance().loadBanner(titleUpdater, false);
    }

    @Override
    public void prepare(Context context) {
        Intent myIntent = new Intent();
        myIntent.setClass(context, InvenoActivity.class);
        context.startActivity(myIntent);

        StatisticsManager.onEvent(StatisticsManager.dayInveno);
    }

}
