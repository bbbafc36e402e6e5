/*
 * Tracks one work item linked to a business object, stored as a row in WORKFLOW_ITEMS and scoped
 * to the session's partition. A new item starts with the current user and their department as
 * assignee; an existing one is read by id through load. Operations such as dispatch, send,
 * autoAssign, admin, done and reOpen add a text entry to one lazily created Audit, change the
 * fields, then call save. save inserts when the id is 0 and updates otherwise, saving the audit
 * after the SQL runs. On failure the methods return false and leave a message in lastErrorMessage.
 */
package com.lanvinix.crm.WorkFlowManager;

import com.lanvinix.crm.ObjectTypes;
import com.lanvinix.crm.Ticket.Ticket;
import com.lanvinix.crm.User.Department;
import com.lanvinix.crm.User.User;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Audit;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class WorkFlowItem {

/**
 * Values written to WKI_STATE; isDone, isWaiting and the state changes in done and reOpen compare
 * against or assign these.
 */
public static int STATE_WAITING     = 0;
public static int STATE_IN_PROGRESS = 1;
public static int STATE_ON_HOLD     = 2;
public static int STATE_DONE = 3;

  private int id = 0;
  /**
   * Date fields start as XDate(null) objects rather than null, so create and save have an object
   * to call getTimestamp on even for steps not yet reached.
   */
  private XDate createdDate = new XDate(null);
  private int createdByUserId = 0;
  private XDate assignedDate = new XDate(null);
  private int assignedToUserId = 0;
  private int assignedToDepartmentId = 0;
  private XDate updatedDate = new XDate(null);
  private int updatedByUserId = 0;
  private XDate doneDate = new XDate(null);
  private int doneByUserId  = 0;
  private XDate closedDate = new XDate(null);
  private int closedByUserId = 0;
  private int stateId = STATE_WAITING;
  private int objectId = 0;
  private int objectTypeId = 0;

  private Session session;
  private String lastErrorMessage = "";
  private Audit audit;

  /**
   * Builds an unsaved item (id stays 0) owned and assigned by the session user, in that user's
   * department, in state IN_PROGRESS rather than the field default WAITING.
   */
  public WorkFlowItem(Session s) {
    this.session = s;
    createdByUserId = s.getUserId();
    createdDate = new XDate();
    assignedToUserId = s.getUserId();
    assignedDate = new XDate();
    assignedToDepartmentId = s.getUser().getDepartmentId();
    stateId = STATE_IN_PROGRESS;
  }

  /**
   * An id of 0 skips the query and leaves an empty new item; if no row matches a non-zero id, the
   * id keeps that value and the other fields keep their defaults.
   */
  public WorkFlowItem(Session s, int i) {
    this.session = s;
    id = i;
    if (!isNew())
      load("SELECT * FROM WORKFLOW_ITEMS WHERE PARTITION="+session.getPartitionIdString()+" AND WKI_ID = "+Integer.toString(getId()));
  }

  /**
   * One Audit per item, so several addAudit calls made before a save are kept together until save
   * or delete.
   */
  public Audit getAudit() {
    if (audit == null) {
      audit = new Audit(session, this);
    }
    return audit;
  }

  public Session getSession() {
    return session;
  }

  /**
   * An id of 0 marks an item not yet inserted; create gives it the next primary key.
   */
  public boolean isNew() {
    if (id == 0)
    return true;

    return false;
  }

  public boolean isUnassigned() {
        if (getAssignedToUserId() == 0) return true;
        return false;
  }

  public boolean isMine() {
        if (getAssignedToUserId() == session.getUserId()) return true;
        return false;
  }

  public boolean isInMyDepartment() {
        if (getAssignedToDepartmentId() == session.getUser().getDepartmentId()) return true;
        return false;
  }

  public void setId(int i) {
    id = i;
  }

  public int getId() {
    return id;
  }

  public void setCreatedByUserId(int i) {
    createdByUserId = i;
  }

  public int getCreatedByUserId() {
    return createdByUserId;
  }

  public User getCreatedByUser() {
    return new User(session,createdByUserId);
  }


  /**
   * Zero clears only the user and keeps the department, leaving the item in that department's
   * queue; a real id loads the user and also moves the item to that user's department.
   */
  public void setAssignedToUserId(int i) {
      if (i == 0) {
	  assignedToUserId = 0;
      }
      else {
	  User u = new User(session,i);
	  assignedToUserId = u.getId();
	  assignedToDepartmentId = u.getDepartmentId();
      }

  }

  public boolean wasCreatedByMe() {
        if (session.getUserId() == getCreatedByUserId()) return true;
        return false;
  }

  public void setAssigned(XDate x) {
    assignedDate = x;
  }

  public int getUpdatedByUserId() {
    return updatedByUserId;
  }

  public int getAssignedToUserId() {
    return assignedToUserId;
  }

  public User getAssignedToUser() {
    return new User(session,assignedToUserId);
  }

  public int getDoneByUserId() {
    return doneByUserId;
  }

  public XDate getDone() {
    return doneDate;
  }

  public User getDoneByUser() {
    return new User(session,doneByUserId);
  }


  public void setClosedByUserId(int i) {
    closedByUserId = i;
  }

  public int getClosedByUserId() {
    return closedByUserId;
  }

  public void setAssignedToDepartmentId(int i) {
    assignedToDepartmentId = i;
  }

  public int getAssignedToDepartmentId() {
    return assignedToDepartmentId;
  }

  public Department getAssignedToDepartment() {
    return new Department(session,assignedToDepartmentId);
  }

  public void setCreated(XDate x) {
    createdDate = x;
  }

  public XDate getCreated() {
    return createdDate;
  }

  public XDate getAssigned() {
    return assignedDate;
  }

  public void setUpdated(XDate x) {
    updatedDate = x;
  }

  public void setUpdatedByUserId(int i) {
    updatedByUserId = i;
  }

  public XDate getUpdated() {
    return updatedDate;
  }

  public int getStateId() {
    return stateId;
  }

  public void setStateId(int i) {
    stateId = i;
  }

  public XRef getState() {
    // Resolves the numeric state through the session's cross-reference lookup.
    return session.getXRefs().find(37,stateId);
  }

  public void setClosed(XDate x) {
    closedDate = x;
  }

  public XDate getClosed() {
    return closedDate;
  }

  public void setObjectId(int i) { objectId = i; }
  public int getObjectId() { return objectId; }

  public void setObjectTypeId(int i) { objectTypeId = i; }
  public int getObjectTypeId() { return objectTypeId; }

  public boolean isDone() {
     if (stateId == STATE_DONE) return true;
      return false;
  }

  public boolean isWaiting() {
     if (stateId == STATE_WAITING) return true;
      return false;
  }


  public String getLastErrorMessage() {
    return lastErrorMessage;
  }

  /**
   * Reads only the first row of the result; when there is none, no fields change and the method
   * still returns true.
   */
  public boolean load(String query) {

    if (session.getParameters().debugSQL()) {
      System.out.println("WorkFlowItem.load()");
    }
    Statement stmt = null;
    try {
      stmt = session.getConnection("WorkFlowItem.load").createStatement();
      ResultSet rs = stmt.executeQuery(query);
      Record rec;
      if (rs.next()) {
        rec = new Record(rs);
        id = rec.getInt("WKI_ID");
        createdDate = rec.getXDate("WKI_CREATED");
        createdByUserId = rec.getInt("WKI_CREATED_BY");
        assignedDate = rec.getXDate("WKI_ASSIGNED");
        assignedToUserId = rec.getInt("WKI_ASSIGNED_TO_USER");
        assignedToDepartmentId = rec.getInt("WKI_ASSIGNED_TO_GROUP");
        updatedDate = rec.getXDate("WKI_UPDATED");
        updatedByUserId = rec.getInt("WKI_UPDATED_BY");
        doneDate = rec.getXDate("WKI_DONE");
        doneByUserId = rec.getInt("WKI_DONE_BY");
        closedDate = rec.getXDate("WKI_CLOSED");
        closedByUserId = rec.getInt("WKI_CLOSED_BY");
        stateId = rec.getInt("WKI_STATE");
        objectTypeId = rec.getInt("WKI_OBJECT_TYPE");
        objectId = rec.getInt("WKI_OBJECT_ID");
      }
      rs.close();
    }
    catch (Exception e) {
      session.errorLog(e);
      lastErrorMessage = e.toString();
      return false;
    }
    finally {
      // The connection is handed back in finally, so it is released on both success and error.
      session.returnConnection("WorkFlowItem.load",stmt);
    }
    return true;

  }

  /**
   * Private: reached only through save when isNew is true.
   */
  private boolean create() {

    if (!validate()) return false;
    if (session.getParameters().debugSQL()) {
      System.out.println("WorkFlowItem.create()");
    }
    // The key is fetched before the insert and set on the object, so the id is non-zero from here
    // on and a later save takes the update path.
    setId(Tools.findNextPrimaryKey(session, "WKI_ID", "WORKFLOW_ITEMS"));
    PreparedStatement pstmt = null;
    try {
      // The parameter indexes below follow this column list in order, with the partition last;
      // adding a column means shifting both together.
      pstmt = session.getConnection("WorkFlowItem.create").prepareStatement("INSERT INTO WORKFLOW_ITEMS (WKI_ID,WKI_CREATED,WKI_CREATED_BY,WKI_ASSIGNED,WKI_ASSIGNED_TO_USER,WKI_ASSIGNED_TO_GROUP,WKI_UPDATED,WKI_UPDATED_BY,WKI_DONE,WKI_DONE_BY,WKI_CLOSED,WKI_CLOSED_BY,WKI_STATE,WKI_OBJECT_TYPE,WKI_OBJECT_ID,PARTITION) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
      pstmt.setInt(1, getId());
      pstmt.setTimestamp(2,getCreated().getTimestamp());
      pstmt.setInt(3,getCreatedByUserId());
      pstmt.setTimestamp(4,getAssigned().getTimestamp());
      pstmt.setInt(5,getAssignedToUserId());
      pstmt.setInt(6,getAssignedToDepartmentId());
      pstmt.setTimestamp(7,getUpdated().getTimestamp());
      pstmt.setInt(8,getUpdatedByUserId());
      pstmt.setTimestamp(9,getDone().getTimestamp());
      pstmt.setInt(10,getDoneByUserId());
      pstmt.setTimestamp(11,getClosed().getTimestamp());
      pstmt.setInt(12,getClosedByUserId());
      pstmt.setInt(13,getStateId());
      pstmt.setInt(14,getObjectTypeId());
      pstmt.setInt(15,getObjectId());
      pstmt.setInt(16,session.getPartitionId());
      pstmt.executeUpdate();
      // The audit is saved only after the insert succeeds; an exception skips it.
      getAudit().save();
    }
    catch (Exception e) {
      session.errorLog(e);
      lastErrorMessage = e.toString();
      return false;
    }
    finally {
      session.returnConnection("WorkFlowItem.create",pstmt);
    }

    lastErrorMessage = "";
    return true;
  }

  public boolean save() {

    if (isNew()) {
      return create();
    }
    else {
      if (session.getParameters().debugSQL()) {
        System.out.println("WorkFlowItem.save()");
      }
      // The update stamp is set before binding, so the stored row carries the time and user of
      // this save; an insert through create does not set them.
      setUpdated(new XDate());
      setUpdatedByUserId(session.getUserId());
      PreparedStatement pstmt = null;
      try {
        // The WHERE clause binds both id and partition, so only this partition's row with this id
        // is changed.
        pstmt = session.getConnection("WorkFlowItem.save").prepareStatement("UPDATE WORKFLOW_ITEMS SET WKI_CREATED=?,WKI_CREATED_BY=?,WKI_ASSIGNED=?,WKI_ASSIGNED_TO_USER=?,WKI_ASSIGNED_TO_GROUP=?,WKI_UPDATED=?,WKI_UPDATED_BY=?,WKI_DONE=?,WKI_DONE_BY=?,WKI_CLOSED=?,WKI_CLOSED_BY=?,WKI_STATE=?,WKI_OBJECT_TYPE=?,WKI_OBJECT_ID=? WHERE WKI_ID=? AND PARTITION=?");
        pstmt.setTimestamp(1,getCreated().getTimestamp());
        pstmt.setInt(2,getCreatedByUserId());
        pstmt.setTimestamp(3,getAssigned().getTimestamp());
        pstmt.setInt(4,getAssignedToUserId());
        pstmt.setInt(5,getAssignedToDepartmentId());
        pstmt.setTimestamp(6,getUpdated().getTimestamp());
        pstmt.setInt(7,getUpdatedByUserId());
        pstmt.setTimestamp(8,getDone().getTimestamp());
        pstmt.setInt(9,getDoneByUserId());
        pstmt.setTimestamp(10,getClosed().getTimestamp());
        pstmt.setInt(11,getClosedByUserId());
        pstmt.setInt(12,getStateId());
        pstmt.setInt(13,getObjectTypeId());
        pstmt.setInt(14,getObjectId());
        pstmt.setInt(15, getId());
        pstmt.setInt(16,session.getPartitionId());
        pstmt.executeUpdate();
	getAudit().save();
      }
      catch (Exception e) {
        session.errorLog(e);
        lastErrorMessage = e.toString();
        return false;
      }
      finally {
        session.returnConnection("WorkFlowItem.save",pstmt);
      }
    }

    lastErrorMessage = "";
    return true;
  }

/**
 * Accepts every item at present; create stops if it returns false.
 */
public boolean validate() {
  lastErrorMessage = "";
  return true;
}

// Dispatch item back to its department
public boolean dispatch() {
    // Only the assignee or a supervisor may hand the item back.
    if (!isMine() && !session.getUser().isSupervisor()) {
	    lastErrorMessage = "CLASS_ILLEGAL_OPERATION";
	    return false;
    }

    StringBuffer audit = new StringBuffer();
    audit.append("Returned to group "+getAssignedToDepartment().getName()+" by user.");
	// Clears the user and the assigned date but keeps the department, so the item returns to that
	// department's unassigned queue.
	setAssignedToUserId(0);
	setAssigned(new XDate(null));
    getAudit().addAudit(audit.toString());
    return save();
}

public boolean autoAssign() {
    // Allowed only for an item with no user that sits in the session user's department.
    if (!isUnassigned() || !isInMyDepartment()) {
	    lastErrorMessage = "CLASS_ILLEGAL_OPERATION";
	    return false;
    }

  // Fields are set directly instead of through setAssignedToUserId, so the user is not reloaded
  // and the department stays as it is.
  assignedToUserId = session.getUserId();
  assignedDate = new XDate();
  getAudit().addAudit("Autoasigned from department "+getAssignedToDepartment().getName()+" by user.");
  return save();
}

// Send item to other department
public boolean send(int ng) {
    if (!isMine() && !session.getUser().isSupervisor()) {
	    lastErrorMessage = "CLASS_ILLEGAL_OPERATION";
	    return false;
    }

    Department tg = new Department(session,ng);
	// The audit text is built before setAssignedToDepartmentId runs, so getAssignedToDepartment
	// still returns the old department for the "from" part.
	String audit = "Sent from group "+getAssignedToDepartment().getName()+" to group "+tg.getName();
    getAudit().addAudit(audit);
	setAssignedToDepartmentId(tg.getId());
	// Setting the department first and then clearing the user leaves the item unassigned in the
	// new department; clearing with 0 does not touch the department.
	setAssignedToUserId(0);
	return save();
}


public boolean admin(int userId) {
        User au = new User(session,userId);
	String audit = "Assigned ";
	// The "from user" part is added only when someone is assigned; an unassigned item records just
	// the new user.
	if (!isUnassigned()) audit = audit+" from user "+getAssignedToUser().getLongName()+" ";
	audit = audit+"to user "+au.getLongName();
        getAudit().addAudit(audit);
        setAssigned(new XDate());
        // Through the setter, the item also moves to the new user's department.
        setAssignedToUserId(au.getId());
	return save();
}


/**
 * Measured from creation to now, or to the done date once the state is done.
 */
public long getElapsedTime() {
  // Example: an item created at 09:00 and done at 11:30 gives the difference from 09:00 to 11:30
  // forever, while an open item keeps growing until done.
  Date t1 = getCreated().getDate();
  Date t2 = new XDate().getDate();
  if (isDone()) {
    t2 = getDone().getDate();
  }
  return Tools.getTimeDiff(t1,t2);
}

public String getElapsedTimeString() {
  return Tools.milisecsToTimeString(getElapsedTime());
}

public boolean softDone() {
    return done(false);
}
public boolean done() {
    return done(true);
}

/**
 * With strict true only the assignee or an administrator may finish the item; softDone passes
 * false and skips the check, so any session user can finish it.
 */
public boolean done(boolean strict) {
    if (!isMine() && !session.getUser().isAdministrator() && strict) {
	    lastErrorMessage = "CLASS_ILLEGAL_OPERATION";
	    return false;
    }

    String audit = "Object solved by  "+session.getUser().getLongName();
    getAudit().addAudit(audit);
    setStateId(STATE_DONE);
    // Done date and user come from the current session and time, not from the assignee.
    this.doneDate = new XDate();
    this.doneByUserId = session.getUserId();
    return save();
}

/**
 * Goes back to IN_PROGRESS, not WAITING, and clears the done date and user, so getElapsedTime
 * again measures up to the present.
 */
public boolean reOpen() {
    String audit = "Reopen object by "+session.getUser().getLongName();
    getAudit().addAudit(audit);
    setStateId(STATE_IN_PROGRESS);
    this.doneDate = new XDate(null);
    this.doneByUserId = 0;
    return save();
}

/**
 * Only a Ticket sets the link; any other object leaves objectId and objectTypeId as they were.
 */
public void setObject(Object o) {
	if (o instanceof Ticket) {
		setObjectId(((Ticket)o).getId());
		setObjectTypeId(ObjectTypes.TICKET);
	}
}

public void delete() {

  lastErrorMessage = "";

  // The row is chosen by partition and id, the same scope load and save use.
  String deleteSQL = new StringBuilder().append("DELETE FROM WORKFLOW_ITEMS WHERE PARTITION=").append(session.getPartitionIdString()).append(" AND WKI_ID=").append(Integer.toString(id)).toString();
  Tools.executeQuery(session, deleteSQL);

  // The item's audit is deleted after the row; lastErrorMessage is cleared first and not set from
  // the outcome of either step.
  getAudit().delete();
}

}
