/*
 * Maps one row of SALES_OPPORTUNITY_RESPONSIBLES, a user who holds a role on a sales opportunity,
 * to an object and writes it back. Records come from the id constructor or loadRecord. save()
 * inserts through create() while id is 0 and otherwise validates and updates, all limited to the
 * session's partition. delete() first looks through the opportunity's steps and actions and
 * removes the row only when none of them names this record as responsible. It reports a refusal
 * through lastErrorMessage.
 */
package com.lanvinix.crm.SalesOpportunity;

import com.lanvinix.crm.User.User;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class SalesOpportunityResponsible
{
  private int     id             = 0;
  private boolean internalFlag   = true;
  private int     salesOpportunityId= 0;
  private int     userId            = 0;
  private int     roleId            = 0;

  private Session           session            ;
  private String            lastErrorMessage   = "";

  private SalesOpportunity  salesOpportunity;

  @Override
  public String toString()
  {
    return getUser().toString();
  }

  /**
   * Cached after the first load; setSalesOpportunityId clears the cache so the next call loads the
   * opportunity for the new id.
   */
  public SalesOpportunity getSalesOpportunity()
  {
    if(salesOpportunity==null) salesOpportunity = new SalesOpportunity(session,salesOpportunityId);

    return salesOpportunity;
  }


  public int getId() { return id; }
  public int getSalesOpportunityId() { return salesOpportunityId; }
  public boolean isInternal() { return internalFlag; }

  /**
   * Compares user ids, not record ids: the result is true when the user assigned to the
   * opportunity's work flow item is this record's user. For example, an item assigned to user 4
   * makes each responsible row with userId 4 primary.
   */
  public boolean isPrimary()
  {
    if(getSalesOpportunity().getWorkFlowItem().getAssignedToUserId()==userId) return true;

    return false;
  }

  public int getUserId() { return userId; }
  public int getRoleId() { return roleId; }

  public XRef getRole()
  {
    return session.getXRef(roleId);
  }

  public Session getSession()             { return session; }
  public String getLastErrorMessage()         { return lastErrorMessage; }
  public boolean isNew()
  {    
    if(id==0) return true;
    else return false;
  }

  public boolean isExternal()
  {
    if(isInternal()) return false;

    return true;
  }


  public void setId(int _x) { id = _x; }
  public void setSalesOpportunityId(int _x) { salesOpportunityId = _x; salesOpportunity = null; }
  public void isInternal(boolean _x) { internalFlag = _x; }
  public void setUserId(int _x) { userId = _x; }
  public void setRoleId(int _x) { roleId = _x; }

  /**
   * Builds a new User on every call, so toString() also loads the user each time.
   */
  public User getUser()
  {
    return new User(session,userId);
  }

  public SalesOpportunityResponsible(Session s)
  {
    session = s;
  }

  /**
   * Starts a new responsible for the given opportunity, with the session's current user as its
   * user.
   */
  public SalesOpportunityResponsible(SalesOpportunity _salesOpportunity)
  {
    session = _salesOpportunity.getSession();
    setSalesOpportunityId(_salesOpportunity.getId());
    setUserId(session.getUserId());
  }

  /**
   * There is no shortcut for id 0 here. A missing row leaves the defaults, id 0 included, and the
   * connection is handed back in finally whether or not the query failed.
   */
  public SalesOpportunityResponsible(Session s,int id)
  {
    session = s;
    Statement stmt=null;
    ResultSet rs;
    String SQL;

    SQL = "SELECT * FROM SALES_OPPORTUNITY_RESPONSIBLES WHERE PARTITION="+session.getPartitionIdString()+ " AND SOR_ID="+Integer.toString(id);

    if(session.getParameters().debugSQL()) System.out.println("SalesOpportunityResponsible.load()");

    try
    {
      stmt = session.getConnection("SalesOpportunityResponsible.load").createStatement();
      rs = stmt.executeQuery(SQL);

      if(rs.next())
      {
        loadRecord(rs);
      } // EO  next record

      rs.close();
    }
    catch(Exception e)
    {
      session.errorLog(e);
      lastErrorMessage = e.toString();
    }
    finally
    {
      session.returnConnection("SalesOpportunityResponsible.load",stmt);
    }

  }


  /**
   * Reads the current row of rs, which the caller must already have positioned;
   * setSalesOpportunityId also drops any cached opportunity.
   */
  public void loadRecord(ResultSet rs)
  {
    Record record = new Record(rs);

    setId(               record.getInt("SOR_ID"));
    setSalesOpportunityId(record.getInt("SOR_OPPORTUNITY"));
    isInternal(          record.getBoolean("SOR_INTERNAL"));
    setUserId(           record.getInt("SOR_USER"));
    setRoleId(           record.getInt("SOR_ROLE"));
  }


  /**
   * Called from save() while id is 0. It takes the next free SOR_ID and inserts it with the
   * internal flag, user, role, opportunity and partition, in that parameter order.
   */
  private boolean create()
  {
    PreparedStatement stmt;

    if(session.getParameters().debugSQL()) System.out.println("SalesOpportunityResponsible.create()");

    // get Primary Key for new record //
    setId(Tools.findNextPrimaryKey(session,"SOR_ID","SALES_OPPORTUNITY_RESPONSIBLES"));

    // Save into database //
    try
    {
      stmt = session.getConnection("SalesOpportunityResponsible.create").prepareStatement("INSERT INTO SALES_OPPORTUNITY_RESPONSIBLES (SOR_ID,SOR_INTERNAL,SOR_USER,SOR_ROLE,SOR_OPPORTUNITY,PARTITION) VALUES (?,?,?,?,?,?)");

      stmt.setInt(    1,getId());
      stmt.setBoolean(2,isInternal());
      stmt.setInt(    3,getUserId());
      stmt.setInt(    4,getRoleId());
      stmt.setInt(    5,getSalesOpportunityId());
      stmt.setInt(    6,session.getPartitionId());

      stmt.executeUpdate();
      session.returnConnection("SalesOpportunityResponsible.create",stmt);
    }
    catch(Exception e)
    {
      session.errorLog(e);
      lastErrorMessage = e.toString();
      return false;
    }

    lastErrorMessage = "";
    return true;
  }


  public boolean save()
  {
    PreparedStatement stmt;

    // New records are inserted without validation; only updates pass through validate(), which
    // accepts every record.
    if(isNew()) return create();
    if(!validate()) return false;

    if(session.getParameters().debugSQL()) System.out.println("SalesOpportunityResponsible.save()");

    // Save into database //
    try
    {
      stmt = session.getConnection("SalesOpportunityResponsible.save").prepareStatement("UPDATE SALES_OPPORTUNITY_RESPONSIBLES SET SOR_INTERNAL=?,SOR_USER=?,SOR_ROLE=?,SOR_OPPORTUNITY=?" + " WHERE SOR_ID=? AND PARTITION=?");

      stmt.setBoolean(  1,isInternal());
      stmt.setInt(    2,getUserId());
      stmt.setInt(    3,getRoleId());
      stmt.setInt(    4,getSalesOpportunityId());
      stmt.setInt(    5,getId());
      stmt.setInt(    6,session.getPartitionId());

      stmt.executeUpdate();
      session.returnConnection("SalesOpportunityResponsible.save",stmt);
    }
    catch(Exception e)
    {
      session.errorLog(e);
      lastErrorMessage = e.toString();
      return false;
    }

    lastErrorMessage = "";
    return true;
  }


  public boolean validate()
  {  
    lastErrorMessage = "";
    return true;
  }


  /**
   * Returns without deleting when a step or action still refers to this record. delete() returns
   * nothing, so callers check lastErrorMessage for MSG_INVALID_OPERATION.
   */
  public void delete()
  {
    if(session.getParameters().debugSQL()) System.out.println("SalesOpportunityResponsible.delete()");

    lastErrorMessage = "";

    // Refuse deletion while this responsible is still assigned to a step or action //
    SalesOpportunity salesOpportunity = getSalesOpportunity();

    // Steps are scanned first, then actions, and the first match ends the method. For example, a
    // step whose responsible id is 5 blocks deleting the record with id 5.
    for(int i=0;i<salesOpportunity.getSteps().getCount();i++)
    {
      if(salesOpportunity.getSteps().getItem(i).getResponsibleId()==id)
      {
        lastErrorMessage = "MSG_INVALID_OPERATION";
        return;
      }
    }

    for(int i=0;i<salesOpportunity.getActions().getCount();i++)
    {
      if(salesOpportunity.getActions().getItem(i).getResponsibleId()==id)
      {
        lastErrorMessage = "MSG_INVALID_OPERATION";
        return;
      }
    }

    // Removes the row by SOR_ID within the session's partition; the object keeps its id
    // afterwards.
    Tools.executeQuery(session,"DELETE FROM SALES_OPPORTUNITY_RESPONSIBLES WHERE PARTITION="+session.getPartitionIdString()+" AND SOR_ID="+Integer.toString(getId()));

  }
}
