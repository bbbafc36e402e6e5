/*
 * Reads, when constructed, the steps of one opportunity in the session's partition and exposes
 * them by index. Only each row's responsible id is kept.
 */
package com.lanvinix.crm.SalesOpportunity;

import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * The steps of a sales opportunity, stored in SALES_OPPORTUNITY_STEPS.
 */
public class SalesOpportunitySteps {

    private Vector items = new Vector();

    /**
     * Those of the opportunity with that id, in the order they were made.
     */
    public SalesOpportunitySteps(Session session, int salesOpportunityId) {
        PreparedStatement ps = null;
        try {
            // Ordering by SOS_ID puts the step with the lowest id at index 0.
            ps = session.getConnection("SalesOpportunitySteps.load").prepareStatement("SELECT * FROM SALES_OPPORTUNITY_STEPS"
                    + " WHERE PARTITION=? AND SOS_OPPORTUNITY=? ORDER BY SOS_ID");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, salesOpportunityId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                this.items.addElement(new SalesOpportunityStep(rs.getInt("SOS_RESPONSIBLE")));
            }
            rs.close();
        } catch (Exception e) {
            // Errors are only logged; the list keeps the rows read before the failure, possibly
            // none.
            session.errorLog(e);
        } finally {
            session.returnConnection("SalesOpportunitySteps.load", ps);
        }
    }

    public int getCount() {
        return this.items.size();
    }

    public SalesOpportunityStep getItem(int index) {
        // Valid indexes run from 0 to getCount() - 1; elementAt throws outside that range.
        return (SalesOpportunityStep) this.items.elementAt(index);
    }
}
