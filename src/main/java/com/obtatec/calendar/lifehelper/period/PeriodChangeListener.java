/*
 * Receives the day shown, whether a start move and an end move are possible for it, and its label;
 * reset sends -1, false, false and null.
 */
package com.obtatec.calendar.lifehelper.period;

public interface PeriodChangeListener
{
  public abstract void onPeriodUpdated(int julianDay, boolean hasPrevious, boolean hasNext, String notice);
}
