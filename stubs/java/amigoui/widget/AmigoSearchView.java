// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SearchView;

/**
 * The vendor's search field: the platform SearchView; a(listener) sets the query listener.
 */
public class AmigoSearchView extends SearchView {

    public AmigoSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(QueryTextListener listener) {
        setOnQueryTextListener(listener);
    }
}
