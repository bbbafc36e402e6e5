/*
 * Holds the purchase order lines that refer to one supplied product in the session's partition;
 * loadBySuppliedProductId fills the list, and the lines are then read by index.
 */
package com.lanvinix.crm.PurchaseOrder;

import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * A list of purchase order lines.
 */
public class PurchaseOrderDetails {

    private Session session;
    /**
     * Empty until loadBySuppliedProductId runs, so getCount returns 0 before then.
     */
    private Vector items = new Vector();

    public PurchaseOrderDetails(Session session) {
        this.session = session;
    }

    /**
     * The lines that order that supplied product, oldest first.
     */
    public void loadBySuppliedProductId(int suppliedProductId) {
        // A fresh Vector on every call keeps lines from an earlier product out of the list; after
        // a database error it holds only the rows read before the failure, possibly none.
        this.items = new Vector();
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("PurchaseOrderDetails.load").prepareStatement("SELECT * FROM PURCHASE_ORDER_DETAILS"
                    + " WHERE PARTITION=? AND POD_SUPPLIED_PRODUCT=? ORDER BY POD_ID");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, suppliedProductId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                PurchaseOrderDetail detail = new PurchaseOrderDetail(this.session);
                detail.loadRecord(rs);
                this.items.addElement(detail);
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("PurchaseOrderDetails.load", ps);
        }
    }

    public int getCount() {
        return this.items.size();
    }

    public PurchaseOrderDetail getItem(int index) {
        // Valid indexes run from 0 to getCount() - 1; elementAt throws outside that range.
        return (PurchaseOrderDetail) this.items.elementAt(index);
    }
}
