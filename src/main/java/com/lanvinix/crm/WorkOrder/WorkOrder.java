/*
 * Holds one work order of a service request, read from a WORK_ORDERS row by loadRecord or filled
 * through the setters, and writes it back with save. Each work order owns a workflow item, which
 * getWorkFlowItem creates or loads on first use. save stores a new item before the row, so that
 * the item's id can go into WOR_WORKFLOW_ITEM, and delete removes the row before the item. isNew,
 * which reads the id, chooses between insert and update.
 */
package com.lanvinix.crm.WorkOrder;

import com.lanvinix.crm.WorkFlowManager.WorkFlowItem;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A work order (WORK_ORDERS): one step of the work plan of a started service request, scheduled
 * from one time to another, in the hands of the user of its workflow item. Its actual start is set
 * once the work begins; its end is when its workflow item is done.
 */
public class WorkOrder {

    /**
     * The columns that save() writes, in the order of their values.
     */
    private static final String[] COLUMNS = { "WOR_SERVICE_REQUEST", "WOR_ORDER", "WOR_CODE", "WOR_NAME", "WOR_SCHEDULED_START",
            "WOR_SCHEDULED_END", "WOR_ACTUAL_START", "WOR_WORKFLOW_ITEM" };

    private Session session;
    private int id = 0;
    private int serviceRequestId = 0;
    private int order = 0;
    private String code = "";
    private String name = "";
    /**
     * The dates start as XDate objects rather than null, so save can call getTimestamp on them
     * before any of them is set.
     */
    private XDate scheduledStart = new XDate(null);
    private XDate scheduledEnd = new XDate(null);
    private XDate actualStart = new XDate(null);
    private int workFlowItemId = 0;
    /**
     * Cached by getWorkFlowItem, and null until its first call.
     */
    private WorkFlowItem workFlowItem = null;

    public WorkOrder(Session session) {
        this.session = session;
    }

    public void loadRecord(ResultSet rs) {
        Record r = new Record(rs);
        this.id = r.getInt("WOR_ID");
        this.serviceRequestId = r.getInt("WOR_SERVICE_REQUEST");
        this.order = r.getInt("WOR_ORDER");
        this.code = r.getString("WOR_CODE");
        this.name = r.getString("WOR_NAME");
        this.scheduledStart = r.getXDate("WOR_SCHEDULED_START");
        this.scheduledEnd = r.getXDate("WOR_SCHEDULED_END");
        this.actualStart = r.getXDate("WOR_ACTUAL_START");
        this.workFlowItemId = r.getInt("WOR_WORKFLOW_ITEM");
    }

    /**
     * Inserts the work order, with a new workflow item, when it is new, else updates it.
     */
    public boolean save() {
        WorkFlowItem item = getWorkFlowItem();
        // The item is saved only when it is new. If that save fails, this save stops before any
        // row is written.
        if (item.isNew() && !item.save()) {
            return false;
        }
        // The id is copied even for an existing item, so the row always points at the item that
        // getWorkFlowItem returns.
        this.workFlowItemId = item.getId();
        String sql;
        if (isNew()) {
            // The eight columns plus PARTITION need nine placeholders: the first ? and eight more
            // ,? from repeat.
            sql = "INSERT INTO WORK_ORDERS (" + String.join(",", COLUMNS) + ",PARTITION) VALUES (?" + ",?".repeat(COLUMNS.length) + ")";
        } else {
            // join gives WOR_SERVICE_REQUEST=?,...,WOR_WORKFLOW_ITEM=?, and the partition and id
            // placeholders follow, making ten in all.
            sql = "UPDATE WORK_ORDERS SET " + String.join("=?,", COLUMNS) + "=? WHERE PARTITION=? AND WOR_ID=?";
        }
        // The values follow the order of COLUMNS, then the partition, then the id, and this order
        // must match both statements.
        Object[] values = { this.serviceRequestId, this.order, this.code, this.name, this.scheduledStart.getTimestamp(),
                this.scheduledEnd.getTimestamp(), this.actualStart.getTimestamp(), this.workFlowItemId, this.session.getPartitionId(), this.id };
        PreparedStatement ps = null;
        try {
            // Asking for wor_id back is what lets an insert learn the new id.
            ps = this.session.getConnection("WorkOrder.save").prepareStatement(sql, new String[] { "wor_id" });
            // An insert binds the first nine values and leaves out the id, which has no
            // placeholder there; an update binds all ten.
            for (int i = 0; i < values.length - (isNew() ? 1 : 0); i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
            // isNew is still true after an insert at this point, because the id is only set inside
            // this block.
            if (isNew()) {
                ResultSet keys = ps.getGeneratedKeys();
                keys.next();
                this.id = Tools.getGeneratedKey(keys, "WOR_ID");
                keys.close();
            }
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("WorkOrder.save", ps);
        }
    }

    /**
     * Deletes the work order and its workflow item.
     */
    public boolean delete() {
        PreparedStatement ps = null;
        try {
            // The row is deleted first. If this fails, false is returned and the workflow item is
            // left untouched.
            ps = this.session.getConnection("WorkOrder.delete").prepareStatement("DELETE FROM WORK_ORDERS WHERE PARTITION=? AND WOR_ID=?");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, this.id);
            ps.executeUpdate();
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("WorkOrder.delete", ps);
        }
        // The item is deleted only when it exists, so a work order whose item was never saved
        // deletes nothing more.
        if (!getWorkFlowItem().isNew()) {
            getWorkFlowItem().delete();
        }
        return true;
    }

    public WorkFlowItem getWorkFlowItem() {
        if (this.workFlowItem == null) {
            // An id of 0 gives a blank item that save will insert; any other id loads that item.
            this.workFlowItem = this.workFlowItemId == 0 ? new WorkFlowItem(this.session) : new WorkFlowItem(this.session, this.workFlowItemId);
        }
        return this.workFlowItem;
    }

    public int getId() {
        return this.id;
    }

    public boolean isNew() {
        return this.id == 0;
    }

    public void setServiceRequestId(int serviceRequestId) {
        this.serviceRequestId = serviceRequestId;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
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

    public XDate getScheduledStart() {
        return this.scheduledStart;
    }

    public void setScheduledStart(XDate scheduledStart) {
        this.scheduledStart = scheduledStart;
    }

    public XDate getScheduledEnd() {
        return this.scheduledEnd;
    }

    public void setScheduledEnd(XDate scheduledEnd) {
        this.scheduledEnd = scheduledEnd;
    }

    public XDate getActualStart() {
        return this.actualStart;
    }
}
