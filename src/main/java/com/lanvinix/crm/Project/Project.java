/*
 * Loads one project row of the session's partition by id and can write its code, name, state and
 * audit columns back with an UPDATE. The constructor fills the fields and the audit from the row.
 * save sends those same values back, together with the columns that audit.getSQLUpdate adds. The
 * two state constants back isOnDesign and isOnEvaluation.
 */
package com.lanvinix.crm.Project;

import com.lanvinix.audit.Audit;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A project of the partition, stored in PROJECTS, whose tasks are crm.Task.Task. Its state is
 * the iValue of a cross reference of type 65 (1 on design, 2 on evaluation, 3 in progress, 4
 * closed).
 */
public class Project {

    public static final int STATE_ON_DESIGN = 1;
    public static final int STATE_ON_EVALUATION = 2;

    private Session session;
    private int id = 0;
    private String code = "";
    private String name = "";
    /**
     * A project that is not found keeps STATE_ON_DESIGN, so isOnDesign is true even when id is 0.
     */
    private int stateId = STATE_ON_DESIGN;
    private Audit audit;

    /**
     * The project with that id; an empty one when there is none (0 for a task without project).
     */
    public Project(Session session, int id) {
        this.session = session;
        // Created before the query so that audit.load can fill it; when no row is found it is
        // never loaded.
        this.audit = new Audit(session, "PRJ");
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("Project.load").prepareStatement("SELECT * FROM PROJECTS WHERE PARTITION=? AND PRJ_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            // When there is no row, id stays 0 and code and name stay empty.
            if (rs.next()) {
                Record r = new Record(rs);
                this.id = r.getInt("PRJ_ID");
                this.code = r.getString("PRJ_CODE");
                this.name = r.getString("PRJ_NAME");
                this.stateId = r.getInt("PRJ_STATE");
                this.audit.load(r);
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("Project.load", ps);
        }
    }

    /**
     * Notes in the project's row that it changed now (a task of it was added or changed), and by
     * whom. A project that is not stored is left alone.
     */
    public void save() {
        PreparedStatement ps = null;
        try {
            // With id 0 the WHERE clause matches no row, so nothing is written and no error is
            // raised.
            ps = this.session.getConnection("Project.save").prepareStatement("UPDATE PROJECTS SET PRJ_CODE=?,PRJ_NAME=?,PRJ_STATE=?"
                    + this.audit.getSQLUpdate() + " WHERE PRJ_ID=? AND PARTITION=?");
            ps.setString(1, this.code);
            ps.setString(2, this.name);
            ps.setInt(3, this.stateId);
            // The audit binds its values from index 4 and returns the next free index, so the id
            // and the partition follow however many values it bound.
            int i = this.audit.setPreparedStatement(4, ps);
            ps.setInt(i, this.id);
            ps.setInt(i + 1, this.session.getPartitionId());
            ps.executeUpdate();
        } catch (Exception e) {
            // Errors are only logged; the method returns nothing, so the caller cannot tell that
            // the update failed.
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("Project.save", ps);
        }
    }

    public boolean isOnDesign() {
        return this.stateId == STATE_ON_DESIGN;
    }

    public boolean isOnEvaluation() {
        return this.stateId == STATE_ON_EVALUATION;
    }

    /**
     * "code name", trimmed.
     */
    public String toLongString() {
        // An empty code with the name Migration gives "Migration", with no leading space.
        return (this.code + " " + this.name).trim();
    }
}
