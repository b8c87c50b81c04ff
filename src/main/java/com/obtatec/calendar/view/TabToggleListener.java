/*
 * Switches DateFieldView between its two tabs. A click on the left tab shows firstPanel, a click
 * on the right tab shows secondPanel, and the selected and normal backgrounds and text colors are
 * swapped to match. Clicks from any other view are ignored.
 */
package com.obtatec.calendar.view;

import android.view.View;

import com.android.calendar.R;

class TabToggleListener implements View.OnClickListener {
    final DateFieldView host;

    TabToggleListener(DateFieldView host) {
        this.host = host;
    }

    /**
     * Panel visibility and the styling of both tabs change together, so the highlighted tab
     * matches the visible panel.
     */
    private void selectRightTab() {
        host.firstPanel.setVisibility(View.GONE);
        host.secondPanel.setVisibility(View.VISIBLE);
        host.firstTab.setBackgroundDrawable(host.mContext.getResources().getDrawable(
                R.drawable.date_field_tab_normal));
        host.secondTab.setBackgroundDrawable(host.mContext.getResources().getDrawable(
                R.drawable.date_field_tab_selected));
        host.firstTab.setTextColor(host.mContext.getResources().getColor(
                R.color.date_field_tab_normal_text));
        host.secondTab.setTextColor(host.mContext.getResources().getColor(
                R.color.date_field_tab_selected_text));
    }

    private void selectLeftTab() {
        host.firstPanel.setVisibility(View.VISIBLE);
        host.secondPanel.setVisibility(View.GONE);
        host.firstTab.setBackgroundDrawable(host.mContext.getResources().getDrawable(
                R.drawable.date_field_tab_selected));
        host.secondTab.setBackgroundDrawable(host.mContext.getResources().getDrawable(
                R.drawable.date_field_tab_normal));
        host.firstTab.setTextColor(host.mContext.getResources().getColor(
                R.color.date_field_tab_selected_text));
        host.secondTab.setTextColor(host.mContext.getResources().getColor(
                R.color.date_field_tab_normal_text));
    }

    @Override
    public void onClick(View v) {
        // The choice is made by the clicked view's id, not by which tab is current, so a repeated
        // click on a tab just reapplies the same state.
        switch (v.getId()) {
        case R.id.remind_date_left_item:
            selectLeftTab();
            break;
        case R.id.remind_date_right_item:
            selectRightTab();
            break;
        default:
            break;
        }
    }
}
