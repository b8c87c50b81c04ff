package com.obtatec.calendar.event;

/**
 * One cell of ActivitiesGridView: an event type's label (its key, such as "birthday"), icon,
 * colour and stored value.
 */
public class EventTypeItem {
    /**
     * The key EventTypeSelectHandler compares with each EventType label; only an exact match
     * selects a type.
     */
    private String label;
    private int    iconId;
    private int    color;
    private int    typeValue;

    public String getLabel() {
        return label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(final int iconId) {
        this.iconId = iconId;
    }

    public void setColor(final int color) {
        this.color = color;
    }

    public void setTypeValue(final int typeValue) {
        this.typeValue = typeValue;
    }
}
