/*
 * Maps one row of SALES_OPPORTUNITY_CONTACTS to an object and writes it back. That row is a
 * business partner involved in a sales opportunity, with a role, a response rating and notes. A
 * record comes from the id constructor or from a ResultSet given to loadRecord. save() inserts
 * through create() while id is 0 and updates otherwise, and delete() removes the row, all within
 * the session's partition. The related opportunity and business partner are loaded lazily and
 * cached, while role and response rating are looked up through the session on each call.
 */
package com.lanvinix.crm.SalesOpportunity;

import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class SalesOpportunityContact
{
  private int     id             = 0;
  /**
   * New contacts start as internal; isExternal() returns the inverse of this flag.
   */
  private boolean internalFlag   = true;
  private int     salesOpportunityId= 0;
  private int     businessPartnerId = 0;
  private int     responseRatingId  = 0;
  private int     roleId            = 0;
  private String  assistant         = "";
  private String  issues            = "";
  private String  objections        = "";

  private Session           session            ;
  private String            lastErrorMessage   = "";

  private BusinessPartner businessPartner;
  private SalesOpportunity  salesOpportunity;

  /**
   * Reloads both when nothing is cached and when the cached opportunity reports isNew(), such as
   * one whose id matched no row. Each such call runs a new load by salesOpportunityId.
   */
  public SalesOpportunity getSalesOpportunity()
  {
    if(salesOpportunity==null || salesOpportunity.isNew()) salesOpportunity = new SalesOpportunity(session,salesOpportunityId);

    return salesOpportunity;
  }


  public int getId() { return id; }
  public int getSalesOpportunityId() { return salesOpportunityId; }
  public boolean isInternal() { return internalFlag; }
  public int getBusinessPartnerId() { return businessPartnerId; }
  public BusinessPartner getBusinessPartner()
  {
    if(businessPartner==null) businessPartner = new BusinessPartner(session,businessPartnerId); 

    return businessPartner; 
  }

  public int getResponseRatingId() { return responseRatingId; }
  /**
   * Resolved through the session on every call with no caching here; getRole() works the same way.
   */
  public XRef getResponseRating()
  {
    return session.getXRef(responseRatingId);
  }

  public int getRoleId() { return roleId; }
  public XRef getRole()
  {
    return session.getXRef(roleId);
  }
  
  public String getAssistant() { return assistant; }
  public String getIssues() { return issues; }
  public String getObjections() { return objections; }
  public Session getSession()             { return session; }
  public String getLastErrorMessage()         { return lastErrorMessage; }
  public boolean isNew()
  {    
    if(id==0) return true;
    else return false;
  }

  /**
   * Compares this contact's id with the opportunity's primary contact id, loading the opportunity
   * if needed. For example, primary contact id 7 and id 7 give true. An unsaved contact with id 0
   * gives true when the primary contact id is also 0.
   */
  public boolean isPrimary()
  {
    if(getSalesOpportunity().getPrimaryContactId()==id) return true;

    return false;
  }

  public void setId(int _x) { id = _x; }
  public void setSalesOpportunityId(int _x) { salesOpportunityId = _x; }
  /**
   * Setter for the internal flag despite the is-prefix; loadRecord uses it to apply SOC_INTERNAL.
   */
  public void isInternal(boolean _x) { internalFlag = _x; }
  public void setBusinessPartnerId(int _x) { businessPartnerId = _x; businessPartner = null; }
  public void setResponseRatingId(int _x) { responseRatingId = _x; }
  public void setRoleId(int _x) { roleId = _x; }
  public void setAssistant(String _x) { assistant = _x; }
  public void setIssues(String _x) { issues = _x; }
  public void setObjections(String _x) { objections = _x; }

  public boolean isExternal()
  {
    if(internalFlag) return false;

    return true;
  }

  /**
   * Prepares a new, unsaved contact for an existing opportunity by copying its session and id. The
   * opportunity object itself is not kept, so getSalesOpportunity() loads it again by id.
   */
  public SalesOpportunityContact(SalesOpportunity _salesOpportunity)
  {
    session = _salesOpportunity.getSession();
    setSalesOpportunityId(_salesOpportunity.getId());
  }

  public SalesOpportunityContact(Session s)
  {
    session = s;
  }

  public SalesOpportunityContact(Session s,int id)
  {
    session = s;

    Statement stmt;
    ResultSet rs;
    String SQL;

    // Id 0 marks an unsaved contact, so no query runs and the object stays new.
    if(id==0) return;

    SQL = "SELECT * FROM SALES_OPPORTUNITY_CONTACTS WHERE PARTITION="+session.getPartitionIdString()+ " AND SOC_ID="+Integer.toString(id);

    if(session.getParameters().debugSQL()) System.out.println("SalesOpportunityContact.load()");

    try
    {
      stmt = session.getConnection("SalesOpportunityContact.load").createStatement();
      rs = stmt.executeQuery(SQL);

      if(rs.next())
      {
        loadRecord(rs);
      } // EO  next record

      rs.close();
      session.returnConnection("SalesOpportunityContact.load",stmt);
    }
    catch(Exception e)
    {
      session.errorLog(e);
      lastErrorMessage = e.toString();
    }

  }


  /**
   * Expects rs already positioned on a row. setBusinessPartnerId also clears the cached business
   * partner; the cached opportunity is left as it is.
   */
  public void loadRecord(ResultSet rs)
  {
    Record record = new Record(rs);

    setId(               record.getInt("SOC_ID"));
    setSalesOpportunityId(record.getInt("SOC_OPPORTUNITY"));
    isInternal(          record.getBoolean("SOC_INTERNAL"));
    setBusinessPartnerId(record.getInt("SOC_BUSINESS_PARTNER"));
    setResponseRatingId( record.getInt("SOC_RESPONSE_RATING"));
    setRoleId(           record.getInt("SOC_ROLE"));
    setAssistant(        record.getString("SOC_ASSISTANT"));
    setIssues(           record.getMemo("SOC_ISSUES"));
    setObjections(       record.getMemo("SOC_OBJECTIONS"));
  }


  /**
   * Reached from save() while id is 0. It binds the nine columns in the order of the INSERT column
   * list, with the opportunity id ninth and the partition id tenth.
   */
  private boolean create()
  {
    PreparedStatement stmt=null;

    if(session.getParameters().debugSQL()) System.out.println("SalesOpportunityContact.create()");

    // get Primary Key for new record //
    setId(Tools.findNextPrimaryKey(session,"SOC_ID","SALES_OPPORTUNITY_CONTACTS"));

    // Save into database //
    try
    {
      stmt = session.getConnection("SalesOpportunityContact.create").prepareStatement("INSERT INTO SALES_OPPORTUNITY_CONTACTS (SOC_ID,SOC_INTERNAL,SOC_BUSINESS_PARTNER,SOC_RESPONSE_RATING,SOC_ROLE,SOC_ASSISTANT,SOC_ISSUES,SOC_OBJECTIONS,SOC_OPPORTUNITY,PARTITION) VALUES (?,?,?,?,?,?,?,?,?,?)");

      stmt.setInt(    1,getId());
      stmt.setBoolean(2,isInternal());
      stmt.setInt(    3,getBusinessPartnerId());
      stmt.setInt(    4,getResponseRatingId());
      stmt.setInt(    5,getRoleId());
      stmt.setString( 6,getAssistant());
      stmt.setString( 7,Tools.chkString(issues));
      stmt.setString( 8,Tools.chkString(objections));
      stmt.setInt(    9,getSalesOpportunityId());
      stmt.setInt(    10,session.getPartitionId());

      stmt.executeUpdate();
    }
    catch(Exception e)
    {
      session.errorLog(e);
      lastErrorMessage = e.toString();
      // The key was taken before the insert: back to 0, so a later save() inserts again.
      setId(0);
      return false;
    }
    finally
    {
      session.returnConnection("SalesOpportunityContact.create",stmt);
    }

    lastErrorMessage = "";
    return true;
  }


  public boolean save()
  {
    PreparedStatement stmt=null;

    // This save() never calls validate(): a new record goes to create() and any other to the
    // UPDATE below.
    if(isNew()) return create();

    if(session.getParameters().debugSQL()) System.out.println("SalesOpportunityContact.save()");

    // Save into database //
    try
    {
      // Parameters 1 to 8 are the data columns in SET order, 9 is the id and 10 the partition id.
      stmt = session.getConnection("SalesOpportunityContact.save").prepareStatement("UPDATE SALES_OPPORTUNITY_CONTACTS SET SOC_INTERNAL=?,SOC_BUSINESS_PARTNER=?,SOC_RESPONSE_RATING=?,SOC_ROLE=?,SOC_ASSISTANT=?,SOC_ISSUES=?,SOC_OBJECTIONS=?,SOC_OPPORTUNITY=?" + " WHERE SOC_ID=? AND PARTITION=?");

      stmt.setBoolean(  1,isInternal());
      stmt.setInt(    2,getBusinessPartnerId());
      stmt.setInt(    3,getResponseRatingId());
      stmt.setInt(    4,getRoleId());
      stmt.setString( 5,getAssistant());
      stmt.setString( 6,Tools.chkString(issues));
      stmt.setString( 7,Tools.chkString(objections));
      stmt.setInt(    8,getSalesOpportunityId());
      stmt.setInt(    9,getId());
      stmt.setInt(    10,session.getPartitionId());

      stmt.executeUpdate();
    }
    catch(Exception e)
    {
      session.errorLog(e);
      lastErrorMessage = e.toString();
      return false;
    }
    finally
    {
      session.returnConnection("SalesOpportunityContact.save",stmt);
    }

    lastErrorMessage = "";
    return true;
  }


  public boolean validate()
  {  
    lastErrorMessage = "";
    return true;
  }


  public void delete()
  {
    lastErrorMessage = "";

    if(session.getParameters().debugSQL()) System.out.println("SalesOpportunityContact.delete()");

    Tools.executeQuery(session,"DELETE FROM SALES_OPPORTUNITY_CONTACTS WHERE PARTITION="+session.getPartitionIdString()+" AND SOC_ID="+Integer.toString(getId()));
  }


  /**
   * Shows the contact as its business partner, loading that partner on first use.
   */
  @Override
  public String toString()
  {
    return getBusinessPartner().toString();
  }

  /**
   * Builds the JSON text by hand from the id and the toJSON() output of the business partner, role
   * and response rating. Every member but the last ends with a comma and newline, so id 12 starts
   * the text as {"id":12, followed by a line break.
   */
  public String toJSON()
  {
    StringBuffer buffer = new StringBuffer();

    buffer.append("{");
    buffer.append("\"id\":"+Integer.toString(id)+",\n");
    buffer.append("\"businessPartner\":"+getBusinessPartner().toJSON()+",\n");
    buffer.append("\"role\":"+getRole().toJSON()+",\n");
    buffer.append("\"responseRating\":"+getResponseRating().toJSON()+"\n");
    buffer.append("}");
    return buffer.toString();
  }

}
