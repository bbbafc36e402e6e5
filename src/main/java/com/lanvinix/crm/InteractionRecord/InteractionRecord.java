package com.lanvinix.crm.InteractionRecord;

import com.lanvinix.audit.Audit;
import com.lanvinix.customdata.CustomDataManager;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * What was done with or sent to someone, stored in INTERACTION_RECORDS: here an entry of a lead's
 * activity log, its text in the body, dated and signed by its audit.
 */
public class InteractionRecord {

    /**
     * The columns that save() writes, in the order of their values.
     */
    private static final String[] COLUMNS = { "INR_LEAD", "INR_BODY", "INR_CUSTOM" };

    private Session session;
    private int id = 0;
    private int leadId = 0;
    private String body = "";
    private Audit audit;

    public InteractionRecord(Session session) {
        this.session = session;
        this.audit = new Audit(session, "INR");
    }

    public void loadRecord(ResultSet rs) {
        Record r = new Record(rs);
        this.id = r.getInt("INR_ID");
        this.leadId = r.getInt("INR_LEAD");
        this.body = r.getMemo("INR_BODY");
        this.customDataManager = new CustomDataManager(r.getMemo("INR_CUSTOM"));
        this.audit.load(r);
    }

    /**
     * Inserts the record when it is new, else updates it.
     */
    public boolean save() {
        String sql;
        if (this.id == 0) {
            sql = "INSERT INTO INTERACTION_RECORDS (" + String.join(",", COLUMNS) + this.audit.getSQLInsert() + ",PARTITION) VALUES (?"
                    + ",?".repeat(COLUMNS.length - 1) + this.audit.getSQLInsert2() + ",?)";
        } else {
            sql = "UPDATE INTERACTION_RECORDS SET " + String.join("=?,", COLUMNS) + "=?" + this.audit.getSQLUpdate()
                    + " WHERE PARTITION=? AND INR_ID=?";
        }
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("InteractionRecord.save").prepareStatement(sql, new String[] { "inr_id" });
            ps.setInt(1, this.leadId);
            ps.setString(2, this.body);
            ps.setString(3, this.customDataManager.encode());
            int i = this.audit.setPreparedStatement(COLUMNS.length + 1, ps);
            ps.setInt(i, this.session.getPartitionId());
            if (this.id != 0) {
                ps.setInt(i + 1, this.id);
            }
            ps.executeUpdate();
            if (this.id == 0) {
                ResultSet keys = ps.getGeneratedKeys();
                keys.next();
                this.id = Tools.getGeneratedKey(keys, "INR_ID");
                keys.close();
            }
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("InteractionRecord.save", ps);
        }
    }

    public Audit getAudit() {
        return this.audit;
    }

    public void setLeadId(int leadId) {
        this.leadId = leadId;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    private CustomDataManager customDataManager = new CustomDataManager();

    /**
     * The fields that users add to the record, kept in INR_CUSTOM.
     */
    public CustomDataManager getCustomDataManager() {
        return this.customDataManager;
    }

    /**
     * The record with that id; a new one when there is none.
     */
    public InteractionRecord(Session session, int id) {
        this(session);
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("InteractionRecord.load").prepareStatement("SELECT * FROM INTERACTION_RECORDS WHERE PARTITION=? AND INR_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                loadRecord(rs);
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("InteractionRecord.load", ps);
        }
    }
}
