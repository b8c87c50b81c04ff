package com.obtatec.calendar.lifehelper.period;

public interface PeriodChangeListener
{
  /**
   * Arguments are the day, start editable, end editable, and label. reset passes -1, false, false,
   * null.
   */
  public abstract void onPeriodUpdated(int paramInt, boolean paramBoolean1, boolean paramBoolean2, String paramString);
}
