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
        load("INR_LEAD", leadId);
    }

    /**
     * Loads those of the campaign, in the order they were made.
     */
    public void loadByCampaignId(int campaignId) {
        load("INR_CAMPAIGN", campaignId);
    }

    private void load(String column, int id) {
        this.records = new Vector();
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("InteractionRecords.load").prepareStatement("SELECT * FROM INTERACTION_RECORDS"
                    + " WHERE PARTITION=? AND " + column + "=? ORDER BY INR_ID");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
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
}
