/*
 * Reads, writes and deletes one production route row, always filtered by the session's partition,
 * and reads the route's steps only when they are first needed. A route gets its values in one of
 * two ways: from an id through the second constructor, or from a row that a caller has already
 * positioned, through loadRecord. Both paths share the same field mapping, and both clear the
 * cached steps. An id of 0 marks a route that is not yet stored: save then inserts it and takes
 * the generated key, and later saves update the row. Every database call takes a named connection
 * from the session and returns it in a finally block.
 */
package com.lanvinix.crm.ProductionOrder;

import com.lanvinix.audit.Audit;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

/**
 * A production route, stored in PRODUCTION_ROUTES: its steps (ProductionRouteDetail, in
 * PRODUCTION_ROUTE_DETAILS) in their order. The state is the iValue of a cross reference of type
 * 126 (2 certified: only those are offered by ProductionRoutes.autocomplete), the execution mode
 * one of type 93 (1 serial, 2 parallel).
 */
public class ProductionRoute {

    /**
     * Supplies the connections, the partition id that every statement filters on, and the error
     * log.
     */
    private Session session;
    /**
     * Stays 0 until the route is loaded or inserted; save and isNew both branch on it.
     */
    private int id = 0;
    private String code = "";
    private String name = "";
    private String description = "";
    private boolean active = true;
    private int stateId = 0;
    private int executionModeId = 0;
    private int billOfMaterialsId = 0;
    private double scheduledUnits = 0;
    private Audit audit;
    /**
     * Cached steps; null means they have not been read yet, and getDetails fills the cache on
     * demand.
     */
    private Vector details = null;

    public ProductionRoute(Session session) {
        this.session = session;
        // Built before any load, so loadRecord can fill it through audit.load.
        this.audit = new Audit(session, "ROU");
    }

    /**
     * Loads the route of the session's partition with that id; a new one when there is none.
     */
    public ProductionRoute(Session session, int id) {
        // Runs the first constructor first, so the audit exists before loadRecord calls
        // audit.load.
        this(session);
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("ProductionRoute.load").prepareStatement("SELECT * FROM PRODUCTION_ROUTES WHERE ROU_ID=? AND PARTITION=?");
            ps.setInt(1, id);
            ps.setInt(2, session.getPartitionId());
            ResultSet rs = ps.executeQuery();
            // When no row matches, because the id is unknown or belongs to another partition, id
            // stays 0, isNew is true and save would insert.
            if (rs.next()) {
                loadRecord(rs);
            }
            rs.close();
        } catch (Exception e) {
            // Errors are only logged; the object keeps its default values or whatever was read
            // before the failure.
            session.errorLog(e);
        } finally {
            session.returnConnection("ProductionRoute.load", ps);
        }
    }

    /**
     * Maps the row at rs's current position without moving the cursor, so the caller must have
     * called next first.
     */
    public void loadRecord(ResultSet rs) {
        Record r = new Record(rs);
        this.id = r.getInt("ROU_ID");
        this.code = r.getString("ROU_CODE");
        this.name = r.getString("ROU_NAME");
        this.description = r.getMemo("ROU_DESCRIPTION");
        this.active = r.getBoolean("ROU_ACTIVE");
        this.stateId = r.getInt("ROU_STATE");
        this.executionModeId = r.getInt("ROU_EXECUTION_MODE");
        this.billOfMaterialsId = r.getInt("ROU_BILL_OF_MATERIALS");
        this.scheduledUnits = r.getDouble("ROU_SCHEDULED_UNITS");
        this.audit.load(r);
        // Drops any cached steps, so a route object reused for another row does not report the
        // previous route's steps.
        this.details = null;
    }

    /**
     * Inserts a new route, taking its generated id, or updates the stored one. False on a
     * database error.
     */
    public boolean save() {
        PreparedStatement ps = null;
        try {
            // One column list serves both statements; for the insert, replace strips each =?, so
            // ROU_CODE=?,ROU_NAME=? becomes ROU_CODE,ROU_NAME.
            String columns = "ROU_CODE=?,ROU_NAME=?,ROU_DESCRIPTION=?,ROU_ACTIVE=?,ROU_STATE=?,ROU_EXECUTION_MODE=?,ROU_BILL_OF_MATERIALS=?,ROU_SCHEDULED_UNITS=?";
            if (this.id == 0) {
                // The eight question marks before the audit placeholders must match the eight
                // columns, and the partition's placeholder comes last.
                ps = this.session.getConnection("ProductionRoute.save").prepareStatement("INSERT INTO PRODUCTION_ROUTES (" + columns.replace("=?", "")
                        + this.audit.getSQLInsert() + ",PARTITION) VALUES (?,?,?,?,?,?,?,?" + this.audit.getSQLInsert2() + ",?)", Statement.RETURN_GENERATED_KEYS);
            } else {
                ps = this.session.getConnection("ProductionRoute.save").prepareStatement("UPDATE PRODUCTION_ROUTES SET " + columns
                        + this.audit.getSQLUpdate() + " WHERE PARTITION=? AND ROU_ID=?");
                // With the eight columns bound at 1 to 8, the id lands at 14 only while the audit
                // binds 9 to 12 and the partition takes 13; changing the column list or the
                // audit's column count shifts this index.
                ps.setInt(14, this.id);
            }
            ps.setString(1, this.code);
            ps.setString(2, this.name);
            ps.setString(3, this.description);
            ps.setBoolean(4, this.active);
            ps.setInt(5, this.stateId);
            ps.setInt(6, this.executionModeId);
            ps.setInt(7, this.billOfMaterialsId);
            ps.setDouble(8, this.scheduledUnits);
            // setPreparedStatement binds the audit values from index 9 and returns the next free
            // index, which is the partition placeholder in both statements.
            ps.setInt(this.audit.setPreparedStatement(9, ps), this.session.getPartitionId());
            ps.executeUpdate();
            if (this.id == 0) {
                // Runs only after an insert; if the driver returns no key row, id stays 0 and the
                // route still counts as new.
                ResultSet keys = ps.getGeneratedKeys();
                if (keys.next()) {
                    this.id = Tools.getGeneratedKey(keys, "ROU_ID");
                }
                keys.close();
            }
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("ProductionRoute.save", ps);
        }
    }

    /**
     * Deletes the route with its steps. False on a database error.
     */
    public boolean delete() {
        // Steps are deleted before the route; if the first statement fails, the method returns
        // before the route row is touched.
        String[] statements = { "DELETE FROM PRODUCTION_ROUTE_DETAILS WHERE PARTITION=? AND ROD_PRODUCTION_ROUTE=?",
            "DELETE FROM PRODUCTION_ROUTES WHERE PARTITION=? AND ROU_ID=?" };
        for (String sql : statements) {
            PreparedStatement ps = null;
            try {
                ps = this.session.getConnection("ProductionRoute.delete").prepareStatement(sql);
                // Both statements bind the partition first and the id second, so one pair of
                // setInt calls serves each of them.
                ps.setInt(1, this.session.getPartitionId());
                ps.setInt(2, this.id);
                ps.executeUpdate();
            } catch (Exception e) {
                this.session.errorLog(e);
                return false;
            } finally {
                this.session.returnConnection("ProductionRoute.delete", ps);
            }
        }
        // Clears the cached steps, so later reads reflect the deletion.
        this.details = null;
        return true;
    }

    /**
     * The steps of the route by their order, read once.
     */
    private Vector getDetails() {
        if (this.details == null) {
            // Set before the query, so after a database error the route reports no steps and is
            // not read again until loadRecord or delete clears the cache.
            this.details = new Vector();
            PreparedStatement ps = null;
            try {
                // ROD_ID breaks ties between steps that share a ROD_ORDER, so the order stays the
                // same from one read to the next.
                ps = this.session.getConnection("ProductionRoute.getDetails").prepareStatement("SELECT * FROM PRODUCTION_ROUTE_DETAILS WHERE PARTITION=?"
                        + " AND ROD_PRODUCTION_ROUTE=? ORDER BY ROD_ORDER,ROD_ID");
                ps.setInt(1, this.session.getPartitionId());
                ps.setInt(2, this.id);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    ProductionRouteDetail detail = new ProductionRouteDetail(this.session);
                    detail.loadRecord(rs);
                    this.details.addElement(detail);
                }
                rs.close();
            } catch (Exception e) {
                this.session.errorLog(e);
            } finally {
                this.session.returnConnection("ProductionRoute.getDetails", ps);
            }
        }
        return this.details;
    }

    /**
     * The first call on a route reads its steps from the database.
     */
    public int getDetailsCount() {
        return getDetails().size();
    }

    public ProductionRouteDetail getDetail(int index) {
        // Valid indexes run from 0 to getDetailsCount() - 1; Vector.elementAt throws
        // ArrayIndexOutOfBoundsException outside that range.
        return (ProductionRouteDetail) getDetails().elementAt(index);
    }

    public String toJSON() {
        // Holds only id, code and name; code and name go through Tools.stringToJSONString before
        // they are quoted.
        return "{\"id\":" + this.id + ",\"code\":\"" + Tools.stringToJSONString(this.code) + "\",\"name\":\""
                + Tools.stringToJSONString(this.name) + "\"}";
    }

    public boolean isNew() {
        return this.id == 0;
    }

    public Session getSession() {
        return this.session;
    }

    public Audit getAudit() {
        return this.audit;
    }

    public int getId() {
        return this.id;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getStateId() {
        return this.stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public int getExecutionModeId() {
        return this.executionModeId;
    }

    public void setExecutionModeId(int executionModeId) {
        this.executionModeId = executionModeId;
    }

    public int getBillOfMaterialsId() {
        return this.billOfMaterialsId;
    }

    public void setBillOfMaterialsId(int billOfMaterialsId) {
        this.billOfMaterialsId = billOfMaterialsId;
    }

    public double getScheduledUnits() {
        return this.scheduledUnits;
    }

    public void setScheduledUnits(double scheduledUnits) {
        this.scheduledUnits = scheduledUnits;
    }

    /**
     * The code and the name.
     */
    @Override
    public String toString() {
        // trim removes the joining space when one part is empty: an empty code with the name Drill
        // gives "Drill" rather than " Drill".
        return (this.code + " " + this.name).trim();
    }
}
