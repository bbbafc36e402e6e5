/*
 * Reads, checks, writes and deletes one SUPPLIED_PRODUCTS row of the session's partition; an Audit
 * object handles the audit columns. load fills every field from the lowest-id row that matches a
 * condition. values() and COLUMNS give the values and column names that save binds for both INSERT
 * and UPDATE, followed by the audit's values, the partition and, on update, the id. validate is
 * separate from save and must be called before it to keep one row per supplier, product and
 * territory. Failed writes leave an Error in getLastError, and the product is read lazily and
 * cached until the product id changes.
 */
package com.lanvinix.crm.Product;

import com.lanvinix.audit.Audit;
import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A product as a supplier sells it in a territory: the supplier's code, name, price and terms,
 * stored in SUPPLIED_PRODUCTS (SPR_ columns, with the audit columns). A supplier sells a product
 * once per territory.
 */
public class SuppliedProduct implements Cloneable {

    /**
     * The columns that save() writes, in the order of values().
     */
    private static final String COLUMNS = "SPR_COMPANY,SPR_INFO_NODE,SPR_CODE,SPR_SUPPLIER,SPR_PRODUCT,SPR_CURRENCY,SPR_NAME,SPR_NAME2,"
            + "SPR_TERRITORY,SPR_MEASURING_TYPE,SPR_PRICE,SPR_MINIMUN_ORDER_QUANTITY,SPR_ACTIVE,SPR_DELIVERY_TIME,SPR_DELIVERY_TIME_UNIT,"
            + "SPR_TRANSPORT_COST,SPR_PACKAGING_COST,SPR_DESCRIPTION,SPR_UNITS_PER_LOT,SPR_LOT_MEASURING_TYPE,SPR_PRIORITY,SPR_CONVERSION_RATE";

    private Session session;
    private int id = 0;
    private int companyId = 0;
    private int infoNodeId = 0;
    private String code = "";
    private int supplierId = 0;
    private int productId = 0;
    private int currencyId = 0;
    private String name = "";
    private String name2 = "";
    private int territoryId = 0;
    private int measuringTypeId = 0;
    private double price = 0;
    private double minimunOrderQuantity = 0;
    private boolean active = true;
    private int deliveryTime = 0;
    private int deliveryTimeUnitId = 0;
    private double transportCost = 0;
    private double packagingCost = 0;
    private String description = "";
    private double unitsPerLot = 0;
    private int lotMeasuringTypeId = 0;
    private int priorityId = 0;
    private double conversionRate = 0;
    /**
     * Created with the prefix "SPR" in every constructor and in clone, so it is never null.
     */
    private Audit audit;
    /**
     * Cache for getProduct; setProductId sets it back to null.
     */
    private Product product = null;
    /**
     * Set by a failed save or delete, and cleared only by a successful save.
     */
    private com.lanvinix.util.Error lastError = null;

    public SuppliedProduct(Session session) {
        this.session = session;
        this.audit = new Audit(session, "SPR");
    }

    /**
     * The supplied product with that id; a new one when there is none.
     */
    public SuppliedProduct(Session session, int id) {
        this(session);
        // When no row has that id, the fields keep their defaults and the id stays 0, so isNew is
        // true.
        load("SPR_ID=?", id);
    }

    /**
     * Loads the one that the supplier sells of that product in that territory; when there is
     * none, it stays new.
     */
    public void loadUsingProductAndTerritoryAndSupplier(int productId, int territoryId, int supplierId) {
        // The three values bind in the order of the placeholders in the condition. With no match
        // the object is left unchanged, which for a fresh object means it is still new.
        load("SPR_PRODUCT=? AND SPR_TERRITORY=? AND SPR_SUPPLIER=?", productId, territoryId, supplierId);
    }

    /**
     * The condition text is spliced into the SQL, and its placeholders start at 2, after
     * PARTITION. For the triple look-up, productId, territoryId and supplierId go to 2, 3 and 4.
     */
    private void load(String condition, int... values) {
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("SuppliedProduct.load").prepareStatement("SELECT * FROM SUPPLIED_PRODUCTS WHERE PARTITION=? AND "
                    + condition + " ORDER BY SPR_ID");
            ps.setInt(1, this.session.getPartitionId());
            for (int i = 0; i < values.length; i++) {
                ps.setInt(i + 2, values[i]);
            }
            ResultSet rs = ps.executeQuery();
            // ORDER BY SPR_ID makes the lowest id win when several rows match.
            if (rs.next()) {
                Record r = new Record(rs);
                this.id = r.getInt("SPR_ID");
                this.companyId = r.getInt("SPR_COMPANY");
                this.infoNodeId = r.getInt("SPR_INFO_NODE");
                this.code = r.getString("SPR_CODE");
                this.supplierId = r.getInt("SPR_SUPPLIER");
                // Goes through the setter so that a product cached for an earlier id is dropped.
                setProductId(r.getInt("SPR_PRODUCT"));
                this.currencyId = r.getInt("SPR_CURRENCY");
                this.name = r.getString("SPR_NAME");
                this.name2 = r.getString("SPR_NAME2");
                this.territoryId = r.getInt("SPR_TERRITORY");
                this.measuringTypeId = r.getInt("SPR_MEASURING_TYPE");
                this.price = r.getDouble("SPR_PRICE");
                this.minimunOrderQuantity = r.getDouble("SPR_MINIMUN_ORDER_QUANTITY");
                this.active = r.getBoolean("SPR_ACTIVE");
                this.deliveryTime = r.getInt("SPR_DELIVERY_TIME");
                this.deliveryTimeUnitId = r.getInt("SPR_DELIVERY_TIME_UNIT");
                this.transportCost = r.getDouble("SPR_TRANSPORT_COST");
                this.packagingCost = r.getDouble("SPR_PACKAGING_COST");
                this.description = r.getMemo("SPR_DESCRIPTION");
                this.unitsPerLot = r.getDouble("SPR_UNITS_PER_LOT");
                this.lotMeasuringTypeId = r.getInt("SPR_LOT_MEASURING_TYPE");
                this.priorityId = r.getInt("SPR_PRIORITY");
                this.conversionRate = r.getDouble("SPR_CONVERSION_RATE");
                // The audit reads its own columns from the same row.
                this.audit.load(r);
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("SuppliedProduct.load", ps);
        }
    }

    /**
     * The 22 values must stay in the same order as the 22 names in COLUMNS, because save binds
     * them by position, 1 to 22. Adding a column means adding it to both.
     */
    private Object[] values() {
        return new Object[] { this.companyId, this.infoNodeId, Tools.chkNull(this.code), this.supplierId, this.productId, this.currencyId,
            Tools.chkNull(this.name), Tools.chkNull(this.name2), this.territoryId, this.measuringTypeId, this.price, this.minimunOrderQuantity,
            this.active, this.deliveryTime, this.deliveryTimeUnitId, this.transportCost, this.packagingCost, Tools.chkNull(this.description),
            this.unitsPerLot, this.lotMeasuringTypeId, this.priorityId, this.conversionRate };
    }

    /**
     * False when the supplier already has another one of the same product in the same territory.
     */
    public boolean validate() {
        PreparedStatement ps = null;
        try {
            // SPR_ID<>? keeps the row from counting itself. For a new object the id is 0, so any
            // stored row with the same triple counts. With one such row of id 40, a new object
            // gets false while row 40 itself gets true.
            ps = this.session.getConnection("SuppliedProduct.validate").prepareStatement("SELECT COUNT(*) FROM SUPPLIED_PRODUCTS WHERE PARTITION=?"
                    + " AND SPR_PRODUCT=? AND SPR_TERRITORY=? AND SPR_SUPPLIER=? AND SPR_ID<>?");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, this.productId);
            ps.setInt(3, this.territoryId);
            ps.setInt(4, this.supplierId);
            ps.setInt(5, this.id);
            ResultSet rs = ps.executeQuery();
            rs.next();
            // Only a count of 0 passes; a query error also gives false.
            return rs.getInt(1) == 0;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("SuppliedProduct.validate", ps);
        }
    }

    /**
     * Inserts it when it is new, else updates it; false, with getLastError, when the row cannot be
     * written.
     */
    public boolean save() {
        PreparedStatement ps = null;
        try {
            // Computed once and used for both the placeholder count and the binding, so the two
            // always agree.
            Object[] values = values();
            if (isNew()) {
                // With 22 values the repeat gives 21 "?," and one more "?", which makes 22
                // placeholders. The audit's insert columns and placeholders come next and
                // PARTITION comes last. The key column is named so that the database hands back
                // the new id.
                ps = this.session.getConnection("SuppliedProduct.save").prepareStatement("INSERT INTO SUPPLIED_PRODUCTS (" + COLUMNS
                        + this.audit.getSQLInsert() + ",PARTITION) VALUES (" + "?,".repeat(values.length - 1) + "?" + this.audit.getSQLInsert2()
                        + ",?)", new String[] { "spr_id" });
            } else {
                // replace turns "SPR_COMPANY,SPR_INFO_NODE,..." into
                // "SPR_COMPANY=?,SPR_INFO_NODE=?,...", and the trailing "=?" covers the last
                // column, SPR_CONVERSION_RATE.
                ps = this.session.getConnection("SuppliedProduct.save").prepareStatement("UPDATE SUPPLIED_PRODUCTS SET "
                        + COLUMNS.replace(",", "=?,") + "=?" + this.audit.getSQLUpdate() + " WHERE PARTITION=? AND SPR_ID=?");
            }
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            // The audit binds its values from index 23 on and returns the next free index, which
            // PARTITION takes. On update, SPR_ID takes the index after that.
            int next = this.audit.setPreparedStatement(values.length + 1, ps);
            ps.setInt(next, this.session.getPartitionId());
            if (!isNew()) {
                ps.setInt(next + 1, this.id);
            }
            ps.executeUpdate();
            // isNew is still true here for an insert, because the id is only changed below.
            if (isNew()) {
                ResultSet keys = ps.getGeneratedKeys();
                keys.next();
                // From here on isNew is false, so a second save updates this row instead of
                // inserting another.
                this.id = Tools.getGeneratedKey(keys, "SPR_ID");
                keys.close();
            }
            // Clears an error left by an earlier failed save or delete.
            this.lastError = null;
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            // The id is not changed on failure, so a new object stays new and can be saved again.
            this.lastError = new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR, e.toString());
            return false;
        } finally {
            this.session.returnConnection("SuppliedProduct.save", ps);
        }
    }

    /**
     * Removes its row; false, with getLastError, when it cannot be removed.
     */
    public boolean delete() {
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("SuppliedProduct.delete").prepareStatement("DELETE FROM SUPPLIED_PRODUCTS WHERE PARTITION=? AND SPR_ID=?");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, this.id);
            // The row count is not checked, so true comes back even when no row had this id. The
            // id field stays as it was.
            ps.executeUpdate();
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            this.lastError = new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR, e.toString());
            return false;
        } finally {
            this.session.returnConnection("SuppliedProduct.delete", ps);
        }
    }

    /**
     * A copy that is not stored yet (id 0, no audit), so that its save() adds a new row.
     */
    @Override
    public SuppliedProduct clone() {
        try {
            // super.clone copies every field as it is, so the copy shares the session and the
            // cached product with the original.
            SuppliedProduct copy = (SuppliedProduct) super.clone();
            // With id 0 the copy's save inserts a row. validate fails for the copy until its
            // product, territory or supplier differs from every stored row's.
            copy.id = 0;
            // A fresh Audit replaces the copied reference, so the copy does not share the
            // original's Audit object.
            copy.audit = new Audit(this.session, "SPR");
            copy.lastError = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    public String toJSON() {
        // Strings go through Tools.stringToJSONString inside quotes, while numbers and active are
        // written bare. name2, description and the costs are left out.
        return "{\"id\":" + this.id + ",\"code\":\"" + Tools.stringToJSONString(this.code) + "\",\"name\":\"" + Tools.stringToJSONString(this.name)
                + "\",\"supplierId\":" + this.supplierId + ",\"productId\":" + this.productId + ",\"territoryId\":" + this.territoryId
                + ",\"price\":" + this.price + ",\"currencyId\":" + this.currencyId + ",\"measuringTypeId\":" + this.measuringTypeId
                + ",\"active\":" + this.active + "}";
    }

    /**
     * The product, read once for each product id set.
     */
    public Product getProduct() {
        // Also reads again after setProductId, which clears the cache. A product id of 0 gives a
        // new Product.
        if (this.product == null) {
            this.product = new Product(this.session, this.productId);
        }
        return this.product;
    }

    public BusinessPartner getSupplier() {
        // Builds a new BusinessPartner on every call.
        return new BusinessPartner(this.session, this.supplierId);
    }

    public boolean isNew() { return this.id == 0; }
    public int getId() { return this.id; }
    public Audit getAudit() { return this.audit; }
    public com.lanvinix.util.Error getLastError() { return this.lastError; }

    public void setProductId(int productId) {
        this.productId = productId;
        // Dropping the cache keeps getProduct from returning the product of the old id.
        this.product = null;
    }

    public int getProductId() { return this.productId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public void setInfoNodeId(int infoNodeId) { this.infoNodeId = infoNodeId; }
    public String getCode() { return this.code; }
    public void setCode(String code) { this.code = code; }
    public int getSupplierId() { return this.supplierId; }
    public void setSupplierId(int supplierId) { this.supplierId = supplierId; }
    public int getCurrencyId() { return this.currencyId; }
    public void setCurrencyId(int currencyId) { this.currencyId = currencyId; }
    public String getName() { return this.name; }
    public void setName(String name) { this.name = name; }
    public String getName2() { return this.name2; }
    public void setName2(String name2) { this.name2 = name2; }
    public int getTerritoryId() { return this.territoryId; }
    public void setTerritoryId(int territoryId) { this.territoryId = territoryId; }
    public int getMeasuringTypeId() { return this.measuringTypeId; }
    public void setMeasuringTypeId(int measuringTypeId) { this.measuringTypeId = measuringTypeId; }
    public double getPrice() { return this.price; }
    public void setPrice(double price) { this.price = price; }
    public double getMinimunOrderQuantity() { return this.minimunOrderQuantity; }
    public void setMinimunOrderQuantity(double quantity) { this.minimunOrderQuantity = quantity; }
    public boolean isActive() { return this.active; }
    public void setActive(boolean active) { this.active = active; }
    public int getDeliveryTime() { return this.deliveryTime; }
    public void setDeliveryTime(int deliveryTime) { this.deliveryTime = deliveryTime; }
    public int getDeliveryTimeUnitId() { return this.deliveryTimeUnitId; }
    public void setDeliveryTimeUnitId(int unitId) { this.deliveryTimeUnitId = unitId; }
    public double getTransportCost() { return this.transportCost; }
    public void setTransportCost(double cost) { this.transportCost = cost; }
    public double getPackagingCost() { return this.packagingCost; }
    public void setPackagingCost(double cost) { this.packagingCost = cost; }
    public String getDescription() { return this.description; }
    public void setDescription(String description) { this.description = description; }
    public double getUnitsPerLot() { return this.unitsPerLot; }
    public void setUnitsPerLot(double units) { this.unitsPerLot = units; }
    public int getLotMeasuringTypeId() { return this.lotMeasuringTypeId; }
    public void setLotMeasuringTypeId(int measuringTypeId) { this.lotMeasuringTypeId = measuringTypeId; }
    public int getPriorityId() { return this.priorityId; }
    public void setPriorityId(int priorityId) { this.priorityId = priorityId; }
    public double getConversionRate() { return this.conversionRate; }
    public void setConversionRate(double rate) { this.conversionRate = rate; }
}
