/*
 * Loads every stock row of one location, optionally of one product, into StockLine objects built
 * straight from each row, with no query per line. getCount and getItem read the result.
 */
package com.lanvinix.crm.Store;

import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * The stock lines of a store location, in the order they were made.
 */
public class StockLines {

    private Session session;
    private Vector<StockLine> lines = new Vector<StockLine>();

    public StockLines(Session session) {
        this.session = session;
    }

    public void loadByLocation(int locationId) {
        load("", locationId);
    }

    /**
     * Only the lines of that product.
     */
    public void loadByLocation(int locationId, int productId) {
        load(" AND STK_PRODUCT=?", locationId, productId);
    }

    private void load(String productCondition, int... values) {
        // Replaced first, so each load starts empty. A failed query leaves only the rows read
        // before the error.
        this.lines = new Vector<StockLine>();
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("StockLines.load").prepareStatement("SELECT * FROM STOCK WHERE PARTITION=? AND STK_LOCATION=?"
                    + productCondition + " ORDER BY STK_ID");
            ps.setInt(1, this.session.getPartitionId());
            for (int i = 0; i < values.length; i++) {
                // The location binds as parameter 2 and, when given, the product as parameter 3,
                // both after the partition.
                ps.setInt(i + 2, values[i]);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                StockLine line = new StockLine(this.session);
                line.loadRecord(rs);
                this.lines.addElement(line);
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("StockLines.load", ps);
        }
    }

    public int getCount() {
        return this.lines.size();
    }

    public StockLine getItem(int index) {
        // An index outside 0 to getCount()-1 throws ArrayIndexOutOfBoundsException.
        return this.lines.elementAt(index);
    }
}
