/*
 * Routes clicks for the horoscope fragment. A click on the view with id more_button calls openSite
 * on the owning fragment, and every other id is ignored.
 */
package com.obtatec.calendar.horoscope;

import android.view.View;

import com.android.calendar.R;

class MoreButtonClickListener implements View.OnClickListener {
    final HoroscopeFragment owner;

    MoreButtonClickListener(HoroscopeFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.more_button:
            owner.openSite();
            break;
        default:
            break;
        }

    }

}
