/*
 * Holds the display data for one card in the day view: a time, title, subtitle, icon and string
 * tag, plus a weak link to the ViewHolder that shows it. Subclasses implement prepare to fill this
 * data. setHolder attaches a holder, and bindHolder then copies the title and subtitle into its
 * views; the icon is stored but bindHolder does not apply it.
 */
package com.obtatec.calendar.day;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.Time;

import com.obtatec.framework.LanguageManager;
import com.obtatec.framework.bitmap.BitmapManager;

import java.lang.ref.WeakReference;

public abstract class DayCard {

    private Time mTime;
    private CharSequence mTitle;
    private CharSequence subtitle;
    private Drawable icon;
    private String tag;
    /**
     * Weak, so a card that outlives its view never keeps the holder alive; once the holder is
     * collected, bindHolder does nothing.
     */
    private WeakReference holderRef;

    /**
     * True only when LanguageManager reports Chinese.
     */
    protected static boolean isLanguageEnabled() {
        return LanguageManager.getInstance().isChinese();
    }

    public abstract void prepare(Context context);

    /**
     * The default is false for every time; subclasses can override it.
     */
    public boolean isShownAt(Time time) {
        return false;
    }

    public void bindHolder() {
        // Does nothing if no holder was set or it has been collected. The title and subtitle go
        // into the title and subtitle views.
        if (holderRef != null && holderRef.get() != null) {
            ViewHolder holder = (ViewHolder) holderRef.get();
            holder.titleView.setText(getTitle());
            holder.subtitleView.setText(getSubtitle());
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setTime(Time time) {
        mTime = time;
    }

    public Time getTime() {
        return mTime;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public void setIconResource(int resId) {
        // Fetches the bitmap through BitmapManager's singleton and wraps it, replacing any earlier
        // icon.
        Bitmap bitmap = BitmapManager.getInstance().getBitmap(resId);
        setIcon(new BitmapDrawable(bitmap));
    }

    public void setIcon(Drawable drawable) {
        icon = drawable;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setHolder(ViewHolder holder) {
        holderRef = new WeakReference(holder);
    }
}
