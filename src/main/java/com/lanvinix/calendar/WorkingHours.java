/*
 * Holds one slot of working time, fixed at construction since it has no setters; Calendar writes
 * its values into the slot tags as from, to and work-shift.
 */
package com.lanvinix.calendar;

/**
 * One slot of working time in a day: from and to, in seconds since midnight, and its work shift.
 */
public class WorkingHours {

    private long from;
    private long to;
    private int workShift;

    public WorkingHours(long from, long to, int workShift) {
        this.from = from;
        this.to = to;
        this.workShift = workShift;
    }

    /**
     * Seconds since midnight.
     */
    public long getFromMinute() {
        return this.from;
    }

    /**
     * Seconds since midnight.
     */
    public long getToMinute() {
        return this.to;
    }

    public int getWorkShift() {
        return this.workShift;
    }
}
