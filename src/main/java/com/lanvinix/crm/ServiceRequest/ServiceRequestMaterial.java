/*
 * Holds one material of a service request and writes it to SERVICE_REQUEST_MATERIALS within the
 * session's partition. A material is filled from a row by loadRecord, which the request's material
 * list calls, or through setters. save() inserts it when its id is 0 and takes the generated key;
 * otherwise it updates the row. delete() removes the row by id. Errors are logged through the
 * session and reported as false, and the product and measuring type are looked up from their
 * stored ids on every call.
 */
package com.lanvinix.crm.ServiceRequest;

import com.lanvinix.crm.Product.Product;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * What a service request takes to the partner (SERVICE_REQUEST_MATERIALS): a product or a
 * description, the units delivered and those to return, and whether it goes in a container to
 * bring back.
 */
public class ServiceRequestMaterial {

    /**
     * The columns that save() writes, in the order of their values.
     */
    private static final String[] COLUMNS = { "SRM_SERVICE_REQUEST", "SRM_PRODUCT", "SRM_DESCRIPTION", "SRM_MEASURING_TYPE",
            "SRM_UNITS_DELIVERED", "SRM_UNITS_TO_RETURN", "SRM_RETURNED_UNITS", "SRM_RETURNABLE_CONTAINER", "SRM_CONTAINER_RETURNED" };

    private Session session;
    private int id = 0;
    private int serviceRequestId = 0;
    private int productId = 0;
    private String description = "";
    private int measuringTypeId = 0;
    private double unitsDelivered = 0;
    private double unitsToReturn = 0;
    /**
     * returnedUnits counts what came back, while unitsToReturn is what was due back; the code
     * keeps no rule between the two.
     */
    private double returnedUnits = 0;
    private boolean returnableContainer = false;
    /**
     * Stored on its own, next to returnableContainer; the code does not tie one to the other.
     */
    private boolean containerReturned = false;
    /**
     * Set on each material of a request before its form is read: those the form leaves set are
     * deleted.
     */
    private boolean dirtyFlag = false;

    public ServiceRequestMaterial(Session session) {
        this.session = session;
    }

    public void loadRecord(ResultSet rs) {
        Record r = new Record(rs);
        this.id = r.getInt("SRM_ID");
        this.serviceRequestId = r.getInt("SRM_SERVICE_REQUEST");
        this.productId = r.getInt("SRM_PRODUCT");
        this.description = r.getString("SRM_DESCRIPTION");
        this.measuringTypeId = r.getInt("SRM_MEASURING_TYPE");
        this.unitsDelivered = r.getDouble("SRM_UNITS_DELIVERED");
        this.unitsToReturn = r.getDouble("SRM_UNITS_TO_RETURN");
        this.returnedUnits = r.getDouble("SRM_RETURNED_UNITS");
        this.returnableContainer = r.getBoolean("SRM_RETURNABLE_CONTAINER");
        this.containerReturned = r.getBoolean("SRM_CONTAINER_RETURNED");
    }

    /**
     * Inserts the material when it is new, else updates it.
     */
    public boolean save() {
        String sql;
        if (isNew()) {
            // The INSERT has one placeholder for each of the nine columns plus PARTITION, ten in
            // all; the UPDATE has nine in SET plus PARTITION and SRM_ID, eleven in all.
            sql = "INSERT INTO SERVICE_REQUEST_MATERIALS (" + String.join(",", COLUMNS) + ",PARTITION) VALUES (?" + ",?".repeat(COLUMNS.length) + ")";
        } else {
            sql = "UPDATE SERVICE_REQUEST_MATERIALS SET " + String.join("=?,", COLUMNS) + "=? WHERE PARTITION=? AND SRM_ID=?";
        }
        // The values follow COLUMNS, then the partition and the id, matching the order of the
        // UPDATE's WHERE.
        Object[] values = { this.serviceRequestId, this.productId, Tools.chkNull(this.description), this.measuringTypeId, this.unitsDelivered,
                this.unitsToReturn, this.returnedUnits, this.returnableContainer, this.containerReturned, this.session.getPartitionId(), this.id };
        PreparedStatement ps = null;
        try {
            // Generated keys are requested for both statements but read only after an insert.
            ps = this.session.getConnection("ServiceRequestMaterial.save").prepareStatement(sql, new String[] { "srm_id" });
            // For a new material the last value, the id, is left out, so ten values meet the
            // INSERT's ten placeholders.
            for (int i = 0; i < values.length - (isNew() ? 1 : 0); i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
            // isNew() still holds here, because the id is only set below; from then on save()
            // updates this row.
            if (isNew()) {
                ResultSet keys = ps.getGeneratedKeys();
                keys.next();
                this.id = Tools.getGeneratedKey(keys, "SRM_ID");
                keys.close();
            }
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("ServiceRequestMaterial.save", ps);
        }
    }

    public boolean delete() {
        PreparedStatement ps = null;
        try {
            // Only this row is removed; a material list already read still holds this object until
            // it is read again.
            ps = this.session.getConnection("ServiceRequestMaterial.delete").prepareStatement("DELETE FROM SERVICE_REQUEST_MATERIALS WHERE PARTITION=? AND SRM_ID=?");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, this.id);
            ps.executeUpdate();
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("ServiceRequestMaterial.delete", ps);
        }
    }

    public int getId() {
        return this.id;
    }

    public boolean isNew() {
        return this.id == 0;
    }

    /**
     * The request id is written with the row, so a new material needs it set before save() to
     * belong to a request.
     */
    public void setServiceRequestId(int serviceRequestId) {
        this.serviceRequestId = serviceRequestId;
    }

    public boolean isDirtyFlag() {
        return this.dirtyFlag;
    }

    public void setDirtyFlag(boolean dirtyFlag) {
        this.dirtyFlag = dirtyFlag;
    }

    public int getProductId() {
        return this.productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * A new Product is built from the stored id on every call; nothing is cached.
     */
    public Product getProduct() {
        return new Product(this.session, this.productId);
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMeasuringTypeId() {
        return this.measuringTypeId;
    }

    public void setMeasuringTypeId(int measuringTypeId) {
        this.measuringTypeId = measuringTypeId;
    }

    public XRef getMeasuringType() {
        // Resolved through the session from the stored id on every call.
        return this.session.getXRef(this.measuringTypeId);
    }

    public double getUnitsDelivered() {
        return this.unitsDelivered;
    }

    public void setUnitsDelivered(double unitsDelivered) {
        this.unitsDelivered = unitsDelivered;
    }

    public double getUnitsToReturn() {
        return this.unitsToReturn;
    }

    public void setUnitsToReturn(double unitsToReturn) {
        this.unitsToReturn = unitsToReturn;
    }

    public double getReturnedUnits() {
        return this.returnedUnits;
    }

    public void setReturnedUnits(double returnedUnits) {
        this.returnedUnits = returnedUnits;
    }

    public boolean isReturnableContainer() {
        return this.returnableContainer;
    }

    public void setReturnableContainer(boolean returnableContainer) {
        this.returnableContainer = returnableContainer;
    }

    public boolean isContainerReturned() {
        return this.containerReturned;
    }

    public void setContainerReturned(boolean containerReturned) {
        this.containerReturned = containerReturned;
    }
}
