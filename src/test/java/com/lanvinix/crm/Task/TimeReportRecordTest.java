/*
 * Checks a time report record. It is stored against a task, gets one hour and today's date when
 * none are set, and is named after its task. When moved from the task to a ticket, it is named
 * after the ticket and is no longer listed under the task. The clock-based tag makes the task and
 * ticket subjects unique.
 */
package com.lanvinix.crm.Task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import org.junit.jupiter.api.Test;

class TimeReportRecordTest {

    private final Session session = TestApp.session();
    private final String tag = "R" + System.nanoTime();

    @Test
    void aRecordIsStoredLoadedChangedAndDeleted() {
        Task task = new Task(session);
        task.setSubject(tag);
        task.save();
        TimeReportRecord record = new TimeReportRecord(session);
        record.setTaskId(task.getId());
        record.setUserId(session.getUserId());
        record.setDescription("Analysis");
        assertTrue(record.save());

        TimeReportRecord stored = new TimeReportRecord(session, record.getId());
        assertEquals(1, stored.getHours(), "an hour by default");
        // Dates are compared as short strings, so the check holds at any time of day.
        assertEquals(new XDate().toShortString(), stored.getDate().toShortString(), "today by default");
        assertEquals("Analysis", stored.getDescription());
        assertEquals(tag, stored.toString(), "named by its task");
        assertEquals(1, task.getTimeReportRecords().getCount());

        stored.setHours(4);
        // Task id 0 detaches the record from the task, so toString falls back to the ticket's code
        // and subject, and the reloaded task lists no records.
        stored.setTaskId(0);
        stored.setTicketId(Tools.getIntValueQuery(session, "INSERT INTO TICKETS (TIC_CODE,TIC_SUBJECT,PARTITION) VALUES ('TK','" + tag + "',"
                + session.getPartitionIdString() + ") RETURNING TIC_ID"));
        assertTrue(stored.save());
        stored = new TimeReportRecord(session, record.getId());
        assertEquals(4, stored.getHours());
        assertEquals("TK " + tag, stored.toString(), "else by its ticket");
        assertEquals(0, new Task(session, task.getId()).getTimeReportRecords().getCount());
        // A record with neither a task nor a ticket is named ??.
        assertEquals("??", new TimeReportRecord(session).toString(), "for nothing");

        stored.delete();
        assertTrue(new TimeReportRecord(session, record.getId()).isNew());
    }
}
