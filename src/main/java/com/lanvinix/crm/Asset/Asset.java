/*
 * Represents one row of the ASSETS table, scoped to the session's partition. The constructors
 * start with defaults and can fill the fields by id or by code through load and loadRecord. save
 * inserts through create when the id is still 0, and otherwise updates the row by id and
 * partition. On insert, create replaces the code with a parameter prefix followed by the generated
 * id. Child assets, whose ASS_PARENT is this id, are loaded lazily through Assets, and delete, the
 * move methods and setOutOfService recurse into them. Every SQL step that fails records its error
 * in lastError.
 */
package com.lanvinix.crm.Asset;

import com.lanvinix.audit.Audit;
import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.BusinessPartner.Organization;
import com.lanvinix.crm.Product.Product;
import com.lanvinix.crm.SalesOrder.SalesOrderDetail;
import com.lanvinix.crm.Store.Store;
import com.lanvinix.crm.Store.StoreLocation;
import com.lanvinix.crm.User.Department;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Holds one asset in memory; nothing reaches the database until save, delete or one of the move
 * methods runs.
 */
public class Asset implements Cloneable {


  /**
   * Integer state codes stored in ASS_STATE; the move methods assign them and the is* checks
   * compare against them.
   */
  public static int STATE_IN_STOCK = 1;
  public static int STATE_ASSIGNED_TO_ORGANIZATION = 2;
  public static int STATE_ASSIGNED_TO_DEPARTMENT = 3;
  public static int STATE_ASSIGNED_TO_PERSON = 4;
  public static int STATE_OUT_OF_SERVICE = 5;
  public static int STATE_FREE = 6;
  public static int STATE_RESERVED = 7;
  public static int STATE_LOCKED = 8;
  public static int STATE_SOLD = 9;

  /**
   * Zero means the row is not stored yet; isNew and save branch on it, and create fills it from
   * the generated key.
   */
  private int id = 0;
  private String code = "";
  private int productId = 0;
  private int costCenterId = 0;
  private int locationId = 0;
  /**
   * Each date starts as an empty XDate; create and save bind its getTimestamp value as a column
   * parameter.
   */
  private XDate installed = new XDate(null);
  private int stateId = STATE_IN_STOCK;
  private int organizationId = 0;
  private int personId = 0;
  private int departmentId = 0;
  private XDate warrantyExpires = new XDate(null);
  private int maintenanceTypeId = 0;
  private int maintenanceCycle = 0;
  private int maintenanceCycleMeasuringType = 0;
  private XDate lastMaintenance = new XDate(null);
  private XDate nextMaintenance = new XDate(null);
  private String serialNumber = "";
  private String notes = "";
  private String history = "";
	private int serviceContractId = 0;
	private int storeId = 0;
  private double price = 0;
	private int parentId = 0;
  /**
   * Every constructor copies companyId and infoNodeId from the session user's primary values, so
   * the session must have a user before an Asset is built.
   */
  private int companyId = 0;
  private int infoNodeId = 0;

  private int salesOrderId = 0;
  private int purchaseOrderId = 0;
	private int productionOrderId = 0;

  /**
   * These are lazy caches for the getters; setting the matching id to a new value nulls the cache
   * so that the next get rebuilds it.
   */
  private BusinessPartner organization;
  private BusinessPartner person;
  private Product product;
  /**
   * The children cache is filled on the first getAssets call and kept until resetAssets clears it.
   */
  private Assets assets;
  private Session session;
  /**
   * Set to null after a successful create, save, load or validate; holds an SQL or duplicate-code
   * error otherwise.
   */
  private com.lanvinix.util.Error lastError = null;
  private Audit audit;





	/**
	 * Builds a blank asset with id 0, so a later save goes through create.
	 */
	public Asset ( Session ss ) {
    this.session = ss;
    this.audit = new Audit(this.session,"ASS");
    this.companyId = this.session.getUser().getPrimaryCompanyId();
    this.infoNodeId = this.session.getUser().getPrimaryInfoNodeId();

	}


  /**
   * An id of 0 skips the query; if the query finds no row, every field keeps its default, the id
   * stays 0 and the asset counts as new.
   */
  public Asset ( Session ss, int asset_id ) {
    this.session = ss;
    this.audit = new Audit(this.session,"ASS");

    this.companyId = this.session.getUser().getPrimaryCompanyId();
    this.infoNodeId = this.session.getUser().getPrimaryInfoNodeId();

    if (asset_id != 0) {
      StringBuilder sql = new StringBuilder();


      sql.append("SELECT * FROM ASSETS");
      // The partition filter keeps lookups inside the session's partition even when the id belongs
      // to another partition.
      sql.append(" WHERE PARTITION=").append(this.session.getPartitionIdString());
      sql.append(" AND ASS_ID=").append(Integer.toString(asset_id));

      this.load(sql.toString());
    }

	};


  /**
   * Only codes of two or more characters start a lookup, so "A" or "" gives a blank asset; a null
   * code throws on length().
   */
  public Asset ( Session ss, String code ) {
    this.session = ss;
    this.audit = new Audit(this.session,"ASS");

    this.companyId = this.session.getUser().getPrimaryCompanyId();
    this.infoNodeId = this.session.getUser().getPrimaryInfoNodeId();

    if (code.length() > 1) {
      StringBuilder sql = new StringBuilder();

      sql.append("SELECT * FROM ASSETS");
      sql.append(" WHERE PARTITION=").append(this.session.getPartitionIdString());
      // quotes are doubled so the code stays a single SQL literal
      sql.append(" AND ASS_CODE='").append(code.replace("'", "''")).append("'");

      this.load(sql.toString());
    }

  }

  public Audit getAudit() {
    return this.audit;
  }





public void setPrice(double value) {
    this.price = value;
  }

public double getPrice() {
    return this.price;
  }





  public int getId() {
		return this.id;
	}


  /**
   * Used by save to choose between insert and update.
   */
  public boolean isNew() {
    if (this.id == 0) return true;

    return false;
  }



  public String getCode() {
		return this.code;
	}


  /**
   * A code set here on an unsaved asset does not survive create, which replaces it with the
   * id-based code.
   */
  public void setCode(String code) {
		  this.code = code;
	}


  public int getProductId() {
		return this.productId;
	}

  /**
   * Dropping the cached Product makes getProduct load the product for the new id.
   */
  public void setProductId(int id) {
    this.productId = id;
    this.product = null;
  }

  /**
   * Built once and reused until setProductId or loadRecord changes the id; an id of 0 still
   * produces a Product object.
   */
  public Product getProduct() {
    if (this.product == null) {
      this.product = new Product(this.session,this.productId);
    }
    return this.product;
  }



  public String getSerialNumber() {
		return this.serialNumber;
	}

  public void setSerialNumber(String number) {
		this.serialNumber = number;
	}



  public int getCostCenterId() {
		return this.costCenterId;
	}

  public void setCostCenterId(int id) {
		this.costCenterId = id;
	}

  /**
   * Unlike product and partners, cost center, location, department and store are looked up or
   * constructed again on every call.
   */
  public XRef getCostCenter() {
	  return this.session.getXRef(this.costCenterId);
	}


  public int getLocationId() {
		return this.locationId;
	}


  public void setLocationId(int id) {
		this.locationId =  id;
	}

  public StoreLocation getLocation() {
	  return(new StoreLocation(this.session, this.locationId));
	}



  public XDate getInstalled() {
		return this.installed;
	}


  public void setInstalled(XDate date) {
		this.installed = date;
	}


  public int getStateId() {
		return this.stateId;
	}



  /**
   * Looks up the reference entry for stateId in the session's XRef list; the is* checks below use
   * that entry's integer value, not stateId itself.
   */
  public XRef getState() {
	  return (this.session.getXRefs().find(34, this.stateId));
	}


  /**
   * No range check: any int is stored and later written to ASS_STATE.
   */
  public void setStateId(int id) {

     this.stateId = id;

	}


  public int getOrganizationId() {
		return this.organizationId;
	}



	/**
	 * Loaded from organizationId on first use and cached until the id changes.
	 */
	public BusinessPartner getOrganization() {
    if (this.organization == null) {
      this.organization = new BusinessPartner(this.session, this.organizationId);
    }
    return this.organization;
	}



  public void setOrganizationId(int id) {
		this.organizationId = id;
    this.organization = null;
	}


  public int getPersonId() {
		return this.personId;
	}


  public BusinessPartner getPerson() {
    if (this.person == null) {
      this.person = new BusinessPartner(this.session, this.personId);
    }
    return this.person;
	}


  public void setPersonId(int id) {
    this.personId = id;
    this.person = null;
	}



  public int getDepartmentId() {
		return this.departmentId;
	}



  public Department getDepartment() {
	  return(new Department(this.session, this.departmentId));
	}



  public void setDepartmentId(int id) {
		this.departmentId = id;
	}

  public XDate getWarrantyExpires() {
    return this.warrantyExpires;
  }


  public void setWarrantyExpires(XDate date) {
		this.warrantyExpires = date;
	}



  public int getMaintenanceTypeId() {
		return this.maintenanceTypeId;
	}


  public void setMaintenanceTypeId(int id) {
		this.maintenanceTypeId = id;
	}



  public int getMaintenanceCycle() {
		return this.maintenanceCycle;
	}


  public void setMaintenanceCycle(int cycle) {
		this.maintenanceCycle = cycle;
	}



  public XDate getLastMaintenance() {
		return this.lastMaintenance;
	}


  public void setLastMaintenance(XDate date) {
		this.lastMaintenance = date;
	}


  public XDate getNextMaintenance() {
		return this.nextMaintenance;
	}


  public void setNextMaintenance(XDate date) {
		this.nextMaintenance = date;
	}



  public String getNotes() {
		return this.notes;
	}


  public void setNotes(String notes) {
		this.notes = notes;
	}


  public Session getSession() {
    return this.session;
  }


  public com.lanvinix.util.Error getLastError() {
	  return this.lastError;
	}





  public void setStoreId(int id) {
  		this.storeId = id;
	}

public int getStoreId() {
		return this.storeId;
	}

	public Store getStore() {
	  return(new Store(this.session, this.storeId));
	}


public void setParentId(int id) {
  		this.parentId = id;
	}


public int getParentId() {
		return this.parentId;
	}

//==================================================================
  public boolean isInStock() {
		// The same pattern holds for each is* check: it is true when the looked-up state entry's
		// value equals the constant, for example 1 for in stock.
		if ((getState()).getIValue()==this.STATE_IN_STOCK) return true;
    return false;
	}


public boolean isAssignedToOrganization() {
		if ((getState()).getIValue()==this.STATE_ASSIGNED_TO_ORGANIZATION) return true;
    return false;
	}


public boolean isAssignedToPerson() {
		if ((getState()).getIValue()==this.STATE_ASSIGNED_TO_PERSON) return true;
    return false;
	}


public boolean isAssignedToDepartment() {
		if ((getState()).getIValue()==this.STATE_ASSIGNED_TO_DEPARTMENT) return true;
    return false;
	}



  public boolean isOutOfService() {
		if ((getState()).getIValue()==this.STATE_OUT_OF_SERVICE) return true;
    return false;
	}

//==================================================================

  public void setHistory(String txt) {
    this.history = txt;
  }

  public String getHistory() {
  	return(this.history);
  }


  public int getMaintenanceCycleMeasuringType() {
		return this.maintenanceCycleMeasuringType;
	}


  public void setMaintenanceCycleMeasuringType(int id) {
  		this.maintenanceCycleMeasuringType = id;
	}


  public int getProductionOrderId() {
		return this.productionOrderId;
	}


  public void setProductionOrderId(int id) {
  		this.productionOrderId = id;
	}


  public int getServiceContractId() {
		return this.serviceContractId;
	}


  public void setServiceContractId(int id) {
  		this.serviceContractId = id;
	}



 public int getPurchaseOrderId() {
		return this.purchaseOrderId;
	}


  public void setPurchaseOrderId(int id) {
      this.purchaseOrderId = id;
	}


public void setSalesOrderId(int id) {
      this.salesOrderId = id;
	}


 public int getCompanyId() {
		return this.companyId;
 }

 public void setCompanyId(int id) {
	 this.companyId = id;
 }


public int getInfoNodeId() {
		return this.infoNodeId;
}

public void setInfoNodeId(int id) {
	this.infoNodeId = id;
}




  /**
   * Reached only through save for a new asset. It inserts all columns with generated keys
   * requested, reads back the new ASS_ID, then derives the code from it and writes that code in a
   * second statement.
   */
  private boolean create() {

    if (this.session.getParameters().debugSQL()) {
      System.out.println("Asset.create()");
    }

    int i = 0;

    PreparedStatement pstmt = null;

    try {

      StringBuilder sql = new StringBuilder();

      sql.append("INSERT INTO ASSETS");
      sql.append(" (ASS_CODE,");
      sql.append("ASS_PRODUCT,");
      sql.append("ASS_SERIAL_NUMBER,");
      sql.append("ASS_COST_CENTER,");
      sql.append("ASS_LOCATION,");
      sql.append("ASS_PRODUCTION_ORDER,");
      sql.append("ASS_INSTALLED,");
      sql.append("ASS_STATE,");
      sql.append("ASS_ASSIGNED_ORGANIZATION,");
      sql.append("ASS_ASSIGNED_CONTACT,");
      sql.append("ASS_WARRANTY_EXPIRES,");
      sql.append("ASS_MAINTENANCE_TYPE,");
      sql.append("ASS_MAINTENANCE_CLYCLE,");
      sql.append("ASS_LAST_MAINTENANCE,");
      sql.append("ASS_NEXT_MAINTENANCE,");
      sql.append("ASS_NOTES,");
      sql.append("ASS_HISTORY,");
			sql.append("ASS_SERVICE_CONTRACT,");
			sql.append("ASS_STORE,");
      sql.append("ASS_PRICE,");
			sql.append("ASS_PARENT,");
			sql.append("ASS_ASSIGNED_DEPARTMENT,");
      sql.append("ASS_SALES_ORDER,");
      sql.append("ASS_PURCHASE_ORDER,");
      sql.append("ASS_CUSTOM,");

     // AUDIT
			sql.append("PARTITION");
		  // getSQLInsert appends the audit column names after PARTITION, and getSQLInsert2 appends
		  // their placeholders, so the two must stay in step.
		  sql.append(this.audit.getSQLInsert());


			sql.append(" ) VALUES (");
			// The 26 placeholders match the 26 columns from ASS_CODE through PARTITION; a new
			// column needs a name, a "?" and a setter at the matching index.
			sql.append("?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
		  sql.append(this.audit.getSQLInsert2());
			sql.append(")");


      pstmt = this.session.getConnection("Asset.create").prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);

		  // Because i is still 0, the indexes run literally from 1 to 26.
		  pstmt.setString(i+1, getCode() );
      pstmt.setInt(i+2, getProductId());
      pstmt.setString(i+3, getSerialNumber());
      pstmt.setInt(i+4, getCostCenterId());
      pstmt.setInt(i+5, getLocationId());
      pstmt.setInt(i+6, getProductionOrderId());
      pstmt.setTimestamp(i+7, getInstalled().getTimestamp());
      pstmt.setInt(i+8, getStateId());
      pstmt.setInt(i+9, getOrganizationId());
      pstmt.setInt(i+10, getPersonId());
      pstmt.setTimestamp(i+11, getWarrantyExpires().getTimestamp());
      pstmt.setInt(i+12, getMaintenanceTypeId());
			pstmt.setInt(i+13, getMaintenanceCycle());
      pstmt.setTimestamp(i+14, getLastMaintenance().getTimestamp());
      pstmt.setTimestamp(i+15, getNextMaintenance().getTimestamp());
      pstmt.setObject(i+16, this.notes);
      pstmt.setObject(i+17, this.history);
			pstmt.setInt(i+18, getServiceContractId());
			pstmt.setInt(i+19, getStoreId());
		  pstmt.setDouble(i+20, getPrice());
			pstmt.setDouble(i+21, getParentId());
			pstmt.setInt(i+22, getDepartmentId());
      pstmt.setInt(i+23, getSalesOrderId());
      pstmt.setInt(i+24, getPurchaseOrderId());
      pstmt.setObject(i+25,encode());
      // The partition comes from the session, not from a field, so an asset is always inserted
      // into the current partition.
      pstmt.setInt(i+26, this.session.getPartitionId());

      // Audit values are bound from index 27 onward, after the asset's own parameters.
      i = this.audit.setPreparedStatement(i+27,pstmt);

      pstmt.executeUpdate();

      ResultSet rs;

			// Tools.getGeneratedKey reads ASS_ID from the generated-keys result; if no row comes
			// back, id stays 0.
			rs = pstmt.getGeneratedKeys();

      if (rs != null) {
       if (rs.next()) {
         this.id = Tools.getGeneratedKey(rs,"ASS_ID");
       }
      }
      rs.close();

      this.lastError = null;
      // The code becomes the configured prefix plus the id; with prefix P and id 42 it is "P42",
      // which overwrites whatever code was set before save.
      this.code = this.session.getParameters().getAssetCodeStartingString() + Integer.toString(this.getId());

      //update : id based construction of the asset code
       StringBuilder usql = new StringBuilder();

       usql.append("UPDATE ASSETS");
       usql.append(" SET ASS_CODE='").append(this.getCode()).append("'");
       usql.append(" WHERE PARTITION=").append(this.session.getPartitionIdString());
       usql.append(" AND ASS_ID=").append(Integer.toString(this.id));

       // The second statement runs through Tools.executeQuery on its own; create returns true once
       // that call returns.
       Tools.executeQuery(this.session,usql.toString());

       return true;
    }
    catch (Exception e) {
  	  e.printStackTrace();
       this.lastError = new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR, e.toString());
       return false;
    }
    finally {
	        // The connection and statement are handed back on both the success and the failure
	        // path.
	        this.session.returnConnection("Asset.create",pstmt);
    }

	}



	/**
	 * save does not call validate itself; a duplicate-code check has to be made separately before
	 * saving.
	 */
	public boolean save() {

		  if (this.isNew()) return create();


	    if (this.session.getParameters().debugSQL()) {
	      System.out.println("Asset.save()");
	    }

	    int i = 0;


	    PreparedStatement pstmt = null;

	    try {

	      StringBuilder sql = new StringBuilder();

	      sql.append("UPDATE ASSETS SET ");
	      sql.append("ASS_CODE=?,");
	      sql.append("ASS_PRODUCT=?,");
        sql.append("ASS_SERIAL_NUMBER=?,");
        sql.append("ASS_COST_CENTER=?,");
        sql.append("ASS_LOCATION=?,");
        sql.append("ASS_PRODUCTION_ORDER=?,");
        sql.append("ASS_INSTALLED=?,");
        sql.append("ASS_STATE=?,");
        sql.append("ASS_ASSIGNED_ORGANIZATION=?,");
        sql.append("ASS_ASSIGNED_CONTACT=?,");
        sql.append("ASS_WARRANTY_EXPIRES=?,");
        sql.append("ASS_MAINTENANCE_TYPE=?,");
        sql.append("ASS_MAINTENANCE_CLYCLE=?,");
        sql.append("ASS_LAST_MAINTENANCE=?,");
        sql.append("ASS_NEXT_MAINTENANCE=?,");
        sql.append("ASS_NOTES=?,");
        sql.append("ASS_HISTORY=?,");
        sql.append("ASS_SERVICE_CONTRACT=?,");
     		sql.append("ASS_STORE=?,");
     		sql.append("ASS_PRICE=?,");
        sql.append("ASS_PARENT=?,");
        sql.append("ASS_ASSIGNED_DEPARTMENT=?,");
        sql.append("ASS_SALES_ORDER=?,");
        sql.append("ASS_PURCHASE_ORDER=?,");
        sql.append("ASS_CUSTOM=?");

			  // Audit SET clauses are placed after ASS_CUSTOM and before WHERE, so their
			  // parameters follow index 25.
			  sql.append(this.audit.getSQLUpdate());

	      sql.append(" WHERE ASS_ID=? AND PARTITION=?");

	      pstmt = this.session.getConnection("Asset.save").prepareStatement(sql.toString());

	      pstmt.setString(i+1, this.getCode());
        pstmt.setInt(i+2, this.getProductId());
        pstmt.setString(i+3, getSerialNumber());
        pstmt.setInt(i+4, getCostCenterId());
        pstmt.setInt(i+5, getLocationId());
        pstmt.setInt(i+6, getProductionOrderId());
        pstmt.setTimestamp(i+7, getInstalled().getTimestamp());
        pstmt.setInt(i+8, getStateId());
        pstmt.setInt(i+9,getOrganizationId());
        pstmt.setInt(i+10, getPersonId());
        pstmt.setTimestamp(i+11, getWarrantyExpires().getTimestamp());
        pstmt.setInt(i+12, getMaintenanceTypeId());
        pstmt.setInt(i+13, getMaintenanceCycle());
        pstmt.setTimestamp(i+14, getLastMaintenance().getTimestamp());
        pstmt.setTimestamp(i+15, getNextMaintenance().getTimestamp());
        pstmt.setObject(i+16, this.notes);
       	pstmt.setObject(i+17, this.history);
     		pstmt.setInt(i+18, getServiceContractId());
     		pstmt.setInt(i+19, getStoreId());
        pstmt.setDouble(i+20, getPrice());
     		pstmt.setDouble(i+21, getParentId());
     		pstmt.setInt(i+22, getDepartmentId());
        pstmt.setInt(i+23, getSalesOrderId());
        pstmt.setInt(i+24, getPurchaseOrderId());
     		pstmt.setObject(i+25,encode());

        // The index returned by the audit is used as the next free one; if the audit binds two
        // values from 26, it returns 28, and id and partition go to 28 and 29.
        i = this.audit.setPreparedStatement(i+26, pstmt);
	      pstmt.setInt(i,this.getId());
	      pstmt.setInt(i+1,this.session.getPartitionId());

	      // The affected row count is not read, so true means the statement ran, whether or not a
	      // row matched.
	      pstmt.executeUpdate();

	      this.lastError = null;

	      return true;
	    }
	    catch (Exception e) {
	      this.session.errorLog(e);
	      this.lastError = new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR, e.toString());
	      return false;
	    }
	    finally
	    {
	        this.session.returnConnection("Asset.save",pstmt);
	    }
	}


/**
 * Tools.validateCode receives the table, the code column, the code, the id column and this asset's
 * id; a false result is recorded as a duplicate code.
 */
public boolean validate() {
	  if (!Tools.validateCode(this.session, "ASSETS", "ASS_CODE", this.getCode(), "ASS_ID",this.getId())) {
	    this.lastError = new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_DUPLICATE_CODE);
	    return false;
	  }

	  this.lastError = null;
	  return true;
	}

/**
 * Returns an empty string; create and save bind the result to ASS_CUSTOM.
 */
public  String encode() {
	  StringBuilder sb_custom = new StringBuilder();
	  return(sb_custom.toString());
	}




  /**
   * Runs the given SQL text as is and copies only the first row; it returns true when the query
   * ran, even if no row matched.
   */
  public boolean load(String sql) {

    if (session.getParameters().debugSQL()) {
      System.out.println("Asset.load()");
    }

    boolean ok = false;
    Statement stmt = null;

    try {

      stmt = session.getConnection("Asset.load").createStatement();

      ResultSet rs = stmt.executeQuery(sql);
      if (rs.next()) {
        loadRecord(rs);
      }

      rs.close();

      ok = true;
    } catch (Exception e) {
      session.errorLog(e);
      lastError = new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR, e.toString());
    } finally {
      session.returnConnection("Asset.load",stmt);
    }
    return(ok);
  }

	/**
	 * Copies each column through the setters, so the cached product, organization and person are
	 * cleared along the way; audit fields are read last from the same Record.
	 */
	public void loadRecord (ResultSet rs) {
	  Record r =  new Record(rs);

		// id has no setter, so it is assigned here directly.
		this.id = r.getInt("ASS_ID");

		this.setCode((r.getString(Tools.chkNull("ASS_CODE"))));

		this.setProductId(r.getInt("ASS_PRODUCT"));
    this.setSerialNumber((r.getString(Tools.chkNull("ASS_SERIAL_NUMBER"))));
    this.setCostCenterId(r.getInt("ASS_COST_CENTER"));
    this.setLocationId(r.getInt("ASS_LOCATION"));
    this.setProductionOrderId(r.getInt("ASS_PRODUCTION_ORDER"));
    this.setInstalled(r.getXDate("ASS_INSTALLED"));
    this.setStateId(r.getInt("ASS_STATE"));
    this.setOrganizationId(r.getInt("ASS_ASSIGNED_ORGANIZATION"));
    this.setPersonId(r.getInt("ASS_ASSIGNED_CONTACT"));
    this.setWarrantyExpires(r.getXDate("ASS_WARRANTY_EXPIRES"));
    this.setMaintenanceTypeId(r.getInt("ASS_MAINTENANCE_TYPE"));
    this.setMaintenanceCycle(r.getInt("ASS_MAINTENANCE_CLYCLE"));
    this.setLastMaintenance(r.getXDate("ASS_LAST_MAINTENANCE"));
    this.setNextMaintenance(r.getXDate("ASS_NEXT_MAINTENANCE"));
    this.setNotes(r.getMemo("ASS_NOTES"));
    this.setHistory(r.getMemo("ASS_HISTORY"));
	  this.setServiceContractId(r.getInt("ASS_SERVICE_CONTRACT"));
	  this.setStoreId(r.getInt("ASS_STORE"));
    this.setPrice(r.getDouble("ASS_PRICE"));
	  this.setParentId(r.getInt("ASS_PARENT"));
	  this.setDepartmentId(r.getInt("ASS_ASSIGNED_DEPARTMENT"));
    this.setSalesOrderId(r.getInt("ASS_SALES_ORDER"));
    this.setPurchaseOrderId(r.getInt("ASS_PURCHASE_ORDER"));

    this.audit.load(r);
	}


/**
 * Returns false only for an unsaved asset. Children are deleted recursively before the asset's own
 * row; for A, which holds B, which holds C, the rows go in the order C, B, A.
 */
public boolean delete() {

   this.lastError = null;
   if (this.id == 0) return false;

   //delete own assets first
   Assets as = this.getAssets();
   for (int i=0; i<this.getAssets().getCount(); i++) {
       as.getItem(i).delete();
   }

   StringBuilder sql = new StringBuilder();

   sql.append("DELETE FROM ASSETS");
   sql.append(" WHERE PARTITION=").append(this.session.getPartitionIdString());
   sql.append(" AND ASS_ID=").append(Integer.toString(this.id));

   Tools.executeQuery(this.session,sql.toString());

   return true;
}







/**
 * The children are loaded by this asset's id on first access; later changes to the database are
 * not seen until resetAssets is called.
 */
public Assets getAssets() {
      if (this.assets == null) {
        this.assets = new Assets(this.session);
        this.assets.loadByParentAssetId(this.id);
      }
      return this.assets;
}

public void resetAssets() {
  this.assets = null;
}


/**
 * Appends a line such as "[time user] text" to the in-memory history; it reaches the database only
 * through the next save.
 */
public void trace(String txt) {
    this.history = this.history + Tools.CRLF + "[" + (new XDate()).toLongString() + " "+this.session.getUser().getFullName()+"] " + txt;
}

//===========================================================================
  public boolean moveToStore(int storeId) {

    // Clearing organization, person and department leaves the store as the only holder. Each child
    // then moves and saves itself before the parent saves, and the method returns only the
    // parent's save result.
    this.setStoreId(storeId);
    this.setOrganizationId(0);
    this.setPersonId(0);
    this.setDepartmentId(0);

    // A Store is loaded here only to put its full name into the history line.
    this.trace("Assigned to store " + (new Store(this.session,storeId)).getFullName());
    this.setStateId(this.STATE_IN_STOCK);

    Assets as = this.getAssets();
    for (int i=0; i<this.getAssets().getCount(); i++) {
        as.getItem(i).moveToStore(storeId);
    }

    return this.save();

  }

/**
 * Mirrors moveToStore: only the organization is kept, and the state becomes assigned to
 * organization for this asset and all its children.
 */
public boolean moveToOrganization(int organizationId) {

    this.setOrganizationId(organizationId);
    this.setStoreId(0);
    this.setPersonId(0);
    this.setDepartmentId(0);

    this.trace("Assigned to organization " + (new Organization(this.session, organizationId)).getName1());
    this.setStateId(this.STATE_ASSIGNED_TO_ORGANIZATION);

    Assets as = this.getAssets();
    for (int i=0; i<this.getAssets().getCount(); i++) {
        as.getItem(i).moveToOrganization(organizationId);
    }

	  return this.save();

  }

  /**
   * The organization is not left at 0 here; it is set to the id of the organization that the
   * contact is an employee of.
   */
  public boolean moveToPerson(int contactId) {
    this.setPersonId(contactId);
    BusinessPartner bp = (new BusinessPartner(this.session, contactId));

    this.setStoreId(0);
    // Takes the id of whatever employeeOf returns for the contact.
    this.setOrganizationId(bp.employeeOf().getId());
    this.setDepartmentId(0);

    this.trace("Assigned to " + bp.getLongName());

    this.setStateId(this.STATE_ASSIGNED_TO_PERSON);

    Assets as = this.getAssets();
    for (int i=0; i<this.getAssets().getCount(); i++) {
        as.getItem(i).moveToPerson(contactId);
    }


    return this.save();

  }

  /**
   * The organization is taken from the department's business partner, so the department and its
   * owner are both recorded on the asset.
   */
  public boolean moveToDepartment(int departmentId) {
    Department d = (new Department(this.session, departmentId));

    this.setOrganizationId(d.getBusinessPartnerId());
    this.setDepartmentId(departmentId);
    this.setStoreId(0);
    this.setPersonId(0);

    this.trace("Assigned to department " + d.getName());

    this.setStateId(this.STATE_ASSIGNED_TO_DEPARTMENT);


    Assets as = this.getAssets();
    for (int i=0; i<this.getAssets().getCount(); i++) {
        as.getItem(i).moveToDepartment(departmentId);
    }


    return this.save();

  }


  /**
   * Person, store and organization are cleared, but departmentId keeps its value; children are set
   * out of service the same way before the parent saves.
   */
  public boolean setOutOfService() {
    this.setPersonId(0);
    this.setStoreId(0);
    this.setOrganizationId(0);

    this.trace("Out of Service");

    this.setStateId(this.STATE_OUT_OF_SERVICE);


    Assets as = this.getAssets();
    for (int i=0; i<this.getAssets().getCount(); i++) {
        as.getItem(i).setOutOfService();
    }

    return this.save();

  }



//===========================================================================

 public String getFullName() {
    // With code "X7" and product name "Laptop" the result is "(X7) Laptop"; a blank code gives
    // just the product name. Calling this loads the product on first use.
    String s = "";

    if (getCode().trim().length() > 0) {
      s += "(" + getCode() + ") ";
    }

    s += getProduct().getName();

  	return(s);
}


/**
 * Delegates to getFullName, so printing an asset may load its product.
 */
public String toString() {
  return(getFullName());
}




// the sales order is looked up from the sales order details referencing this asset
public int getSalesOrderId() {
  // Runs a SalesOrderDetail lookup by this asset's id on every call; create and save bind this
  // result to ASS_SALES_ORDER.
  SalesOrderDetail d = new SalesOrderDetail(this.session);
  return (d.findSalesOrderIdUsingAssetId(id));
}

}
