// Stand-in for the vendor UI library (amigoui), which cannot be had: written from its callers in this app.
package amigoui.app;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;

import java.util.Calendar;

import amigoui.widget.AmigoDatePicker;

/**
 * The vendor's date picker dialog: an alert dialog holding an AmigoDatePicker (G()). The title
 * follows the picked date (a(...) is the picker's date-change callback); the positive button
 * reports the date to the u callback unless the caller sets its own buttons.
 */
public class t extends q implements amigoui.widget.q, DialogInterface.OnClickListener {

    private final AmigoDatePicker datePicker;
    private final u callBack;

    public t(Context context, u callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context);
        this.callBack = callBack;
        datePicker = new AmigoDatePicker(context);
        datePicker.init(year, monthOfYear, dayOfMonth, this);
        setView(datePicker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        updateTitle(year, monthOfYear, dayOfMonth);
    }

    public AmigoDatePicker G() {
        return datePicker;
    }

    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        datePicker.updateDate(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void a(AmigoDatePicker view, int year, int month, int day) {
        updateTitle(year, month, day);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && callBack != null) {
            datePicker.clearFocus();
            callBack.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(),
                    datePicker.getDayOfMonth());
        }
    }

    private void updateTitle(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.set(year, month, day);
        setTitle(DateUtils.formatDateTime(getContext(), date.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
    }
}
