/*
 * Keeps one working calendar as a row of CALENDARS, with its week of working hours packed into a
 * single text column. Loading fills the fields, hands the audit columns to Audit, then clears the
 * seven Day objects and refills them from the numbered slot tags; saving does the reverse through
 * buildWorkingHours. The seven Day objects always exist, since the constructor and every load call
 * reset, so getDay never yields null for 1 to 7.
 */
package com.lanvinix.calendar;

import com.lanvinix.audit.Audit;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XMLparser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * A working calendar, stored in CALENDARS: its name and the working hours of each day of the week
 * (1 Monday to 7 Sunday), kept in CAL_WORKING_HOURS as "&lt;slotN&gt;" tags.
 */
public class Calendar {

    private Session session;
    private int id = 0;
    private String code = "";
    private String name = "";
    private String description = "";
    private boolean active = true;
    /**
     * Index 0 is Monday; getDay and setDay shift the 1 to 7 numbering down by one.
     */
    private Day[] days = new Day[7];
    private Audit audit;

    public Calendar(Session session) {
        this.session = session;
        this.audit = new Audit(session, "CAL");
        reset();
    }

    /**
     * Loads the calendar of the session's partition with that id; a new one when there is none.
     */
    public Calendar(Session session, int id) {
        this(session);
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("Calendar.load").prepareStatement("SELECT * FROM CALENDARS WHERE CAL_ID=? AND PARTITION=?");
            ps.setInt(1, id);
            ps.setInt(2, session.getPartitionId());
            ResultSet rs = ps.executeQuery();
            // With no row for that id in this partition the fields keep their defaults, so id
            // stays 0 and a later save inserts a new calendar.
            if (rs.next()) {
                loadRecord(rs);
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("Calendar.load", ps);
        }
    }

    public void loadRecord(ResultSet rs) {
        Record r = new Record(rs);
        this.id = r.getInt("CAL_ID");
        this.code = r.getString("CAL_CODE");
        this.name = r.getString("CAL_NAME");
        this.description = r.getMemo("CAL_DESCRIPTION");
        this.active = r.getBoolean("CAL_ACTIVE");
        this.audit.load(r);
        // Clears slots left from an earlier load, so reusing the object does not stack them.
        reset();
        XMLparser parser = new XMLparser(r.getMemo("CAL_WORKING_HOURS"));
        // A day number outside 1 to 7 makes getDay throw out of this method; the slots read before
        // it stay.
        for (int i = 1; i <= parser.parseInt("slots"); i++) {
            XMLparser slot = new XMLparser(parser.parseTag("slot" + i));
            getDay(slot.parseInt("day")).addWorkingHours(slot.parseInt("from"), slot.parseInt("to"), slot.parseInt("work-shift"));
        }
    }

    private String buildWorkingHours() {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        // Slots are numbered across the whole week, not per day: two Monday slots and one Tuesday
        // slot become slot1 and slot2 with day=1 and slot3 with day=2, under slots=3.
        for (int day = 1; day <= 7; day++) {
            for (int j = 0; j < getDay(day).getWorkingHoursCount(); j++) {
                WorkingHours hours = getDay(day).getWorkingHours(j);
                count++;
                sb.append("<slot" + count + "><day=" + day + "/><from=" + hours.getFromMinute() + "/><to=" + hours.getToMinute()
                        + "/><work-shift=" + hours.getWorkShift() + "/></slot" + count + ">\n");
            }
        }
        // The count tag goes first so that loadRecord knows how many slot tags to read.
        return "<slots=" + count + "/>\n" + sb;
    }

    /**
     * Inserts a new calendar, taking its generated id, or updates the stored one. False on a
     * database error.
     */
    public boolean save() {
        PreparedStatement ps = null;
        try {
            if (this.id == 0) {
                ps = this.session.getConnection("Calendar.save").prepareStatement("INSERT INTO CALENDARS (CAL_CODE,CAL_NAME,CAL_DESCRIPTION,"
                        + "CAL_ACTIVE,CAL_WORKING_HOURS" + this.audit.getSQLInsert() + ",PARTITION) VALUES (?,?,?,?,?"
                        + this.audit.getSQLInsert2() + ",?)", Statement.RETURN_GENERATED_KEYS);
            } else {
                ps = this.session.getConnection("Calendar.save").prepareStatement("UPDATE CALENDARS SET CAL_CODE=?,CAL_NAME=?,"
                        + "CAL_DESCRIPTION=?,CAL_ACTIVE=?,CAL_WORKING_HOURS=?" + this.audit.getSQLUpdate() + " WHERE PARTITION=? AND CAL_ID=?");
                // Placeholders run 1 to 5 for the fields, 6 to 9 for the audit, 10 for the
                // partition, and, in the UPDATE only, 11 for the id.
                ps.setInt(11, this.id);
            }
            ps.setString(1, this.code);
            ps.setString(2, this.name);
            ps.setString(3, this.description);
            ps.setBoolean(4, this.active);
            ps.setString(5, buildWorkingHours());
            // Audit returns 10, the index after its four values, which is where the partition goes
            // in both statements.
            ps.setInt(this.audit.setPreparedStatement(6, ps), this.session.getPartitionId());
            ps.executeUpdate();
            // Still 0 for a new calendar here, as the id is only set from the generated key below.
            if (this.id == 0) {
                ResultSet keys = ps.getGeneratedKeys();
                if (keys.next()) {
                    this.id = Tools.getGeneratedKey(keys, "CAL_ID");
                }
                keys.close();
            }
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("Calendar.save", ps);
        }
    }

    /**
     * False on a database error.
     */
    public boolean delete() {
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("Calendar.delete").prepareStatement("DELETE FROM CALENDARS WHERE PARTITION=? AND CAL_ID=?");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, this.id);
            // Returns true even when no row matched, since the update count is not checked.
            ps.executeUpdate();
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("Calendar.delete", ps);
        }
    }

    /**
     * Removes every slot of working hours.
     */
    public void reset() {
        for (int i = 0; i < 7; i++) {
            this.days[i] = new Day();
        }
    }

    /**
     * The day of the week, 1 (Monday) to 7 (Sunday).
     */
    public Day getDay(int day) {
        return this.days[day - 1];
    }

    public void setDay(int day, Day value) {
        this.days[day - 1] = value;
    }

    public String toJSON() {
        // Only id, code and name; the texts go through Tools.stringToJSONString before being
        // quoted.
        return "{\"id\":" + this.id + ",\"code\":\"" + Tools.stringToJSONString(this.code) + "\",\"name\":\""
                + Tools.stringToJSONString(this.name) + "\"}";
    }

    public Audit getAudit() {
        return this.audit;
    }

    public int getId() {
        return this.id;
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The code and the name.
     */
    @Override
    public String toString() {
        // The trim drops the space when either part is empty: code "" and name "Office" give
        // "Office".
        return (this.code + " " + this.name).trim();
    }
}
