package com.obtatec.calendar.eventhelper;

import com.obtatec.calendar.R;

/**
 * The kind of an event, stored in the events table's eventType column as its type value. The
 * label is the key the statistics and the type grid use; the colour fills today's agenda rows.
 */
public enum EventType {
    /**
     * typeValue is what the events table stores, so an existing value must never be renumbered or
     * reused. A new type takes the next unused value. Colours are ARGB with full alpha.
     */
    TYPE_CUSTOM(0, "custom", R.drawable.event_type_custom, 0xff4a90e2),
    TYPE_CONFERENCE(1, "conference", R.drawable.event_type_conference, 0xff7b61c9),
    TYPE_APPOINTMENT(2, "appointment", R.drawable.event_type_appointment, 0xff2bb5a0),
    TYPE_BIRTHDAY(3, "birthday", R.drawable.event_type_birthday, 0xffe9577a),
    TYPE_ANNIVERSARY(4, "anniversary", R.drawable.event_type_anniversary, 0xffd9823b),
    TYPE_FLIGHT(5, "flight", R.drawable.event_type_flight, 0xff3fa7d6),
    TYPE_TRAIN(6, "train", R.drawable.event_type_train, 0xff5b8c3a),
    TYPE_PAYMENT(7, "payment", R.drawable.event_type_payment, 0xffc9a227),
    TYPE_RESERVATION(8, "reservation", R.drawable.event_type_reservation, 0xff8d6e63);

    private final int typeValue;
    private final String label;
    private final int iconId;
    private final int color;

    EventType(int typeValue, String label, int iconId, int color) {
        this.typeValue = typeValue;
        this.label = label;
        this.iconId = iconId;
        this.color = color;
    }

    public int getTypeValue() {
        return typeValue;
    }

    public String getLabel() {
        return label;
    }

    public int getIconId() {
        return iconId;
    }

    public int getColor() {
        return color;
    }

    /**
     * The type stored under this value; unknown values read as TYPE_CUSTOM.
     */
    public static EventType fromTypeValue(int value) {
        // A linear scan is enough for nine constants.
        for (EventType type : values()) {
            if (type.typeValue == value) {
                return type;
            }
        }
        // Unknown values fall back here instead of throwing, so a stored row always maps to a
        // type.
        return TYPE_CUSTOM;
    }
}
