/*
 * Supplies the banner ViewPager's pages from a list of news items. replaceNews rebuilds the list
 * around the banner cached by InvenoNewsManager. instantiateItem inflates each page on demand,
 * requests its image sized from the screen width and the banner_height dimension, and attaches a
 * BannerClickListener that reports clicks to the callback set with setClickListener. Callers call
 * notifyDataSetChanged after replaceNews, as InvenoActivity does.
 */
package com.obtatec.calendar.inveno;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.calendar.R;
import com.android.volley.toolbox.ImageLoader;
import com.obtatec.calendar.display.DisplayUtils;
import com.inveno.se.model.FlowNewsinfo;
import com.inveno.se.model.multimedia.Imgs;

import java.util.ArrayList;
import java.util.List;

class BannerPagerAdapter extends PagerAdapter {

	private List items = new ArrayList();

	private LayoutInflater mLayoutInflater;
	private ImageLoader imageLoader;
	/**
	 * Initial sizes only; the constructor always overwrites both, using the banner_height
	 * dimension and the screen width.
	 */
	private int bannerHeight = 480;
	private int bannerWidth = 480;

	BannerClickCallback clickListener;

	public BannerPagerAdapter(Context context, ImageLoader imageLoader) {
		mLayoutInflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		bannerHeight = context.getResources().getDimensionPixelSize(R.dimen.banner_height);
		bannerWidth = DisplayUtils.getScreenWidth(context);
	}

	/**
	 * Puts the cached banner first, appends each fetched item whose title differs from the
	 * banner's, then cuts the list to BANNER_COUNT. For example, banner A with fetched [A, B, C,
	 * D, E] gives [A, B, C, D, E] after skipping the duplicate A, then [A, B, C, D] after the cut.
	 * With no cached banner, nothing is added and the pager has no pages. Concatenating "" turns a
	 * null banner title into the string "null", so equals never throws.
	 */
	private void mergeNews(List newsInfos) {
		
		FlowNewsinfo banner = InvenoNewsManager.getInstance().getCachedBanner();
		
		if (banner != null) {
			
			if (newsInfos.isEmpty()) {
				items.add(0, banner);
			} else {
				items.add(0, banner);

				for (int i = 0; i < newsInfos.size(); i++) {
					FlowNewsinfo nextItem = (FlowNewsinfo) newsInfos.get(i);
					if (!(banner.getTitle() + "").equals(nextItem.getTitle())) {
						items.add(nextItem);
					}
				}
				
				if (items.size() > InvenoActivity.BANNER_COUNT) {
					// The subList view is copied into a new ArrayList, so items no longer depends
					// on the list it was cut from.
					items = new ArrayList(items.subList(0, InvenoActivity.BANNER_COUNT));
				}
			}
		}
	}

	public void setClickListener(BannerClickCallback callback) {
		this.clickListener = callback;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key object is the page view that instantiateItem returned, so it can be removed
		// directly.
		container.removeView((View) object);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	public void replaceNews(List newsInfos) {
		items.clear();
		mergeNews(newsInfos);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FlowNewsinfo news = (FlowNewsinfo) items.get(position);
		View view = mLayoutInflater.inflate(R.layout.banner_item, null);
		BannerView imageView = (BannerView) view.findViewById(R.id.banner_image);
		
		if (news != null) {
			Imgs imgs = news.getImgs();
			if (!TextUtils.isEmpty(imgs.getUrl())) {
				// Width and height are appended to the image URL, with the width halved. On a
				// 1080-pixel-wide screen with a 480-pixel banner height, the suffix is
				// &width=540&height=480. setTargetSize still receives the full screen width, which
				// BannerView uses for scaling.
				imageView.setImageUrl(imgs.getUrl() + "&width=" + bannerWidth / 2 + "&height=" + bannerHeight, imageLoader);
			}
			imageView.setTargetSize(bannerWidth, bannerHeight);
		}
		
		view.setOnClickListener(new BannerClickListener(this, news));
		
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key is its own inflated view, so identity with the view identifies the page.
		return view.equals(object);
	}

	public List getNews() {
		return items;
	}

}
