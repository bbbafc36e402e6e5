/*
 * Maps one row of TASK_RESOURCES, which links a user in a role to a task with an occupation
 * percentage and a cost. An id of 0 marks an unsaved row. The id constructor loads by TAR_ID,
 * save() inserts when the row is new and updates otherwise, and delete() removes it by id. Every
 * statement is limited to the session's partition and runs on a connection borrowed from the
 * session and handed back afterwards. Failures are logged through the session, and their text is
 * kept in lastErrorMessage instead of being thrown.
 */
package com.lanvinix.crm.Task;

import com.lanvinix.crm.User.User;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class TaskResource {

  /**
   * Database key TAR_ID; 0 means not yet stored, and isNew() and save() rely on that.
   */
  private int id = 0;
  private boolean internal = true;
  private int taskId = 0;
  private int userId = 0;
  private int roleId = 0;
  /**
   * Occupation as a percentage, clamped to 0..100 by both the setter and the getter; for example
   * 150 reads back as 100 and -5 as 0.
   */
  private int ocupation = 100;
  private double cost = 0;

  private Session session;
  /**
   * Empty after a successful save or delete; otherwise it holds the text of the last exception or
   * error.
   */
  private String lastErrorMessage = "";
  
  public int getId() {
    return id;
  }
  
  public int getTaskId() {
    return taskId;
  }

  /**
   * Builds a new Task on each call from the stored task id; nothing is cached here.
   */
  public Task getTask() {
    return new Task(session, getTaskId());
  }
  
  public boolean isInternal() {
    return internal;
  }
  
  public int getUserId() {
    return userId;
  }
  
  public User getUser() {
    return new User(session, userId);
  }

  public int getRoleId() {
    return roleId;
  }
  
  /**
   * The role is resolved by roleId through the session's cross-reference lookup.
   */
  public XRef getRole() {
    return session.getXRef(roleId);
  }
  
  public Session getSession() {
    return session;
  }
  
  public String getLastErrorMessage() {
    return lastErrorMessage;
  }

  public boolean isNew() {
    if (id == 0)
      return true;
    else
      return false;
  }

  public int getOcupation() {
    if (ocupation > 100) ocupation = 100;
    if (ocupation < 0) ocupation = 0;
    return ocupation;
  }
  
  public void setOcupation(int ocupation) {
    this.ocupation = ocupation;
    if (this.ocupation > 100) this.ocupation = 100;
    if (this.ocupation < 0) this.ocupation = 0;    
  }

  public double getCost() {
    return cost;
  }
  
  public void setCost(double cost) {
    this.cost = cost;
  }
  
  public void setId(int id) {
    this.id = id;
  }
  
  public void setTaskId(int taskId) {
    this.taskId = taskId;
  }
  
  /**
   * Setter for the internal flag despite its is-prefix; it overloads the getter by taking an
   * argument.
   */
  public void isInternal(boolean internal) {
    this.internal = internal;
  }

  public void setUserId(int userId) {
    this.userId = userId;
  }

  public void setRoleId(int roleId) {
    this.roleId = roleId;
  }

  public boolean isExternal() {
    if (internal)
      return false;
    else
      return true;
  }
  

  public TaskResource(Session session) {
    this.session = session;
  }

  /**
   * Starts an unsaved resource already attached to the given task and its session.
   */
  public TaskResource(Task task) {
    this.session = task.getSession();
    this.taskId = task.getId();
  }

  /**
   * An id of 0 skips loading and keeps the defaults, giving a new record; a row that isn't found
   * also leaves id at 0, so isNew() stays true.
   */
  public TaskResource(Session session, int id) {

    this.session = session;

    if (id == 0)
      return;

    // Partition and id are numbers joined into the text, so a plain Statement is used here rather
    // than a prepared one.
    final String SQL = "SELECT * FROM TASK_RESOURCES"
        + " WHERE PARTITION=" + this.session.getPartitionIdString()
        + " AND TAR_ID=" + Integer.toString(id);
    load(SQL);
  }

  private void load(String SQL) {
    if (session.getParameters().debugSQL())
      System.out.println("TaskResource.load()");

    Statement stmt = null;
    try {
      stmt = session.getConnection("TaskResource.load").createStatement();
      ResultSet rs = stmt.executeQuery(SQL);
      // Only the first row is read; TAR_ID within one partition is expected to match at most one
      // row.
      if (rs.next()) {
        loadRecord(rs);
      }
      rs.close();
    } 
    catch (Exception ex) {
      session.errorLog(ex);
      lastErrorMessage = ex.toString();
    }
    finally {
      // Hands back the connection under the same tag used to get it, on success and on failure
      // alike.
      session.returnConnection("TaskResource.load", stmt);
    }
  }  

  /**
   * Reads the row that rs currently points at; TaskResources calls this once per row while
   * iterating.
   */
  public void loadRecord(ResultSet rs) {
    Record rec = new Record(rs);

    setId(rec.getInt("TAR_ID"));
    setTaskId(rec.getInt("TAR_TASK"));
    isInternal(rec.getBoolean("TAR_INTERNAL"));
    setUserId(rec.getInt("TAR_USER"));
    setRoleId(rec.getInt("TAR_ROLE"));
    setCost(rec.getDouble("TAR_COST"));
    // Goes through setOcupation, so a stored value outside 0..100 is clamped on load.
    setOcupation(rec.getInt("TAR_OCUPATION"));
  }

  private boolean create() {
    PreparedStatement pstmt = null;

    if (session.getParameters().debugSQL())
      System.out.println("TaskResource.create()");

    try {
      // The id is not sent; the database generates it and it is read back through the generated
      // keys.
      pstmt = session.getConnection("TaskResource.create").prepareStatement("INSERT INTO TASK_RESOURCES (TAR_INTERNAL,TAR_USER,TAR_ROLE,TAR_TASK,PARTITION,TAR_OCUPATION,TAR_COST) VALUES (?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);

      pstmt.setBoolean(1, isInternal());
      pstmt.setInt(2, getUserId());
      pstmt.setInt(3, getRoleId());
      pstmt.setInt(4, getTaskId());
      pstmt.setInt(5, session.getPartitionId());
      pstmt.setInt(6, getOcupation());
      pstmt.setDouble(7, getCost());
      
      pstmt.executeUpdate();

      ResultSet rs = pstmt.getGeneratedKeys();
      if (rs != null) {
        // Tools.getGeneratedKey takes TAR_ID from the key set; if no key comes back, id stays 0
        // and the object still counts as new.
        if (rs.next())
          setId(Tools.getGeneratedKey(rs, "TAR_ID"));
      }

      rs.close();
    }
    catch (Exception ex) {
      session.errorLog(ex);
      lastErrorMessage = ex.toString();
      return false;
    }
    finally {
      session.returnConnection("TaskResource.create", pstmt);
    }

    lastErrorMessage = "";
    return true;
  }

  /**
   * Chooses insert or update by isNew(), so callers only ever call save().
   */
  public boolean save() {
    if (isNew())
      return create();

    PreparedStatement pstmt = null;

    if (session.getParameters().debugSQL())
      System.out.println("TaskResource.save()");

    try {
      // Matching on partition as well as id keeps the update inside the session's partition.
      pstmt = session.getConnection("TaskResource.save").prepareStatement("UPDATE TASK_RESOURCES SET TAR_INTERNAL=?,TAR_USER=?,TAR_ROLE=?,TAR_TASK=?,TAR_OCUPATION=?,tar_cost=? WHERE TAR_ID=? AND PARTITION=?");

      pstmt.setBoolean(1, isInternal());
      pstmt.setInt(2, getUserId());
      pstmt.setInt(3, getRoleId());
      pstmt.setInt(4, getTaskId());
      pstmt.setInt(5, getOcupation());
      pstmt.setDouble(6, getCost());      
      pstmt.setInt(7, getId());
      pstmt.setInt(8, session.getPartitionId());

      pstmt.executeUpdate();
    }
    catch (Exception ex) {
      session.errorLog(ex);
      lastErrorMessage = ex.toString();
      return false;
    }
    finally {
      session.returnConnection("TaskResource.save", pstmt);
    }

    lastErrorMessage = "";
    return true;
  }
  
  public boolean validate() {
    lastErrorMessage = "";
    return true;
  }
  
  public boolean delete() {

    if (session.getParameters().debugSQL())
      System.out.println("TaskResource.delete()");

    // The text Tools.executeQuery returns becomes lastErrorMessage, and any non-blank text makes
    // this return false.
    lastErrorMessage = Tools.executeQuery(session, "DELETE FROM TASK_RESOURCES"
        + " WHERE PARTITION=" + session.getPartitionIdString()
        + " AND TAR_ID=" + Integer.toString(getId()));

    if (lastErrorMessage.trim().length() > 0) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // Shows the resource as its user's text, building a User on each call.
    return getUser().toString();
  }
  
  /**
   * Copies every field except the id, so the copy is new and save() inserts it as a separate row;
   * if the insert succeeds, the returned copy carries the generated id.
   */
  public TaskResource duplicate() {
    TaskResource copy = new TaskResource(session);

    copy.setTaskId(getTaskId());
    copy.isInternal(isInternal());
    copy.setUserId(getUserId());
    copy.setRoleId(getRoleId());

    copy.setOcupation(getOcupation());
    copy.setCost(getCost());
    
    copy.save();
    return copy;
  }  

}
