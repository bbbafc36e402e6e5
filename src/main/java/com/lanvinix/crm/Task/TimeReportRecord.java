/*
 * Maps one row of TIME_REPORT: the hours a user spent on a date, with a description, booked
 * against a task, a ticket or a change request by id. The id constructor loads a row in the
 * session's partition, save() inserts when the id is 0 and updates otherwise, and delete() removes
 * the row by id. The linked Task, Ticket and ChangeRequest are built lazily on first get and
 * cached. Each id setter clears its own cache, so the next get rebuilds from the new id. Errors
 * are logged through the session and kept in lastErrorMessage.
 */
package com.lanvinix.crm.Task;

import com.lanvinix.crm.ChangeRequest.ChangeRequest;
import com.lanvinix.crm.Ticket.Ticket;
import com.lanvinix.crm.User.User;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class TimeReportRecord {

  private int id = 0;
  private int taskId = 0;
  private int ticketId = 0;
  private int changeRequestId = 0;
  private int userId = 0;
  /**
   * Defaults to 1 hour for a new entry.
   */
  private int hours = 1;
  /**
   * Defaults to a fresh XDate; its value is written as a timestamp on insert and update.
   */
  private XDate date = new XDate();
  private String description = "";
  private Session session;
  private String lastErrorMessage = "";

  /**
   * Lazily built objects for the linked ids; null means not built yet, or cleared by a setter.
   */
  private Task task = null;
  private Ticket ticket = null;
  private ChangeRequest changeRequest = null;

  public int getId() {
    return id;
  }

  public int getTaskId() {
    return taskId;
  }

  public void setTaskId(int taskId) {
    this.taskId = taskId;
    // Drops the cached Task so that getTask() can't return one built for the old id.
    task = null;
  }

  public Task getTask() {
    // Built once per id; with taskId 0 this still builds a Task for id 0.
    if (task == null)
      task = new Task(session, taskId);
    return task;
  }

  public int getUserId() {
    return userId;
  }
  
  /**
   * Unlike task, ticket and change request, the user is not cached: each call builds a new User.
   */
  public User getUser() {
    return new User(session, userId);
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

  public int getHours() {
    return hours;
  }

  public void setHours(int hours) {
    this.hours = hours;
  }

  public void setDate(XDate date) {
    this.date = date;
  }

  public XDate getDate() {
    return date;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setUserId(int id) {
    this.userId = id;
  }

  public int getTicketId() {
    return ticketId;
  }
  
  public void setTicketId(int ticketId) {
    this.ticketId = ticketId;
    ticket = null;
  }
  
  public Ticket getTicket() {
    if (ticket == null)
      ticket = new Ticket(session, ticketId);
    return ticket;
  }

  public int getChangeRequestId() {
    return changeRequestId;
  }

  public void setChangeRequestId(int changeRequestId) {
    this.changeRequestId = changeRequestId;
    changeRequest = null;
  }
  
  public ChangeRequest getChangeRequest() {
    if (changeRequest == null)
      changeRequest = new ChangeRequest(session, changeRequestId);
    return changeRequest;
  }
  
  public TimeReportRecord(Session oSession) {
    this.session = oSession;
  }
  
  public TimeReportRecord(Session oSession, int id) {
    this.session = oSession;

    // An id of 0 returns at once with the defaults, making an unsaved record.
    if (id == 0)
      return;

    final String SQL = "SELECT * FROM TIME_REPORT"
        + " WHERE PARTITION=" + session.getPartitionIdString()
        + " AND  TRE_ID=" + Integer.toString(id);
    load(SQL);
  }

  private void load(String SQL) {
    if (session.getParameters().debugSQL())
      System.out.println("TimeReportRecord.load()");

    Statement stmt = null;
    try {
      stmt = session.getConnection("TimeReportRecord.load").createStatement();
      ResultSet rs = stmt.executeQuery(SQL);
      // Only the first matching row is used; if there is no row, the defaults stay and id remains
      // 0.
      if (rs.next()) {
        loadRecord(rs);
      }
      rs.close();
    } catch (Exception ex) {
      session.errorLog(ex);
      lastErrorMessage = ex.toString();
    } finally {
      session.returnConnection("TimeReportRecord.load", stmt);
    }
  }

  /**
   * Fills the fields through the setters, so all three cached objects are cleared when a row is
   * loaded into an object that is being reused.
   */
  public void loadRecord(ResultSet rs) {
    Record rec = new Record(rs);

    setId(rec.getInt("TRE_ID"));
    setTaskId(rec.getInt("TRE_TASK"));
    setTicketId(rec.getInt("TRE_TICKET"));
    setChangeRequestId(rec.getInt("TRE_CHANGE_REQUEST"));
    setUserId(rec.getInt("TRE_USER"));
    setHours(rec.getInt("TRE_HOURS"));
    setDate(rec.getXDate("TRE_DATE"));
    setDescription(rec.getMemo("TRE_DESCRIPTION"));
  }

  private boolean create() {
    PreparedStatement pstmt = null;
    boolean bResult = false;

    if (session.getParameters().debugSQL())
      System.out.println("TimeReportRecord.create()");

    try {
      // TRE_ID is left out so the database assigns it; the key comes back through
      // RETURN_GENERATED_KEYS.
      pstmt = session.getConnection("TimeReportRecord.create").prepareStatement("INSERT INTO TIME_REPORT (TRE_USER,TRE_TASK,PARTITION,TRE_HOURS,TRE_DATE,TRE_DESCRIPTION,TRE_TICKET,TRE_CHANGE_REQUEST) VALUES (?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);

      pstmt.setInt(1, getUserId());
      pstmt.setInt(2, getTaskId());
      pstmt.setInt(3, session.getPartitionId());
      pstmt.setInt(4, getHours());
      pstmt.setTimestamp(5, getDate().getTimestamp());
      // setObject lets the driver choose the SQL type for the description text.
      pstmt.setObject(6, getDescription());
      pstmt.setInt(7, getTicketId());
      pstmt.setInt(8, getChangeRequestId());

      pstmt.executeUpdate();

      ResultSet rs = pstmt.getGeneratedKeys();
      if (rs != null) {
        // If no key is returned, id stays 0 and a later save() inserts the row again.
        if (rs.next())
          setId(Tools.getGeneratedKey(rs, "TRE_ID"));
      }
      rs.close();
      
      // Set only once the insert and the key read finish without an exception; otherwise create()
      // returns false.
      bResult = true;
    } catch (Exception ex) {
      session.errorLog(ex);
      lastErrorMessage = ex.toString();
    }

    finally { session.returnConnection("Task.create", pstmt); }

      return bResult;
  }

  public boolean save() {
    if (isNew())
      return create();

    PreparedStatement pstmt = null;

    if (session.getParameters().debugSQL())
      System.out.println("TimeReportRecord.save()");

    try {
      // Every column is rewritten from the fields, and the row is picked by id and partition.
      pstmt = session.getConnection("TimeReportRecord.save").prepareStatement("UPDATE TIME_REPORT SET TRE_USER=?,TRE_TASK=?,TRE_HOURS=?,TRE_DATE=?,TRE_DESCRIPTION=?,TRE_TICKET=?,TRE_CHANGE_REQUEST=? WHERE TRE_ID=? AND PARTITION=?");

      pstmt.setInt(1, getUserId());
      pstmt.setInt(2, getTaskId());
      pstmt.setInt(3, getHours());
      pstmt.setTimestamp(4, getDate().getTimestamp());
      pstmt.setObject(5, getDescription());
      pstmt.setInt(6, getTicketId());
      pstmt.setInt(7, getChangeRequestId());
      pstmt.setInt(8, getId());
      pstmt.setInt(9, session.getPartitionId());

      pstmt.executeUpdate();
    } 
    catch (Exception ex) {
      session.errorLog(ex);
      lastErrorMessage = ex.toString();
      return false;
    } 

    finally { session.returnConnection("Task.create", pstmt); }

    return true;
  }

  public boolean validate() {
    lastErrorMessage = "";
    return true;
  }

  public boolean delete() {
    if (session.getParameters().debugSQL())
      System.out.println("TimeReportRecord.delete()");

    // Returns true whatever text Tools.executeQuery gives back, and lastErrorMessage is left as it
    // was.
    Tools.executeQuery(session, "DELETE FROM TIME_REPORT"
        + " WHERE PARTITION=" + session.getPartitionIdString()
        + " AND TRE_ID=" + Integer.toString(getId()));
    return true;
  }

  @Override
  public String toString() {
    // Describes the record by the first linked item with a nonzero id, checked in the order task,
    // ticket, change request; for example, taskId 0 with ticketId 7 gives the ticket's text. When
    // all three ids are 0 it returns "??".
    if (taskId != 0)
      return getTask().toString();
    else if (ticketId != 0)
      return getTicket().toString();
    else if (changeRequestId != 0)
      return getChangeRequest().toString();
    return "??";
  }

}
