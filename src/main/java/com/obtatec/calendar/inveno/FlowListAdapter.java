/*
 * Backs the news ListView with a growing list of news items followed by one trailing placeholder
 * row. updateItems appends each downloaded page and moves the placeholder back to the end. getView
 * recognises the placeholder by identity and shows only the placeholder view for it. Real rows get
 * a title, source, time and a square thumbnail request. Row views are recycled through the
 * ViewHolder stored as each row's tag.
 */
package com.obtatec.calendar.inveno;

import amigoui.widget.AmigoTextView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.calendar.R;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.obtatec.calendar.display.DisplayUtils;
import com.inveno.se.model.FlowNewsinfo;
import com.inveno.se.model.multimedia.Imgs;

import java.util.ArrayList;
import java.util.List;

class FlowListAdapter extends BaseAdapter {

	private List items = new ArrayList();

	private LayoutInflater mLayoutInflater;
	private ImageLoader imageLoader;

	private FlowNewsinfo placeholderNews;
	/**
	 * Thumbnail side in pixels. The constructor scales 40 by the display density, giving 120 at
	 * density 3.0, and the compound *= truncates the product to an int.
	 */
	private int itemImageSize = 40;

	public FlowListAdapter(Context context, ImageLoader imageLoader) {
		mLayoutInflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		
		itemImageSize *= DisplayUtils.getDensity();

		// A dedicated instance compared by reference, so no downloaded item is taken for the
		// placeholder.
		placeholderNews = new FlowNewsinfo();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlowNewsinfo news = (FlowNewsinfo) items.get(position);

		ViewHolder mHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.flow_index_list_row, null);

			mHolder = new ViewHolder();
			mHolder.image = (NetworkImageView) convertView.findViewById(R.id.imageview);
			mHolder.titleText = (AmigoTextView) convertView.findViewById(R.id.title_text);
			mHolder.sourceText = (AmigoTextView) convertView.findViewById(R.id.src_text);
			mHolder.timeText = (AmigoTextView) convertView.findViewById(R.id.time_text);
			mHolder.placeholderView = (AmigoTextView) convertView.findViewById(R.id.placeholder_view);
			convertView.setTag(mHolder);

		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		if (news != null) {

			if (news != placeholderNews) {
				mHolder.placeholderView.setVisibility(View.GONE);
				mHolder.titleText.setText(news.getTitle());
				mHolder.sourceText.setText(news.getSrc());
				mHolder.timeText.setText(news.getTime());

				Imgs imgs = news.getImgs();
				mHolder.image.setVisibility(View.VISIBLE);
				// Requests an image of itemImageSize pixels on each side; the error drawable shows
				// if the load fails.
				mHolder.image.setImageUrl(imgs.getUrl() + "&width=" + itemImageSize + "&height=" + itemImageSize, imageLoader);
				mHolder.image.setErrorImageResId(R.drawable.inveno_default_photo);
				
			} else {
				mHolder.placeholderView.setVisibility(View.VISIBLE);
				mHolder.titleText.setText("");
				mHolder.sourceText.setText("");
				mHolder.timeText.setText("");
				mHolder.image.setVisibility(View.GONE);
			}

		} else {
			// A null entry hides its row.
			convertView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Removes the placeholder before appending so it stays last. Starting empty, [a, b] gives [a,
	 * b, P], and a later [c] gives [a, b, c, P]. An empty first page leaves the list empty with no
	 * placeholder.
	 */
	public void updateItems(List newsInfos) {
		items.remove(placeholderNews);
		items.addAll(newsInfos);
		
		if (items.size() != 0) {
			items.add(placeholderNews);
		}
	}

}
