/*
 * Base activity for the almanac screens. It sets up system bar drawing and colors, and sends the
 * user to the main calendar activity when the language is not Chinese. Subclasses override
 * canChangeColor or canRunningInEnglishEnvironment to change either behavior.
 */
package com.obtatec.calendar.almanac;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.android.calendar.AllInOneActivity;
import com.obtatec.calendar.ThemeColors;
import com.obtatec.calendar.display.DisplayUtils;
import com.obtatec.framework.LanguageManager;
import com.obtatec.framework.component.AmigoBaseActivity;

public class BaseAlmanacActivity extends AmigoBaseActivity {
    private void goAppEnterActivity() {
        Intent intent = new Intent(BaseAlmanacActivity.this,
                AllInOneActivity.class);
        startActivity(intent);
    }

    protected boolean canChangeColor() {
        return true;
    }

    protected boolean canRunningInEnglishEnvironment() {
        return false;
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
                // finish() only schedules closing; a subclass's onCreate keeps running after
                // super.onCreate returns.
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only at creation, so returning to the screen hides the
        // system UI again.
        DisplayUtils.hideSystemUi(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ThemeColors.setStatusBarColor(this);
        }
    }
}
