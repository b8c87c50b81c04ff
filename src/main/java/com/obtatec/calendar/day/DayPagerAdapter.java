/*
 * Supplies day pages to a ViewPager, inflating GNDayEventPage views from a layout and binding each
 * one to its position and the event loader. The page count is read once from TimeUtils when the
 * adapter is built. A removed page is parked in recycledPage and handed back by the next
 * instantiateItem. Pages are matched to their keys by object identity, and no pager state is saved
 * or restored.
 */
package com.obtatec.calendar.day;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtatec.calendar.R;
import com.obtatec.calendar.display.TimeUtils;

/**
 * 
 *    Adapter for days content.
 */
public class DayPagerAdapter extends PagerAdapter {
    private static final String TAG = "GNDayPagerAdapter";
	private GNDayEventPage recycledPage;
    private LayoutInflater mInflater;
	private DayEventLoader listener;

	private int pageCount;

    public DayPagerAdapter(Context context , DayEventLoader outListener) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Cached here, so getCount keeps returning this value even if the count in TimeUtils
        // changes later.
        pageCount = TimeUtils.getDayPageCount();
        listener = outListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(TAG,"destroyItem-position:" + position + object);
        GNDayEventPage page = (GNDayEventPage) object;
        container.removeView(page);
        // The page is reset before it is parked, so the next bind starts from a cleared state.
        page.hideEmptyView();
        // Kept for reuse by instantiateItem.
        recycledPage = page;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        Log.d(TAG, "finishUpdate");
        // Makes every attached page redraw once the pager has finished adding or removing pages.
        final int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            container.getChildAt(i).invalidate();
        }
    }

    @Override
    public int getCount() {
        Log.d(TAG,"getCount()" + pageCount);
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        Log.d(TAG,"getItemPosition:" + object);
        return super.getItemPosition(object);
    }

	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(TAG,"instantiateItem-position:" + position);
    	GNDayEventPage page = null;
        // Only one page is held for reuse; if two pages are destroyed before the next instantiate,
        // the first is dropped and a fresh view is inflated later.
        if (recycledPage == null) {
            page = (GNDayEventPage) mInflater.inflate(R.layout.gn_day_view_item, container, false);
        } else {
            page = recycledPage;
            recycledPage = null;
        }
        page.bindPage(position,listener);
        // The view id equals the page position, e.g. the page at position 3 gets id 3.
        page.setId(position);
        container.addView(page);
        // Measured at once to the container's exact width and height so the page has its size
        // before the pager lays it out.
        page.measure(View.MeasureSpec.makeMeasureSpec(container.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(container.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        Log.d(TAG,"isViewFromObject:"+view+"-"+object +"-" + (view == object));
        // Identity works here because instantiateItem returns the page view itself as the key
        // object.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null stores nothing, and restoreState ignores whatever it is given.
        return null;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        Log.d(TAG ,"startUpdate");
    }

}
