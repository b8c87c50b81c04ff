/*
 * Shows the Umeng feedback conversation in a FeedbackFragment under a custom, theme-colored action
 * bar. onCreate registers the activity with ActivityRegistry (onDestroy removes it) and colors the
 * status bar. It then either sends non-Chinese users to AllInOneActivity and finishes, or builds
 * the action bar and content and attaches or recovers the fragment. The fragment reference it
 * keeps is what onNewIntent calls refresh on, so a new intent delivered to a running instance
 * reloads the conversation.
 */
package com.obtatec.calendar.umeng;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.R;
import com.obtatec.calendar.ThemeColors;
import com.obtatec.framework.LanguageManager;
import com.obtatec.framework.component.ActivityRegistry;
import com.umeng.fb.fragment.FeedbackFragment;

public class UmengFeedBackActivity extends FragmentActivity {
    /**
     * Set in onCreate on the feedback path only. It stays null when the activity redirects, and
     * can be null after recreation if the container holds no fragment.
     */
    private FeedbackFragment feedbackFragment;
    /**
     * Shared by both action bar button lookups below; a click on either finishes this activity.
     */
    private View.OnClickListener clickListener = new FeedbackCloseListener(this);
    

    /**
     * Does nothing when the window has no action bar. Home, up and title are hidden so only the
     * custom layout shows. One ColorDrawable backs both the main and the stacked bar, so they
     * match the status bar color.
     */
    private void initActionBar() {
        ActionBar ab = this.getActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(false);
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayShowTitleEnabled(false);

            ab.setCustomView(R.layout.umeng_fb_action_bar);
            ColorDrawable drawable = new ColorDrawable(ThemeColors
                    .getStatusbarBackgroudColor_S1());
            ab.setBackgroundDrawable(drawable);
            ab.setStackedBackgroundDrawable(drawable);

            View customView = ab.getCustomView();
            View expandCenterBtn = customView
                    .findViewById(R.id.settings_exandablelistview_group_button);
            expandCenterBtn.setOnClickListener(clickListener);

            // Same id as the lookup above, so this is the same view. It has to be an ImageView in
            // the layout, or the cast throws.
            ImageView centerImage = (ImageView) customView
                    .findViewById(R.id.settings_exandablelistview_group_button);
            ThemeColors.tintDrawables(centerImage.getDrawable(),
                    centerImage.getBackground());
            centerImage.setOnClickListener(clickListener);
            TextView titleText = (TextView) customView
                    .findViewById(R.id.settings_exandablelistview_group_text);
            titleText.setTextColor(ThemeColors.getAppbarPrimaryColor_T1());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the language check, so the redirect path is registered too. finish()
        // there still leads to onDestroy, which removes it again.
        ActivityRegistry.getInstance().addActivity(this);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor has no visible effect unless the window draws the system bar
            // backgrounds, so the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeColors.getStatusbarBackgroudColor_S1());
        }

        if (LanguageManager.getInstance().isNotChinese()) {
            // No content view or fragment is set up on this path, so feedbackFragment stays null.
            goAppEnterActivity();
            finish();
        } else {
            initActionBar();
            setContentView(R.layout.umeng_fb_activity);
            // On recreation the fragment manager restores the fragment itself, and adding it again
            // would stack a second copy. In that case the restored fragment is looked up, so
            // onNewIntent still refreshes it.
            if (savedInstanceState == null) {
                // The conversation_id extra is null when the launching intent does not carry it.
                feedbackFragment = FeedbackFragment.newInstance(getIntent().getStringExtra(
                        "conversation_id"));
                getSupportFragmentManager().beginTransaction().add(R.id.umeng_fb_fragment_container, feedbackFragment)
                        .commit();
            } else {
                feedbackFragment = (FeedbackFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.umeng_fb_fragment_container);
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityRegistry.getInstance().removeActivity(this);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // Guards both the redirect path and a recreation where the container held no fragment.
        if (feedbackFragment != null)
            feedbackFragment.refresh();
    }

    private void goAppEnterActivity() {
        Intent intent = new Intent(this, AllInOneActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // A home/up selection closes the screen; every other item goes to the default
            // handling.
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
