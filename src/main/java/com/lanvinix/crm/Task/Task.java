/*
 * Records a task in TASKS together with its workflow item and its resources. A task is loaded by
 * id or from a row through loadRecord, changed through setters, and written by save. save first
 * makes sure the workflow item is stored, then writes the task row, then stores the resources
 * added since. State changes go through the workflow item and then save the task, while delete
 * removes the row, then its resources and its workflow item. The project, the workflow item and
 * the resources are read lazily and kept in fields, so repeated calls reuse the same objects.
 */
package com.lanvinix.crm.Task;

import com.lanvinix.audit.Audit;
import com.lanvinix.crm.Project.Project;
import com.lanvinix.crm.WorkFlowManager.WorkFlowItem;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * A task, stored in TASKS: a quick task of its own (type 0, no project), or a task (1) or a
 * milestone (2) of a project. Whether it is in progress or done is the state of its workflow
 * item; its workers are its TaskResources, and the hours reported on it its TimeReportRecords.
 */
public class Task {

    /**
     * isMilestone compares typeId with this value; types 0 and 1 have no constant here.
     */
    public static final int TYPE_MILESTONE = 2;

    /**
     * The columns that save() writes, in the order of their values.
     */
    private static final String[] COLUMNS = { "TAS_CODE", "TAS_SUBJECT", "TAS_DESCRIPTION", "TAS_PLANNED_START", "TAS_PLANNED_END",
            "TAS_PARENT", "TAS_PROJECT", "TAS_TYPE", "TAS_ORDER", "TAS_PROGRESS", "TAS_MANAGER", "TAS_WORKFLOW_ITEM" };

    private Session session;
    private int id = 0;
    private String code = "";
    private String subject = "";
    private String description = "";
    private XDate plannedStart = new XDate(null);
    private XDate plannedEnd = new XDate(null);
    private int parentId = 0;
    private int projectId = 0;
    private int typeId = 0;
    private int order = 0;
    private int progress = 0;
    private int managerId = 0;
    private int workFlowItemId = 0;
    private Audit audit;
    /**
     * Empty after a successful save or delete; otherwise it holds the exception's text or the
     * workflow item's error.
     */
    private String lastErrorMessage = "";

    private Project project = null;
    private WorkFlowItem workFlowItem = null;
    /**
     * The resources, read when first asked for; those added and not stored yet are stored by save().
     */
    private Vector resources = null;

    public Task(Session session) {
        this.session = session;
        // loadRecord reads the audit's columns and save writes them alongside the task's own
        // columns.
        this.audit = new Audit(session, "TAS");
    }

    /**
     * The task with that id; a new one when there is none.
     */
    public Task(Session session, int id) {
        this(session);
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("Task.load").prepareStatement("SELECT * FROM TASKS WHERE PARTITION=? AND TAS_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                // With no row, or when the query fails, the task stays new with id 0.
                loadRecord(rs);
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("Task.load", ps);
        }
    }

    public void loadRecord(ResultSet rs) {
        Record r = new Record(rs);
        this.id = r.getInt("TAS_ID");
        this.code = r.getString("TAS_CODE");
        this.subject = r.getString("TAS_SUBJECT");
        this.description = r.getMemo("TAS_DESCRIPTION");
        this.plannedStart = r.getXDate("TAS_PLANNED_START");
        this.plannedEnd = r.getXDate("TAS_PLANNED_END");
        this.parentId = r.getInt("TAS_PARENT");
        this.projectId = r.getInt("TAS_PROJECT");
        this.typeId = r.getInt("TAS_TYPE");
        this.order = r.getInt("TAS_ORDER");
        this.progress = r.getInt("TAS_PROGRESS");
        this.managerId = r.getInt("TAS_MANAGER");
        this.workFlowItemId = r.getInt("TAS_WORKFLOW_ITEM");
        this.audit.load(r);
    }

    /**
     * Inserts a new task, with a new workflow item (in progress, assigned to the session's user),
     * or updates it; then stores the resources added to it. False, with the reason in
     * getLastErrorMessage, when the database refuses it.
     */
    public boolean save() {
        WorkFlowItem item = getWorkFlowItem();
        // The item must have an id before the task row can refer to it. An item that is already
        // stored is not written here.
        if (item.isNew() && !item.save()) {
            this.lastErrorMessage = item.getLastErrorMessage();
            return false;
        }
        this.workFlowItemId = item.getId();
        String sql;
        if (isNew()) {
            // For 12 columns this gives "VALUES (?" plus 11 ",?", which is 12 placeholders, then
            // the audit's values and one for the partition. The column list and the value list
            // must stay the same length.
            sql = "INSERT INTO TASKS (" + String.join(",", COLUMNS) + this.audit.getSQLInsert() + ",PARTITION) VALUES (?"
                    + ",?".repeat(COLUMNS.length - 1) + this.audit.getSQLInsert2() + ",?)";
        } else {
            // String.join gives "TAS_CODE=?,TAS_SUBJECT=?,...,TAS_WORKFLOW_ITEM", and the trailing
            // "=?" completes the last column.
            sql = "UPDATE TASKS SET " + String.join("=?,", COLUMNS) + "=?" + this.audit.getSQLUpdate() + " WHERE PARTITION=? AND TAS_ID=?";
        }
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("Task.save").prepareStatement(sql, new String[] { "tas_id" });
            // Indexes 1 to 12 follow the order of COLUMNS. A new column must be added there and
            // here at the same position.
            ps.setString(1, this.code);
            ps.setString(2, this.subject);
            ps.setString(3, this.description);
            ps.setTimestamp(4, this.plannedStart.getTimestamp());
            ps.setTimestamp(5, this.plannedEnd.getTimestamp());
            ps.setInt(6, this.parentId);
            ps.setInt(7, this.projectId);
            ps.setInt(8, this.typeId);
            ps.setInt(9, this.order);
            ps.setInt(10, this.progress);
            ps.setInt(11, this.managerId);
            ps.setInt(12, this.workFlowItemId);
            // The audit's parameters start at 13, and the audit returns the next free index. That
            // index takes the partition and, for an update, the next one takes the id.
            int i = this.audit.setPreparedStatement(COLUMNS.length + 1, ps);
            ps.setInt(i, this.session.getPartitionId());
            if (!isNew()) {
                ps.setInt(i + 1, this.id);
            }
            ps.executeUpdate();
            if (isNew()) {
                // Only an insert asks for the generated key. It becomes the id, so the resources
                // below can point to the task.
                ResultSet keys = ps.getGeneratedKeys();
                keys.next();
                this.id = Tools.getGeneratedKey(keys, "TAS_ID");
                keys.close();
            }
        } catch (Exception e) {
            this.session.errorLog(e);
            this.lastErrorMessage = e.toString();
            return false;
        } finally {
            this.session.returnConnection("Task.save", ps);
        }
        // Runs after the row is written so that new resources get the task's id. It skips the
        // resources entirely while the field is still null, and it does not write again resources
        // that are already stored.
        for (int n = 0; this.resources != null && n < this.resources.size(); n++) {
            TaskResource resource = (TaskResource) this.resources.elementAt(n);
            if (resource.isNew()) {
                resource.setTaskId(this.id);
                resource.save();
            }
        }
        this.lastErrorMessage = "";
        return true;
    }

    /**
     * Deletes the task, then its resources and its workflow item. False, with the reason in
     * getLastErrorMessage, when the database refuses it.
     */
    public boolean delete() {
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("Task.delete").prepareStatement("DELETE FROM TASKS WHERE PARTITION=? AND TAS_ID=?");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, this.id);
            ps.executeUpdate();
        } catch (Exception e) {
            this.session.errorLog(e);
            this.lastErrorMessage = e.toString();
            return false;
        } finally {
            this.session.returnConnection("Task.delete", ps);
        }
        // Reached only after the row was deleted. This loads the resources if they were not read
        // yet.
        TaskResources taskResources = getTaskResources();
        for (int n = 0; n < taskResources.getCount(); n++) {
            taskResources.getItem(n).delete();
        }
        // A new item was never stored, so there is nothing to delete.
        if (!getWorkFlowItem().isNew()) {
            getWorkFlowItem().delete();
        }
        this.lastErrorMessage = "";
        return true;
    }

    /**
     * A stored copy of the task, with a workflow item of its own and a copy of each resource.
     */
    public Task duplicate() {
        // The copy's workFlowItemId stays 0, so its save creates a workflow item of its own
        // instead of sharing this one.
        Task copy = new Task(this.session);
        copy.code = this.code;
        copy.subject = this.subject;
        copy.description = this.description;
        // New XDate objects, so the two tasks do not hold the same date objects.
        copy.plannedStart = new XDate(this.plannedStart);
        copy.plannedEnd = new XDate(this.plannedEnd);
        copy.parentId = this.parentId;
        copy.projectId = this.projectId;
        copy.typeId = this.typeId;
        copy.order = this.order;
        copy.progress = this.progress;
        copy.managerId = this.managerId;
        TaskResources taskResources = getTaskResources();
        for (int n = 0; n < taskResources.getCount(); n++) {
            TaskResource resource = taskResources.getItem(n);
            // Each resource is added to the copy and stored by copy.save once the copy has an id.
            copy.addResource(resource.getUserId(), resource.getRoleId(), resource.getOcupation(), resource.getCost());
        }
        // When the database refuses the copy, the returned task is still new, and its
        // getLastErrorMessage tells why.
        copy.save();
        return copy;
    }

    /**
     * Marks the task done through its workflow item, whoever the item is assigned to.
     */
    public boolean softSetAsDoneDone() {
        if (!getWorkFlowItem().softDone()) {
            this.lastErrorMessage = getWorkFlowItem().getLastErrorMessage();
            return false;
        }
        // After the item changes, the task row is written again with the current fields; a refused
        // save returns false.
        return save();
    }

    /**
     * Puts the task back in progress through its workflow item.
     */
    public boolean reOpen() {
        if (!getWorkFlowItem().reOpen()) {
            this.lastErrorMessage = getWorkFlowItem().getLastErrorMessage();
            return false;
        }
        return save();
    }

    /**
     * Adds a worker; it is stored by the next save().
     */
    public void addResource(int userId, int roleId, int ocupation, double cost) {
        TaskResource resource = new TaskResource(this);
        resource.setUserId(userId);
        resource.setRoleId(roleId);
        resource.setOcupation(ocupation);
        resource.setCost(cost);
        getResources().addElement(resource);
    }

    private Vector getResources() {
        if (this.resources == null) {
            // A new task has nothing stored, so its list starts empty. A stored task reads its
            // resources once, and later changes in the database are not seen by this object.
            this.resources = isNew() ? new Vector() : new TaskResources(this.session).loadByTaskId(this.id);
        }
        return this.resources;
    }

    public TaskResources getTaskResources() {
        // Built from getResources, so a resource that was added but not yet saved is included.
        return new TaskResources(this.session, getResources());
    }

    public TimeReportRecords getTimeReportRecords() {
        TimeReportRecords records = new TimeReportRecords(this.session);
        // Runs a query on every call; a new task asks for task id 0.
        records.loadByTaskId(this.id);
        return records;
    }

    public WorkFlowItem getWorkFlowItem() {
        if (this.workFlowItem == null) {
            // Id 0 means no item yet, so a new unsaved item is made, which save then stores.
            this.workFlowItem = this.workFlowItemId == 0 ? new WorkFlowItem(this.session) : new WorkFlowItem(this.session, this.workFlowItemId);
        }
        return this.workFlowItem;
    }

    public Project getProject() {
        if (this.project == null) {
            this.project = new Project(this.session, this.projectId);
        }
        return this.project;
    }

    public boolean hasProject() {
        return this.projectId != 0;
    }

    public boolean isNew() {
        return this.id == 0;
    }

    public boolean isMilestone() {
        return this.typeId == TYPE_MILESTONE;
    }

    public Session getSession() {
        return this.session;
    }

    public Audit getAudit() {
        return this.audit;
    }

    public String getLastErrorMessage() {
        return this.lastErrorMessage;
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

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public XDate getPlannedStart() {
        return this.plannedStart;
    }

    public void setPlannedStart(XDate plannedStart) {
        this.plannedStart = plannedStart;
    }

    public XDate getPlannedEnd() {
        return this.plannedEnd;
    }

    public void setPlannedEnd(XDate plannedEnd) {
        this.plannedEnd = plannedEnd;
    }

    public int getParentId() {
        return this.parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getProjectId() {
        return this.projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
        // Dropping the cached project makes the next getProject load the new one.
        this.project = null;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getManagerId() {
        return this.managerId;
    }

    public void setManagerId(int managerId) {
        this.managerId = managerId;
    }

    public String toJSON() {
        return "{\"id\":" + this.id + ",\"code\":\"" + Tools.stringToJSONString(this.code) + "\",\"subject\":\""
                + Tools.stringToJSONString(this.subject) + "\"}";
    }

    /**
     * "code subject", trimmed.
     */
    @Override
    public String toString() {
        // For example, an empty code and subject "Fix" give " Fix", which is trimmed to "Fix".
        return (this.code + " " + this.subject).trim();
    }
}
