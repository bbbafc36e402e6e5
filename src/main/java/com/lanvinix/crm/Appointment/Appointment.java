/*
 * Holds the start of one agenda entry, read from APP_START of the row the result set is on.
 */
package com.lanvinix.crm.Appointment;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.XDate;

import java.sql.ResultSet;

/**
 * An entry of a user's agenda, stored in APPOINTMENTS: an appointment or a follow-up (APP_TYPE).
 */
public class Appointment {

    /**
     * The APP_TYPE values.
     */
    public static final int TYPE_APPOINMENT = 1;
    public static final int TYPE_FOLLOW_UP = 2;

    private Session session;
    /**
     * Empty until loadRecord runs, which reads no other column.
     */
    private XDate start = new XDate(null);

    public Appointment(Session session) {
        this.session = session;
    }

    public void loadRecord(ResultSet rs) {
        this.start = new Record(rs).getXDate("APP_START");
    }

    public XDate getStart() {
        return this.start;
    }
}
