/*
 * Represents one location inside a store, stored as a row of STORE_LOCATIONS and always scoped by
 * the session's partition. Constructors and the load methods build a query and pass it to the
 * private load. load binds the string parameters, copies the first matching row into the fields
 * through loadRecord, and records any failure in lastError. save first calls validate to reject
 * duplicates, then inserts through create when id is 0, or otherwise updates the row by id and
 * partition. Types below MAX_STORAGE_ID are racks addressed by corridor, side, column, level and
 * position, from which a code can be generated. The area constants from 100 up are identified by
 * code alone. Stock queries are delegated to StockLine and StockLines, keyed by this location's
 * id.
 */
package com.lanvinix.crm.Store;

import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Error;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class StoreLocation {

	/**
	 * Boundary between rack types and area types: useThreeDimensions turns itself off for types
	 * above it, while code generation and the coordinate duplicate check require types below it. A
	 * type of exactly 99 therefore keeps its flag, yet is neither generated nor checked by
	 * coordinates.
	 */
	public static final int MAX_STORAGE_ID=99;
	public static final int STORAGE=1;
	public static final int CUSTOMS_WHAREHOUSE=2;
	public static final int TAX_WAREHOUSE=3;
	public static final int REF_CANARY_ISLANDS=4;
	public static final int VIRTUAL=5;
	public static final int RAW_MATERIALS=6;
	
	
	/**
	 * Every area type here is above MAX_STORAGE_ID, so useThreeDimensions reports false for them
	 * and validate matches them by code only.
	 */
	public static final int ARRIVALS=100;
	public static final int PACKING=101;
	public static final int QUALITY=102;
	public static final int WASTE=103;
	public static final int CROSSDOCKING=104;	
	public static final int RETURNS=105;
	public static final int MAINTENANCE=106;
	public static final int CUSTOMS=107;
	public static final int PARTNERS_SUPLIERS=108;
	public static final int ASSEMBLY=109;
	
	/**
	 * Values for side; a non-empty side becomes its own segment of the generated code.
	 */
	public static final String LEFT="L";
	public static final String RIGHT="R";

	/**
	 * Ids kept in usageTypeId and resolved by getUsageType.
	 */
	public static int USAGE_UNDEFINED=0;
	public static int USAGE_PICKING=1;
	public static int USAGE_HIGH_ROTATION=2;
	public static int USAGE_MEDIUM_ROTATION=3;
	public static int USAGE_LOW_ROTATION=4;
	
	private int id=0;
	private int storeId=0;
	private int typeId=STORAGE;
	private int corridor=0;
	private String side="";
	private int column=0;
	private int level=0;
	private String position="";
	private String code="";
	private String barCode="";
	private String uploadCode="";
	private String externalCode="";
	private int areaId=0;
	private int usageTypeId=USAGE_UNDEFINED;
	private int productId=0;
	private boolean forceCount=false;
	/**
	 * Starts as a non-null XDate so that create and save can call getLastCount().getTimestamp() on
	 * a location that has never been counted.
	 */
	private XDate lastCount=new XDate(null);
	private int pickingGroupId=0;
	private int pickingOrder=0;
	
	private Session session;
	private Error lastError=null;
	/**
	 * Cache for getStore; setStoreId clears it so that a changed store id is reloaded.
	 */
	private Store store=null;
	/**
	 * Read from the row by loadRecord, but useThreeDimensions overrides it to false for types
	 * above MAX_STORAGE_ID.
	 */
	private boolean threeDimensions=true;
	private int partnerSupplierId=0;
	
	public StoreLocation(Session session) {
		this.session=session;
	}
	

	public StoreLocation(Store store) {
		// Only the session and the id are copied; the Store object itself is not cached, so
		// getStore builds a new one.
		this.session=store.getSession();
		this.storeId=store.getId();
	}
	
	
	public StoreLocation(Session session,int id) {
		this.session=session;
		String query="SELECT * FROM STORE_LOCATIONS WHERE PARTITION="+this.session.getPartitionIdString()+" AND STL_ID = "+Integer.toString(id);
		// An id of 0 skips the query and leaves a new, unsaved location.
		if(id!=0) load(query);
	}
	
	public StoreLocation(Session session,int storeId,String code) {
		this.session=session;
		// The same value is bound twice, so the location matches on either its code or its bar
		// code; if both match different rows, the first row returned wins.
		load("SELECT * FROM STORE_LOCATIONS WHERE PARTITION="+this.session.getPartitionIdString()+" AND STL_STORE="+Integer.toString(storeId)+" AND (STL_CODE = ? OR  STL_BAR_CODE = ?)",code,code);
	}
	
	
	public StoreLocation(Session session,int storeId,int typeId) {
		this.session=session;
		// Loads the first location of this type in the store, for example the ARRIVALS area of a
		// store.
		loadByStoreIdAndTypeId(storeId, typeId);
	}
	

	public void loadByExternalCode(String externalCode){
		load("SELECT * FROM STORE_LOCATIONS WHERE PARTITION="+session.getPartitionIdString()+" AND STL_EXTERNAL_CODE = ?",externalCode);
	}
	
	
	@Deprecated
	public void loadUsingBarCode(String barCode) {
		load("SELECT * FROM STORE_LOCATIONS WHERE PARTITION="+session.getPartitionIdString()+" AND STL_BAR_CODE = ?",barCode);
	}

	
	
	public void loadUsingBarCode(int storeId,String barCode) {
		load("SELECT * FROM STORE_LOCATIONS WHERE PARTITION="+session.getPartitionIdString()+" AND STL_STORE="+Integer.toString(storeId)+" AND STL_BAR_CODE = ?",barCode);
	}
	
	
	

	public int getPartnerSupplierId() {
		return partnerSupplierId;
	}

	public void setPartnerSupplierId(int partnerSupplierId) {
		this.partnerSupplierId = partnerSupplierId;
	}


	public int getPickingGroupId() {
		return pickingGroupId;
	}

	public void setPickingGroupId(int pickingGroupId) {
		this.pickingGroupId = pickingGroupId;
	}
	
	
	public XRef getPickingGroup(){
		// Uses the single-argument getXRef lookup, unlike getType and getUsageType, which also
		// pass a group number.
		return session.getXRef(pickingGroupId);
	}
	
	
	public int getTypeId() {
		return this.typeId;
	}

	
	public void setTypeId(int storeLocationTypeId) {
		this.typeId=storeLocationTypeId;
	}

	
	public XRef getType() {
		return session.getXRef(108,this.typeId);
	}
	
	
	public int getId() {
		return this.id;
	}
	
	
	public void setId(int id) {
		this.id=id;
	}
	
	
	public String getSide() {
		return this.side;
	}

	public void setSide(String side) {
		this.side=side;
	}
	
	
	public int getStoreId() {
		return this.storeId;
	}
	
	public void setStoreId(int storeId) {
		this.storeId=storeId;
		// Drops the cached Store; loadRecord goes through this setter as well, so reloading from a
		// row never keeps a stale store.
		store=null;
	}
	
	
	public Store getStore() {
		if(store==null) store=new Store(this.session,getStoreId());
		return store;
	}
	
	
	public boolean useThreeDimensions() {
		// This changes the field as a side effect: after a type of 100 is seen, the flag stays
		// false even if setTypeId(1) is called later, until setUseThreeDimensions restores it.
		if(this.typeId>StoreLocation.MAX_STORAGE_ID) this.threeDimensions=false;
		return this.threeDimensions;
	}
	
	public void setUseThreeDimensions(boolean value) {
		this.threeDimensions=value;
	}


	public String getExternalCode() {
		return externalCode;
	}

	
	public void setExternalCode(String externalCode) {
		this.externalCode = externalCode;
	}
	
	
	@Override
	public String toString() {
		// Returns the raw field, neither generated nor upper-cased, so a rack whose code was never
		// generated prints as an empty string.
		return code;
	}


	public int getProductId() {
		return productId;
	}


	public void setProductId(int productId) {
		this.productId = productId;
	}
	
	public int getCorridor() {
		return corridor;
	}

	
	public void setCorridor(int corridor) {
		this.corridor = corridor;
	}

	
	public int getColumn() {
		return column;
	}

	
	public void setColumn(int column) {
		this.column = column;
	}

	
	public int getLevel() {
		return level;
	}

	
	public void setLevel(int level) {
		this.level = level;
	}

	
	public String getPosition() {
		// Upper-cased only when read; the field keeps whatever case it was given.
		return position.toUpperCase();
	}

	
	public void setPosition(String position) {
		this.position = position;
	}

	
	public boolean isNew() {
		if(id==0)
			return true;
		else
			return false;
	}
	
	
	public String getCode() {
		// Generation stores its result in the field, so later calls and toString see it. Area
		// types and flat racks with no code stay empty and return "".
		if(code.isEmpty()) generateCodeForStorageLocation();
		return code.toUpperCase();
	}


	public void setCode(String code) {
		this.code=code;
	}

	/**
	 * Generate the code for storage location
	 */
	public void generateCodeForStorageLocation() {
		// Only rack types that use three dimensions get a generated code; for any other location
		// the current code is left as it is.
		if((this.typeId<MAX_STORAGE_ID)&&(useThreeDimensions())) {
			code=Integer.toString(getCorridor());
			if(!this.getSide().isEmpty())
				code+=getStore().getLocationSeparatorCode()+getSide();
			// The level and the position are joined with no separator. For example, corridor 3,
			// side "L", column 12, level 2, position "a" and a separator of "-" give "3-L-12-2A".
			code+=getStore().getLocationSeparatorCode()+Integer.toString(getColumn())+getStore().getLocationSeparatorCode()+Integer.toString(getLevel())+getPosition();
		}
	}
	
	
	public boolean isForceCount() {
		return this.forceCount;
	}
	
	
	public void setForceCount(boolean forceCount) {
		this.forceCount=forceCount;
	}
	
	
	public XDate getLastCount() {
		return this.lastCount;
	}
	
	
	public void setLastCount(XDate lastCount){
		this.lastCount=lastCount;
	}

	public int getAreaId() {
		return this.areaId;
	}
	
	
	public void setAreaId(int areaId) {
		this.areaId=areaId;
	}
	
	
	public XRef getArea() {
		return session.getXRef(this.areaId);
	}
	
	
	public int getUsageTypeId() {
		return this.usageTypeId;
	}
	
	
	public void setUsageTypeId(int usageTypeId) {
		this.usageTypeId=usageTypeId;
	}
	
	public XRef getUsageType() {
		return session.getXRef(120,this.usageTypeId);
	}
	
	
	public void loadByStoreIdAndTypeId(int storeId,int typeId) {
		load("SELECT * FROM STORE_LOCATIONS WHERE PARTITION="+Integer.toString(session.getPartitionId())+" AND STL_STORE="+Integer.toString(storeId)+" AND STL_TYPE="+Integer.toString(typeId));
	}
	
	
	public String getBarCode() {
		// Falls back to the id as text and caches it, so id 57 with no bar code returns "57", and
		// save then stores that value.
		if(barCode.isEmpty()) this.barCode=Integer.toString(id);
		return barCode;
	}


	public int getPickingOrder() {
		return pickingOrder;
	}

	
	public void setPickingOrder(int pickingOrder) {
		this.pickingOrder = pickingOrder;
	}


	public void setBarCode(String barCode) {
		this.barCode=barCode;
	}
	
	
	/**
	 * @return the uploadCode
	 */
	public String getUploadCode() {
		return uploadCode;
	}


	/**
	 * @param uploadCode the uploadCode to set
	 */
	public void setUploadCode(String uploadCode) {
		this.uploadCode = uploadCode;
	}


	// Parameters are bound in order to the '?' placeholders of the query
	private void load(String query,String... parameters){
		if(session.getParameters().debugSQL()) System.out.println("StoreLocation.load()");
		Connection conn = null;
		PreparedStatement statement = null;
		try{
			ResultSet rset;
			conn = session.getConnection("StoreLocation.load");
			statement = conn.prepareStatement(query);
			// JDBC parameters are numbered from 1, hence i+1.
			for(int i=0;i<parameters.length;i++) statement.setString(i+1,parameters[i]);
			rset=statement.executeQuery();	
			// Only the first row is read. With no match the fields stay unchanged (an id of 0
			// stays new) and lastError is still cleared, so "not found" cannot be told apart from
			// success through getLastError.
			if(rset.next()) loadRecord(rset);
			rset.close();
			lastError=null;
		}
		catch(Exception e){
			// Failures are logged and kept in lastError instead of being thrown; callers have to
			// check getLastError.
			session.errorLog(e);
			lastError=new Error(Error.GENERAL_SQL_ERROR,e.toString());
		}
		finally{
			// Runs on success and on failure, so the connection always goes back to the session.
			session.returnConnection("StoreLocation.load",conn,statement,null);
		}
	}

	
	public Error getLastError(){
		return lastError;
	}

	
	public void loadRecord(ResultSet rset){
		// Reads the row the cursor is on, so the caller must have called next() on the result set
		// first.
		Record record=new Record(rset);
						
		this.setId(record.getInt("STL_ID"));
		this.setStoreId(record.getInt("STL_STORE"));		
		this.setCorridor(record.getInt("STL_CORRIDOR"));
		this.setSide(record.getString("STL_SIDE"));
		this.setColumn(record.getInt("STL_COLUMN"));
		this.setLevel(record.getInt("STL_LEVEL"));
		this.setPosition(record.getString("STL_POSITION"));
		this.setCode(record.getString("STL_CODE"));
		this.setExternalCode(record.getString("STL_EXTERNAL_CODE"));
		// STL_CUSTOM is passed to decode, the counterpart of encode in create and save; in this
		// class both do nothing, and subclasses can override them.
		decode(record.getString("STL_CUSTOM"));
		this.setBarCode(record.getString("STL_BAR_CODE"));
		this.setUploadCode(record.getString("STL_UPLOAD_CODE"));
		this.setAreaId(record.getInt("STL_AREA"));
		this.setUsageTypeId(record.getInt("STL_USAGE"));
		this.setTypeId(record.getInt("STL_TYPE"));
		this.setProductId(record.getInt("STL_PRODUCT"));
		this.setPickingGroupId(record.getInt("STL_PICKING_GROUP"));
		this.setForceCount(record.getBoolean("STL_FORCE_COUNT"));
		this.setLastCount(record.getXDate("STL_LAST_COUNT"));
		this.setPickingOrder(record.getInt("STL_PICKING_ORDER"));
		// Set after the type, but useThreeDimensions still forces false for types above
		// MAX_STORAGE_ID whatever this column says.
		this.setUseThreeDimensions(record.getBoolean("stl_three_dimensions"));
		this.setPartnerSupplierId(record.getInt("STL_PARTNER_SUPPLIER"));
	}
	
	
	private boolean create() {
		if(session.getParameters().debugSQL()) System.out.println("StoreLocation.create)");
		Connection conn = null;
		PreparedStatement statement = null;
		String updateTableSQL="";
		
		try{
			updateTableSQL="INSERT INTO store_locations (STL_STORE,STL_CORRIDOR,STL_SIDE,STL_COLUMN,STL_LEVEL,STL_POSITION,STL_CODE,PARTITION,STL_TYPE,STL_AREA,STL_USAGE,stl_upload_code,stl_bar_code,stl_external_code,stl_custom,stl_product,stl_force_count,stl_last_count,stl_picking_group,stl_picking_order,stl_three_dimensions,STL_PARTNER_SUPPLIER";
			// Twenty-two columns and placeholders; the setter indexes below must follow this exact
			// column order.
			updateTableSQL+=") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			conn=session.getConnection("Expense.create");
			statement=conn.prepareStatement(updateTableSQL,Statement.RETURN_GENERATED_KEYS);
			
			if(session.getParameters().debugSQL()) session.log(updateTableSQL);
			
			statement.setInt(1,getStoreId());
			statement.setInt(2,getCorridor());
			statement.setString(3,getSide());
			statement.setInt(4,getColumn());
			statement.setInt(5,getLevel());
			statement.setString(6,getPosition().toUpperCase());
			// getCode generates the code first when it is empty, so a new rack is inserted with
			// its derived code.
			statement.setString(7,getCode().toUpperCase());
			statement.setInt(8,session.getPartitionId());
			statement.setInt(9,typeId);
			statement.setInt(10,areaId);
			statement.setInt(11,usageTypeId);
			statement.setString(12,getUploadCode().toUpperCase());
			// The raw field: getBarCode() would fall back to the id, still 0 here, and keep "0".
			statement.setString(13,barCode.toUpperCase());
			statement.setString(14,getExternalCode());
			statement.setString(15,encode());
			statement.setInt(16,productId);
			statement.setBoolean(17,forceCount);
			statement.setTimestamp(18,getLastCount().getTimestamp());
			statement.setInt(19,pickingGroupId);
			statement.setInt(20,pickingOrder);
			statement.setBoolean(21,useThreeDimensions());
			statement.setInt(22,this.getPartnerSupplierId());
			statement.executeUpdate();
			// The generated key is copied into id, which makes isNew false for any later save; if
			// no key row comes back, id stays 0.
			ResultSet rset = statement.getGeneratedKeys();
			if(rset!=null) {
				if(rset.next()) {
					id=Tools.getGeneratedKey(rset,"STL_ID");
				}
			}
			rset.close();
			return true;
		}
		catch(Exception e){
			session.errorLog(e);
			lastError=new Error(Error.GENERAL_SQL_ERROR,e.toString());
		}
		finally{
			session.returnConnection("StoreLocation.create",conn,statement,null);
		}
		return false;
	}

	
	public boolean save() {
		Connection conn = null;
		PreparedStatement statement = null;
		String updateTableSQL="";
		
		// validate() runs before both the insert and the update, so neither stores a duplicate.
		if(!validate()) return false;
		// A new location goes to create, so the UPDATE below only ever runs for an existing id.
		if(this.isNew()) return create();
		try {
			// The twenty-three parameters end with the id and the partition used by the WHERE
			// clause.
			updateTableSQL="UPDATE store_locations SET STL_STORE=?,STL_CORRIDOR=?,STL_SIDE=?,STL_COLUMN=?,STL_LEVEL=?,STL_POSITION=?,STL_CODE=?,"
					+"STL_TYPE=?, STL_AREA=?,STL_USAGE=?,stl_upload_code=?,stl_bar_code=?,stl_external_code=?,stl_custom=?,stl_product=?,stl_force_count=?,stl_last_count=?,stl_picking_group=?,stl_picking_order=?,stl_three_dimensions=?,STL_PARTNER_SUPPLIER=? "
					+" WHERE STL_ID=? AND PARTITION=?";
			conn=session.getConnection("StoreLocation.create");
			statement=conn.prepareStatement(updateTableSQL);
			statement.setInt(1,getStoreId());
			statement.setInt(2,getCorridor());
			statement.setString(3,getSide());
			statement.setInt(4,getColumn());
			statement.setInt(5,getLevel());
			statement.setString(6,getPosition());
			statement.setString(7,getCode());
			statement.setInt(8,getTypeId());
			statement.setInt(9,areaId);
			statement.setInt(10,usageTypeId);
			statement.setString(11,getUploadCode().toUpperCase());
			// Unlike create, this goes through getBarCode, so an empty bar code is stored as the
			// id text.
			statement.setString(12,getBarCode().toUpperCase());
			statement.setString(13,getExternalCode());		
			statement.setString(14,encode());
			statement.setInt(15,productId);
			statement.setBoolean(16,forceCount);
			statement.setTimestamp(17,getLastCount().getTimestamp());
			statement.setInt(18,pickingGroupId);
			statement.setInt(19,pickingOrder);
			statement.setBoolean(20,useThreeDimensions());
			statement.setInt(21,this.getPartnerSupplierId());
			// Together with the partition at 23, this restricts the update to this location's row.
			statement.setInt(22,getId());
			statement.setInt(23,session.getPartitionId());
			statement.executeUpdate();
			return true;
			}
		catch (Exception e) {
			session.errorLog(e);
			lastError=new Error(Error.GENERAL_SQL_ERROR,e.toString());
			}
		finally {
			session.returnConnection("StoreLocation.create",conn,statement,null);
		}
		return false;
	}
	
	
	public void decode(String data) {
		
	}

	
	public String encode() {
		// Returns an empty string, so create and save write "" into stl_custom.
		return "";
	}
	
	
	public boolean delete() {
		if(session.getParameters().debugSQL()) System.out.println("StockLine.delete()");

		// Any stock row that references this location in the partition blocks the delete and sets
		// STOCK_CANT_DELETE_LOCATION_STOCK_ASSIGNED.
		if(Tools.getCountQuery(session,"SELECT COUNT(*) FROM STOCK WHERE PARTITION="+Integer.toString(session.getPartitionId())+" AND STK_LOCATION="+Integer.toString(id))>0) {
			lastError=new Error(Error.STOCK_CANT_DELETE_LOCATION_STOCK_ASSIGNED);
			return false;
		}
		
		// Returns true once the delete has been issued; the outcome of executeQuery is not
		// examined.
		Tools.executeQuery(session,"DELETE FROM STORE_LOCATIONS WHERE PARTITION="+session.getPartitionIdString()+" AND STL_ID="+Integer.toString(getId()));
		return true;
	}
	
	
	public boolean hasStockLines() {
		// True when at least one stock row references this location's id.
		int rtdo=Tools.getCountQuery(session,"select count(*) from stock where stk_location="+Integer.toString(id));
		if(rtdo>0) return true;
		return false;
	}
	
	
	public StockLine getStockLine(int productId) {
		StockLine stockLine=new StockLine(this.session,productId,this.getId());
		return stockLine;
	}
	
	public StockLine getStockLineIgnoringLot(int productId) {
		StockLine stockLine=new StockLine(this.session);
		// Looks up the product at this location without filtering by lot.
		stockLine.loadIgnoringLot(productId, id);
		return stockLine;
	}
	
	
	public StockLine getStockLine(int productId,int lotId) {
		StockLine stockLine;
		// A lot of 0 means no lot and uses the constructor that takes only product and location.
		if(lotId!=0) {
			stockLine=new StockLine(this.session,productId,this.getId(),lotId);			
		}
		else {
			stockLine=new StockLine(this.session,productId,this.getId());
		}
		return stockLine;
	}
	
	
	public StockLines getStockLines() {
		StockLines stockLines=new StockLines(this.session);
		stockLines.loadByLocation(id);
		return stockLines;
	}
	
	
	public StockLines getStockLines(int productId) {
		StockLines stockLines=new StockLines(this.session);
		stockLines.loadByLocation(id,productId);
		return stockLines;
	}
	
	
	public double getTotalUnits() {
		// Sums the units of every stock line at this location, across all products and lots; with
		// no lines the total is 0.0.
		double total=0.0;
		StockLines lines=getStockLines();
		for(int i=0;i<lines.getCount();i++) {
			StockLine line=lines.getItem(i);
			total+=line.getUnits();
		}
		return total;
	}
	
	
	// Doubles single quotes so the value can be embedded in a quoted SQL literal
	private static String escapeSql(String value) {
		// For example, a side of O'B becomes O''B; null stays null.
		return value==null ? null : value.replace("'","''");
	}
	
	
	public boolean validate() {
		boolean result=true;
		
		// Rack types are checked for duplicates by their coordinates when threeDimensions is set,
		// or by code otherwise; all other types are checked by code. Each path sets
		// STOCK_LOCATION_ALREADY_EXISTS and returns false.
		if(this.typeId<StoreLocation.MAX_STORAGE_ID) {
			String query="";
			// Reads the field directly; for types below MAX_STORAGE_ID useThreeDimensions would
			// not change it anyway.
			if(this.threeDimensions) {
				// The position is trimmed, and only other rack types count as duplicates, so an
				// area row with the same coordinates does not block the save.
				query="SELECT COUNT(*) from store_locations"+
						" where partition="+Integer.toString(session.getPartitionId())+
						" and stl_store="+Integer.toString(this.storeId)+
						" and stl_corridor="+Integer.toString(this.corridor)+
						" and stl_side ='"+escapeSql(this.side)+"'"+
						" and stl_column="+Integer.toString(this.column)+
						" and stl_level="+Integer.toString(this.level)+
						" and stl_position='"+escapeSql(this.position.trim())+"'"+
						" and stl_type<"+Integer.toString(StoreLocation.MAX_STORAGE_ID);
				// An existing location excludes its own row, so saving it again without changes
				// passes.
				if(this.id!=0) query+=" and stl_id<>"+Integer.toString(id);
			}
			else {
				// A flat rack is matched on the raw code field; getCode has not run here, so a
				// code still waiting to be generated is compared as empty.
				query="SELECT COUNT(*) from store_locations"+
						" where partition="+Integer.toString(session.getPartitionId())+
						" and stl_store="+Integer.toString(this.storeId)+
						" and stl_code='"+escapeSql(this.code)+"'";
				if(this.id!=0) query+=" and stl_id<>"+Integer.toString(id);
			}
			int rtdo=Tools.getCountQuery(session,query);
			if(rtdo>0) {
				lastError=new Error(Error.STOCK_LOCATION_ALREADY_EXISTS);
				result=false;
			}
		}
		else {
			// For example, a second ARRIVALS location coded "ARR" in the same store is rejected.
			String query="SELECT COUNT(*) from store_locations"+
					" where partition="+Integer.toString(session.getPartitionId())+
					" and stl_store="+Integer.toString(this.storeId)+
					" and stl_code='"+escapeSql(this.code)+"'";
			if(this.id!=0) query+=" and stl_id<>"+Integer.toString(this.id);
			int rtdo=Tools.getCountQuery(session,query);
			if(rtdo>0) {
				lastError=new Error(Error.STOCK_LOCATION_ALREADY_EXISTS);
				result=false;
			}
		}
		
		return result;
	}


	public String toJSON() {
		// Built by hand: the last entry (area) has no trailing comma, and type and area are nested
		// through the XRef toJSON output.
		StringBuffer result=new StringBuffer();
		
		result.append("{");
		result.append("\"id\":"+Integer.toString(id)+",\n");
		// Uses the raw code field, so a code that was never generated is written as an empty
		// string.
		result.append("\"code\":\""+Tools.stringToJSONString(code)+"\",\n");
		result.append("\"type\":"+this.getType().toJSON()+",\n");
		result.append("\"corridor\":"+Integer.toString(getCorridor())+",\n");
		result.append("\"side\":\""+Tools.stringToJSONString(getSide())+"\",\n");
		result.append("\"level\":"+Integer.toString(getLevel())+",\n");
		result.append("\"column\":"+Integer.toString(getColumn())+",\n");
		result.append("\"position\":\""+Tools.stringToJSONString(getPosition())+"\",\n");
		result.append("\"lastCount\":\""+getLastCount().toShortString()+"\",\n");
		result.append("\"forceCount\":"+Boolean.toString(isForceCount())+",\n");
		result.append("\"area\":"+getArea().toJSON()+"\n");
		result.append("}");
		
		return result.toString();
	}




	
}
