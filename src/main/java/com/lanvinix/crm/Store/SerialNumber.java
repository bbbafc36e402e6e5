/*
 * Looks a serial number up by its code in the session's partition and tells whether it exists and
 * whether it is already activated. To record an activation, a caller sets the order line and the
 * date, then calls save. save updates only the row found by the constructor, matching it by id.
 */
package com.lanvinix.crm.Store;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.XDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A serial number of a licensed product, kept in SERIAL_NUMBERS (SEN_ columns) of the seller's
 * partition. It is activated once the order line that sold it, or its activation date, is
 * recorded.
 */
public class SerialNumber {

    private Session session;
    private int id = 0;
    private String code = "";
    private int serialNumberProductId = 0;
    private int salesOrderDetailId = 0;
    private XDate date = new XDate(null);

    /**
     * The serial number with that code in the session's partition; not valid when there is none.
     */
    public SerialNumber(Session session, String code) {
        this.session = session;
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("SerialNumber.load").prepareStatement("SELECT * FROM SERIAL_NUMBERS WHERE PARTITION=? AND SEN_CODE=?");
            ps.setInt(1, session.getPartitionId());
            ps.setString(2, code);
            ResultSet rs = ps.executeQuery();
            // With no row, or when the query fails, the id stays 0 and isValid is false.
            if (rs.next()) {
                Record r = new Record(rs);
                this.id = r.getInt("SEN_ID");
                this.code = r.getString("SEN_CODE");
                this.serialNumberProductId = r.getInt("SEN_PRODUCT");
                this.salesOrderDetailId = r.getInt("SEN_SALES_ORDER_DETAIL");
                this.date = r.getXDate("SEN_DATE");
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("SerialNumber.load", ps);
        }
    }

    public boolean isValid() {
        return this.id != 0;
    }

    public boolean isActivated() {
        return this.salesOrderDetailId != 0 || !this.date.isEmptyDate();
    }

    public String getCode() { return this.code; }
    /** The product type it licenses (Application.PRODUCT_TYPE_...). */
    public int getSerialNumberProductId() { return this.serialNumberProductId; }
    public void setSalesOrderDetailId(int salesOrderDetailId) { this.salesOrderDetailId = salesOrderDetailId; }
    public void setDate(XDate date) { this.date = date; }

    /**
     * Writes the activation (order line and date) to the serial's row; false when there is no
     * such serial or the row cannot be written.
     */
    public boolean save() {
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("SerialNumber.save").prepareStatement("UPDATE SERIAL_NUMBERS SET SEN_SALES_ORDER_DETAIL=?,SEN_DATE=?"
                    + " WHERE PARTITION=? AND SEN_ID=?");
            // Both columns are written together, so a save replaces any earlier order line and
            // date with the current fields.
            ps.setInt(1, this.salesOrderDetailId);
            ps.setTimestamp(2, this.date.getTimestamp());
            ps.setInt(3, this.session.getPartitionId());
            ps.setInt(4, this.id);
            return ps.executeUpdate() == 1;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("SerialNumber.save", ps);
        }
    }
}
