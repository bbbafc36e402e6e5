/*
 * Holds the TASK_RESOURCES rows of one task, limited to the session's partition, as TaskResource
 * objects in a Vector. loadByTaskId fills the Vector, and callers then index it or look up one
 * entry by user.
 */
package com.lanvinix.crm.Task;

import com.lanvinix.session.Session;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class TaskResources {

  private Session session;
  /**
   * Replaced by a new Vector on each load, so rows from an earlier load are dropped.
   */
  private Vector resources = new Vector();

  public TaskResources(Session session) {
    this.session = session;
  }

  public TaskResources(Session session, Vector resources) {
    this.session = session;
    this.resources = resources;
  }

  public int getCount() {
    return resources.size();
  }

  public TaskResource getItem(int index) {
    return (TaskResource)resources.elementAt(index);
  }

  public Vector loadByTaskId(int id) {

    final String SQL = "SELECT * FROM TASK_RESOURCES"
      + " WHERE  PARTITION=" + session.getPartitionIdString()
      + " AND TAR_TASK=" + Integer.toString(id);
    return load(SQL);
  }
  
  private Vector load(String SQL) {
    resources = new Vector();
    try {
      Statement stmt = session.getConnection("TaskResources.loadVector").createStatement();
      ResultSet rs = stmt.executeQuery(SQL);
      while (rs.next()) {
        // Each row becomes a TaskResource on the same session, filled through loadRecord.
        TaskResource obj = new TaskResource(session);
        obj.loadRecord(rs);
        resources.addElement(obj);
      }
      rs.close();
      session.returnConnection("TaskResources.loadVector", stmt);
    }
    catch (Exception ex) {
      // On failure the error is only logged, and the rows read so far are still returned.
      session.errorLog(ex);
    }
    return resources;
  }

  /**
   * Returns the first match; with none it returns an unsaved TaskResource (id 0) instead of null,
   * so callers can test isNew().
   */
  public TaskResource findByUserId(int usid) {
    for (int i = 0; i < getCount(); i++)
      if (getItem(i).getUserId() == usid)
        return getItem(i);

    return new TaskResource(session);
  }

}
