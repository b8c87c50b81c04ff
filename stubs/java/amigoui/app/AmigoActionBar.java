// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.app;

import android.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The vendor's action bar: wraps the platform ActionBar of an activity. setCustomView(int)
 * inflates the layout with the activity's inflater, so the custom view's ids resolve, and the
 * custom view takes the title's place, as its callers expect.
 */
public class AmigoActionBar {

    private final ActionBar actionBar;

    public AmigoActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** The wrapped platform bar. */
    public ActionBar getActionBar() {
        return actionBar;
    }

    public void setDisplayOptions(int options, int mask) {
        actionBar.setDisplayOptions(options, mask);
    }

    public void setCustomView(int resId) {
        View view = LayoutInflater.from(actionBar.getThemedContext())
                .inflate(resId, null, false);
        actionBar.setCustomView(view);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /** setCustomView(View, LayoutParams) under the vendor's name. */
    public void a(View view, LayoutParams params) {
        actionBar.setCustomView(view, params);
    }

    public View getCustomView() {
        return actionBar.getCustomView();
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    public void setDisplayShowCustomEnabled(boolean enabled) {
        actionBar.setDisplayShowCustomEnabled(enabled);
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        actionBar.setDisplayShowHomeEnabled(enabled);
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        actionBar.setDisplayShowTitleEnabled(enabled);
    }

    public void setTitle(int resId) {
        actionBar.setTitle(resId);
    }

    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }

    public void show() {
        actionBar.show();
    }

    /**
     * Layout of a custom view in the bar: width, height, gravity.
     */
    public static class LayoutParams extends ActionBar.LayoutParams {
        public LayoutParams(int width, int height, int gravity) {
            super(width, height, gravity);
        }
    }
}
