/*
 * Backs a list of DayCard rows: setEvents replaces the whole list and notifies observers, and
 * getView fills a reused or newly inflated gn_day_card row through a ViewHolder kept in the view's
 * tag. Each bound card is given its holder, and the row gets a click listener that forwards to the
 * card's prepare.
 */
package com.obtatec.calendar.day;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtatec.calendar.R;
import com.obtatec.calendar.display.DisplayUtils;
import com.obtatec.calendar.display.FontUtils;

import java.util.ArrayList;

public class EventListAdapter extends BaseAdapter {
	private ArrayList items = new ArrayList();
	/**
	 * Package-visible so EventItemClickListener can pass it to DayCard.prepare.
	 */
	Context mContext;
	private LayoutInflater mInflater;

	public EventListAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setEvents(ArrayList eventlist) {
		// Cleared first, so a null or empty list leaves the adapter empty rather than keeping the
		// old rows.
		items.clear();
		if (eventlist != null && eventlist.size() > 0) {
			items.addAll(eventlist);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow a card across setEvents calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DayCard item = (DayCard) items.get(position);
		if (null == item) {
			return null;
		}
		ViewHolder holder = null;
		View parentView = null;
		if (convertView != null) {
			if (convertView != null && convertView.getTag() != null) {
				final Object tag = convertView.getTag();
				// A convertView whose tag is not a ViewHolder is not reused; a fresh row is
				// inflated instead.
				if (tag instanceof ViewHolder) {
					holder = (ViewHolder) tag;
					parentView = convertView;
				}
			}
		}
		if (holder == null) {
			holder = new ViewHolder();
			parentView = mInflater.inflate(R.layout.gn_day_card, null);
			holder.iconView = (TextView) parentView.findViewById(R.id.other_icon);
			holder.titleView = (TextView) parentView.findViewById(R.id.other_time);
			holder.subtitleView = (TextView) parentView.findViewById(R.id.other_detail);
			parentView.setTag(holder);
		}
		holder.iconView.setBackground(item.getIcon());
		holder.iconView.setTypeface(FontUtils.getTypeface());
		// The tag text is cleared when empty so a recycled row doesn't keep showing the previous
		// card's tag.
		if (!TextUtils.isEmpty(item.getTag())) {
			holder.iconView.setText(item.getTag());
		} else {
			holder.iconView.setText("");
		}
		holder.titleView.setText("" + item.getTitle());
		holder.titleView.setTextColor(DisplayUtils.getContentPrimaryColor());

		// An empty subtitle hides the view; a later card with a subtitle on the same recycled row
		// makes it visible again.
		if (TextUtils.isEmpty(item.getSubtitle())) {
			holder.subtitleView.setVisibility(View.GONE);
		} else {
			holder.subtitleView.setText("" + item.getSubtitle());
			holder.subtitleView.setVisibility(View.VISIBLE);
			holder.subtitleView.setTextColor(DisplayUtils.getPlaceholderColor());
		}
		// The card keeps a reference to the holder of the row it was most recently bound to.
		item.setHolder(holder);
		parentView.setOnClickListener(new EventItemClickListener(this,item));
		return parentView;
	}

}
