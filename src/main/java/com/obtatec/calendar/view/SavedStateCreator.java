/*
 * Creator callbacks that rebuild DirectionalViewPager.SavedState from a Parcel using the given
 * class loader. The untyped createFromParcel and newArray just forward to the typed createState
 * and createArray.
 */
package com.obtatec.calendar.view;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

final class SavedStateCreator implements ParcelableCompatCreatorCallbacks {

    public DirectionalViewPager.SavedState createState(Parcel in, ClassLoader loader) {
        return new DirectionalViewPager.SavedState(in, loader);
    }

    public DirectionalViewPager.SavedState[] createArray(int size) {
        return new DirectionalViewPager.SavedState[size];
    }

    @Override
    public Object createFromParcel(Parcel source, ClassLoader loader) {
        return createState(source, loader);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

}
