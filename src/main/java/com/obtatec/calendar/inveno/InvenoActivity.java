/*
 * Screen that shows a paged banner of top news above a news list that keeps loading more pages.
 * onCreate binds the views; initData then builds a shared image loader and starts both downloads
 * through InvenoNewsManager. Results come back through BannerDownloadCallback and
 * FlowDownloadCallback to showBanners and showFlowNews. The listener classes in this package read
 * the package-visible fields bannerAdapter, flowAdapter, bannerTitle, bannerIndicators,
 * newsManager, flowCallback and pageIndex, which are set before any listener is registered. Taps
 * on banners or list rows go through openNews to WebPageActivity.
 */
package com.obtatec.calendar.inveno;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calendar.CalendarApplication;
import com.android.calendar.R;
import com.obtatec.calendar.BaseCalendarActivity;
import com.obtatec.calendar.imagecache.CachedImageLoader;
import com.obtatec.calendar.imagecache.LruImageCache;
import com.obtatec.calendar.lifehelper.WebPageActivity;
import com.obtatec.framework.network.NetworkUtils;
import com.obtatec.framework.util.ToastUtils;
import com.inveno.se.callback.DownloadCallback;
import com.inveno.se.model.BannerNews;
import com.inveno.se.model.FlowNews;
import com.inveno.se.model.FlowNewsinfo;

import java.util.ArrayList;
import java.util.List;

public class InvenoActivity extends BaseCalendarActivity {

	/**
	 * Number of banner pages requested and kept. It equals the four indicator views bound in
	 * initView, which BannerPageChangeListener indexes by page position.
	 */
	public static final int BANNER_COUNT = 4;

	private static final int ZERO = 0;
	private static final String DEFAULT_CATEGORY = "0";

	/**
	 * Number of items requested for each page of the news list.
	 */
	static final int PAGE_SIZE = 20;

	// views
	private RelativeLayout loadingLayout;
	private TextView emptyText;
	private ViewPager bannerPager;
	private LinearLayout bannerInfo;
	TextView bannerTitle;
	List bannerIndicators;
	private ListView mListView;

	BannerPagerAdapter bannerAdapter;
	FlowListAdapter flowAdapter;

	// data
	private DownloadCallback bannerCallback = new BannerDownloadCallback(this);
	DownloadCallback flowCallback = new FlowDownloadCallback(this);
	InvenoNewsManager newsManager = InvenoNewsManager.getInstance();
	private CachedImageLoader imageLoader;

	/**
	 * Index of the last requested list page. FlowScrollListener increments it before each further
	 * request, and showEmptyState reacts only while it is still 0.
	 */
	int pageIndex = ZERO;

	/**
	 * Replaces the banner pages and shows the first item's title. A null result or story list
	 * changes nothing; an empty list shows no title.
	 */
	void showBanners(BannerNews result) {
		if (result != null && result.getNewsinfos() != null) {
			List newsInfos = result.getNewsinfos();
			bannerAdapter.replaceNews(newsInfos);
			bannerAdapter.notifyDataSetChanged();
			
			FlowNewsinfo item = newsInfos.isEmpty() ? null : (FlowNewsinfo) newsInfos.get(0);
			bannerTitle.setText(item != null ? item.getTitle() : "");
			bannerInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the spinner and the empty text on every call. It shows the empty text again only when
	 * the page is empty and no rows were loaded before, so a later empty page keeps earlier rows
	 * visible. A null result only hides both views.
	 */
	void showFlowNews(FlowNews result) {
		loadingLayout.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);

		if (result != null) {
			List newsInfos = result.getNewsinfos();
			if (newsInfos != null && newsInfos.size() == 0 && flowAdapter.getCount() == 0) {
				emptyText.setVisibility(View.VISIBLE);
			}
			flowAdapter.updateItems(newsInfos);
			flowAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Without a network connection, only a toast is shown. Otherwise an item with a non-empty
	 * title and URL opens WebPageActivity with both as extras and EXTRA_FORCE_DISPLAY set to true.
	 * A null item, or one missing either field, opens nothing.
	 */
	final void openNews(FlowNewsinfo news) {
		if (!NetworkUtils.getInstance().isNetworkAvailable()) {
			ToastUtils.showToast(this, getString(R.string.network_not_connected_toast));
			return;
		}

		if (news != null) {
			String title = news.getTitle();

			String url = news.getOpenUrl();
			if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString(WebPageActivity.EXTRA_TITLE, title);
				bundle.putString(WebPageActivity.EXTRA_URL, url);
				bundle.putBoolean(WebPageActivity.EXTRA_FORCE_DISPLAY, true);

				intent.putExtras(bundle);
				intent.setClass(this, WebPageActivity.class);

				startActivity(intent);
			}
		}
	}

	private void initView() {
		loadingLayout = (RelativeLayout) findViewById(R.id.inveno_loading_layout);
		// The empty state uses the view with id fortune_error_text from this layout.
		emptyText = (TextView) findViewById(R.id.fortune_error_text);
		bannerPager = (ViewPager) findViewById(R.id.banner_view_pager);
		bannerInfo = (LinearLayout) findViewById(R.id.banner_info);
		bannerTitle = (TextView) findViewById(R.id.banner_title);
		// Order matters: list index i is the dot for banner page i.
		bannerIndicators = new ArrayList();
		bannerIndicators.add(findViewById(R.id.indicator_1));
		bannerIndicators.add(findViewById(R.id.indicator_2));
		bannerIndicators.add(findViewById(R.id.indicator_3));
		bannerIndicators.add(findViewById(R.id.indicator_4));
		mListView = (ListView) findViewById(R.id.flow_list_view);
	}

	private void initData() {
		imageLoader = new CachedImageLoader(CalendarApplication.getVolleyRequestQ(), new LruImageCache(
				2097152));
		// Both setup methods pass imageLoader to their adapters, so it is created first, and one
		// loader and cache serve both.
		setupBanner();
		setupFlowList();
	}

	private void setupBanner() {
		bannerAdapter = new BannerPagerAdapter(this, imageLoader);
		bannerPager.setAdapter(bannerAdapter);
		
		//大图监听
		BannerPageChangeListener bannerPageListener = new BannerPageChangeListener(this);
		bannerPager.setOnPageChangeListener(bannerPageListener);
		
		//大图网络请求
		newsManager.getBannerNews(bannerCallback, BANNER_COUNT, DEFAULT_CATEGORY);
		
		//大图点击
		BannerClickCallback bannerClickHandler = new BannerItemClickHandler(this);
		// BannerClickListener reads this callback at click time, so setting it after the request
		// has started still covers every page.
		bannerAdapter.setClickListener(bannerClickHandler);
	}

	private void setupFlowList() {
		//小图适配
		flowAdapter = new FlowListAdapter(this, imageLoader);
		mListView.setAdapter(flowAdapter);
		
		//小图网络请求
		newsManager.loadFlows(flowCallback, PAGE_SIZE, pageIndex);

		mListView.setOnItemClickListener(new FlowItemClickListener(this));
		mListView.setOnScrollListener(new FlowScrollListener(this));
	}

	/**
	 * Called when a list download fails. A failure on a later page leaves the loaded rows and the
	 * views as they are.
	 */
	final void showEmptyState() {
		if (pageIndex == ZERO) {
			loadingLayout.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(getString(R.string.main_inveno));
		// setContentView must come before initView, whose findViewById calls need the inflated
		// layout.
		setContentView(R.layout.fragment_inveno);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
