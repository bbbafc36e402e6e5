/*
 * Creates, loads and saves one sales order header of the session's partition and attaches contacts
 * to it. Building an order from a business partner inserts the row at once through save, so the
 * order has an id before addContact is called. Loading by id goes through the package constructor
 * that maps a Record and then copies that order's fields, so both load paths share one mapping.
 * The custom fields travel as a single encoded string in SAO_CUSTOM, which save writes and the
 * Record constructor decodes.
 */
package com.lanvinix.crm.SalesOrder;

import com.lanvinix.audit.Audit;
import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.customdata.CustomDataManager;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * An order of a business partner, stored in SALES_ORDERS (SAO_ columns, with the audit columns)
 * as soon as it is built; its contacts are kept in SALES_ORDER_CONTACTS.
 */
public class SalesOrder {

    private Session session;
    private int id = 0;
    private int businessPartnerId = 0;
    private String externalCode = "";
    /**
     * Written to and read from SAO_SUMMARY.
     */
    private String sumary = "";
    private Audit audit;

    /**
     * A new order of the partner, stored at once (see getId).
     */
    public SalesOrder(BusinessPartner businessPartner) {
        this.session = businessPartner.getSession();
        this.businessPartnerId = businessPartner.getId();
        this.audit = new Audit(this.session, "SAO");
        // Relies on customDataManager, declared further down, which Java initializes before this
        // body runs; a failed insert is only logged and leaves id at 0.
        save();
    }

    public Session getSession() { return this.session; }
    public int getId() { return this.id; }
    public Audit getAudit() { return this.audit; }
    public void setExternalCode(String externalCode) { this.externalCode = externalCode; }
    public void setSumary(String sumary) { this.sumary = sumary; }

    /**
     * Stores the partner as a contact of the order, in that role.
     */
    public boolean addContact(int businessPartnerId, int roleId) {
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("SalesOrder.addContact").prepareStatement("INSERT INTO SALES_ORDER_CONTACTS"
                    + " (SOC_SALES_ORDER,SOC_BUSINESS_PARTNER,SOC_ROLE,PARTITION) VALUES (?,?,?,?)");
            // Uses the current id, so the order must be stored first for the contact row to point
            // at it.
            ps.setInt(1, this.id);
            ps.setInt(2, businessPartnerId);
            ps.setInt(3, roleId);
            ps.setInt(4, this.session.getPartitionId());
            ps.executeUpdate();
            // Nothing checks for an existing contact with the same partner and role, so a repeated
            // call inserts another row unless the table refuses it.
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("SalesOrder.addContact", ps);
        }
    }

    /**
     * Inserts the order when it is new, else updates it; false, with the error in the log, when
     * the row cannot be written.
     */
    public boolean save() {
        PreparedStatement ps = null;
        try {
            if (this.id == 0) {
                ps = this.session.getConnection("SalesOrder.save").prepareStatement("INSERT INTO SALES_ORDERS (SAO_BUSINESS_PARTNER,"
                        + "SAO_EXTERNAL_CODE,SAO_SUMMARY,SAO_CUSTOM" + this.audit.getSQLInsert() + ",PARTITION) VALUES (?,?,?,?"
                        + this.audit.getSQLInsert2() + ",?)", new String[] { "sao_id" });
            } else {
                ps = this.session.getConnection("SalesOrder.save").prepareStatement("UPDATE SALES_ORDERS SET SAO_BUSINESS_PARTNER=?,"
                        + "SAO_EXTERNAL_CODE=?,SAO_SUMMARY=?,SAO_CUSTOM=?" + this.audit.getSQLUpdate() + " WHERE PARTITION=? AND SAO_ID=?");
                // With four columns bound at 1 to 4, the id lands at 10 only while the audit binds
                // 5 to 8 and the partition takes 9.
                ps.setInt(10, this.id);
            }
            ps.setInt(1, this.businessPartnerId);
            // externalCode and sumary go through Tools.chkString before they are bound.
            ps.setString(2, Tools.chkString(this.externalCode));
            ps.setString(3, Tools.chkString(this.sumary));
            // All custom fields are stored as the single string that encode returns.
            ps.setString(4, this.customDataManager.encode());
            // The index that setPreparedStatement returns after the audit values is the partition
            // placeholder: the last value in the insert, and the WHERE value in the update.
            ps.setInt(this.audit.setPreparedStatement(5, ps), this.session.getPartitionId());
            ps.executeUpdate();
            if (this.id == 0) {
                // Runs only after an insert, to take the key the database generated.
                ResultSet keys = ps.getGeneratedKeys();
                keys.next();
                this.id = Tools.getGeneratedKey(keys, "SAO_ID");
                keys.close();
            }
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("SalesOrder.save", ps);
        }
    }

    /**
     * The order that the row holds (see SalesOrders).
     */
    SalesOrder(Session session, com.lanvinix.dao.Record r) {
        // Package-private: builds an order from a row that was already read, with no query of its
        // own.
        this.session = session;
        this.id = r.getInt("SAO_ID");
        this.businessPartnerId = r.getInt("SAO_BUSINESS_PARTNER");
        this.externalCode = r.getString("SAO_EXTERNAL_CODE");
        this.sumary = r.getString("SAO_SUMMARY");
        // A new Audit is filled from the same row, so r must contain the audit columns.
        this.audit = new Audit(session, "SAO");
        this.audit.load(r);
        this.customDataManager = new CustomDataManager(r.getMemo("SAO_CUSTOM"));
    }

    /**
     * Declared here, but initialized before any constructor body runs; an order built from a
     * partner, or one not found by id, keeps this empty manager.
     */
    private CustomDataManager customDataManager = new CustomDataManager();

    /**
     * The fields that users add to the order, kept in SAO_CUSTOM.
     */
    public CustomDataManager getCustomDataManager() { return this.customDataManager; }

    /**
     * The order with that id; a new one, not stored, when there is none.
     */
    public SalesOrder(Session session, int id) {
        this.session = session;
        // Set first, so an order that is not found still has an audit for a later save.
        this.audit = new Audit(session, "SAO");
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("SalesOrder.load").prepareStatement("SELECT * FROM SALES_ORDERS WHERE PARTITION=? AND SAO_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                // Maps the row through the package constructor and then copies each field; a field
                // added to the order must also be copied here, or a load by id drops it.
                SalesOrder order = new SalesOrder(session, new com.lanvinix.dao.Record(rs));
                this.id = order.id;
                this.businessPartnerId = order.businessPartnerId;
                this.externalCode = order.externalCode;
                this.sumary = order.sumary;
                // The loaded order's audit and custom data replace the empty ones set above.
                this.audit = order.audit;
                this.customDataManager = order.customDataManager;
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("SalesOrder.load", ps);
        }
    }
}
