/*
 * Loads one invoice's partner, currency and balance from INVOICES by id within the partition.
 * recalculate() rewrites the stored balance from the total and the invoice's payments in one
 * UPDATE, then copies the new value back into the object. An invoice whose row is not found keeps
 * id 0 and balance 0.
 */
package com.lanvinix.crm.Invoice;

import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * An invoice to a business partner, stored in INVOICES: its total, and the balance that its
 * payments (PAYMENTS.PAY_INVOICE) leave to pay.
 */
public class Invoice {

    private Session session;
    private int id = 0;
    private int businessPartnerId = 0;
    private int currencyId = 0;
    /**
     * Set only from INV_BALANCE or by recalculate(); INV_TOTAL itself is never read into the
     * object.
     */
    private double balance = 0;

    /**
     * The invoice with that id; a new one when there is none.
     */
    public Invoice(Session session, int id) {
        this.session = session;
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("Invoice.load").prepareStatement("SELECT * FROM INVOICES WHERE PARTITION=? AND INV_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                Record r = new Record(rs);
                this.id = r.getInt("INV_ID");
                this.businessPartnerId = r.getInt("INV_BUSINESS_PARTNER");
                this.currencyId = r.getInt("INV_CURRENCY");
                this.balance = r.getDouble("INV_BALANCE");
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("Invoice.load", ps);
        }
    }

    public Session getSession() { return this.session; }
    public int getId() { return this.id; }
    public double getBalance() { return this.balance; }

    /**
     * The currency (XRef type 100) of the invoice; 0 when none is set.
     */
    public int getCurrencyId() { return this.currencyId; }

    /**
     * A new BusinessPartner is built from the stored id on each call.
     */
    public BusinessPartner getBusinessPartner() {
        return new BusinessPartner(this.session, this.businessPartnerId);
    }

    /**
     * Sets the balance again to the total less the amounts of the invoice's payments, and stores
     * it.
     */
    public void recalculate() {
        PreparedStatement ps = null;
        try {
            // COALESCE turns no payments into 0, so the balance then equals the total. For
            // example, a total of 100 with payments of 30 and 20 gives 50. Only payments of the
            // same partition are summed.
            ps = this.session.getConnection("Invoice.recalculate").prepareStatement("UPDATE INVOICES SET INV_BALANCE=INV_TOTAL"
                    + "-(SELECT COALESCE(SUM(PAY_AMOUNT),0) FROM PAYMENTS WHERE PARTITION=INVOICES.PARTITION AND PAY_INVOICE=INV_ID)"
                    + " WHERE PARTITION=? AND INV_ID=? RETURNING INV_BALANCE");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, this.id);
            // executeQuery is used because RETURNING makes the UPDATE yield the new balance as a
            // row.
            ResultSet rs = ps.executeQuery();
            // No row means no invoice with this id in the partition, and the balance in memory is
            // left unchanged.
            if (rs.next()) {
                this.balance = rs.getDouble(1);
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("Invoice.recalculate", ps);
        }
    }
}
