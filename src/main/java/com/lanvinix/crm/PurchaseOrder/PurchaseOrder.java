/*
 * Reads one purchase order header of the session's partition by id and exposes it read-only: code,
 * creation date, target store, tax flag, currency and supplier. Nothing in it writes back to the
 * database. A missing row, or a database error that is only logged, leaves every field at its
 * default with id 0.
 */
package com.lanvinix.crm.PurchaseOrder;

import com.lanvinix.crm.XRef.Currency;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.XDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * An order to a supplier, stored in PURCHASE_ORDERS (PUO_ columns); its lines are
 * PurchaseOrderDetails.
 */
public class PurchaseOrder {

    private Session session;
    private int id = 0;
    private String code = "";
    private int targetStoreId = 0;
    private boolean taxFree = false;
    private int currencyId = 0;
    /**
     * Starts as an XDate built from null, which an order that is not found keeps.
     */
    private XDate created = new XDate(null);

    /**
     * The order with that id; a new one when there is none.
     */
    public PurchaseOrder(Session session, int id) {
        this.session = session;
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("PurchaseOrder.load").prepareStatement("SELECT * FROM PURCHASE_ORDERS WHERE PARTITION=? AND PUO_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                Record r = new Record(rs);
                this.id = r.getInt("PUO_ID");
                this.code = r.getString("PUO_CODE");
                this.targetStoreId = r.getInt("PUO_TARGET_STORE");
                this.taxFree = r.getBoolean("PUO_TAX_FREE");
                this.currencyId = r.getInt("PUO_CURRENCY");
                this.created = r.getXDate("PUO_CREATED");
                // Assigned here although the field is declared further down; Java runs field
                // initializers before the constructor body, so the 0 there does not overwrite this
                // value.
                this.businessPartnerId = r.getInt("PUO_BUSINESS_PARTNER");
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("PurchaseOrder.load", ps);
        }
    }

    public Session getSession() { return this.session; }
    public int getId() { return this.id; }
    public String getCode() { return this.code; }
    public XDate getCreated() { return this.created; }

    /**
     * The store that the ordered goods go to.
     */
    public int getTargetStoreId() { return this.targetStoreId; }

    /**
     * Whether its lines carry no taxes.
     */
    public boolean isTaxFree() { return this.taxFree; }

    public Currency getCurrency() {
        // Builds a new Currency on every call from the session's cross reference for currencyId,
        // which is 0 for an order that was not found.
        return new Currency(this.session.getXRef(this.currencyId));
    }

    /**
     * Declared after the constructor, but its initializer runs before the constructor body.
     */
    private int businessPartnerId = 0;

    /**
     * The supplier.
     */
    public int getBusinessPartnerId() { return this.businessPartnerId; }
}
