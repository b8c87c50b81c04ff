/*
 * Scroll callback of the number picker: it copies each new value into setting.selectedValue, which
 * SaveValueListener saves on OK. The old value is ignored.
 */
package com.obtatec.calendar.lifehelper.period.setting;

import amigoui.widget.AmigoNumberPicker;
import amigoui.widget.bx;

class NumberPickerListener implements bx {
    final GNPeriodInfoSetting setting;

    NumberPickerListener(GNPeriodInfoSetting setting) {
        this.setting = setting;
    }

	@Override
	public void b(AmigoNumberPicker picker, int oldval, int newval) {
        setting.selectedValue = newval;
	}
}
