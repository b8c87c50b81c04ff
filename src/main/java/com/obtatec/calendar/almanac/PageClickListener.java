/*
 * Click handler for a page: only a tap on the date header opens the page's date picker dialog;
 * other views are ignored.
 */
package com.obtatec.calendar.almanac;

import android.view.View;

import com.android.calendar.R;

class PageClickListener implements View.OnClickListener {
    final GNAlmanacPage page;

    PageClickListener(GNAlmanacPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.almanac_date_container:
                // 弹出日期选择框;
                page.showDatePicker();
                break;
            default:
                break;
        }
    }
}
