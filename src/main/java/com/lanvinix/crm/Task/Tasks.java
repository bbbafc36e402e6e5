/*
 * Builds and runs the task lists of the session's partition. loadProjectTasksQuery and
 * loadUserProjectTasksQuery only return SQL text for a dao.Query, with the partition id, and for
 * the user's list the user id, written into the text. loadTasks and loadUserProjectTasks run
 * prepared statements through the shared private load. load replaces the held Vector and fills it
 * with one Task per row, which getCount and getItem then read. autocomplete runs its own query and
 * returns JSON instead of filling the list.
 */
package com.lanvinix.crm.Task;

import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Lists of tasks of the partition: the SQL of the task lists, the partition's, a project's or the
 * session user's tasks, and the look-up of tasks by code or subject.
 */
public class Tasks {

    /**
     * The tasks of a user (bound twice): those whose workflow item is assigned to the user, and
     * those that the user works on as a resource.
     */
    private static final String USER_CONDITION = " AND (OWNER_ID=? OR ID IN (SELECT TAR_TASK FROM TASK_RESOURCES WHERE TAR_USER=?))";

    private Session session;
    /**
     * The list that the last load filled. Each load swaps in a new Vector, so a Task taken out
     * earlier is still usable but is no longer in the list.
     */
    private Vector tasks = new Vector();

    public Tasks(Session session) {
        this.session = session;
    }

    public int getCount() {
        return this.tasks.size();
    }

    /**
     * index runs from 0 to getCount()-1; outside that range elementAt throws
     * ArrayIndexOutOfBoundsException.
     */
    public Task getItem(int index) {
        return (Task) this.tasks.elementAt(index);
    }

    /**
     * Every task of the partition, for a dao.Query: the columns of V_TASKS (ID, CODE, SUBJECT,
     * TYPE, PROJECT, PLANNED_START, PLANNED_END, PROGRESS, OWNER, STATE...).
     */
    public String loadProjectTasksQuery() {
        return "SELECT * FROM V_TASKS WHERE PARTITION=" + this.session.getPartitionIdString();
    }

    /**
     * The session user's tasks, for a dao.Query, with the columns of loadProjectTasksQuery.
     */
    public String loadUserProjectTasksQuery() {
        // Both question marks of USER_CONDITION are replaced by the user id, so user 7 gives
        // OWNER_ID=7 OR ID IN (... WHERE TAR_USER=7). That text is then appended to the partition
        // filter of loadProjectTasksQuery.
        return loadProjectTasksQuery() + USER_CONDITION.replace("?", Integer.toString(this.session.getUserId()));
    }

    /**
     * Loads the session user's tasks, by code and subject.
     */
    public void loadUserProjectTasks() {
        // The user filter is applied to V_TASKS inside the subquery, and the ids it finds select
        // the TASKS rows. The three values bind in order to PARTITION, OWNER_ID and TAR_USER.
        load("Tasks.loadUserProjectTasks", "SELECT * FROM TASKS WHERE TAS_ID IN (SELECT ID FROM V_TASKS WHERE PARTITION=?" + USER_CONDITION
                + ") ORDER BY TAS_CODE, TAS_SUBJECT", this.session.getPartitionId(), this.session.getUserId(), this.session.getUserId());
    }

    /**
     * Loads the partition's tasks, only those of that project (unless 0), by code and subject.
     */
    public void loadTasks(int projectId) {
        // projectId is bound twice. With 0 the test ?=0 is true and every project passes; with 12
        // only rows whose TAS_PROJECT is 12 pass.
        load("Tasks.loadTasks", "SELECT * FROM TASKS WHERE PARTITION=? AND (?=0 OR TAS_PROJECT=?) ORDER BY TAS_CODE, TAS_SUBJECT",
                this.session.getPartitionId(), projectId, projectId);
    }

    private void load(String name, String sql, int... values) {
        // The list is replaced before the query runs, so after an error it holds only the rows
        // read before the error, or none.
        this.tasks = new Vector();
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection(name).prepareStatement(sql);
            // Values bind to the placeholders in the order given, and JDBC parameter indexes start
            // at 1.
            for (int n = 0; n < values.length; n++) {
                ps.setInt(n + 1, values[n]);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Task task = new Task(this.session);
                task.loadRecord(rs);
                this.tasks.addElement(task);
            }
            rs.close();
        } catch (Exception e) {
            // Errors are logged and not thrown, so callers see a failure only as a short or empty
            // list.
            this.session.errorLog(e);
        } finally {
            // This runs in finally, so the statement is handed back under the same label it was
            // taken with, whether the query worked or not.
            this.session.returnConnection(name, ps);
        }
    }

    /**
     * The tasks whose code or subject holds the text, in any case, only those of that project
     * (unless 0), as {"total":n,"rows":[{id,code,subject,fullName}]}.
     */
    public String autocomplete(String text, int projectId) {
        StringBuffer json = new StringBuffer();
        int count = 0;
        PreparedStatement ps = null;
        try {
            // Matches the text anywhere in the code or the subject, with ILIKE ignoring case. The
            // number of rows is capped at the partition's maximum of autocomplete records.
            ps = this.session.getConnection("Tasks.autocomplete").prepareStatement("SELECT * FROM TASKS WHERE PARTITION=?"
                    + " AND (TAS_CODE ILIKE ? OR TAS_SUBJECT ILIKE ?) AND (?=0 OR TAS_PROJECT=?) ORDER BY TAS_CODE, TAS_SUBJECT LIMIT ?");
            ps.setInt(1, this.session.getPartitionId());
            ps.setString(2, "%" + Tools.chkNull(text) + "%");
            ps.setString(3, "%" + Tools.chkNull(text) + "%");
            ps.setInt(4, projectId);
            ps.setInt(5, projectId);
            ps.setInt(6, this.session.getParameters().getMaxAutocompleteRecords());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Task task = new Task(this.session);
                task.loadRecord(rs);
                // The comma goes before every row but the first, because count is still 0 when the
                // first row is appended. fullName is the Task's toString.
                json.append(count++ > 0 ? "," : "").append("{\"id\":" + task.getId() + ",\"code\":\"" + Tools.stringToJSONString(task.getCode())
                        + "\",\"subject\":\"" + Tools.stringToJSONString(task.getSubject()) + "\",\"fullName\":\""
                        + Tools.stringToJSONString(task.toString()) + "\"}");
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("Tasks.autocomplete", ps);
        }
        // total is the number of rows written, so it never exceeds the limit, and after an error
        // it counts only the rows read before it. The result is still well-formed JSON, with an
        // empty rows array when nothing matched.
        return "{\"total\":" + count + ",\"rows\":[" + json + "]}";
    }
}
