/*
 * Models one expense claim stored in the EXPENSES table and limited to the session's partition. It
 * covers the amount, status, owning user, the linked task, project, budget and cost center, two
 * dates and a free-text activity log. An id of 0 means unsaved. save() then goes through create(),
 * which inserts the row, reads the generated id back and, if no code was set, derives one from
 * that id and saves again. Task, project and budget objects are built lazily and cached, and each
 * id setter drops its cache. delete() removes the row and then every attachment linked to this
 * expense.
 */
package com.lanvinix.crm.Expense;

import com.lanvinix.crm.Attachment.Attachments;
import com.lanvinix.crm.Budget.Budget;
import com.lanvinix.crm.Project.Project;
import com.lanvinix.crm.Task.Task;
import com.lanvinix.crm.User.User;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Audit;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class Expense {

    /**
     * Values stored in exp_status. isPending, isApproved and isCancelled compare against these,
     * and getStatus looks up the matching XRef entry.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_APPROVED = 2;
    public static final int STATUS_CANCELLED = 3;
 

    /**
     * 0 means not yet inserted. isNew() and save() depend on it.
     */
    private int id = 0;
    private String code = "";
    private String description = "";
    private int userId = 0;
    private int taskId = 0;
    private int projectId = 0;
    private int budgetId = 0;
    private double amount = 0;
    /**
     * A new expense starts as pending.
     */
    private int statusId = STATUS_PENDING;
    /**
     * Defaults to the session user's primary info node in the one-argument constructor, and is
     * otherwise taken from the infonode column.
     */
    private int infoNodeId = 0;
    /**
     * Only loadRecord sets this. create and save write it back unchanged.
     */
    private int lockControl = 0;
    private String activityLog = "";
    /**
     * Both dates start from XDate(null) and are written through getTimestamp() in create and save.
     */
    private XDate dateCreated = new XDate(null);
    private XDate dateApproved = new XDate(null);
    private int costCenterId = 0;

    /**
     * Lazy caches filled by getTask, getProject and getBudget and cleared by the matching id
     * setters.
     */
    private Task task = null;
    private Budget budget = null;
    private Project project = null;

    private String lastErrorMessage = "";
    private Session session;
    private Audit audit;

    public XDate getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(XDate dateCreated) {
        this.dateCreated = dateCreated;
    }

    public XDate getDateApproved() {
        return dateApproved;
    }

    public void setDateApproved(XDate dateApproved) {
        this.dateApproved = dateApproved;
    }

    /**
     * Needs a logged-in session user, because it reads that user's primary info node.
     */
    public Expense(Session s) {
        session = s;
        infoNodeId = session.getUser().getPrimaryInfoNodeId();
    }

    /**
     * Loads the row with EXP_ID idx in the session's partition. If none matches, id stays 0, so a
     * later save() inserts a new expense instead of updating. Exceptions are only logged.
     */
    public Expense(Session s, int idx) {
        session = s;
        if (session.getParameters().debugSQL()) {
            System.out.println("InvoiceDetail.load()");
        }
        try {
            String query = "SELECT * FROM EXPENSES WHERE PARTITION=";
            query = query + session.getPartitionIdString();
            query = query + " AND EXP_ID = " + Integer.toString(idx);
            if (session.getParameters().debugSQL()) {
                session.log(query);
            }
            Connection con = session.getConnection("InvoiceDetail.load");
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery(query);
            if (rs.next()) {
                loadRecord(rs);
            }
            rs.close();
            session.returnConnection("InvoiceDetail.load", st);
        } catch (Exception E) {
            session.errorLog(E);
        }
    }

    public int getCostCenterId() {

        return costCenterId;
    }

    public void setCostCenterId(int costCenterId) {
        this.costCenterId = costCenterId;
    }

    /**
     * Looks the cost center up with the one-argument getXRef, unlike getStatus.
     */
    public XRef getCostCenter() {

        return session.getXRef(costCenterId);
    }

    /**
     * Creates the Audit on first use and returns the same one afterwards.
     */
    public Audit getAudit() {
        if (audit == null) {
            audit = new Audit(session, this);
        }
        return audit;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setActivityLog(String activityLog) {
        this.activityLog = activityLog;
    }

    public String getActivityLog() {
        return activityLog;
    }

    /**
     * Puts the new entry in front of the old log, so the newest comes first. For example, text
     * "approved" becomes "[<long date> <user full name>] approved" followed by two CRLFs and then
     * the previous log. The change stays in memory until save().
     */
    public void addActivityLog(String text) {
        String s;
        s = "[" + (new XDate()).toLongString() + " " + session.getUser().getFullName() + "] " + text;
        s = s + Tools.CRLF + Tools.CRLF;
        s = s + activityLog;
        activityLog = s;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isPending() {
        if (getStatusId() == STATUS_PENDING) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isApproved() {
        if (getStatusId() == STATUS_APPROVED) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isCancelled() {
        if (getStatusId() == STATUS_CANCELLED) {
            return true;
        } else {
            return false;
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Builds a new User on every call, without caching it.
     */
    public User getUser() {
        return new User(session, userId);
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    /**
     * Looks up statusId in the XRef list with id 103.
     */
    public XRef getStatus() {
        return session.getXRef(103, statusId);
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    public int getTaskId() {
        return taskId;
    }

    /**
     * Clears the cached Task so that getTask() builds one for the new id.
     */
    public void setTaskId(int taskId) {
        this.taskId = taskId;
        task = null;
    }

    /**
     * The Task is built once for the current taskId and reused until setTaskId is called.
     */
    public Task getTask() {
        if (task == null) {
            task = new Task(session, getTaskId());
        }
        return task;

    }

    public int getProjectId() {
        return projectId;
    }

    /**
     * Clears the cached Project, as setTaskId does for the task.
     */
    public void setProjectId(int projectId) {
        this.projectId = projectId;
        project = null;
    }

    public Project getProject() {
        if (project == null) {
            project = new Project(session, getProjectId());
        }
        return project;

    }

    public int getBudgetId() {
        return budgetId;
    }

    /**
     * Clears the cached Budget, as setTaskId does for the task.
     */
    public void setBudgetId(int budgetId) {
        this.budgetId = budgetId;
        budget = null;
    }

    public Budget getBudget() {
        if (budget == null) {
            budget = new Budget(session, getBudgetId());
        }
        return budget;

    }

    public void setLastErrorMessage(String lastErrorMessage) {
        this.lastErrorMessage = lastErrorMessage;
    }

    /**
     * Goes through the setters, so loading a row also drops any cached task, project or budget.
     * infoNodeId and lockControl are assigned directly because they have no setters.
     */
    public void loadRecord(ResultSet rs) {
        Record record = new Record(rs);
        setId(record.getInt("exp_id"));
        setCode(record.getString("exp_code"));
        setDescription(record.getMemo("exp_description"));
        setTaskId(record.getInt("exp_task"));
        setProjectId(record.getInt("exp_project"));
        setBudgetId(record.getInt("exp_budget"));
        setUserId(record.getInt("exp_user"));
        setStatusId(record.getInt("exp_status"));
        setCostCenterId(record.getInt("exp_cost_center"));
        setActivityLog(record.getMemo("exp_activity_log"));
        setAmount(record.getDouble("exp_amount"));
        infoNodeId = record.getInt("infonode");
        lockControl = record.getInt("lock_control");
        setDateCreated(record.getXDate("exp_date_created"));
        setDateApproved(record.getXDate("exp_date_approved"));
    }

    /**
     * Inserts all 15 columns, with the partition taken from the session, and then reads the
     * generated EXP_ID back into id.
     */
    private boolean create() {
        PreparedStatement pst = null;
        if (session.getParameters().debugSQL()) {
            System.out.println("InvoiceDetail.create()");
        }
        try {
            String s = "INSERT INTO expenses (partition,exp_code,exp_description,exp_task,exp_project,exp_user,exp_status,exp_activity_log,infonode,lock_control,exp_date_created,exp_date_approved,exp_amount,exp_cost_center,exp_budget";
            s = s + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            Connection con = session.getConnection("Expense.create");
            // Asks for the generated key, so the new EXP_ID can be read back.
            pst = con.prepareStatement(s, Statement.RETURN_GENERATED_KEYS);
            if (session.getParameters().debugSQL()) {
                session.log(s);
            }
            pst.setInt(1, session.getPartitionId());
            pst.setString(2, getCode());
            pst.setObject(3, getDescription());
            pst.setInt(4, getTaskId());
            pst.setInt(5, getProjectId());
            pst.setInt(6, getUserId());
            pst.setInt(7, getStatusId());
            pst.setObject(8, getActivityLog());
            pst.setInt(9, infoNodeId);
            pst.setInt(10, lockControl);
            pst.setTimestamp(11, getDateCreated().getTimestamp());
            pst.setTimestamp(12, getDateApproved().getTimestamp());
            pst.setDouble(13, getAmount());
            pst.setInt(14, costCenterId);
            pst.setInt(15, budgetId);
            pst.executeUpdate();
            ResultSet rs;
            if ((rs = pst.getGeneratedKeys()) != null && rs.next()) {
                id = Tools.getGeneratedKey(rs, "EXP_ID");
            }
            rs.close();
            // The default code depends on the id, which is only known after the insert. So the
            // code is built from the expense-code prefix in the session parameters plus the id
            // resized to 7 characters by Tools.zeroStringResize. save() then runs as an UPDATE,
            // because id is no longer 0, and its result is not checked.
            if (code.isEmpty()) {
                setCode(session.getParameters().getExpenseCodeStartingString() + Tools.zeroStringResize(Integer.toString(getId()), 7));
                save();
            }
            // Returns true once the insert succeeds, whether or not a code had to be generated.
            return true;
        } catch (Exception e) {
            session.errorLog(e);
            lastErrorMessage = e.toString();
            return false;
        } finally {
            session.returnConnection("Expense.create", pst);
        }
    }

    public boolean isNew() {
        if (id == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Updates every column except partition and id, matching on both. It returns true when the
     * statement runs without an exception, even if no row matched.
     */
    public boolean save() {
        PreparedStatement pst = null;

        if (isNew()) {
            return create();
        }
        try {
            // The parameter order below must follow the order of the placeholders, with partition
            // and exp_ID last for the WHERE clause.
            String s = "UPDATE EXPENSES SET exp_code=?,exp_description=?,exp_task=?,exp_project=?,exp_user=?,exp_status=?,exp_activity_log=?,infonode=?,lock_control=?,exp_date_created=?,exp_date_approved=?,exp_amount=?,exp_cost_center=?,exp_budget=?  WHERE partition=? and exp_ID=?";
            Connection con = session.getConnection("Expense.save");
            pst = con.prepareStatement(s);
            if (session.getParameters().debugSQL()) {
                session.log(s);
            }
            pst.setString(1, getCode());
            pst.setObject(2, getDescription());
            pst.setInt(3, getTaskId());
            pst.setInt(4, getProjectId());
            pst.setInt(5, getUserId());
            pst.setInt(6, getStatusId());
            pst.setObject(7, getActivityLog());
            pst.setInt(8, infoNodeId);
            pst.setInt(9, lockControl);
            pst.setTimestamp(10, getDateCreated().getTimestamp());
            pst.setTimestamp(11, getDateApproved().getTimestamp());
            pst.setDouble(12, getAmount());
            pst.setInt(13, costCenterId);
            pst.setInt(14, budgetId);
            pst.setInt(15, session.getPartitionId());
            pst.setInt(16, id);
            pst.executeUpdate();
            return true;

        } catch (Exception e) {
            session.errorLog(e);
            lastErrorMessage = e.toString();
            return false;
        } finally {
            session.returnConnection("Expense.create", pst);
        }
    }

    /**
     * Deletes the row first and then the attachments. It returns true regardless, because the
     * result of Tools.executeQuery is not checked.
     */
    public boolean delete() {
        if (session.getParameters().debugSQL()) {
            System.out.println("Expense.delete()");
        }
        String query = "DELETE FROM  EXPENSES WHERE PARTITION=";
        query += session.getPartitionIdString();
        query += " AND EXP_ID=";
        query += Integer.toString(getId());
        Tools.executeQuery(session, query);
        deleteAttachments();
        return true;
    }

    /**
     * Builds a new Attachments list on every call, loaded for this expense through loadByObject.
     */
    public Attachments getAttachments() {
        Attachments attachments = new Attachments(session);
        attachments.loadByObject(this);
        return attachments;
    }

    /**
     * Deletes each attachment in the list one by one.
     */
    private void deleteAttachments() {
        Attachments attachments = getAttachments();
        for (int i = 0; i < attachments.getCount(); i++) {
            attachments.getItem(i).delete();
        }
    }

    /**
     * Writes only the id, code and amount, each followed by a newline. For example, id 7, code
     * "E1" and amount 12.5 give {"id":7, "code":"E1", "amount":12.5} with line breaks after the
     * commas and before the closing brace. The code is escaped through Tools.stringToJSONString.
     */
    public String toJSON() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"id\":" + Integer.toString(id) + ",\n");
        sb.append("\"code\":\"" + Tools.stringToJSONString(getCode()) + "\",\n");
        sb.append("\"amount\":" + Double.toString(getAmount()) + "\n");
        sb.append("}");
        return sb.toString();

    }

}
