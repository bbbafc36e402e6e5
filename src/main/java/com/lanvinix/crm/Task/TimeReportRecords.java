/*
 * Reads the hours reported on one task of the session's partition into a Vector, one
 * TimeReportRecord per TIME_REPORT row, which getCount and getItem then read.
 */
package com.lanvinix.crm.Task;

import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * List of TimeReportRecord objects, usually the hours reported on one task.
 */
public class TimeReportRecords {

    private Session session;
    private Vector records = new Vector();

    public TimeReportRecords(Session session) {
        this.session = session;
    }

    public int getCount() {
        return this.records.size();
    }

    public TimeReportRecord getItem(int index) {
        return (TimeReportRecord) this.records.elementAt(index);
    }

    /**
     * The records of the task, by date.
     */
    public Vector loadByTaskId(int taskId) {
        this.records = new Vector();
        PreparedStatement ps = null;
        try {
            // Ordering by TRE_ID after TRE_DATE keeps the records of the same day in the order
            // they were stored.
            ps = this.session.getConnection("TimeReportRecords.loadByTaskId").prepareStatement("SELECT * FROM TIME_REPORT WHERE PARTITION=? AND TRE_TASK=? ORDER BY TRE_DATE, TRE_ID");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, taskId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                TimeReportRecord record = new TimeReportRecord(this.session);
                record.loadRecord(rs);
                this.records.addElement(record);
            }
            rs.close();
        } catch (Exception e) {
            // The error is logged and not thrown, so the list then holds only the records read
            // before it.
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("TimeReportRecords.loadByTaskId", ps);
        }
        // The returned Vector is the same object this instance holds, so changes to it show in
        // getItem until the next load replaces it.
        return this.records;
    }
}
