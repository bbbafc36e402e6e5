/*
 * Reads one budget's id, code and name from its row in the session's partition, and does so only
 * in its constructor; a missing row or a failed query leaves id 0 and the strings empty.
 */
package com.lanvinix.crm.Budget;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A budget of the partition, stored in BUDGETS.
 */
public class Budget {

    private int id = 0;
    private String code = "";
    private String name = "";

    /**
     * The budget with that id; an empty one when there is none.
     */
    public Budget(Session session, int id) {
        PreparedStatement ps = null;
        try {
            // Filtering on PARTITION means an id from another partition reads nothing.
            ps = session.getConnection("Budget.load").prepareStatement("SELECT * FROM BUDGETS WHERE PARTITION=? AND BUD_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                Record r = new Record(rs);
                this.id = r.getInt("BUD_ID");
                this.code = r.getString("BUD_CODE");
                this.name = r.getString("BUD_NAME");
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            // Hands the connection back even when preparing or running the query threw.
            session.returnConnection("Budget.load", ps);
        }
    }
}
