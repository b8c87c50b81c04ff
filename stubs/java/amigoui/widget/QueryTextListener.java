// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.widget;

import android.widget.SearchView;

/**
 * Text-change and submit callbacks of AmigoSearchView (onQueryTextChange, onQueryTextSubmit).
 */
public interface QueryTextListener extends SearchView.OnQueryTextListener {
}
