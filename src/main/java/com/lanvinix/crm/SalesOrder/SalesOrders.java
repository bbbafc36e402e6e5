/*
 * Loads the sales orders of the session's partition that point to a given campaign, builds one
 * SalesOrder from each row, and keeps them for counting.
 */
package com.lanvinix.crm.SalesOrder;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Lists of sales orders of the partition.
 */
public class SalesOrders {

    private Session session;
    private Vector orders = new Vector();

    public SalesOrders(Session session) {
        this.session = session;
    }

    public int getCount() {
        return this.orders.size();
    }

    /**
     * Loads the orders that the campaign brought (SAO_CAMPAIGN), in the order they were made.
     */
    public void loadByCampaignId(int campaignId) {
        // The list is replaced before the query, so a failed query leaves it empty or holding only
        // the rows read before the error, never the previous campaign's orders.
        this.orders = new Vector();
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("SalesOrders.loadByCampaignId").prepareStatement("SELECT * FROM SALES_ORDERS"
                    + " WHERE PARTITION=? AND SAO_CAMPAIGN=? ORDER BY SAO_ID");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, campaignId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // Each row is wrapped in a Record and passed to SalesOrder, which reads its own
                // columns from it.
                this.orders.addElement(new SalesOrder(this.session, new Record(rs)));
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("SalesOrders.loadByCampaignId", ps);
        }
    }
}
