/*
 * A grid of event-type choices. At construction it builds one item per EventType value into a full
 * catalogue. setItems copies a given list into the displayed list that the adapter reads. The
 * first setItems call attaches the adapter and the click listener, and later calls only notify the
 * adapter. dispatchClick forwards a chosen item to the registered EventTypeSelectListener, and
 * trackEventClick records a statistics event for it. Both are package-visible, so click handling
 * outside this class can reach them. onMeasure lets the grid take its full content height.
 */
package com.obtatec.calendar.event;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obtatec.calendar.eventhelper.EventType;
import com.obtatec.calendar.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesGridView extends GridView {

    private static final int TYPE_ICON = 0;
    private static final int TYPE_LABEL = 1;

    LayoutInflater mInflater = null;

    private EventTypeSelectListener listener;

    /**
     * Full catalogue, filled once by loadEventTypes during construction; showAllTypes displays a
     * copy of it.
     */
    private List eventTypes = new ArrayList();

    /**
     * Package-visible list the adapter shows; setItems replaces its contents rather than swapping
     * the list object.
     */
    List displayedItems = new ArrayList();

    EventTypeAdapter adapter = null;

    /**
     * Created at field initialization, so it already exists when the first setItems call attaches
     * it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new EventTypeClickListener(this);

    public ActivitiesGridView(Context context) {
        super(context);
        init(context);
    }

    public ActivitiesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActivitiesGridView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Maps the item label to an action name and sends it, for example "payment" gives
     * "click_debit_day_event_type". A label outside the list leaves actionLabel null, but the
     * event is still sent with that null label. A null item sends nothing.
     */
    void trackEventClick(EventTypeItem item) {
        if (item != null) {
            String label = item.getLabel();
            String actionLabel = null;
            if ("custom".equals(label)) {
                actionLabel = "click_custom_event_type";
            } else if ("conference".equals(label)) {
                actionLabel = "click_meeting_event_type";
            } else if ("appointment".equals(label)) {
                actionLabel = "click_appointment_event_type";
            } else if ("birthday".equals(label)) {
                actionLabel = "click_birthday_event_type";
            } else if ("anniversary".equals(label)) {
                actionLabel = "click_commemoration_event_type";
            } else if ("flight".equals(label)) {
                actionLabel = "click_flight_event_type";
            } else if ("train".equals(label)) {
                actionLabel = "click_train_event_type";
            } else if ("payment".equals(label)) {
                actionLabel = "click_debit_day_event_type";
            } else if ("reservation".equals(label)) {
                actionLabel = "click_reservation_event_type";
            }
            StatisticsManager.onEventWithLabel("edit_choose_event_type", actionLabel);
        }
    }

    /**
     * Does nothing until setListener has supplied a listener.
     */
    final void dispatchClick(EventTypeItem item) {
        if (listener != null) {
            listener.onEventTypeSelected(item);
        }
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        loadEventTypes();
    }

    private void loadEventTypes() {
        for (EventType type : EventType.values()) {
            EventTypeItem item = new EventTypeItem();
            item.setLabel(type.getLabel());
            item.setIconId(type.getIconId());
            item.setTypeValue(type.getTypeValue());
            eventTypes.add(item);
        }
    }

    public void setListener(EventTypeSelectListener typeListener) {
        this.listener = typeListener;
    }

    /**
     * Copies the elements, so later changes to the caller's list do not show until setItems is
     * called again; list must not be null, since addAll would throw.
     */
    public void setItems(List list) {
        displayedItems.clear();
        displayedItems.addAll(list);
        if (adapter == null) {
            adapter = new EventTypeAdapter(this);
            setAdapter(adapter);
            setOnItemClickListener(itemClickListener);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void showAllTypes() {
        // subList(0, size) is a view over the whole catalogue; setItems copies it, so the
        // displayed list is not backed by eventTypes.
        setItems(eventTypes.subList(0, eventTypes.size()));
    }

    // Measure with an unbounded height so every row shows inside a scrolling parent.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size within the 30 bits a MeasureSpec reserves for size,
        // because the top two bits hold the mode; AT_MOST then lets the grid report its full
        // height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
