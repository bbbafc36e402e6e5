/*
 * Keeps a service request in step with its rows in SERVICE_REQUESTS, SERVICE_REQUEST_TASKS and
 * SERVICE_REQUEST_MATERIALS, its work orders and its workflow item. The plan, materials, workflow
 * item and audit are read lazily and cached on the object. save() writes the plan back only when
 * it has been read or reset, so setter edits and added tasks reach the database together. Every
 * statement goes through run() or loadRows(), which log errors instead of throwing; failures come
 * back as false, with getLastError set where fail() is used.
 */
package com.lanvinix.crm.ServiceRequest;

import com.lanvinix.crm.ObjectTypes;
import com.lanvinix.crm.WorkFlowManager.WorkFlowItem;
import com.lanvinix.crm.WorkOrder.WorkOrder;
import com.lanvinix.crm.WorkOrder.WorkOrders;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Audit;
import com.lanvinix.session.Session;
import com.lanvinix.util.Error;
import com.lanvinix.util.XDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;
import java.util.function.Function;

/**
 * A service request, stored in SERVICE_REQUESTS: work to do for a business partner at an address,
 * planned as a work plan (its ServiceRequestTasks) with the materials taken there. Its workflow
 * item, one object for the request's life, keeps its state and the user in charge: while it waits
 * the plan may change; start() makes a work order of each step, and the request is in progress.
 * Its audit log is kept in AUDIT.
 */
public class ServiceRequest {

    /**
     * The columns that save() writes, in the order of their values.
     */
    private static final String[] COLUMNS = { "SRQ_CODE", "SRQ_TYPE", "SRQ_COMPANY", "SRQ_BUSINESS_PARTNER", "SRQ_COST_CENTER", "SRQ_ADDRESS",
            "SRQ_SUMARY", "SRQ_DESCRIPTION", "SRQ_SCHEDULED_DATE", "SRQ_WORKFLOW_ITEM" };

    private Session session;
    private int id = 0;
    private String code = "";
    private int typeId = 0;
    private int companyId = 0;
    private int businessPartnerId = 0;
    private int costCenterId = 0;
    private int addressId = 0;
    private String sumary = "";
    private String description = "";
    private XDate scheduledDate = new XDate(null);
    private int workFlowItemId = 0;
    private WorkFlowItem workFlowItem = null;
    private Audit audit = null;
    private Error lastError = null;
    /**
     * The work plan and the materials, read when first asked for. save() stores the work plan
     * again once it has been read or reset.
     */
    private Vector tasks = null;
    private Vector materials = null;

    public ServiceRequest(Session session) {
        this.session = session;
    }

    /**
     * The request with that id; a new one when there is none.
     */
    public ServiceRequest(Session session, int id) {
        this(session);
        this.id = id;
        // The id has to be set before the query, because loadRows binds this.id as its second
        // value; when no row comes back it is reset to 0 so the object counts as new.
        if (loadRows("SELECT * FROM SERVICE_REQUESTS WHERE PARTITION=? AND SRQ_ID=?", rs -> this.loadRecord(rs)).isEmpty()) {
            this.id = 0;
        }
    }

    public ServiceRequest loadRecord(ResultSet rs) {
        Record r = new Record(rs);
        this.id = r.getInt("SRQ_ID");
        this.code = r.getString("SRQ_CODE");
        this.typeId = r.getInt("SRQ_TYPE");
        this.companyId = r.getInt("SRQ_COMPANY");
        this.businessPartnerId = r.getInt("SRQ_BUSINESS_PARTNER");
        this.costCenterId = r.getInt("SRQ_COST_CENTER");
        this.addressId = r.getInt("SRQ_ADDRESS");
        this.sumary = r.getString("SRQ_SUMARY");
        this.description = r.getMemo("SRQ_DESCRIPTION");
        this.scheduledDate = r.getXDate("SRQ_SCHEDULED_DATE");
        this.workFlowItemId = r.getInt("SRQ_WORKFLOW_ITEM");
        return this;
    }

    /**
     * Inserts the request, with a new workflow item (waiting), or updates it; then saves its
     * workflow item, its work plan and its audit. False, with getLastError, when the database
     * refuses it.
     */
    public boolean save() {
        // A new workflow item is saved first so its id can be stored in SRQ_WORKFLOW_ITEM; it is
        // saved a second time below, once the request has an id to point it to.
        WorkFlowItem item = getWorkFlowItem();
        if (item.isNew() && !item.save()) {
            return fail(Error.GENERAL_SQL_ERROR);
        }
        this.workFlowItemId = item.getId();
        // The values follow COLUMNS, then the partition and the id, which is the order the
        // UPDATE's WHERE expects. The INSERT drops the last value, the id, leaving ten columns
        // plus PARTITION for its eleven placeholders.
        Object[] values = { this.code, this.typeId, this.companyId, this.businessPartnerId, this.costCenterId, this.addressId, this.sumary,
                this.description, this.scheduledDate.getTimestamp(), this.workFlowItemId, this.session.getPartitionId(), this.id };
        // The INSERT returns SRQ_ID as a result set, which run() reads into this.id, so the
        // request has its id before the workflow item and tasks use it.
        boolean saved = isNew()
                ? run("INSERT INTO SERVICE_REQUESTS (" + String.join(",", COLUMNS) + ",PARTITION) VALUES (?" + ",?".repeat(COLUMNS.length)
                        + ") RETURNING SRQ_ID", Arrays.copyOf(values, values.length - 1))
                : run("UPDATE SERVICE_REQUESTS SET " + String.join("=?,", COLUMNS) + "=? WHERE PARTITION=? AND SRQ_ID=?", values);
        if (!saved) {
            return false;
        }
        item.setObjectTypeId(ObjectTypes.SERVICE_REQUEST);
        item.setObjectId(this.id);
        if (!item.save()) {
            return fail(Error.GENERAL_SQL_ERROR);
        }
        // The stored plan is replaced whole: the old rows are deleted and each task is inserted
        // again, stopping at the first insert that fails. When the tasks were never read or reset,
        // the stored plan is left untouched.
        if (this.tasks != null) {
            saved = run("DELETE FROM SERVICE_REQUEST_TASKS WHERE PARTITION=? AND SRT_SERVICE_REQUEST=?", this.session.getPartitionId(), this.id);
            for (int i = 0; saved && i < getTasksCount(); i++) {
                ServiceRequestTask task = getTask(i);
                saved = run("INSERT INTO SERVICE_REQUEST_TASKS (SRT_SERVICE_REQUEST,SRT_ORDER,SRT_MILLESTONE,SRT_SUMARY,SRT_DESCRIPTION,"
                        + "SRT_SCHEDULED_DURATION,SRT_REQUEST_TIME_CONSUMED,PARTITION) VALUES (?,?,?,?,?,?,?,?)", this.id, task.getOrder(),
                        task.isMillestone(), task.getSumary(), task.getDescription(), task.getScheduledDuration(), task.isRequestTimeConsumed(),
                        this.session.getPartitionId());
            }
        }
        // The audit is saved whatever became of the tasks, and the method returns the result of
        // the last task statement.
        getAudit().save();
        return saved;
    }

    /**
     * Deletes the request, its work plan, its materials, its work orders and its workflow item.
     */
    public boolean delete() {
        int partitionId = this.session.getPartitionId();
        // Only the delete of the request row can stop the method; the results of the deletes that
        // follow are not checked, and true is returned once the request row is gone.
        if (!run("DELETE FROM SERVICE_REQUESTS WHERE PARTITION=? AND SRQ_ID=?", partitionId, this.id)) {
            return false;
        }
        run("DELETE FROM SERVICE_REQUEST_TASKS WHERE PARTITION=? AND SRT_SERVICE_REQUEST=?", partitionId, this.id);
        run("DELETE FROM SERVICE_REQUEST_MATERIALS WHERE PARTITION=? AND SRM_SERVICE_REQUEST=?", partitionId, this.id);
        WorkOrders workOrders = getWorkOrders();
        for (int i = 0; i < workOrders.getCount(); i++) {
            workOrders.getItem(i).delete();
        }
        if (!getWorkFlowItem().isNew()) {
            getWorkFlowItem().delete();
        }
        getAudit().delete();
        return true;
    }

    /**
     * Makes a work order of each step of the work plan, one after the other from the scheduled
     * date, for the user in charge; the request is then in progress. Only a waiting request that
     * someone is in charge of starts.
     */
    public boolean start() {
        WorkFlowItem item = getWorkFlowItem();
        if (!item.isWaiting()) {
            return fail(Error.GENERAL_OBJECT_ALREADY_STARTED);
        }
        if (item.isUnassigned()) {
            return fail(Error.GENERAL_UNASSIGNED_OBJECT);
        }
        // Each task starts where the previous one ended. For example, a 9:00 scheduled date and
        // durations of 1.5 and 2 hours give work orders from 9:00 to 10:30 and from 10:30 to
        // 12:30. With no scheduled date, moved() keeps the date empty, so every work order gets an
        // empty start and end.
        XDate start = this.scheduledDate;
        for (int i = 0; i < getTasksCount(); i++) {
            ServiceRequestTask task = getTask(i);
            WorkOrder workOrder = new WorkOrder(this.session);
            workOrder.setServiceRequestId(this.id);
            workOrder.setOrder(task.getOrder());
            // A code of SR10 and a task order of 3 give the work order code SR10-3.
            workOrder.setCode(this.code + "-" + task.getOrder());
            workOrder.setName(task.getSumary());
            workOrder.setScheduledStart(start);
            start = moved(start, (long) (task.getScheduledDuration() * 3600000));
            workOrder.setScheduledEnd(start);
            workOrder.getWorkFlowItem().setAssignedToUserId(item.getAssignedToUserId());
            // If one work order fails to save, those saved before it stay stored while the request
            // stays waiting.
            if (!workOrder.save()) {
                return fail(Error.GENERAL_SQL_ERROR);
            }
        }
        // The state changes only after every work order is saved. save() then writes it through
        // the workflow item, together with the request and its plan, which the loop above has
        // already read.
        item.setStateId(WorkFlowItem.STATE_IN_PROGRESS);
        return save();
    }

    /**
     * Whether the work of one of its work orders has begun.
     */
    public boolean isReallyStarted() {
        // The work orders are read from the database on every call, and an empty actual start
        // means that work order has not begun.
        WorkOrders workOrders = getWorkOrders();
        for (int i = 0; i < workOrders.getCount(); i++) {
            if (!workOrders.getItem(i).getActualStart().isEmptyDate()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the new scheduled date, and moves the work orders by as much.
     */
    public void changeDateTo(XDate date) {
        // The shift is applied only when both dates are set. For example, moving from 9:00 to
        // 11:00 gives 7,200,000 milliseconds, and every work order's start and end move two hours
        // later, each saved on its own. Otherwise only the date is stored.
        if (!date.isEmptyDate() && !this.scheduledDate.isEmptyDate()) {
            long shift = date.getTimestamp().getTime() - this.scheduledDate.getTimestamp().getTime();
            WorkOrders workOrders = getWorkOrders();
            for (int i = 0; i < workOrders.getCount(); i++) {
                WorkOrder workOrder = workOrders.getItem(i);
                workOrder.setScheduledStart(moved(workOrder.getScheduledStart(), shift));
                workOrder.setScheduledEnd(moved(workOrder.getScheduledEnd(), shift));
                workOrder.save();
            }
        }
        this.scheduledDate = date;
        // Only the date column is written here, so other edits made to the request are not stored
        // by this call.
        run("UPDATE SERVICE_REQUESTS SET SRQ_SCHEDULED_DATE=? WHERE PARTITION=? AND SRQ_ID=?", date.getTimestamp(), this.session.getPartitionId(),
                this.id);
    }

    private static XDate moved(XDate date, long milliseconds) {
        // An empty date is returned unchanged, so empty starts and ends stay empty after any
        // shift.
        return date.isEmptyDate() ? date : new XDate(new Date(date.getTimestamp().getTime() + milliseconds));
    }

    /**
     * Records the error for getLastError and returns false, so callers can return its result
     * directly.
     */
    private boolean fail(String error) {
        this.lastError = new Error(error);
        return false;
    }

    /**
     * Runs a statement with those values; an INSERT ... RETURNING gives the request its id.
     */
    private boolean run(String sql, Object... values) {
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("ServiceRequest.run").prepareStatement(sql);
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            // execute() is true only when the statement gives back a result set, which among the
            // statements here is the INSERT ... RETURNING; its first column becomes the id. UPDATE
            // and DELETE leave the id alone.
            if (ps.execute()) {
                ResultSet rs = ps.getResultSet();
                rs.next();
                this.id = rs.getInt(1);
                rs.close();
            }
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            // The exception goes to the session's log, and getLastError reports a general SQL
            // error.
            return fail(Error.GENERAL_SQL_ERROR);
        } finally {
            this.session.returnConnection("ServiceRequest.run", ps);
        }
    }

    /**
     * The rows that the query (bound to the partition and the request's id) finds, each read by read.
     */
    private Vector loadRows(String sql, Function<ResultSet, Object> read) {
        Vector rows = new Vector();
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("ServiceRequest.loadRows").prepareStatement(sql);
            // Every query passed in must have exactly two placeholders, the partition first and
            // the request's id second.
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, this.id);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                rows.addElement(read.apply(rs));
            }
            rs.close();
        } catch (Exception e) {
            // On an error, the rows read so far are still returned, so a failure looks the same as
            // finding fewer rows.
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("ServiceRequest.loadRows", ps);
        }
        return rows;
    }

    private Vector getTasks() {
        if (this.tasks == null) {
            // A new request has no stored plan, so no query is run; otherwise the tasks arrive
            // sorted by SRT_ORDER, and getTask(i) follows that order.
            this.tasks = isNew() ? new Vector() : loadRows("SELECT * FROM SERVICE_REQUEST_TASKS WHERE PARTITION=? AND SRT_SERVICE_REQUEST=?"
                    + " ORDER BY SRT_ORDER", rs -> {
                        Record r = new Record(rs);
                        ServiceRequestTask task = new ServiceRequestTask();
                        task.setOrder(r.getInt("SRT_ORDER"));
                        task.setMillestone(r.getBoolean("SRT_MILLESTONE"));
                        task.setSumary(r.getString("SRT_SUMARY"));
                        task.setDescription(r.getMemo("SRT_DESCRIPTION"));
                        task.setScheduledDuration(r.getDouble("SRT_SCHEDULED_DURATION"));
                        task.setRequestTimeConsumed(r.getBoolean("SRT_REQUEST_TIME_CONSUMED"));
                        return task;
                    });
        }
        return this.tasks;
    }

    /**
     * Empties the work plan; save() stores what is added to it.
     */
    public void resetTasks() {
        // An empty list, unlike null, makes save() delete the stored plan and insert only the
        // tasks added afterwards.
        this.tasks = new Vector();
    }

    public void add(ServiceRequestTask task) {
        // Adding reads the stored plan first if it has not been read yet, so a task added without
        // resetTasks() joins the existing steps.
        getTasks().addElement(task);
    }

    public int getTasksCount() {
        return getTasks().size();
    }

    public ServiceRequestTask getTask(int index) {
        return (ServiceRequestTask) getTasks().elementAt(index);
    }

    private Vector getMaterials() {
        if (this.materials == null) {
            // Materials are only read here; save() does not write them, and each one is stored
            // through its own save().
            this.materials = isNew() ? new Vector() : loadRows("SELECT * FROM SERVICE_REQUEST_MATERIALS WHERE PARTITION=? AND SRM_SERVICE_REQUEST=?"
                    + " ORDER BY SRM_ID", rs -> {
                        ServiceRequestMaterial material = new ServiceRequestMaterial(this.session);
                        material.loadRecord(rs);
                        return material;
                    });
        }
        return this.materials;
    }

    /**
     * The materials are read again when next asked for.
     */
    public void resetmaterials() {
        // Unlike resetTasks(), this drops the cache rather than emptying it, so nothing stored is
        // removed.
        this.materials = null;
    }

    public int getMaterialsCount() {
        return getMaterials().size();
    }

    public ServiceRequestMaterial getMaterial(int index) {
        return (ServiceRequestMaterial) getMaterials().elementAt(index);
    }

    /**
     * The request's own material with that id, or a new one.
     */
    public ServiceRequestMaterial getMaterialById(int materialId) {
        for (int i = 0; i < getMaterialsCount(); i++) {
            if (getMaterial(i).getId() == materialId) {
                return getMaterial(i);
            }
        }
        // A material that is not among this request's gives a new, unsaved one with no request
        // set.
        return new ServiceRequestMaterial(this.session);
    }

    public WorkOrders getWorkOrders() {
        WorkOrders workOrders = new WorkOrders(this.session);
        workOrders.loadByServiceRequestId(this.id);
        return workOrders;
    }

    public WorkFlowItem getWorkFlowItem() {
        if (this.workFlowItem == null) {
            // With no stored workflow item, a new one is made in the waiting state, so a request
            // that was never saved can still be started once someone is assigned to it.
            if (this.workFlowItemId == 0) {
                this.workFlowItem = new WorkFlowItem(this.session);
                this.workFlowItem.setStateId(WorkFlowItem.STATE_WAITING);
            } else {
                this.workFlowItem = new WorkFlowItem(this.session, this.workFlowItemId);
            }
        }
        return this.workFlowItem;
    }

    public Audit getAudit() {
        if (this.audit == null) {
            // The audit is made once and kept, so save() and delete() act on the same object.
            this.audit = new Audit(this.session, this);
        }
        return this.audit;
    }

    public Error getLastError() {
        return this.lastError;
    }

    public int getId() {
        return this.id;
    }

    public boolean isNew() {
        return this.id == 0;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getTypeId() {
        return this.typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getBusinessPartnerId() {
        return this.businessPartnerId;
    }

    public void setBusinessPartnerId(int businessPartnerId) {
        this.businessPartnerId = businessPartnerId;
    }

    public int getCostCenterId() {
        return this.costCenterId;
    }

    public void setCostCenterId(int costCenterId) {
        this.costCenterId = costCenterId;
    }

    public int getAddressId() {
        return this.addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public String getSumary() {
        return this.sumary;
    }

    public void setSumary(String sumary) {
        this.sumary = sumary;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public XDate getScheduledDate() {
        return this.scheduledDate;
    }

    public void setScheduledDate(XDate scheduledDate) {
        this.scheduledDate = scheduledDate;
    }
}
