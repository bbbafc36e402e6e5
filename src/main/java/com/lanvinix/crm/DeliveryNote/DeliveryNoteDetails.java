/*
 * Finds which delivery note lines deliver a given purchase order line and keeps only their ids, in
 * ascending order, for counting.
 */
package com.lanvinix.crm.DeliveryNote;

import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Lines of delivery notes, stored in DELIVERY_NOTE_DETAILS (DND_ columns); each may come from a
 * purchase order's line.
 */
public class DeliveryNoteDetails {

    private Session session;
    private Vector ids = new Vector();

    public DeliveryNoteDetails(Session session) {
        this.session = session;
    }

    /**
     * The lines that deliver that purchase order line.
     */
    public void loadByPurchaseOrderDetails(int purchaseOrderDetailId) {
        // The list is replaced before loading, so getCount reflects only the last call; after a
        // failure it counts the ids read before it.
        this.ids = new Vector();
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("DeliveryNoteDetails.load").prepareStatement("SELECT DND_ID FROM DELIVERY_NOTE_DETAILS"
                    + " WHERE PARTITION=? AND DND_PURCHASE_ORDER_DETAIL=? ORDER BY DND_ID");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, purchaseOrderDetailId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // Column 1 is DND_ID, stored boxed as an Integer.
                this.ids.addElement(rs.getInt(1));
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("DeliveryNoteDetails.load", ps);
        }
    }

    public int getCount() {
        // 0 before any load or when no line delivers that purchase order line.
        return this.ids.size();
    }
}
