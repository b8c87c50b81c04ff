/*
 * Keeps the fragments made by addPage and maps pager positions onto that list. instantiateItem and
 * destroyItem queue attach, add and detach steps in one FragmentTransaction, and finishUpdate
 * commits and runs it. Detached fragments stay in the list, so getPageFragment returns the same
 * instance for a position while its view comes and goes.
 */
package com.obtatec.calendar.horoscope;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of platform fragments, one per addPage call. Each fragment is made when its page is added
 * and is attached while the pager shows it, detached otherwise.
 */
public class HoroscopePagerAdapter extends PagerAdapter {
    private final Activity mActivity;
    private final FragmentManager mFragmentManager;
    private final ViewPager mViewPager;
    private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Open from the first instantiateItem or destroyItem of an update until finishUpdate; null
     * otherwise.
     */
    private FragmentTransaction mCurTransaction;

    public HoroscopePagerAdapter(Activity activity, ViewPager viewPager) {
        mActivity = activity;
        mFragmentManager = activity.getFragmentManager();
        mViewPager = viewPager;
    }

    public void addPage(Class clss, Bundle args) {
        // The fragment is made at once with args as its arguments, but it joins the manager only
        // when its page is first shown.
        mFragments.add(Fragment.instantiate(mActivity, clss.getName(), args));
        notifyDataSetChanged();
    }

    public Fragment getPageFragment(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = mFragments.get(position);
        // A fragment shown and later detached is reattached as the same instance. Only the first
        // showing adds it, tagged from the pager id and position; position 2 gives
        // horoscope:<id>:2.
        if (fragment.isAdded() || fragment.isDetached()) {
            mCurTransaction.attach(fragment);
        } else {
            mCurTransaction.add(container.getId(), fragment,
                    "horoscope:" + mViewPager.getId() + ":" + position);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detach keeps the fragment in the manager and drops only its view, so instantiateItem can
        // attach it back.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Runs the transaction now, so the pages' views exist when the pager lays them out.
        if (mCurTransaction != null) {
            // Unlike commit, this does not throw after the activity has saved its state.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches its fragment only while that fragment's current view is the given child.
        return ((Fragment) object).getView() == view;
    }
}
