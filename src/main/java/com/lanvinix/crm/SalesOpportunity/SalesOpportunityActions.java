/*
 * Reads, when constructed, the actions of one opportunity in the session's partition and exposes
 * them by index. Only each row's responsible id is kept.
 */
package com.lanvinix.crm.SalesOpportunity;

import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * The actions of a sales opportunity, stored in SALES_OPPORTUNITY_ACTIONS.
 */
public class SalesOpportunityActions {

    private Vector items = new Vector();

    /**
     * Those of the opportunity with that id, in the order they were made.
     */
    public SalesOpportunityActions(Session session, int salesOpportunityId) {
        PreparedStatement ps = null;
        try {
            // Ordering by SOA_ID puts the action with the lowest id at index 0.
            ps = session.getConnection("SalesOpportunityActions.load").prepareStatement("SELECT * FROM SALES_OPPORTUNITY_ACTIONS"
                    + " WHERE PARTITION=? AND SOA_OPPORTUNITY=? ORDER BY SOA_ID");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, salesOpportunityId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                this.items.addElement(new SalesOpportunityAction(rs.getInt("SOA_RESPONSIBLE")));
            }
            rs.close();
        } catch (Exception e) {
            // Errors are only logged; the list keeps the rows read before the failure, possibly
            // none.
            session.errorLog(e);
        } finally {
            session.returnConnection("SalesOpportunityActions.load", ps);
        }
    }

    public int getCount() {
        return this.items.size();
    }

    public SalesOpportunityAction getItem(int index) {
        // Valid indexes run from 0 to getCount() - 1; elementAt throws outside that range.
        return (SalesOpportunityAction) this.items.elementAt(index);
    }
}
