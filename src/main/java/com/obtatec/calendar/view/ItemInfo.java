/*
 * Plain holder for an item's object, position and scrolling flag.
 */
package com.obtatec.calendar.view;

class ItemInfo {
    Object object;
    int position;
    boolean scrolling;
}
