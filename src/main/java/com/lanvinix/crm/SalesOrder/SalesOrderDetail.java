/*
 * Reads, writes and looks up single lines of sales orders in SALES_ORDER_DETAILS, always filtered
 * by the session's partition. A line is built from its order and filled through setters, or loaded
 * by id. save() inserts it when its id is 0 and takes the generated key as its id; otherwise it
 * updates the row. So a loaded line that was found is updated, and one that was not found is
 * inserted. Each method borrows a connection from the session under its own label, hands the
 * statement back in finally, and logs any error instead of throwing.
 */
package com.lanvinix.crm.SalesOrder;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A line of a sales order, stored in SALES_ORDER_DETAILS (SOD_ columns).
 */
public class SalesOrderDetail {

    private Session session;
    private int id = 0;
    private int salesOrderId = 0;
    private String description = "";
    private double units = 0;

    /**
     * A new line of the order, stored by save.
     */
    public SalesOrderDetail(SalesOrder salesOrder) {
        // The order's id is copied at this point, so a line built from an order that has not been
        // saved yet carries SOD_SALES_ORDER 0.
        this.session = salesOrder.getSession();
        this.salesOrderId = salesOrder.getId();
    }

    public int getId() { return this.id; }
    public void setDescription(String description) { this.description = description; }
    public void setUnits(double units) { this.units = units; }

    /**
     * Inserts the line when it is new, else updates it; false, with the error in the log, when
     * the row cannot be written.
     */
    public boolean save() {
        PreparedStatement ps = null;
        try {
            if (this.id == 0) {
                ps = this.session.getConnection("SalesOrderDetail.save").prepareStatement("INSERT INTO SALES_ORDER_DETAILS"
                        + " (SOD_SALES_ORDER,SOD_DESCRIPTION,SOD_UNITS,PARTITION) VALUES (?,?,?,?)", new String[] { "sod_id" });
            } else {
                ps = this.session.getConnection("SalesOrderDetail.save").prepareStatement("UPDATE SALES_ORDER_DETAILS"
                        + " SET SOD_SALES_ORDER=?,SOD_DESCRIPTION=?,SOD_UNITS=? WHERE PARTITION=? AND SOD_ID=?");
                // The id is bound to the fifth placeholder, after the four values both statements
                // share, because PARTITION and SOD_ID close the UPDATE's WHERE in that order.
                ps.setInt(5, this.id);
            }
            ps.setInt(1, this.salesOrderId);
            ps.setString(2, Tools.chkString(this.description));
            ps.setDouble(3, this.units);
            ps.setInt(4, this.session.getPartitionId());
            ps.executeUpdate();
            // Only an insert asked for generated keys; reading them gives the line its id, so a
            // second save() updates the row rather than inserting it again.
            if (this.id == 0) {
                ResultSet keys = ps.getGeneratedKeys();
                keys.next();
                this.id = Tools.getGeneratedKey(keys, "SOD_ID");
                keys.close();
            }
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("SalesOrderDetail.save", ps);
        }
    }

    /**
     * The line with that id; a new one when there is none.
     */
    public SalesOrderDetail(Session session, int id) {
        this.session = session;
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("SalesOrderDetail.load").prepareStatement("SELECT * FROM SALES_ORDER_DETAILS WHERE PARTITION=? AND SOD_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            // When no row matches, every field keeps its default, id 0 included, so a later save()
            // inserts a new line.
            if (rs.next()) {
                Record r = new Record(rs);
                this.id = r.getInt("SOD_ID");
                this.salesOrderId = r.getInt("SOD_SALES_ORDER");
                this.description = r.getString("SOD_DESCRIPTION");
                this.units = r.getDouble("SOD_UNITS");
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("SalesOrderDetail.load", ps);
        }
    }

    public SalesOrderDetail(Session session) {
        this.session = session;
    }

    /**
     * The sales order of the first line that sold that asset (SOD_ASSET); 0 when none did, and
     * for no asset (0).
     */
    public int findSalesOrderIdUsingAssetId(int assetId) {
        int salesOrderId = 0;
        PreparedStatement ps = null;
        try {
            // Sorting by SOD_ID makes the first row the earliest line. SOD_ASSET<>0 stops an asset
            // id of 0 from matching lines that carry no asset, so that case returns 0.
            ps = this.session.getConnection("SalesOrderDetail.findSalesOrderIdUsingAssetId").prepareStatement("SELECT SOD_SALES_ORDER"
                    + " FROM SALES_ORDER_DETAILS WHERE PARTITION=? AND SOD_ASSET=? AND SOD_ASSET<>0 ORDER BY SOD_ID");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, assetId);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                salesOrderId = rs.getInt(1);
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("SalesOrderDetail.findSalesOrderIdUsingAssetId", ps);
        }
        return salesOrderId;
    }
}
