/*
 * Models one stock count of a store through its INVENTORIES row. The id constructor loads it, save
 * inserts or updates it, delete drops it with its lines, and finish writes the counted units into
 * STOCK and stamps the end. Every write goes through execute as a single statement. execute binds
 * the values in order, takes any returned id into the object and records the outcome in lastError,
 * so a caller reads getLastError after a false result.
 */
package com.lanvinix.crm.Store;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Error;
import com.lanvinix.util.XDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A count of the stock of a store, stored in INVENTORIES: open from the time it is made until it
 * is finished, when the units counted in its lines (InventoryDetail) become the stock.
 */
public class Inventory {

    private Session session;
    private int id = 0;
    private int storeId = 0;
    /**
     * Both dates stay empty until loaded or set. An empty finished date is what isFinished reads
     * as still open.
     */
    private XDate started = new XDate(null);
    private XDate finished = new XDate(null);
    private Error lastError = null;

    public Inventory(Session session) {
        this.session = session;
    }

    /**
     * The inventory with that id; a new one when there is none.
     */
    public Inventory(Session session, int id) {
        this.session = session;
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("Inventory.load").prepareStatement("SELECT * FROM INVENTORIES WHERE PARTITION=? AND INV_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            // With no matching row, or when the query fails, the fields keep their defaults with
            // id 0, so a later save inserts.
            if (rs.next()) {
                Record r = new Record(rs);
                this.id = r.getInt("INV_ID");
                this.storeId = r.getInt("INV_STORE");
                this.started = r.getXDate("INV_STARTED");
                this.finished = r.getXDate("INV_FINISHED");
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("Inventory.load", ps);
        }
    }

    public int getId() {
        return this.id;
    }

    public int getStoreId() {
        return this.storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public Store getStore() {
        return new Store(this.session, this.storeId);
    }

    public XDate getStarted() {
        return this.started;
    }

    public XDate getFinished() {
        return this.finished;
    }

    public boolean isFinished() {
        return !this.finished.isEmptyDate();
    }

    public Error getLastError() {
        return this.lastError;
    }

    /**
     * Inserts a new inventory, started now, unless its store has one still open (IN02); else
     * updates its store.
     */
    public boolean save() {
        if (this.id == 0) {
            this.started = new XDate();
            int partition = this.session.getPartitionId();
            // Values bind in order: store, start time and partition for the new row, then
            // partition and store for the open-inventory test. When store 5 already has a row with
            // INV_FINISHED NULL, the SELECT yields no row and nothing is inserted. RETURNING then
            // gives an empty result, so execute leaves the id at 0.
            if (!execute("INSERT INTO INVENTORIES (INV_STORE, INV_STARTED, PARTITION) SELECT ?, CAST(? AS TIMESTAMP), ? WHERE NOT EXISTS (SELECT 1 FROM INVENTORIES"
                    + " WHERE PARTITION=? AND INV_STORE=? AND INV_FINISHED IS NULL) RETURNING INV_ID", this.storeId, this.started.getTimestamp(),
                    partition, partition, this.storeId)) {
                return false;
            }
            // execute returned true, so an id still at 0 means the NOT EXISTS test refused the
            // insert, not that the statement failed.
            if (this.id == 0) {
                this.lastError = new Error(Error.INVENTORY_IN_PROGRESS);
                return false;
            }
            return true;
        }
        return execute("UPDATE INVENTORIES SET INV_STORE=? WHERE PARTITION=? AND INV_ID=?", this.storeId, this.session.getPartitionId(), this.id);
    }

    /**
     * Deletes the inventory and its lines.
     */
    public boolean delete() {
        // The DELETE inside the WITH runs even though nothing reads from it, so the lines and the
        // header go in one statement. The in-memory id and dates are left unchanged.
        return execute("WITH LINES AS (DELETE FROM INVENTORY_DETAILS WHERE PARTITION=? AND IND_INVENTORY=?)"
                + " DELETE FROM INVENTORIES WHERE PARTITION=? AND INV_ID=?", this.session.getPartitionId(), this.id, this.session.getPartitionId(), this.id);
    }

    /**
     * Closes the inventory now: the units counted of each product and lot at each location (the
     * sum of its lines) become the units of that stock line, which is made when there is none.
     * An inventory already finished is refused (ERR07).
     */
    public boolean finish() {
        if (isFinished()) {
            this.lastError = new Error(Error.GENERAL_OBJECT_ALLREADY_CLOSED);
            return false;
        }
        XDate now = new XDate();
        int partition = this.session.getPartitionId();
        // COUNTED sums the lines per product, location and lot: for example, lines of 4 and 6
        // units of one product and lot at one location give 10. UPDATED sets the matching stock
        // rows to that sum. All parts of the statement see the same snapshot of STOCK, so ADDED
        // finds the missing combinations through UPDATED's RETURNING rather than through STOCK,
        // and inserts them. C.* supplies product, location, lot and units in the insert's column
        // order. Stock rows absent from the count are not touched.
        if (!execute("WITH COUNTED AS (SELECT IND_PRODUCT, IND_LOCATION, IND_LOT, SUM(IND_UNITS) AS UNITS FROM INVENTORY_DETAILS"
                + " WHERE PARTITION=? AND IND_INVENTORY=? GROUP BY IND_PRODUCT, IND_LOCATION, IND_LOT),"
                + " UPDATED AS (UPDATE STOCK S SET STK_UNITS=C.UNITS FROM COUNTED C WHERE S.PARTITION=? AND S.STK_PRODUCT=C.IND_PRODUCT"
                + " AND S.STK_LOCATION=C.IND_LOCATION AND S.STK_LOT=C.IND_LOT RETURNING S.STK_PRODUCT, S.STK_LOCATION, S.STK_LOT),"
                + " ADDED AS (INSERT INTO STOCK (STK_PRODUCT, STK_LOCATION, STK_LOT, STK_UNITS, PARTITION) SELECT C.*, ? FROM COUNTED C"
                + " WHERE NOT EXISTS (SELECT 1 FROM UPDATED U WHERE U.STK_PRODUCT=C.IND_PRODUCT AND U.STK_LOCATION=C.IND_LOCATION AND U.STK_LOT=C.IND_LOT))"
                + " UPDATE INVENTORIES SET INV_FINISHED=? WHERE PARTITION=? AND INV_ID=?", partition, this.id, partition, partition, now.getTimestamp(),
                partition, this.id)) {
            return false;
        }
        // Set only after the statement succeeded, so a failed finish leaves the inventory open.
        this.finished = now;
        return true;
    }

    public String toJSON() {
        return "{\"id\":" + this.id + ",\"store\":" + this.storeId + ",\"started\":\"" + this.started.toLongString() + "\",\"finished\":\""
                + this.finished.toLongString() + "\"}";
    }

    /**
     * Runs the statement with those values; the id that an INSERT ... RETURNING gives. False, with the
     * error kept (SQL01), when it fails.
     */
    private boolean execute(String sql, Object... values) {
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("Inventory.save").prepareStatement(sql);
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            // True only when the statement yields a result set, as with RETURNING. The first
            // column of its first row then becomes the id.
            if (ps.execute()) {
                ResultSet rs = ps.getResultSet();
                if (rs.next()) {
                    this.id = rs.getInt(1);
                }
                rs.close();
            }
            this.lastError = null;
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            this.lastError = new Error(Error.GENERAL_SQL_ERROR, e.toString());
            return false;
        } finally {
            this.session.returnConnection("Inventory.save", ps);
        }
    }
}
