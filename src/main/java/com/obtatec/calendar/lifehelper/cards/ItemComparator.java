/*
 * Orders LifeHelperItems by ascending sequence through subtraction; for example, sequences 3 and 5
 * give -2, so 3 sorts first.
 */
package com.obtatec.calendar.lifehelper.cards;

import java.util.Comparator;

final class ItemComparator implements Comparator<LifeHelperItem> {
    public int compareItems(LifeHelperItem item1, LifeHelperItem item2) {
        return item1.getSequence() - item2.getSequence();
    }

    @Override
    public int compare(LifeHelperItem item1, LifeHelperItem item2) {
        return compareItems(item1, item2);
    }
}
