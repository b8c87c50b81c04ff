/*
 * Opens event details for a clicked agenda row. It reads the event from the row's layout and
 * starts EventDetailsAcitivity with an ACTION_VIEW intent that carries the event URI and the
 * occurrence's begin and end times, then records a statistics event. Views of other classes and
 * rows with no event are ignored.
 */
package com.obtatec.calendar.event;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obtatec.calendar.eventhelper.CalendarEventModel;
import com.obtatec.calendar.provider.EventsProvider;
import com.obtatec.calendar.statistics.StatisticsManager;
import com.obtatec.framework.log.Logger;

class AgendaItemClickListener implements View.OnClickListener {
	final AgendaAdapter adapter;

	AgendaItemClickListener(AgendaAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View clickView) {
		if (clickView instanceof AgendarItemBaseLayout) {
			AgendarItemBaseLayout itemLayout = (AgendarItemBaseLayout) clickView;
			CalendarEventModel eventModel = itemLayout.getEvent();
			if (eventModel == null) {
				Logger.log("AgendaAdapter", "onItemClick,eventModel null");
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri.Builder builder = EventsProvider.CONTENT_URI.buildUpon();
			// The path is added encoded, giving CONTENT_URI/events/<id>. The beginTime and endTime
			// extras identify which occurrence of a repeating event was tapped.
			builder.appendEncodedPath("events/" + eventModel.mId);
			intent.setData(builder.build());
			intent.setClass(adapter.mContext, EventDetailsAcitivity.class);
			intent.putExtra("beginTime", eventModel.mStart);
			intent.putExtra("endTime", eventModel.mEnd);
			adapter.mContext.startActivity(intent);
			StatisticsManager.onEventWithLabel("start_event_details",
					"source_agenda");
		}
	}
}
