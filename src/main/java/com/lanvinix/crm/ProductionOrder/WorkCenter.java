/*
 * Reads one work center row of the session's partition, either by id or from a row that a caller
 * has already positioned, and renders it as JSON or as text; it never writes anything.
 */
package com.lanvinix.crm.ProductionOrder;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A place where the steps of production routes are done, stored in WORK_CENTERS.
 */
public class WorkCenter {

    /**
     * Stays 0 when no row was found; the no-argument constructor also leaves it at 0.
     */
    private int id = 0;
    private String code = "";
    private String name = "";

    public WorkCenter() {
    }

    /**
     * Loads the work center of the session's partition with that id; an empty one when there is
     * none.
     */
    public WorkCenter(Session session, int id) {
        // The session is used only here and is not kept, so the object cannot query the database
        // again afterwards.
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("WorkCenter.load").prepareStatement("SELECT * FROM WORK_CENTERS WHERE WCE_ID=? AND PARTITION=?");
            ps.setInt(1, id);
            ps.setInt(2, session.getPartitionId());
            ResultSet rs = ps.executeQuery();
            // A missing row, or a database error that is only logged, leaves id at 0 and code and
            // name empty.
            if (rs.next()) {
                loadRecord(rs);
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("WorkCenter.load", ps);
        }
    }

    /**
     * Reads the row at rs's current position, so the caller must already have moved onto it.
     */
    public void loadRecord(ResultSet rs) {
        Record r = new Record(rs);
        this.id = r.getInt("WCE_ID");
        this.code = r.getString("WCE_CODE");
        this.name = r.getString("WCE_NAME");
    }

    public String toJSON() {
        return "{\"id\":" + this.id + ",\"code\":\"" + Tools.stringToJSONString(this.code) + "\",\"name\":\""
                + Tools.stringToJSONString(this.name) + "\"}";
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

    /**
     * The code and the name.
     */
    @Override
    public String toString() {
        // An empty code with the name Press gives "Press", with no leading space.
        return (this.code + " " + this.name).trim();
    }
}
