package com.obtatec.calendar;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import com.android.calendar.AllInOneActivity;
import com.obtatec.calendar.display.DisplayUtils;
import com.obtatec.calendar.statistics.StatisticsManager;
import com.obtatec.framework.LanguageManager;
import com.obtatec.framework.component.AmigoBaseActivity;

import amigoui.app.AmigoActionBar;

/**
 * Base of the calendar's screens, the twin of BaseAlmanacActivity. Subclasses override the two
 * hooks to skip status bar colouring or to refuse non-Chinese locales; such a screen opens the
 * calendar's entry and finishes.
 */
public class BaseCalendarActivity extends AmigoBaseActivity {

    private void goAppEnterActivity() {
        Intent intent = new Intent(BaseCalendarActivity.this, AllInOneActivity.class);
        startActivity(intent);
    }

    protected boolean canChangeColor() {
        return true;
    }

    protected boolean canRunningInEnglishEnvironment() {
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (canChangeColor()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
        if (!canRunningInEnglishEnvironment()) {
            if (LanguageManager.getInstance().isNotChinese()) {
                goAppEnterActivity();
                finish();
            }
        }
    }

    /**
     * Shows the title in the action bar with an up arrow that closes the screen.
     */
    protected void initActionBar(String title) {
        AmigoActionBar actionBar = getAmigoActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DisplayUtils.hideSystemUi(this);
        if (canChangeColor()) {
            ThemeColors.setStatusBarColor(this);
        }
        StatisticsManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsManager.onPause(this);
    }
}
