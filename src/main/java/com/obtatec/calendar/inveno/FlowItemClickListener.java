/*
 * Handles taps on the news list. It looks up the tapped item in the activity's FlowListAdapter,
 * passes it to openNews, then marks it read with its id and type.
 */
package com.obtatec.calendar.inveno;

import android.view.View;
import android.widget.AdapterView;

import com.inveno.se.model.FlowNewsinfo;

class FlowItemClickListener implements AdapterView.OnItemClickListener {
    final InvenoActivity activity;
    
    FlowItemClickListener(InvenoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        FlowNewsinfo item = (FlowNewsinfo) activity.flowAdapter.getItem(position);
        activity.openNews(item);
        
        // Runs even when openNews returned early for lack of a network connection.
        activity.newsManager.markRead(item.getId(), item.getType());
    }
    
}
