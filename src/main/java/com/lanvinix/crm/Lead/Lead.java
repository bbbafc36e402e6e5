/*
 * Maps one LEADS row to a Lead and back. The id constructor reads every column, setters change
 * fields, and save() inserts or updates them in the order fixed by COLUMNS, then stores the
 * pending activity-log entries against the lead's id. An id of 0 means not stored yet, and save()
 * fills it from the generated key. Errors are logged and kept in lastError, and save and delete
 * return false instead of throwing.
 */
package com.lanvinix.crm.Lead;

import com.lanvinix.audit.Audit;
import com.lanvinix.crm.InteractionRecord.InteractionRecord;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Error;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * A lead, stored in LEADS: someone who may buy, owned by the user who entered it. Its state is a
 * cross reference of type 97 (1 not attempted, 2 attempted, 3 contacted, 4 new opportunity, 5
 * disqualified, 6 qualified prospect); its activity log is its interaction records.
 */
public class Lead {

    /**
     * The columns that save() writes, in the order of their values.
     */
    private static final String[] COLUMNS = { "LEA_CODE", "LEA_FIRST_NAME", "LEA_LAST_NAME", "LEA_ORGANIZATION", "LEA_SUBJECT",
            "LEA_DESCRIPTION", "LEA_STREET", "LEA_CITY", "LEA_REGION", "LEA_ADDRESS_STATE", "LEA_POSTAL_CODE", "LEA_PHONE", "LEA_MOBILE",
            "LEA_FAX", "LEA_EMAIL", "LEA_COUNTRY", "LEA_CAMPAIGN", "LEA_PARTNER", "LEA_PRODUCT", "LEA_CHANNEL", "LEA_STATUS", "LEA_STATE",
            "LEA_OWNER", "LEA_ARCHIVED" };

    /**
     * Gives the connection, partition, user id and error log to every method.
     */
    private Session session;
    private int id = 0;
    private String code = "";
    private String firstName = "";
    private String lastName = "";
    private String organization = "";
    private String subject = "";
    private String description = "";
    private String street = "";
    private String city = "";
    private String region = "";
    private String state = "";
    private String postalCode = "";
    private String phone = "";
    private String mobile = "";
    private String fax = "";
    private String email = "";
    private int countryId = 0;
    private int campaignId = 0;
    private int partnerId = 0;
    private int productId = 0;
    private int channelId = 0;
    private int statusId = 0;
    /**
     * Default for a new lead; loading replaces it with LEA_STATE.
     */
    private int stateId = 1;
    /**
     * Set to the session's user for a new lead, then overwritten from LEA_OWNER when loaded;
     * isMine compares it with the session's user.
     */
    private int ownerId = 0;
    private boolean archived = false;
    private Audit audit;
    /**
     * Set by a failed save or delete and never cleared.
     */
    private Error lastError = null;
    /**
     * The entries added to the activity log and not stored yet; save() stores them.
     */
    private Vector activityLog = new Vector();

    /**
     * A new lead, owned by the session's user.
     */
    public Lead(Session session) {
        this.session = session;
        this.audit = new Audit(session, "LEA");
        this.ownerId = session.getUserId();
    }

    /**
     * The lead with that id; a new one when there is none.
     */
    public Lead(Session session, int id) {
        // The plain constructor runs first so the owner, audit and empty log exist; a missing row
        // or failed query leaves a new lead owned by the session's user.
        this(session);
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("Lead.load").prepareStatement("SELECT * FROM LEADS WHERE PARTITION=? AND LEA_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                Record r = new Record(rs);
                // This mapping must stay consistent with COLUMNS, since save() writes back every
                // field read here.
                this.id = r.getInt("LEA_ID");
                this.code = r.getString("LEA_CODE");
                this.firstName = r.getString("LEA_FIRST_NAME");
                this.lastName = r.getString("LEA_LAST_NAME");
                this.organization = r.getString("LEA_ORGANIZATION");
                this.subject = r.getString("LEA_SUBJECT");
                this.description = r.getMemo("LEA_DESCRIPTION");
                this.street = r.getString("LEA_STREET");
                this.city = r.getString("LEA_CITY");
                this.region = r.getString("LEA_REGION");
                this.state = r.getString("LEA_ADDRESS_STATE");
                this.postalCode = r.getString("LEA_POSTAL_CODE");
                this.phone = r.getString("LEA_PHONE");
                this.mobile = r.getString("LEA_MOBILE");
                this.fax = r.getString("LEA_FAX");
                this.email = r.getString("LEA_EMAIL");
                this.countryId = r.getInt("LEA_COUNTRY");
                this.campaignId = r.getInt("LEA_CAMPAIGN");
                this.partnerId = r.getInt("LEA_PARTNER");
                this.productId = r.getInt("LEA_PRODUCT");
                this.channelId = r.getInt("LEA_CHANNEL");
                this.statusId = r.getInt("LEA_STATUS");
                this.stateId = r.getInt("LEA_STATE");
                this.ownerId = r.getInt("LEA_OWNER");
                this.archived = r.getBoolean("LEA_ARCHIVED");
                // The audit reads its own columns from the same row.
                this.audit.load(r);
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("Lead.load", ps);
        }
    }

    /**
     * Inserts the lead when it is new, else updates it; then stores the entries added to its
     * activity log. False, with the reason in getLastError, when the database refuses it.
     */
    public boolean save() {
        String sql;
        // The INSERT lists 24 columns, the audit's columns and PARTITION; the UPDATE sets the same
        // 24 and selects the row by partition and id.
        if (isNew()) {
            sql = "INSERT INTO LEADS (" + String.join(",", COLUMNS) + this.audit.getSQLInsert() + ",PARTITION) VALUES (?"
                    + ",?".repeat(COLUMNS.length - 1) + this.audit.getSQLInsert2() + ",?)";
        } else {
            sql = "UPDATE LEADS SET " + String.join("=?,", COLUMNS) + "=?" + this.audit.getSQLUpdate() + " WHERE PARTITION=? AND LEA_ID=?";
        }
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("Lead.save").prepareStatement(sql, new String[] { "lea_id" });
            // The texts must follow COLUMNS from LEA_CODE to LEA_EMAIL, so state here is the
            // address state bound to LEA_ADDRESS_STATE.
            String[] texts = { this.code, this.firstName, this.lastName, this.organization, this.subject, this.description, this.street,
                    this.city, this.region, this.state, this.postalCode, this.phone, this.mobile, this.fax, this.email };
            // The numbers follow LEA_COUNTRY to LEA_OWNER. 15 texts plus 8 numbers plus archived
            // make 24 values, one for each column, so a new column needs a matching entry in the
            // right list and place.
            int[] numbers = { this.countryId, this.campaignId, this.partnerId, this.productId, this.channelId, this.statusId, this.stateId,
                    this.ownerId };
            int i = 1;
            for (String text : texts) {
                ps.setString(i++, text);
            }
            for (int number : numbers) {
                ps.setInt(i++, number);
            }
            ps.setBoolean(i++, this.archived);
            // Binding starts at 25 for the audit; the returned index is where PARTITION is bound.
            i = this.audit.setPreparedStatement(i, ps);
            ps.setInt(i, this.session.getPartitionId());
            if (!isNew()) {
                // For an update, the id is the last placeholder, after PARTITION.
                ps.setInt(i + 1, this.id);
            }
            ps.executeUpdate();
            // id is still 0 here on an insert, so isNew() is true; setting it makes later saves
            // update this row.
            if (isNew()) {
                ResultSet keys = ps.getGeneratedKeys();
                keys.next();
                this.id = Tools.getGeneratedKey(keys, "LEA_ID");
                keys.close();
            }
        } catch (Exception e) {
            this.session.errorLog(e);
            this.lastError = new Error(Error.GENERAL_SQL_ERROR, e.toString());
            // Returns before the activity log is touched, so pending entries stay queued for the
            // next save.
            return false;
        } finally {
            this.session.returnConnection("Lead.save", ps);
        }
        // Runs after the lead is stored so each entry gets the lead's id, which a new lead only
        // has now. Each entry's save result is not checked.
        for (int n = 0; n < this.activityLog.size(); n++) {
            InteractionRecord record = (InteractionRecord) this.activityLog.elementAt(n);
            record.setLeadId(this.id);
            record.save();
        }
        // The queue is emptied whatever the entries' save results, so an entry that failed is not
        // retried.
        this.activityLog = new Vector();
        return true;
    }

    /**
     * Deletes the lead. False, with the reason in getLastError, when the database refuses it.
     */
    public boolean delete() {
        // Deletes only the LEADS row; interaction records carrying this lead's id are not touched
        // here.
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("Lead.delete").prepareStatement("DELETE FROM LEADS WHERE PARTITION=? AND LEA_ID=?");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, this.id);
            ps.executeUpdate();
            // Returns true even when no row had this id, since the row count is not checked.
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            this.lastError = new Error(Error.GENERAL_SQL_ERROR, e.toString());
            return false;
        } finally {
            this.session.returnConnection("Lead.delete", ps);
        }
    }

    /**
     * Adds an entry to the activity log; it is stored by the next save().
     */
    public void addActivityLog(String text) {
        // The entry has no lead id yet; save() sets it just before storing.
        InteractionRecord record = new InteractionRecord(this.session);
        record.setBody(text);
        this.activityLog.addElement(record);
    }

    /**
     * Whether the session's user owns the lead.
     */
    public boolean isMine() {
        // True right after construction of a new lead, since the constructor sets the owner to the
        // session's user.
        return this.ownerId == this.session.getUserId();
    }

    public boolean isNew() { return this.id == 0; }
    public Session getSession() { return this.session; }
    public Audit getAudit() { return this.audit; }
    public Error getLastError() { return this.lastError; }
    public int getId() { return this.id; }
    public String getCode() { return this.code; }
    public void setCode(String code) { this.code = code; }
    public String getFirstName() { return this.firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return this.lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getOrganization() { return this.organization; }
    public void setOrganization(String organization) { this.organization = organization; }
    public String getSubject() { return this.subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getDescription() { return this.description; }
    public void setDescription(String description) { this.description = description; }
    public String getStreet() { return this.street; }
    public void setStreet(String street) { this.street = street; }
    public String getCity() { return this.city; }
    public void setCity(String city) { this.city = city; }
    public String getRegion() { return this.region; }
    public void setRegion(String region) { this.region = region; }
    /**
     * The state (province) of the address, not the lead's state (getStateId).
     */
    public String getState() { return this.state; }
    public String getPostalCode() { return this.postalCode; }
    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
    public String getPhone() { return this.phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getMobile() { return this.mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getFax() { return this.fax; }
    public void setFax(String fax) { this.fax = fax; }
    public String getEmail() { return this.email; }
    public void setEmail(String email) { this.email = email; }
    public int getCountryId() { return this.countryId; }
    public void setCountryId(int countryId) { this.countryId = countryId; }
    public int getCampaignId() { return this.campaignId; }
    public void setCampaignId(int campaignId) { this.campaignId = campaignId; }
    public int getPartnerId() { return this.partnerId; }
    public void setPartnerId(int partnerId) { this.partnerId = partnerId; }
    public int getProductId() { return this.productId; }
    public void setProductId(int productId) { this.productId = productId; }
    public int getChannelId() { return this.channelId; }
    public void setChannelId(int channelId) { this.channelId = channelId; }
    public int getStatusId() { return this.statusId; }
    public void setStatusId(int statusId) { this.statusId = statusId; }
    public int getStateId() { return this.stateId; }
    public void setStateId(int stateId) { this.stateId = stateId; }
    /**
     * There is no getter for archived; it is only read from LEA_ARCHIVED and written by save().
     */
    public void setArchived(boolean archived) { this.archived = archived; }

    public String toJSON() {
        // Strings go through Tools.stringToJSONString inside quotes, and numbers are written bare.
        // For example, id 7, code L7 and state 1 give text that begins {"id":7,"code":"L7" and
        // ends "stateId":1}, with only these six fields.
        return "{\"id\":" + this.id + ",\"code\":\"" + Tools.stringToJSONString(this.code) + "\",\"firstName\":\""
                + Tools.stringToJSONString(this.firstName) + "\",\"lastName\":\"" + Tools.stringToJSONString(this.lastName)
                + "\",\"organization\":\"" + Tools.stringToJSONString(this.organization) + "\",\"stateId\":" + this.stateId + "}";
    }
}
