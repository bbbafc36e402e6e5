/*
 * Maps one row of SALES_OPPORTUNITY_COMPETITORS to an object and writes it back. That row holds a
 * competitor on a sales opportunity, with its product, business partner and free-text strengths,
 * weaknesses and pricing. A record is read either by the id constructor, which runs a SELECT and
 * hands the row to loadRecord, or by a caller passing a positioned ResultSet to loadRecord. save()
 * then inserts through create() while id is 0 and updates otherwise. Every SQL statement is
 * limited to the session's partition, and failures are logged through the session and copied into
 * lastErrorMessage instead of being thrown.
 */
package com.lanvinix.crm.SalesOpportunity;

import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.Product.Product;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class SalesOpportunityCompetitor
{
  /**
   * Zero means the record has no row yet: isNew() and save() rely on it, and create() puts it back
   * to 0 when the insert fails.
   */
  private int    id                = 0;
  private int    salesOpportunityId= 0;
  private int    businessPartnerId = 0;
  private int    productId         = 0;
  private String strengths         = "";
  private String weaknesses        = "";
  private String pricing           = "";

  private Session           session            ;
  private String            lastErrorMessage   = "";

  /**
   * Cached related objects, built on first use from the matching id. Each id setter clears its
   * cache, so the next get loads the object for the new id.
   */
  private BusinessPartner businessPartner;
  private Product         product;
  private SalesOpportunity  salesOpportunity;

  public int getId() { return id; }
  public int getSalesOpportunityId() { return salesOpportunityId; }
  public int getBusinessPartnerId() { return businessPartnerId; }
  public BusinessPartner getBusinessPartner()
  {
    if(businessPartner==null) businessPartner = new BusinessPartner(session,businessPartnerId);

    return businessPartner;
  }

  public SalesOpportunity getSalesOpportunity()
  {
    if(salesOpportunity==null) salesOpportunity = new SalesOpportunity(session,salesOpportunityId);

    return salesOpportunity;
  }

  public Session getSession()             { return session; }
  public String getLastErrorMessage()         { return lastErrorMessage; }
  public boolean isNew()
  {    
    if(id==0) return true;
    else return false;
  }

  public int getProductId() { return productId; }
  public Product getProduct()
  {
    if(product==null) product = new Product(session,productId);

    return product;
  }

  public String getStrengths() { return strengths; }
  public String getWeaknesses() { return weaknesses; }
  public String getPricing() { return pricing; }
  public void setId(int _x) { id = _x; }
  public void setSalesOpportunityId(int _x) { salesOpportunityId = _x; salesOpportunity = null; }
  public void setBusinessPartnerId(int _x) { businessPartnerId = _x; businessPartner = null; }
  public void setProductId(int _x) { product = null; productId = _x; }
  public void setStrengths(String _x) { strengths = _x; }
  public void setWeaknesses(String _x) { weaknesses = _x; }
  public void setPricing(String _x) { pricing = _x; }

  public SalesOpportunityCompetitor(Session s)
  {
    session = s;
  }

  /**
   * Loads the competitor with this SOC_ID from the session's partition. When no row matches,
   * loadRecord is not called, so id stays 0 and isNew() is true. A failure is logged and its text
   * kept in lastErrorMessage.
   */
  public SalesOpportunityCompetitor(Session s,int id)
  {
    session = s;
    Statement stmt;
    ResultSet rs;
    String SQL;

    SQL = "SELECT * FROM SALES_OPPORTUNITY_COMPETITORS WHERE PARTITION="+session.getPartitionIdString()+ " AND SOC_ID="+Integer.toString(id);

    if(session.getParameters().debugSQL()) System.out.println("SalesOpportunityCompetitor.load()");

    try
    {
      stmt = session.getConnection("SalesOpportunityCompetitor.load").createStatement();
      rs = stmt.executeQuery(SQL);

      if(rs.next())
      {
        loadRecord(rs);
      } // EO  next record

      rs.close();
      session.returnConnection("SalesOpportunityCompetitor.load",stmt);
    }
    catch(Exception e)
    {
      session.errorLog(e);
      lastErrorMessage = e.toString();
    }

  }


  /**
   * Reads the current row of rs, so the caller must already have moved it onto a row with next().
   * The values go through the setters, which also drops any cached related objects from a previous
   * load.
   */
  public void loadRecord(ResultSet rs)
  {
    Record record = new Record(rs);

    setId(               record.getInt("SOC_ID"));
    setSalesOpportunityId(record.getInt("SOC_OPPORTUNITY"));
    setProductId(        record.getInt("SOC_PRODUCT"));
    setBusinessPartnerId(record.getInt("SOC_BUSINESS_PARTNER"));
    setStrengths(        record.getMemo("SOC_STRENGTHS"));
    setWeaknesses(       record.getMemo("SOC_WEAKNESSES"));
    setPricing(          record.getMemo("SOC_PRICING"));
  }


  /**
   * Reached only from save() while id is 0. It takes the next free SOC_ID, then binds the seven
   * columns and the session's partition id in the order of the INSERT column list.
   */
  private boolean create()
  {
    PreparedStatement stmt=null;

    if(session.getParameters().debugSQL()) System.out.println("SalesOpportunityCompetitor.create()");

    // get Primary Key for new record //
    setId(Tools.findNextPrimaryKey(session,"SOC_ID","SALES_OPPORTUNITY_COMPETITORS"));

    // Save into database //
    try
    {
      // The key is assigned before the insert. If the insert then fails, id goes back to 0, so a
      // later save() inserts again.
      stmt = session.getConnection("SalesOpportunityCompetitor.create").prepareStatement("INSERT INTO SALES_OPPORTUNITY_COMPETITORS (SOC_ID,SOC_OPPORTUNITY,SOC_PRODUCT,SOC_BUSINESS_PARTNER,SOC_STRENGTHS,SOC_WEAKNESSES,SOC_PRICING,PARTITION) VALUES (?,?,?,?,?,?,?,?)");

      stmt.setInt(    1,getId());
      stmt.setInt(    2,getSalesOpportunityId());
      stmt.setInt(    3,getProductId());
      stmt.setInt(    4,getBusinessPartnerId());
      stmt.setString( 5,Tools.chkString(strengths));
      stmt.setString( 6,Tools.chkString(weaknesses));
      stmt.setString( 7,Tools.chkString(pricing));
      stmt.setInt(    8,session.getPartitionId());

      stmt.executeUpdate();
    }
    catch(Exception e)
    {
      session.errorLog(e);
      lastErrorMessage = e.toString();
      setId(0);
      return false;
    }
    finally
    {
      session.returnConnection("SalesOpportunityCompetitor.create",stmt);
    }

    // Success clears any message left by an earlier failure.
    lastErrorMessage = "";
    return true;
  }


  public boolean save()
  {
    PreparedStatement stmt=null;

    // A new record goes straight to create(), so validate() runs only before an update.
    if(isNew()) return create();
    if(!validate()) return false;

    if(session.getParameters().debugSQL()) System.out.println("SalesOpportunityCompetitor.save()");

    // Save into database //
    try
    {
      // The six data columns come first; the id is bound as parameter 7 and the partition as 8, so
      // an id from another partition updates no row.
      stmt = session.getConnection("SalesOpportunityCompetitor.save").prepareStatement("UPDATE SALES_OPPORTUNITY_COMPETITORS SET SOC_OPPORTUNITY=?,SOC_PRODUCT=?,SOC_BUSINESS_PARTNER=?,SOC_STRENGTHS=?,SOC_WEAKNESSES=?,SOC_PRICING=? " + " WHERE SOC_ID=? AND PARTITION=?");

      stmt.setInt(    1,getSalesOpportunityId());
      stmt.setInt(    2,getProductId());
      stmt.setInt(    3,getBusinessPartnerId());
      stmt.setString( 4,Tools.chkString(strengths));
      stmt.setString( 5,Tools.chkString(weaknesses));
      stmt.setString( 6,Tools.chkString(pricing));
      stmt.setInt(    7,getId());
      stmt.setInt(    8,session.getPartitionId());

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
      session.returnConnection("SalesOpportunityCompetitor.save",stmt);
    }

    lastErrorMessage = "";
    return true;
  }


  /**
   * Accepts every record; its only effect is to reset lastErrorMessage.
   */
  public boolean validate()
  {  
    lastErrorMessage = "";
    return true;
  }


  /**
   * Removes the row by id within the session's partition. The object keeps its id and field values
   * afterwards, so isNew() still returns false.
   */
  public void delete()
  {
    lastErrorMessage = "";

    if(session.getParameters().debugSQL()) System.out.println("SalesOpportunityCompetitor.delete()");

 
    Tools.executeQuery(session,"DELETE FROM SALES_OPPORTUNITY_COMPETITORS WHERE PARTITION="+session.getPartitionIdString()+" AND SOC_ID="+Integer.toString(getId()));
  }

}
