/*
 * Reads the units of one stock row, found by product, location and optionally lot, or taken from a
 * row a caller such as StockLines has already fetched. Only STK_UNITS is kept.
 */
package com.lanvinix.crm.Store;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The units of a product at a store location, of one lot (0 for none), stored in STOCK.
 */
public class StockLine {

    private Session session;
    /**
     * Stays 0 when no row matches, so a missing line and an empty one read the same.
     */
    private double units = 0;

    public StockLine(Session session) {
        this.session = session;
    }

    /**
     * The line of the product at the location without a lot; none leaves it new, with no units.
     */
    public StockLine(Session session, int productId, int locationId) {
        this(session, productId, locationId, 0);
    }

    /**
     * The line of the product and lot at the location; none leaves it new, with no units.
     */
    public StockLine(Session session, int productId, int locationId, int lotId) {
        this.session = session;
        // The lot condition adds a fourth placeholder: product 7, location 3 and lot 0 bind as
        // parameters 2, 3 and 4, after the partition.
        load(" AND STK_LOT=?", productId, locationId, lotId);
    }

    /**
     * The first line of the product at the location, whatever its lot.
     */
    public void loadIgnoringLot(int productId, int locationId) {
        load("", productId, locationId);
    }

    private void load(String lotCondition, int... values) {
        PreparedStatement ps = null;
        try {
            // ORDER BY STK_ID loads the lowest id when several rows match, as happens when the lot
            // is ignored.
            ps = this.session.getConnection("StockLine.load").prepareStatement("SELECT * FROM STOCK WHERE PARTITION=? AND STK_PRODUCT=? AND STK_LOCATION=?"
                    + lotCondition + " ORDER BY STK_ID");
            ps.setInt(1, this.session.getPartitionId());
            for (int i = 0; i < values.length; i++) {
                ps.setInt(i + 2, values[i]);
            }
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                loadRecord(rs);
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("StockLine.load", ps);
        }
    }

    public void loadRecord(ResultSet rs) {
        // Reads the row the result set is already positioned on.
        this.units = new Record(rs).getDouble("STK_UNITS");
    }

    public double getUnits() {
        return this.units;
    }
}
