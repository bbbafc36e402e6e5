/*
 * Creates a sales opportunity from a lead, or loads one by id, within the session's partition. It
 * also gives lazy access to the opportunity's workflow item, steps and actions. Creation must save
 * the workflow item first, because the opportunity row stores that item's id. The workflow item,
 * steps and actions are each built on the first getter call and then cached. Steps and actions are
 * queried with the id the opportunity has at that moment.
 */
package com.lanvinix.crm.SalesOpportunity;

import com.lanvinix.crm.Lead.Lead;
import com.lanvinix.crm.WorkFlowManager.WorkFlowItem;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A sales opportunity, stored in SALES_OPPORTUNITIES: who works on it is its workflow item; its
 * contacts, competitors and responsibles have tables of their own, and so have the steps and
 * actions that its responsibles carry out.
 */
public class SalesOpportunity {

    private Session session;
    private int id = 0;
    private int primaryContactId = 0;
    private int workFlowItemId = 0;
    /**
     * Cached by getWorkFlowItem; the row stores only workFlowItemId.
     */
    private WorkFlowItem workFlowItem = null;
    private SalesOpportunitySteps steps = null;
    private SalesOpportunityActions actions = null;

    /**
     * The opportunity that the lead has become, stored at once with a new workflow item (in
     * progress, assigned to the session's user): the lead's subject, description and campaign.
     */
    public SalesOpportunity(Lead lead) {
        this.session = lead.getSession();
        // workFlowItemId is still 0 here, so this builds a new item that is not yet stored.
        WorkFlowItem item = getWorkFlowItem();
        if (!item.save()) {
            // If the item cannot be saved, nothing is inserted and id stays 0, so isNew reports
            // the failure.
            return;
        }
        this.workFlowItemId = item.getId();
        PreparedStatement ps = null;
        try {
            // sop_id names the generated column to return; the six placeholders take subject,
            // description, lead, campaign, workflow item id and partition, in that order.
            ps = this.session.getConnection("SalesOpportunity.create").prepareStatement("INSERT INTO SALES_OPPORTUNITIES (SOP_SUBJECT,"
                    + " SOP_DESCRIPTION, SOP_LEAD, SOP_CAMPAIGN, SOP_WORKFLOW_ITEM, PARTITION) VALUES (?,?,?,?,?,?)", new String[] { "sop_id" });
            ps.setString(1, lead.getSubject());
            ps.setString(2, lead.getDescription());
            ps.setInt(3, lead.getId());
            ps.setInt(4, lead.getCampaignId());
            ps.setInt(5, this.workFlowItemId);
            ps.setInt(6, this.session.getPartitionId());
            ps.executeUpdate();
            ResultSet keys = ps.getGeneratedKeys();
            keys.next();
            this.id = Tools.getGeneratedKey(keys, "SOP_ID");
            keys.close();
        } catch (Exception e) {
            // An insert error is only logged and leaves id at 0; the workflow item saved above
            // stays stored.
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("SalesOpportunity.create", ps);
        }
    }

    /**
     * The opportunity with that id; a new one when there is none.
     */
    public SalesOpportunity(Session session, int id) {
        this.session = session;
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("SalesOpportunity.load").prepareStatement("SELECT * FROM SALES_OPPORTUNITIES WHERE PARTITION=? AND SOP_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            // When there is no row, every id stays 0.
            if (rs.next()) {
                Record r = new Record(rs);
                this.id = r.getInt("SOP_ID");
                this.primaryContactId = r.getInt("SOP_PRIMARY_CONTACT");
                this.workFlowItemId = r.getInt("SOP_WORKFLOW_ITEM");
                // Assigned before the field's declaration further down; field initializers run
                // before the constructor body, so this value is kept.
                this.businessPartnerId = r.getInt("SOP_BUSINESS_PARTNER");
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("SalesOpportunity.load", ps);
        }
    }

    public WorkFlowItem getWorkFlowItem() {
        if (this.workFlowItem == null) {
            // An id of 0 gives a new item that is not stored; otherwise the stored item is loaded
            // once and reused.
            this.workFlowItem = this.workFlowItemId == 0 ? new WorkFlowItem(this.session) : new WorkFlowItem(this.session, this.workFlowItemId);
        }
        return this.workFlowItem;
    }

    /**
     * The steps, read when first asked for.
     */
    public SalesOpportunitySteps getSteps() {
        if (this.steps == null) {
            // The id used is the one current at the first call; the result is cached and is not
            // refreshed if the id changes later.
            this.steps = new SalesOpportunitySteps(this.session, this.id);
        }
        return this.steps;
    }

    /**
     * The actions, read when first asked for.
     */
    public SalesOpportunityActions getActions() {
        if (this.actions == null) {
            this.actions = new SalesOpportunityActions(this.session, this.id);
        }
        return this.actions;
    }

    public Session getSession() {
        return this.session;
    }

    public int getId() {
        return this.id;
    }

    public boolean isNew() {
        return this.id == 0;
    }

    public int getPrimaryContactId() {
        return this.primaryContactId;
    }

    /**
     * Declared after the constructors, but its initializer runs before their bodies.
     */
    private int businessPartnerId = 0;

    public int getBusinessPartnerId() {
        return this.businessPartnerId;
    }
}
