// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The vendor's alert dialog builder. Setters return the builder; E() creates the dialog q and
 * F() creates and shows it.
 * o(int)/c(CharSequence) title, p(int) message, a(String[], int, l) single-choice items,
 * a(int, l) positive button, b(int, l) negative button, a(boolean) cancelable,
 * a(OnCancelListener) cancel listener, d(View) content view.
 */
public class r {

    private final Context context;
    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private String[] items;
    private int checkedItem = -1;
    private DialogInterface.OnClickListener itemListener;
    private boolean cancelable = true;
    private DialogInterface.OnCancelListener cancelListener;
    private View view;

    public r(Context context) {
        this.context = context;
    }

    public r o(int titleId) {
        title = context.getText(titleId);
        return this;
    }

    public r c(CharSequence title) {
        this.title = title;
        return this;
    }

    public r p(int messageId) {
        message = context.getText(messageId);
        return this;
    }

    public r a(String[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.checkedItem = checkedItem;
        this.itemListener = listener;
        return this;
    }

    public r a(int textId, DialogInterface.OnClickListener listener) {
        positiveText = context.getText(textId);
        positiveListener = listener;
        return this;
    }

    public r b(int textId, DialogInterface.OnClickListener listener) {
        negativeText = context.getText(textId);
        negativeListener = listener;
        return this;
    }

    public r a(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public r a(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public r d(View view) {
        this.view = view;
        return this;
    }

    public q E() {
        final q dialog = new q(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        if (items != null) {
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<String>(context,
                    android.R.layout.simple_list_item_single_choice, items));
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (checkedItem >= 0) {
                list.setItemChecked(checkedItem, true);
            }
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (itemListener != null) {
                        itemListener.onClick(dialog, position);
                    }
                }
            });
            dialog.setView(list);
        } else if (view != null) {
            dialog.setView(view);
        }
        if (positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        }
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    public q F() {
        q dialog = E();
        dialog.show();
        return dialog;
    }
}
