/*
 * Holds one weekday's working-hours slots for Calendar, which fills them while loading and walks
 * them by index when saving.
 */
package com.lanvinix.calendar;

import java.util.Vector;

/**
 * The working hours of one day of the week, in the order they were added.
 */
public class Day {

    private static final String[] NAMES = { "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY" };

    /**
     * Holds WorkingHours objects only; getWorkingHours casts each back.
     */
    private Vector workingHours = new Vector();

    public Day() {
    }

    /**
     * From and to in seconds since midnight.
     */
    public void addWorkingHours(long from, long to, int workShift) {
        this.workingHours.addElement(new WorkingHours(from, to, workShift));
    }

    public int getWorkingHoursCount() {
        return this.workingHours.size();
    }

    public WorkingHours getWorkingHours(int index) {
        // An index outside 0 to count minus 1 throws.
        return (WorkingHours) this.workingHours.elementAt(index);
    }

    /**
     * The translation key of a day of the week, 1 (Monday) to 7 (Sunday).
     */
    public String getDayOfTheWeekName(int day) {
        // Example: 1 gives MONDAY and 7 gives SUNDAY; any other number throws.
        return NAMES[day - 1];
    }
}
