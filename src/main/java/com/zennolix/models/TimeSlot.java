package com.zennolix.models;

/**
 * An attendance time slot (period) of the school day.
 */
public class TimeSlot {

    public int id;
    public String name;

    public TimeSlot() {
    }

    public TimeSlot(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * List label.
     */
    @Override
    public String toString() {
        return name;
    }
}
