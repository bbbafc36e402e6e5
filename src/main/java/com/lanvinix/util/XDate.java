/*
 * Holds one instant in a Calendar, or null for a date with no value, and converts it between text,
 * Java and SQL date types and single fields. Each constructor either sets the calendar or leaves
 * it null. Every reader checks for null and gives null, 0 or "" instead, and the methods that
 * change the day or time do nothing on an empty date. Parsing and formatting both use the JVM's
 * default time zone and the FORMATS patterns, so a text written by toLongString reads back to the
 * same second.
 */
package com.lanvinix.util;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A date and time that may be empty. An empty date is stored as NULL and shown as "".
 * Months are numbered 1 to 12 in getMonth and in the numeric constructor.
 */
public class XDate {

    /**
     * The text forms accepted by XDate(String), tried in order; toLongString and toShortString
     * write the first and the last.
     */
    private static final String[] FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd" };

    /**
     * Null is the empty date. A non-null calendar belongs to this XDate alone, since the
     * constructors clone or build new what they are given.
     */
    private Calendar calendar = null;

    /**
     * Now.
     */
    public XDate() {
        this.calendar = Calendar.getInstance();
    }

    /**
     * Parses one of FORMATS. Null, "" or any other text gives an empty date.
     */
    public XDate(String date) {
        String s = Tools.chkNull(date).trim();
        for (String format : FORMATS) {
            ParsePosition position = new ParsePosition(0);
            SimpleDateFormat parser = new SimpleDateFormat(format);
            // Strict parsing rejects fields out of range, such as day 31 in a 30-day month,
            // instead of rolling them into the next month.
            parser.setLenient(false);
            Date parsed = parser.parse(s, position);
            // parse(String, ParsePosition) stops at the first character it cannot match without
            // failing, so the index check requires the whole text to be read. A text with seconds
            // is only partly read by the minutes pattern and rejected there, and trailing text
            // fails every pattern. A date-only text matches only the last pattern and gives
            // midnight.
            if (parsed != null && position.getIndex() == s.length()) {
                this.calendar = Calendar.getInstance();
                this.calendar.setTime(parsed);
                return;
            }
        }
    }

    /**
     * A copy of a Calendar, an XDate or a java.util.Date (java.sql dates included); anything else,
     * null included, gives an empty date.
     */
    public XDate(Object date) {
        if (date instanceof XDate) {
            // An XDate is unwrapped to its calendar first, so an empty XDate gives null here, and
            // the copy is empty too.
            date = ((XDate) date).calendar;
        }
        if (date instanceof Calendar) {
            // The clone keeps later changes to this date from reaching the caller's Calendar, and
            // the reverse.
            this.calendar = (Calendar) ((Calendar) date).clone();
        } else if (date instanceof Date) {
            this.calendar = Calendar.getInstance();
            this.calendar.setTime((Date) date);
        }
    }

    public XDate(int year, int month, int day, int hour, int minute, int second) {
        this.calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds that getInstance took from the clock. month - 1 turns
        // 1..12 into Calendar's 0..11. The calendar is lenient, so month 13 rolls into January of
        // the next year.
        this.calendar.clear();
        this.calendar.set(year, month - 1, day, hour, minute, second);
    }

    public boolean isEmptyDate() {
        return this.calendar == null;
    }

    /**
     * Null for an empty date, so that it is stored as NULL.
     */
    public Timestamp getTimestamp() {
        if (this.calendar == null) {
            return null;
        }
        return new Timestamp(this.calendar.getTimeInMillis());
    }

    public void moveToBeguiningOfTheDay() {
        if (this.calendar != null) {
            this.calendar.set(Calendar.HOUR_OF_DAY, 0);
            this.calendar.set(Calendar.MINUTE, 0);
            this.calendar.set(Calendar.SECOND, 0);
            this.calendar.set(Calendar.MILLISECOND, 0);
        }
    }

    public void moveToEndOfTheDay() {
        if (this.calendar != null) {
            // 23:59:59.999 is the last millisecond of the day, so a range that ends here and is
            // compared with <= takes in the whole day.
            this.calendar.set(Calendar.HOUR_OF_DAY, 23);
            this.calendar.set(Calendar.MINUTE, 59);
            this.calendar.set(Calendar.SECOND, 59);
            this.calendar.set(Calendar.MILLISECOND, 999);
        }
    }

    /**
     * Midnight at the start of the same day.
     */
    public void clearTime() {
        moveToBeguiningOfTheDay();
    }

    public void addDays(int days) {
        if (this.calendar != null) {
            // Calendar.add carries into month and year, and a negative count moves back: the last
            // day of a month plus one gives the first of the next.
            this.calendar.add(Calendar.DAY_OF_MONTH, days);
        }
    }

    /**
     * The date and time as a java.sql.Date (its time of day is kept); null when empty.
     */
    public java.sql.Date getDate() {
        if (this.calendar == null) {
            return null;
        }
        return new java.sql.Date(this.calendar.getTimeInMillis());
    }

    private int get(int field) {
        return this.calendar == null ? 0 : this.calendar.get(field);
    }

    public int getYear() {
        return get(Calendar.YEAR);
    }

    /**
     * 1 to 12, as the numeric constructor takes it; 0 when empty.
     */
    public int getMonth() {
        // Checked here because get already gives 0 when empty, and the + 1 would turn that into 1.
        return this.calendar == null ? 0 : get(Calendar.MONTH) + 1;
    }

    /**
     * The day of the month.
     */
    public int getDay() {
        return get(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        return get(Calendar.HOUR_OF_DAY);
    }

    private String format(String pattern) {
        if (this.calendar == null) {
            return "";
        }
        // A new SimpleDateFormat on each call, since instances keep changing state and must not be
        // shared between threads.
        return new SimpleDateFormat(pattern).format(this.calendar.getTime());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss", or "" when empty.
     */
    public String toLongString() {
        return format(FORMATS[0]);
    }

    /**
     * "yyyy-MM-dd", or "" when empty.
     */
    public String toShortString() {
        return format(FORMATS[FORMATS.length - 1]);
    }

    /**
     * The date as SQL writes it, "yyyy-MM-dd"; "" when empty.
     */
    public String formatSqlSimpleDate() {
        return toShortString();
    }

    @Override
    public String toString() {
        return toLongString();
    }

    /**
     * True when this date is not after the other; an empty date comes before any other.
     */
    public boolean isLessOrEqualThan(XDate date) {
        if (this.calendar == null || date.calendar == null) {
            // When either side is empty: both empty gives true, only this one empty gives true,
            // and only the other empty gives false. A null argument throws NullPointerException.
            return this.calendar == null;
        }
        // Equal instants give true, since after is false for them.
        return !this.calendar.after(date.calendar);
    }

    /**
     * The date as an HTML5 date field takes it, "yyyy-MM-dd"; "" when empty.
     */
    public String toHTML5String() {
        return toShortString();
    }
}
