/*
 * Loads one inventory line, reading only its id and its inventory, so that a caller can tell which
 * inventory it belongs to and can delete it.
 */
package com.lanvinix.crm.Store;

import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A line of an inventory: the units counted of a product (and lot) at a location, stored in
 * INVENTORY_DETAILS.
 */
public class InventoryDetail {

    private Session session;
    private int id = 0;
    private int inventoryId = 0;

    /**
     * The line with that id; a new one when there is none.
     */
    public InventoryDetail(Session session, int id) {
        this.session = session;
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("InventoryDetail.load").prepareStatement("SELECT IND_ID, IND_INVENTORY FROM INVENTORY_DETAILS WHERE PARTITION=? AND IND_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            // Without a row, or when the query fails, both id and inventoryId stay 0.
            if (rs.next()) {
                this.id = rs.getInt(1);
                this.inventoryId = rs.getInt(2);
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("InventoryDetail.load", ps);
        }
    }

    public int getInventoryId() {
        return this.inventoryId;
    }

    public boolean delete() {
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("InventoryDetail.delete").prepareStatement("DELETE FROM INVENTORY_DETAILS WHERE PARTITION=? AND IND_ID=?");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, this.id);
            // True means the statement ran without an exception, whether or not a row matched, as
            // with id 0.
            ps.executeUpdate();
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            // The connection goes back in finally, after a return or a failure alike, under the
            // same name it was taken with.
            this.session.returnConnection("InventoryDetail.delete", ps);
        }
    }
}
