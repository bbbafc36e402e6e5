/*
 * Finds which reception line, if any, receives a given purchase order line. Only the line's id is
 * read, and getId gives 0 while none has been found.
 */
package com.lanvinix.crm.Store;

import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A line of a reception order (goods received in a store), stored in RECEPTION_ORDER_DETAILS
 * (ROE_ columns); it may receive a purchase order's line.
 */
public class ReceptionOrderDetail {

    private Session session;
    private int id = 0;

    public ReceptionOrderDetail(Session session) {
        this.session = session;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Loads the first line that receives that purchase order line; none leaves it new.
     */
    public void loadUsingPurchaseOrderDetailId(int purchaseOrderDetailId) {
        PreparedStatement ps = null;
        try {
            // Ordering by ROE_ID makes the lowest id win when several lines receive the same
            // purchase order line.
            ps = this.session.getConnection("ReceptionOrderDetail.load").prepareStatement("SELECT ROE_ID FROM RECEPTION_ORDER_DETAILS"
                    + " WHERE PARTITION=? AND ROE_PURCHASE_ORDER_DETAIL=? ORDER BY ROE_ID");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, purchaseOrderDetailId);
            ResultSet rs = ps.executeQuery();
            // Only the first row is read; without one, the id keeps the value it had.
            if (rs.next()) {
                this.id = rs.getInt(1);
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("ReceptionOrderDetail.load", ps);
        }
    }
}
