/*
 * Loads one department of the session's partition from DEPARTMENTS by id, and exposes its id and
 * name, also as JSON. The session is kept so that getBusinessPartnerId can read the partition's
 * parameters later.
 */
package com.lanvinix.crm.User;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A department of the partition, stored in DEPARTMENTS.
 */
public class Department {

    private Session session;
    private int id = 0;
    private String name = "";

    /**
     * The department with that id; an empty one when there is none.
     */
    public Department(Session session, int id) {
        this.session = session;
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("Department.load").prepareStatement("SELECT * FROM DEPARTMENTS WHERE PARTITION=? AND DEP_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            // No row, or an error, leaves id 0 and an empty name.
            if (rs.next()) {
                Record r = new Record(rs);
                this.id = r.getInt("DEP_ID");
                this.name = r.getString("DEP_NAME");
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("Department.load", ps);
        }
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String toJSON() {
        // The name is passed through stringToJSONString before it is put between quotes; the id is
        // written as a plain number.
        return "{\"id\":" + this.id + ",\"name\":\"" + Tools.stringToJSONString(this.name) + "\"}";
    }

    /**
     * The company that the department is part of: the partition's own.
     */
    public int getBusinessPartnerId() {
        // The department's own data is not read here, so every department gives the same id: that
        // of base business partner 0.
        return this.session.getParameters().getBaseBusinessPartner(0).getId();
    }
}
