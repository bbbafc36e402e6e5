/*
 * Fills a list of InteractionRecord objects from INTERACTION_RECORDS by lead, by campaign or by
 * e-mail partner. All three go through one private load that runs a query with the partition and
 * one id parameter and keeps the rows in INR_ID order. getCount and getItem then read that list.
 * loadAllEmailsQuery only builds SQL text for another reader.
 */
package com.lanvinix.crm.InteractionRecord;

import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Lists of interaction records of the partition.
 */
public class InteractionRecords {

    private Session session;
    /**
     * A raw Vector of InteractionRecord; getItem casts each element.
     */
    private Vector records = new Vector();

    public InteractionRecords(Session session) {
        this.session = session;
    }

    public int getCount() {
        return this.records.size();
    }

    public InteractionRecord getItem(int index) {
        return (InteractionRecord) this.records.elementAt(index);
    }

    /**
     * Loads those of the lead, in the order they were made.
     */
    public void loadByLeadId(int leadId) {
        load("INR_LEAD=?", leadId);
    }

    /**
     * Loads those of the campaign, in the order they were made.
     */
    public void loadByCampaignId(int campaignId) {
        load("INR_CAMPAIGN=?", campaignId);
    }

    /**
     * Loads those that meet the condition, whose one parameter is the id.
     */
    private void load(String condition, int id) {
        // A fresh list each time, so a failed query leaves the list empty rather than holding the
        // previous results.
        this.records = new Vector();
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("InteractionRecords.load").prepareStatement("SELECT * FROM INTERACTION_RECORDS"
                    + " WHERE PARTITION=? AND " + condition + " ORDER BY INR_ID");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            // Each row becomes a new record through loadRecord, so each keeps its own audit and
            // custom data.
            while (rs.next()) {
                InteractionRecord record = new InteractionRecord(this.session);
                record.loadRecord(rs);
                this.records.addElement(record);
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("InteractionRecords.load", ps);
        }
    }

    /**
     * Loads the e-mails of the business partner, as contact or organization, in the order they
     * were made.
     */
    public void loadMailsByBusinessPartnerId(int businessPartnerId) {
        // MAIL is concatenated into the SQL text, giving INR_CHANNEL=2; the id is bound once and
        // compared with both columns by IN.
        load("INR_CHANNEL=" + InteractionRecord.MAIL + " AND ? IN (INR_CONTACT, INR_ORGANIZATION)", businessPartnerId);
    }

    /**
     * The e-mails of the partition going that way (InteractionRecord.INBOUND or OUTBOUND), for a
     * dao.Query: the columns of V_EMAILS (ID, CODE, SENDER, RECIPIENTS, SUBJECT, SENT, READED,
     * OWNER, PARTITION_IS_SENT).
     */
    public String loadAllEmailsQuery(int direction) {
        // Returns text only; direction and partition are integers written straight into it.
        return "SELECT * FROM V_EMAILS WHERE PARTITION=" + this.session.getPartitionIdString() + " AND DIRECTION=" + direction;
    }
}
