/*
 * Loads one PRODUCTS row of the session's partition, found by id, code or first external code,
 * into fields that loadRecord fills all at once, and writes back only the custom data. When no row
 * matches, the id stays 0 and isNew reports it. Database errors are logged and leave the object as
 * it was. getMaterialsData hands the purchase currency and the variant on as a separate object.
 */
package com.lanvinix.crm.Product;

import com.lanvinix.customdata.CustomDataManager;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A product of the partition, stored in PRODUCTS.
 */
public class Product {

    private int id = 0;

    /**
     * The product with that id; a new one when there is none.
     */
    public Product(Session session, int id) {
        // The session is set first because every load and save takes the partition and the
        // connection from it.
        this.session = session;
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("Product.load").prepareStatement("SELECT * FROM PRODUCTS WHERE PARTITION=? AND PRO_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            // Without a row nothing is assigned, so the id stays 0 and the product counts as new.
            if (rs.next()) {
                this.id = rs.getInt("PRO_ID");
                loadRecord(rs);
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("Product.load", ps);
        }
    }

    /**
     * Field initializers run before any constructor body, wherever they are declared. So these
     * defaults, and code and customDataManager below, are in place before loading and are never
     * reset after it.
     */
    private Session session;
    private String name = "";
    private String alias = "";
    private int measuringTypeId = 0;
    private int sellingCurrencyId = 0;
    private int purchaseCurrencyId = 0;
    private int variantId = 0;

    /**
     * The product with that code; a new one when there is none.
     */
    public Product(Session session, String code) {
        this.session = session;
        // Only the code is bound as a value; load splices the column name into the SQL text.
        load("PRO_CODE", code);
    }

    /**
     * Loads the product whose first external code (such as a supplier's or a bar code) is that
     * one; when there is none, it stays as it was.
     */
    public void loadUsingExternalCode1(String code) {
        // The id is not reset first, so a product already loaded keeps its own data when no row
        // has that external code.
        load("PRO_EXTERNAL_CODE_1", code);
    }

    private void load(String column, String value) {
        PreparedStatement ps = null;
        try {
            // The column comes only from the fixed names this class passes in. If several rows
            // match, the first one the database returns is used, because the query has no ORDER
            // BY.
            ps = this.session.getConnection("Product.load").prepareStatement("SELECT * FROM PRODUCTS WHERE PARTITION=? AND " + column + "=?");
            ps.setInt(1, this.session.getPartitionId());
            ps.setString(2, value);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                loadRecord(rs);
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("Product.load", ps);
        }
    }

    /**
     * Reads the result set's current row. PRO_CUSTOM is decoded into a fresh CustomDataManager,
     * which replaces the empty one.
     */
    private void loadRecord(ResultSet rs) {
        Record r = new Record(rs);
        this.id = r.getInt("PRO_ID");
        this.name = r.getString("PRO_NAME");
        this.alias = r.getString("PRO_ALIAS");
        this.measuringTypeId = r.getInt("PRO_MEASURING_TYPE");
        this.sellingCurrencyId = r.getInt("PRO_SELLING_CURRENCY");
        this.purchaseCurrencyId = r.getInt("PRO_PURCHASE_CURRENCY");
        this.variantId = r.getInt("PRO_VARIANT");
        this.code = r.getString("PRO_CODE");
        this.customDataManager = new CustomDataManager(r.getMemo("PRO_CUSTOM"));
    }

    public boolean isNew() { return this.id == 0; }
    public int getId() { return this.id; }
    public String getName() { return this.name; }
    public String getAlias() { return this.alias; }

    /**
     * The unit that the product is counted in (XRef type 29).
     */
    public int getMeasuringTypeId() { return this.measuringTypeId; }

    /**
     * The currency of its selling price (XRef type 100).
     */
    public int getSellingCurrencyId() { return this.sellingCurrencyId; }

    /**
     * What buying and making the product takes: its purchase currency and its variants.
     */
    public MaterialsData getMaterialsData() {
        return new MaterialsData(this.session, this.purchaseCurrencyId, this.variantId);
    }

    private String code = "";

    public String getCode() {
        return this.code;
    }

    private CustomDataManager customDataManager = new CustomDataManager();

    /**
     * The fields that users add to the product, kept in PRO_CUSTOM.
     */
    public CustomDataManager getCustomDataManager() {
        return this.customDataManager;
    }

    /**
     * Stores what can change in a stored product: its custom data. False when the product is not
     * stored or the row cannot be written.
     */
    public boolean save() {
        PreparedStatement ps = null;
        try {
            // Only PRO_CUSTOM is written; the name, the codes and the currencies stay as they are
            // stored.
            ps = this.session.getConnection("Product.save").prepareStatement("UPDATE PRODUCTS SET PRO_CUSTOM=? WHERE PARTITION=? AND PRO_ID=?");
            ps.setString(1, this.customDataManager.encode());
            ps.setInt(2, this.session.getPartitionId());
            // For a new product the id is 0, so the update matches no row.
            ps.setInt(3, this.id);
            // Exactly one changed row counts as success; zero rows gives false.
            return ps.executeUpdate() == 1;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            // Runs after the return value is computed, so the connection goes back on both paths.
            this.session.returnConnection("Product.save", ps);
        }
    }
}
