/*
 * Supplies almanac pages to a ViewPager and recycles them. The page count is read once from
 * AlmanacManager at construction. destroyItem detaches a page and pools it. instantiateItem takes
 * a pooled page or inflates a new one, then binds it to the position and adds it to the container.
 * Each page is its own key object, so isViewFromObject compares identity.
 */
package com.obtatec.calendar.almanac;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.calendar.R;
import com.obtatec.calendar.month.GNMonthEventPage;

import java.util.ArrayList;

public class AlmanacPagerAdapter extends PagerAdapter {
    // 用于log debug;
    private static final String TAG = "GNAlmanacPagerAdapterDebug";
    private int pageCount;
    private DateChangeListener dateListener;
    private ArrayList recycledPages = new ArrayList(4);
    private GNMonthEventPage eventPage;

    private LayoutInflater mInflater;

    public AlmanacPagerAdapter(Context context, DateChangeListener dateListener) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dateListener = dateListener;
        pageCount = AlmanacManager.getPageCount();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 将page从container中移除，留待复用;
        GNAlmanacPage page = (GNAlmanacPage) object;
        container.removeView(page);
        recycledPages.add(page);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // The default PagerAdapter behavior reports POSITION_UNCHANGED, so a data-set change does
        // not rebind existing pages.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        GNAlmanacPage page;

        if (recycledPages.size() == 0) {
            int layoutId = R.layout.almanac_page;
            page = (GNAlmanacPage) mInflater.inflate(layoutId, null, false);
            // The listener is set only at inflation; pooled pages keep the one they already have.
            page.setDateListener(dateListener);
        } else {
            page = (GNAlmanacPage) recycledPages.get(0);
            recycledPages.remove(0);
        }
        page.bindPosition(position);
        // The page's view id becomes its position.
        page.setId(position);
        container.addView(page);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves no adapter state.
        return null;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }
}
