/*
 * Handles both the tap on the sign and the chooser dialog it opens. The view click opens a
 * single-choice list checked at the stored sign. A list click stores the new index and counts a
 * per-sign statistics event. Any close of the dialog, whether by a choice, cancel or back, ends in
 * refreshSign.
 */
package com.obtatec.calendar.horoscope;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.android.calendar.R;
import com.obtatec.calendar.statistics.StatisticsManager;

/**
 * The sign chooser. A tap on the sign hides its image and lists the twelve signs; a choice is
 * stored, and when the list closes the activity re-reads the sign (refreshSign shows the image
 * again, flipping in a new one).
 */
class SignClickListener implements View.OnClickListener, DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener {
    // 与星座的顺序一致;
    private static final String[] SIGN_EVENTS = { StatisticsManager.clickHoroscopeAries,
            StatisticsManager.clickHoroscopeTaurus, StatisticsManager.clickHoroscopeGemini,
            StatisticsManager.clickHoroscopeCancer, StatisticsManager.clickHoroscopeLeo,
            StatisticsManager.clickHoroscopeVirgo, StatisticsManager.clickHoroscopeLibra,
            StatisticsManager.clickHoroscopeScorpio, StatisticsManager.clickHoroscopeSagittarius,
            StatisticsManager.clickHoroscopeCapricorn, StatisticsManager.clickHoroscopeAquarius,
            StatisticsManager.clickHoroscopePisces };
    final GNHoroscopeActivity activity;

    SignClickListener(GNHoroscopeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StatisticsManager.onEvent(StatisticsManager.horoscopeChoose);
        // The image stays hidden until refreshSign; the restore sits in onDismiss so that
        // cancelling brings it back too.
        activity.signImage.setVisibility(View.INVISIBLE);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.horoscope_choose_sign)
                .setSingleChoiceItems(R.array.horoscope_sign_names,
                        HoroscopeHelper.getSignIndex(activity), this)
                .setNegativeButton(R.string.horoscope_cancel, null)
                .create();
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the list position, 0..11 in horoscope_sign_names order, so it serves both as
        // the stored index and as the SIGN_EVENTS index.
        HoroscopeHelper.setSignIndex(activity, which);
        StatisticsManager.onEvent(SIGN_EVENTS[which]);
        // Dismissing here fires onDismiss, so one tap both closes the list and refreshes the sign.
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.refreshSign();
    }
}
