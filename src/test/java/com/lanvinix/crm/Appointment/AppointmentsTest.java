/*
 * Checks the Appointments loaders and the agenda test against a fixed set of rows. A @BeforeAll
 * step creates a new user, logs a fresh session in as that user and inserts nine appointments and
 * follow-ups for it straight into APPOINTMENTS, so every count below comes from that set. Both
 * tests share the static session and its rows and only read them, except that partnerOf links the
 * user to a new partner. starts renders each loaded item's start as month-day and time for compact
 * comparison.
 */
package com.lanvinix.crm.Appointment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.ObjectTypes;
import com.lanvinix.crm.User.User;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AppointmentsTest {

    private static final int APPOINTMENT = Appointment.TYPE_APPOINMENT;
    private static final int FOLLOW_UP = Appointment.TYPE_FOLLOW_UP;
    private static Session session;

    /**
     * Logs in a new user of its own, so that only this test's appointments are the user's.
     */
    @BeforeAll
    static void aUserWithAppointments() {
        Session admin = TestApp.session();
        String login = "agenda" + System.nanoTime();
        Tools.executeQuery(admin, "INSERT INTO USERS (USR_LOGIN,USR_PASSWORD,PARTITION) VALUES ('" + login + "','pw'," + admin.getPartitionIdString() + ")");
        session = TestApp.application().newSession();
        assertTrue(session.logIn(login, "pw", "FTRACK"));
        // Linked to the user object itself, which is what loadByObject and loadByObjectParams
        // later find.
        add(APPOINTMENT, "2031-05-14 09:00", "2031-05-14 10:00", false, false, ",APP_OBJECT_TYPE,APP_OBJECT_ID", "," + ObjectTypes.USER + "," + session.getUserId());
        // The only row with an Outlook id, last synchronized on 2030-01-01.
        add(APPOINTMENT, "2031-05-14 14:30", "2031-05-14 15:00", false, false, ",APP_OUTLOOK_ID,APP_OUTLOOK_LAST_SHYNCRONIZATION", ",'X1','2030-01-01'");
        // The all-day entry for May 14.
        add(APPOINTMENT, "2031-05-14 00:00", "2031-05-14 23:59", true, false, "", "");
        add(APPOINTMENT, "2031-05-15 09:00", "2031-05-15 10:00", false, false, "", "");
        add(FOLLOW_UP, "2031-05-14 11:00", "2031-05-14 11:00", false, false, "", "");
        add(FOLLOW_UP, "2031-05-15 00:00", "2031-05-15 00:00", false, false, "", "");
        // A closed follow-up on May 14, which the follow-up loaders must skip.
        add(FOLLOW_UP, "2031-05-14 12:00", "2031-05-14 12:00", false, true, "", "");
        // Two past follow-ups, one open and one closed, for loadStandingFolowups.
        add(FOLLOW_UP, "2020-01-01 10:00", "2020-01-01 10:00", false, false, "", "");
        add(FOLLOW_UP, "2020-01-02 10:00", "2020-01-02 10:00", false, true, "", "");
    }

    private static void add(int type, String start, String end, boolean allDay, boolean closed, String columns, String values) {
        // columns and values each start with a comma when not empty, so they extend the fixed
        // lists; the booleans print as true or false SQL literals.
        Tools.executeQuery(session, "INSERT INTO APPOINTMENTS (APP_OWNER,APP_TYPE,APP_START,APP_END,APP_ALL_DAY,APP_CLOSED,PARTITION" + columns
                + ") VALUES (" + session.getUserId() + "," + type + ",'" + start + "','" + end + "'," + allDay + "," + closed + ","
                + session.getPartitionIdString() + values + ")");
    }

    private static String starts(Appointments list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // substring(5, 16) keeps "05-14 09:00" from a start such as "2031-05-14 09:00".
            sb.append(i > 0 ? "," : "").append(list.getItem(i).getStart().toLongString().substring(5, 16));
        }
        return sb.toString();
    }

    @Test
    void eachLoadGivesTheUsersAppointmentsThatMatch() {
        Appointments list = new Appointments(session);
        // All nine rows count, whatever their type or closed state.
        assertEquals(9, list.loadAllMyAppointments());
        // Only the timed appointments on that day: the 17:45 time is ignored, and the follow-ups
        // and the all-day entry are left out.
        assertEquals(2, list.loadAppointmentsByDate(new XDate("2031-05-14 17:45"), false));
        assertEquals("05-14 09:00,05-14 14:30", starts(list));
        // getItemsByHour(14) keeps the items that start within hour 14.
        assertEquals("05-14 14:30", starts(list.getItemsByHour(14)));
        // With true, only the all-day entry of that day.
        assertEquals(1, list.loadAppointmentsByDate(new XDate("2031-05-14"), true));
        assertEquals("05-14 00:00", starts(list));
        // An empty date loads nothing.
        assertEquals(0, list.loadAppointmentsByDate(new XDate(""), false));
        assertEquals(2, list.loadFollowUpsByDate(new XDate("2031-05-14 08:00")));
        // The closed 12:00 follow-up is skipped, and the 2020 ones fall before the given time.
        assertEquals("05-14 11:00,05-15 00:00", starts(list), "open follow-ups up to the next midnight included");
        // Only the open past follow-up is standing; the closed one of 2020-01-02 is not.
        assertEquals(1, list.loadStandingFolowups());
        assertEquals("01-01 10:00", starts(list));
        // Both kinds of item on the 15th, ordered by start: the 00:00 follow-up, then the 09:00
        // appointment.
        assertEquals(2, list.loadActiveByDate(new XDate("2031-05-15 12:00")));
        assertEquals("05-15 00:00,05-15 09:00", starts(list));
        assertEquals(1, list.loadByObject(new User(session, session.getUserId())));
        assertEquals(1, list.loadByObjectParams(ObjectTypes.USER, session.getUserId()));
        assertEquals("05-14 09:00", starts(list));

        // The 14:30 row was last synchronized on 2030-01-01, so a date equal to that sync leaves
        // it out while the day before takes it in.
        list.loadAppointmentsByShyncronizationDate(new XDate("2029-12-31"));
        assertTrue(starts(list).contains("05-14 14:30"), "synchronized after the date");
        list.loadAppointmentsByShyncronizationDate(new XDate("2030-01-01"));
        assertFalse(starts(list).contains("05-14 14:30"), "not since");
        assertTrue(starts(list).contains("05-14 09:00"), "never linked");
    }

    @Test
    void theAgendaIsBusyOnlyWhereATimedAppointmentOverlaps() {
        Appointments list = new Appointments(session);
        BusinessPartner partner = partnerOf(session.getUserId());
        // 09:30 to 09:45 lies inside the 09:00 to 10:00 appointment.
        assertFalse(list.isUserAgendaFree(partner, new XDate("2031-05-14 09:30"), new XDate("2031-05-14 09:45")));
        // Touching ranges are judged unevenly: an appointment ending at the new start is free, but
        // one starting at the new end is busy.
        assertTrue(list.isUserAgendaFree(partner, new XDate("2031-05-14 10:00"), new XDate("2031-05-14 10:30")), "one ending at the start is no conflict");
        assertFalse(list.isUserAgendaFree(partner, new XDate("2031-05-14 13:00"), new XDate("2031-05-14 14:30")), "one starting at the end is");
        // 16:00 to 17:00 lies within the all-day entry's span but overlaps no timed appointment.
        assertTrue(list.isUserAgendaFree(partner, new XDate("2031-05-14 16:00"), new XDate("2031-05-14 17:00")), "all-day entries are ignored");
    }

    /**
     * A partner whose user is the one given.
     */
    private static BusinessPartner partnerOf(int userId) {
        // The partner is saved empty, then the user row is pointed at it, and it is reloaded so
        // the agenda check can reach the user through it.
        BusinessPartner partner = new BusinessPartner(session);
        assertTrue(partner.save());
        Tools.executeQuery(session, "UPDATE USERS SET USR_BUSINESS_PARTNER=" + partner.getId() + " WHERE USR_ID=" + userId);
        return new BusinessPartner(session, partner.getId());
    }
}
