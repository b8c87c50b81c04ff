/*
 * Date picker dialog that can hide its day column. hideDaySpinner reads the picker's private day
 * field by reflection, using mDaySpinner from Ice Cream Sandwich on and mDayPicker before that,
 * and sets that view to GONE.
 */
package com.obtatec.calendar.view;

import amigoui.app.u;
import amigoui.widget.AmigoDatePicker;

import android.content.Context;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;

public class DayHidingDatePickerDialog extends amigoui.app.t {

    public DayHidingDatePickerDialog(Context context, int theme, u callBack, int year,
            int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    public DayHidingDatePickerDialog(Context context, u callBack, int year, int monthOfYear,
            int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    @Override
    public void a(AmigoDatePicker view, int year, int month, int day) {
        super.a(view, year, month, day);
    }

    /**
     * Overrides onStop with an empty body, so the superclass onStop is never run.
     */
    @Override
    protected void onStop() {
        // do nothing
    }

    public void hideDaySpinner() {
        AmigoDatePicker mDatePicker = G();

        Field field;
        Class<?> mDatePickerClass;

        // getDeclaredField only sees fields declared on this exact runtime class, not on its
        // superclasses, so the field has to live on the picker's own class.
        mDatePickerClass = mDatePicker.getClass();

        // If the field cannot be found or read, the stack trace is printed and the day column
        // stays visible.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                field = mDatePickerClass.getDeclaredField("mDaySpinner");
            } else {
                field = mDatePickerClass.getDeclaredField("mDayPicker");
            }
            field.setAccessible(true);
            View dayPicker = (View) field.get(mDatePicker);
            dayPicker.setVisibility(View.GONE);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
