/*
 * Maps one INTERACTION_RECORDS row to an object and back. The id constructor or loadRecord fills
 * the fields from a row, and save() binds them into an INSERT or UPDATE whose column order is
 * fixed by COLUMNS. The lead and body come first, setEmailValues binds the fourteen e-mail
 * columns, then come the custom data, the audit columns and the partition. An id of 0 means not
 * stored yet: save() replaces it with the generated key, and delete() also removes the linked
 * workflow item. Mail builds on this class through the protected channel, sent, date, workflow and
 * error fields.
 */
package com.lanvinix.crm.InteractionRecord;

import com.lanvinix.audit.Audit;
import com.lanvinix.customdata.CustomDataManager;
import com.lanvinix.crm.WorkFlowManager.WorkFlowItem;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Error;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * What was done with or sent to someone, stored in INTERACTION_RECORDS: an entry of a lead's
 * activity log, its text in the body, dated and signed by its audit; or an e-mail (see Mail).
 */
public class InteractionRecord {

    /**
     * The columns that save() writes, in the order of their values.
     */
    private static final String[] COLUMNS = { "INR_LEAD", "INR_BODY", "INR_CHANNEL", "INR_DIRECTION", "INR_FROM", "INR_TO", "INR_CC", "INR_BCC",
        "INR_SUMARY", "INR_REQUEST_READ_RECEIPT", "INR_SENT", "INR_SENT_DATE", "INR_WORKFLOW_ITEM", "INR_CONTACT", "INR_ORGANIZATION",
        "INR_PURCHASE_ORDER", "INR_CUSTOM" };

    /**
     * Supplies the connection, partition id and error log for every query; every statement here is
     * limited by PARTITION=?.
     */
    private Session session;
    private int id = 0;
    private int leadId = 0;
    private String body = "";
    private Audit audit;

    /**
     * Gives an unstored record: the audit is made with prefix INR, and every other field keeps its
     * default until loadRecord or a setter changes it.
     */
    public InteractionRecord(Session session) {
        this.session = session;
        this.audit = new Audit(session, "INR");
    }

    /**
     * Fills the object from the row that rs is on, so callers move the cursor first, as the id
     * constructor and InteractionRecords.load do; the custom data is rebuilt from INR_CUSTOM,
     * replacing the empty manager the field starts with.
     */
    public void loadRecord(ResultSet rs) {
        Record r = new Record(rs);
        this.id = r.getInt("INR_ID");
        this.leadId = r.getInt("INR_LEAD");
        this.body = r.getMemo("INR_BODY");
        this.customDataManager = new CustomDataManager(r.getMemo("INR_CUSTOM"));
        this.audit.load(r);
        loadEmail(r);
    }

    /**
     * Inserts the record when it is new, else updates it.
     */
    public boolean save() {
        String sql;
        // The INSERT lists the 17 columns, then the audit's columns, then PARTITION, with 17
        // placeholders before the audit's placeholders and one for PARTITION. The UPDATE sets the
        // same 17 columns and ends with the partition and id placeholders.
        if (this.id == 0) {
            sql = "INSERT INTO INTERACTION_RECORDS (" + String.join(",", COLUMNS) + this.audit.getSQLInsert() + ",PARTITION) VALUES (?"
                    + ",?".repeat(COLUMNS.length - 1) + this.audit.getSQLInsert2() + ",?)";
        } else {
            sql = "UPDATE INTERACTION_RECORDS SET " + String.join("=?,", COLUMNS) + "=?" + this.audit.getSQLUpdate()
                    + " WHERE PARTITION=? AND INR_ID=?";
        }
        PreparedStatement ps = null;
        try {
            // Naming inr_id asks the driver to return the new key, which is read back below only
            // for inserts.
            ps = this.session.getConnection("InteractionRecord.save").prepareStatement(sql, new String[] { "inr_id" });
            ps.setInt(1, this.leadId);
            ps.setString(2, this.body);
            // Indices are lead 1, body 2 and e-mail columns 3 to 16, so next is 17 and INR_CUSTOM
            // lands there, matching its last place in COLUMNS; adding a column means changing both
            // lists in step.
            int next = setEmailValues(3, ps);
            ps.setString(next, this.customDataManager.encode());
            // The audit binds its own values from 18 and returns the next free index, which is
            // where PARTITION goes for both statements; an update then binds the id right after
            // it.
            int i = this.audit.setPreparedStatement(next + 1, ps);
            ps.setInt(i, this.session.getPartitionId());
            if (this.id != 0) {
                ps.setInt(i + 1, this.id);
            }
            ps.executeUpdate();
            // Without storing the generated key, a second save() would insert another row instead
            // of updating this one.
            if (this.id == 0) {
                ResultSet keys = ps.getGeneratedKeys();
                keys.next();
                this.id = Tools.getGeneratedKey(keys, "INR_ID");
                keys.close();
            }
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            this.lastError = new Error(Error.GENERAL_SQL_ERROR, e.toString());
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

    /**
     * Starts empty so a new record saves an empty set of user fields; loadRecord replaces it.
     */
    private CustomDataManager customDataManager = new CustomDataManager();

    /**
     * The fields that users add to the record, kept in INR_CUSTOM.
     */
    public CustomDataManager getCustomDataManager() {
        return this.customDataManager;
    }

    /*
     * E-mails: channel MAIL (cross reference type 73), going in (INBOUND) or out (OUTBOUND) (type
     * 74); each in the hands of a workflow item.
     */

    public static final int INBOUND = 1;
    /**
     * MAIL is a channel value and OUTBOUND a direction value: both are 2, but they are compared
     * against different fields, channelId and directionId.
     */
    public static final int OUTBOUND = 2;
    public static final int MAIL = 2;

    /**
     * Protected so Mail can force the channel to MAIL; isEmail() compares it with MAIL.
     */
    protected int channelId = 0;
    private int directionId = 0;
    /**
     * code, priorityId and readed are read by loadEmail but are not in COLUMNS, so save() never
     * writes them.
     */
    private String code = "";
    private int priorityId = 0;
    private String from = "";
    private String to = "";
    private String cc = "";
    private String bcc = "";
    private String sumary = "";
    private boolean requestReadReceipt = false;
    private boolean readed = false;
    protected boolean sent = false;
    /**
     * Starts as an XDate of null; setEmailValues binds its timestamp whether or not the record was
     * sent.
     */
    protected XDate sentDate = new XDate(null);
    /**
     * 0 means no workflow item; delete() and Mail.save() test for that.
     */
    protected int workFlowItemId = 0;
    private int contactId = 0;
    private int organizationId = 0;
    private int purchaseOrderId = 0;
    /**
     * save and delete only set it and never clear it, so read it after a false result.
     */
    protected Error lastError = null;

    /**
     * The record with that id; a new one when there is none.
     */
    public InteractionRecord(Session session, int id) {
        // Runs the plain constructor first so session and audit exist before loadRecord uses them;
        // if no row matches or the query fails, the object stays new with id 0.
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

    private void loadEmail(Record r) {
        this.code = r.getString("INR_CODE");
        this.channelId = r.getInt("INR_CHANNEL");
        this.directionId = r.getInt("INR_DIRECTION");
        this.priorityId = r.getInt("INR_PRIORITY");
        this.from = r.getString("INR_FROM");
        this.to = r.getMemo("INR_TO");
        this.cc = r.getMemo("INR_CC");
        this.bcc = r.getMemo("INR_BCC");
        this.sumary = r.getString("INR_SUMARY");
        this.requestReadReceipt = r.getBoolean("INR_REQUEST_READ_RECEIPT");
        this.readed = r.getBoolean("INR_READED");
        this.sent = r.getBoolean("INR_SENT");
        this.sentDate = r.getXDate("INR_SENT_DATE");
        this.workFlowItemId = r.getInt("INR_WORKFLOW_ITEM");
        this.contactId = r.getInt("INR_CONTACT");
        this.organizationId = r.getInt("INR_ORGANIZATION");
        this.purchaseOrderId = r.getInt("INR_PURCHASE_ORDER");
    }

    /**
     * Binds the values of the columns after INR_LEAD and INR_BODY from the index given; returns the
     * next free index.
     */
    private int setEmailValues(int index, PreparedStatement ps) throws java.sql.SQLException {
        // The order must match COLUMNS from INR_CHANNEL to INR_PURCHASE_ORDER. For example, from
        // index 3 the channel goes to 3, the sent date to 12 and the purchase order to 16, and the
        // method returns 17.
        ps.setInt(index, this.channelId);
        ps.setInt(index + 1, this.directionId);
        ps.setString(index + 2, this.from);
        ps.setString(index + 3, this.to);
        ps.setString(index + 4, this.cc);
        ps.setString(index + 5, this.bcc);
        ps.setString(index + 6, this.sumary);
        ps.setBoolean(index + 7, this.requestReadReceipt);
        ps.setBoolean(index + 8, this.sent);
        ps.setTimestamp(index + 9, this.sentDate.getTimestamp());
        ps.setInt(index + 10, this.workFlowItemId);
        ps.setInt(index + 11, this.contactId);
        ps.setInt(index + 12, this.organizationId);
        ps.setInt(index + 13, this.purchaseOrderId);
        return index + 14;
    }

    /**
     * Deletes the record and its workflow item. False, with the reason in getLastError, when the
     * database refuses it.
     */
    public boolean delete() {
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("InteractionRecord.delete").prepareStatement("DELETE FROM INTERACTION_RECORDS WHERE PARTITION=? AND INR_ID=?");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, this.id);
            ps.executeUpdate();
        } catch (Exception e) {
            this.session.errorLog(e);
            this.lastError = new Error(Error.GENERAL_SQL_ERROR, e.toString());
            return false;
        } finally {
            this.session.returnConnection("InteractionRecord.delete", ps);
        }
        // Reached only after the row is gone: if the DELETE fails the method returns early and the
        // workflow item is kept. The item's own delete result is not checked.
        if (this.workFlowItemId != 0) {
            getWorkFlowItem().delete();
        }
        return true;
    }

    /**
     * Who has it in hand: a blank item (no one) when it has none.
     */
    public WorkFlowItem getWorkFlowItem() {
        // Each call builds a new WorkFlowItem from workFlowItemId; nothing is cached here.
        return new WorkFlowItem(this.session, this.workFlowItemId);
    }

    /**
     * The state of its workflow item (cross reference type 37).
     */
    public XRef getState() {
        return getWorkFlowItem().getState();
    }

    /**
     * Cross reference type 75.
     */
    public XRef getPriority() {
        // Looked up through the session from priorityId, which only loadEmail sets.
        return this.session.getXRef(75, this.priorityId);
    }

    public int getId() { return this.id; }
    public boolean isNew() { return this.id == 0; }
    public String getCode() { return this.code; }
    public Error getLastError() { return this.lastError; }
    public boolean isEmail() { return this.channelId == MAIL; }
    public boolean isInbound() { return this.directionId == INBOUND; }
    public boolean isOutbound() { return this.directionId == OUTBOUND; }
    public void setDirectionId(int directionId) { this.directionId = directionId; }
    public String getFrom() { return this.from; }
    public void setFrom(String from) { this.from = from; }
    public String getTo() { return this.to; }
    public void setTo(String to) { this.to = to; }
    public String getCc() { return this.cc; }
    public void setCc(String cc) { this.cc = cc; }
    public String getBcc() { return this.bcc; }
    public void setBcc(String bcc) { this.bcc = bcc; }
    /** The subject of an e-mail. */
    public String getSumary() { return this.sumary; }
    public void setSubject(String subject) { this.sumary = subject; }
    public boolean isRequestReadReceipt() { return this.requestReadReceipt; }
    public void setRequestReadReceipt(boolean requestReadReceipt) { this.requestReadReceipt = requestReadReceipt; }
    public boolean isReaded() { return this.readed; }
    public boolean isSent() { return this.sent; }
    public XDate getSent() { return this.sentDate; }
    public void setContactId(int contactId) { this.contactId = contactId; }
    public void setOrganizationId(int organizationId) { this.organizationId = organizationId; }
    public void setPurchaseOrderId(int purchaseOrderId) { this.purchaseOrderId = purchaseOrderId; }
}
