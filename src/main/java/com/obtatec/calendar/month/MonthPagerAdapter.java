/*
 * A ViewPager adapter that supplies one GNMonthEventPage per month, with the page count taken from
 * TimeUtils.getMonthCount. It keeps at most one destroyed page for reuse. instantiateItem takes
 * that page if there is one, otherwise inflates a new one, then calls setup with the position and
 * the shared loader before adding the page. activePages lists the pages currently in the container
 * so callers can reach them. No pager state is saved.
 */
package com.obtatec.calendar.month;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtatec.calendar.R;
import com.obtatec.calendar.display.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MonthPagerAdapter extends PagerAdapter {

    private static final String TAG = "GNMonthPagerAdapter";

    private LayoutInflater mInflater;
    private int pageCount;
    private List activePages;
    private MonthEventLoader dataLoader;
    /**
     * Holds a single page; a second destroyItem before any reuse replaces it.
     */
    private GNMonthEventPage recycledPage;

    public MonthPagerAdapter(Context context, MonthEventLoader loader) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pageCount = TimeUtils.getMonthCount();
        activePages = new ArrayList<GNMonthEventPage>();
        dataLoader = loader;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is itself the key object returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(TAG, "instantiateItem-position:" + position);
        GNMonthEventPage page;
        if (recycledPage == null) {
            page = (GNMonthEventPage) mInflater.inflate(
                    R.layout.gn_month_event_page, container, false);
        } else {
            page = recycledPage;
            recycledPage = null;
        }
        // setup runs before addView so the page's attach handling sees the new position.
        page.setup(position, dataLoader);
        container.addView(page);
        activePages.add(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        Log.d(TAG, "destroyItem-position:" + position + view);
        GNMonthEventPage page = (GNMonthEventPage) view;
        container.removeView(page);
        activePages.remove(page);
        // The week rows are removed before the page can be reused for another month.
        page.clearEvents();
        recycledPage = page;
    }

    @Override
    public int getItemPosition(Object object) {
        // PagerAdapter's default answer is POSITION_UNCHANGED, so notifyDataSetChanged keeps
        // existing pages in place.
        return super.getItemPosition(object);
    }

    public void clearRecycled() {
        recycledPage = null;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means restoreState has nothing to restore.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Do nothing
    }

    @Override
    public void startUpdate(ViewGroup container) {
        Log.d(TAG, "startUpdate");
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        Log.d(TAG, "finishUpdate");
        // Each child is invalidated after every update pass so that all pages redraw.
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            container.getChildAt(i).invalidate();
        }
    }

    public List getActivePages() {
        return activePages;
    }
}
