/*
 * Shows a list of LifeHelperItems as rows with a title and an icon. Each row is inflated once from
 * life_helper_item, and its views are kept in a ViewHolder stored as the view's tag so recycled
 * rows skip the lookups. Icons go through DataLoader.setIconImage, using one CachedImageLoader per
 * adapter.
 */
package com.obtatec.calendar.lifehelper.cards;

import amigoui.widget.AmigoTextView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.calendar.CalendarApplication;
import com.android.calendar.R;
import com.android.volley.toolbox.NetworkImageView;
import com.obtatec.calendar.ThemeColors;
import com.obtatec.calendar.imagecache.CachedImageLoader;
import com.obtatec.calendar.imagecache.LruImageCache;

import java.util.List;

public class LifeHelperAdapter extends BaseAdapter{
   
	/**
	 * Held by reference, so changes to the caller's list show after the adapter is notified;
	 * elements must be LifeHelperItem.
	 */
	private List items;
	private LayoutInflater mInflater = null;
	private CachedImageLoader imageLoader;

	public LifeHelperAdapter(Context context,List items) {
		mInflater = LayoutInflater.from(context);
		this.items = items;
        // The loader shares the application's Volley queue and caches decoded images in an
        // LruImageCache created with 512000.
        this.imageLoader = new CachedImageLoader(CalendarApplication.getVolleyRequestQ(), new LruImageCache(512000));
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the root's layout params from XML are not applied.
			convertView = mInflater.inflate(R.layout.life_helper_item, null);
			holder.titleView = (AmigoTextView) convertView.findViewById(R.id.tools_item_title);
			holder.iconView = (NetworkImageView) convertView.findViewById(R.id.tools_item_icon);
			convertView.setTag(holder);
            // The color is set only when a row is created, because recycled rows keep it.
            holder.titleView.setTextColor(ThemeColors.getContentColorPrimaryOnBackgroud_C1());
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LifeHelperItem item = (LifeHelperItem) items.get(position);
		holder.titleView.setText(item.getName());
        // Called for every bind so a recycled row gets this item's icon instead of the previous
        // one.
        DataLoader.setIconImage(holder.iconView, item.getIconUrl(), imageLoader);
		return convertView;
	}
}
