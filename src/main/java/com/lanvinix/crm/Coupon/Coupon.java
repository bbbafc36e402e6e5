/*
 * Keeps one row of the COUPONS table in memory, always scoped to the session's partition. A
 * constructor fills the fields either by querying on id or code or by copying a supplied Record,
 * and every path ends in loadRecord. create inserts the fields under a freshly found key, while
 * save writes them back matched on code and partition, so the code must already be stored before
 * save can reach the row. cancel changes the usage fields and then calls save. create and save
 * report failure through their boolean result and lastErrorMessage, and load and delete only log
 * or ignore problems.
 */
package com.lanvinix.crm.Coupon;

import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.Campaign.Campaign;
import com.lanvinix.crm.Product.Product;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class Coupon {
	
    private Session session;
	public Session getSession() { return session; }
	/**
	 * create and save set this to the exception text on failure and to empty on success, and
	 * delete clears it; load never touches it, so a failed lookup leaves it as it was.
	 */
	private String lastErrorMessage = "";
	public String getLastErrorMessage() { return lastErrorMessage; }
	

	//Cada tipo de estado tiene ints consecutivos.
	public static int READY = 0;
	/**
	 * These values are what COU_STATE holds, and the is... checks below compare stateId against
	 * them with ==.
	 */
	public static int DOWNLOADED = 1;
	public static int WAITING_FOR_CONFIRMATION = 2;
	public static int CONFIRMED = 3;
	

	/**
	 * Stays 0 until loadRecord copies COU_ID or create assigns the next key.
	 */
	private int id		 			= 0;
	private int ownerId		 		= 0;
	private int stateId 			= READY;
	private boolean active  		= true;
	private String code	 			= "";
	private XDate start	 			= new XDate();
	private XDate expiration 		= new XDate(null);	
	private int campaignId			= 0;
	private int productId			= 0;
	private XDate used   			= new XDate(null);
	private int usedById			= 0;
	private String conditions       = "";		

	public Coupon (Session session) {
		this.session = session;
	}

	public Coupon (Session session, int id) {
		this.session = session;
		// If no row matches, load copies nothing and every field keeps its default, so an empty
		// code (isNew() true) marks the miss.
		load("SELECT * FROM COUPONS WHERE PARTITION="+this.session.getPartitionIdString()+" AND COU_ID = "+Integer.toString(id));
	}

	public Coupon (Session session, Record record) {
		this.session = session;
		loadRecord(record);
	}
	
	/**
	 * The fields are changed first and save runs last, so the update carries all three values;
	 * since save matches on COU_CODE, a coupon that was never stored with this code updates no
	 * row.
	 */
	public void cancel(int bpid) {
		setActive(false);
		setUsed(new XDate());
		setUsedById(bpid);
		save();
	}
	
	public void cancel() {
		// Stores 0 as the user id, the same value a fresh coupon starts with.
		cancel(0);
	}

	public Coupon (Session session, String code) {
		this.session = session;
		// The code is bound as a parameter instead of being joined into the SQL text like the
		// partition.
		load("SELECT * FROM COUPONS WHERE PARTITION="+this.session.getPartitionIdString()+" AND COU_CODE = ?", code);
	}
	
	public void generate(String seed) {
		
		// Only sets the in-memory code and writes nothing; it must be followed by create to store
		// the coupon.
		this.code = Tools.toMD5(seed + session.generateClassId());
		// The length test uses the trimmed code but substring cuts the untrimmed one; a
		// 32-character result, for example, keeps its first 25.
		if (code.trim().length()>25) {
			code = code.substring(0,25);
		}
	}
	
	// Loads the first matching row; params are bound to the "?" placeholders in order.
	private boolean load (String sql, String... params) {

		if (session.getParameters().debugSQL())
			System.out.println("Coupon.load()");

		Connection conn = null;
		PreparedStatement statement = null;
		try {
			ResultSet resultSet; 
			conn = this.session.getConnection("Coupon.load");
			statement = conn.prepareStatement(sql);
			// JDBC parameters are 1-based, so params[0] fills the first "?".
			for (int i = 0; i < params.length; i++) statement.setString(i + 1, params[i]);
			resultSet = statement.executeQuery();
			// Only the first row is read, even if several match.
			if(resultSet.next()) loadRecord(resultSet);
			resultSet.close();
		} catch (Exception e) {
			session.errorLog(e);
		} finally {
			session.returnConnection("Coupon.load", conn, statement, null);
		}

		// Returns false on every path, so callers must judge success from the loaded fields, such
		// as getId() or isNew().
		return false;
	}

	public void loadRecord(ResultSet rs) {
		loadRecord(new Record(rs));		
	}

	/**
	 * Overwrites every persisted field from the record but leaves session and lastErrorMessage
	 * unchanged.
	 */
	public void loadRecord(Record record) {

		this.id					= record.getInt("COU_ID");
		this.code       		= record.getString("COU_CODE");
		this.ownerId   			= record.getInt("COU_OWNER");
		this.start   			= record.getXDate("COU_START");
		this.expiration			= record.getXDate("COU_EXPIRATION");
		this.campaignId			= record.getInt("COU_CAMPAIGN");
		this.active				= record.getBoolean("COU_ACTIVE");
		this.productId			= record.getInt("COU_PRODUCT");		
		this.conditions         = record.getMemo("COU_CONDITIONS");
		this.usedById			= record.getInt("COU_USED_BY");
		this.used				= record.getXDate("COU_USED");		
		this.stateId			= record.getInt("COU_STATE");
	}

	public boolean create() {

		if (session.getParameters().debugSQL())
			System.out.println("Coupon.create()");

		// The key is taken before the insert, so id changes even when the insert later fails.
		id = Tools.findNextPrimaryKey(session, "COU_ID", "COUPONS");

		Connection conn = null;
		PreparedStatement statement = null;
		try {
			conn = session.getConnection("Coupon.create");
			statement = conn.prepareStatement("INSERT INTO COUPONS (COU_ID,PARTITION,COU_CODE,COU_OWNER,COU_START,COU_EXPIRATION,COU_CAMPAIGN,COU_ACTIVE,COU_PRODUCT,COU_CONDITIONS,COU_USED_BY,COU_USED,COU_STATE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");

			statement.setInt(1, id);
			statement.setInt(2, session.getPartitionId());
			statement.setString(3, getCode());
			statement.setInt(4, getOwnerId());
			statement.setTimestamp(5, getStart().getTimestamp());
			statement.setTimestamp(6, getExpiration().getTimestamp());
			statement.setInt(7, getCampaignId());			
			statement.setBoolean(8, isActive());
			statement.setInt(9, getProductId());
			// setObject lets the driver choose the SQL type for the conditions text, which
			// loadRecord reads back with getMemo.
			statement.setObject(10, getConditions());
			statement.setInt(11, getUsedById());
			statement.setTimestamp(12, getUsed().getTimestamp());
			statement.setInt(13, stateId);

			statement.executeUpdate();

		} catch (Exception e) {		
			session.errorLog(e);
			this.lastErrorMessage = e.toString();
			return false;
		} finally {
			session.returnConnection("Coupon.create", conn, statement, null);
		}
		this.lastErrorMessage = "";
		return true;
	}

	public boolean save() {

		if (session.getParameters().debugSQL())
			System.out.println("Coupon.save()");

		Connection conn = null;
		PreparedStatement statement = null;
		try {
			conn = session.getConnection("Coupon.save");
			// COU_CODE and PARTITION act as the key here and COU_ID is never used, so calling
			// setCode before save makes the update look for rows with the new code.
			statement = conn.prepareStatement("UPDATE COUPONS SET COU_OWNER=?,COU_START=?,COU_EXPIRATION=?,COU_CAMPAIGN=?,COU_ACTIVE=?,COU_PRODUCT=?,COU_CONDITIONS=?,COU_USED_BY=?,COU_USED=?,COU_STATE=? WHERE COU_CODE=? AND PARTITION=?");

			statement.setInt(1, getOwnerId());
			statement.setTimestamp(2, getStart().getTimestamp());
			statement.setTimestamp(3, getExpiration().getTimestamp());
			statement.setInt(4, getCampaignId());			
			statement.setBoolean(5, isActive());
			statement.setInt(6, getProductId());
			statement.setObject(7, getConditions());
			statement.setInt(8, getUsedById());
			statement.setTimestamp(9, getUsed().getTimestamp());
			statement.setInt(10, stateId);
			statement.setString(11, getCode());
			statement.setInt(12, session.getPartitionId());

			// The update count is not checked, so zero matched rows still ends in a true result.
			statement.executeUpdate();
		} catch (Exception e) {		
			session.errorLog(e);
			this.lastErrorMessage = e.toString();
			return false;
		} finally {
			session.returnConnection("Coupon.save", conn, statement, null);
		}
		this.lastErrorMessage = "";
		return true;
	}	

	public boolean delete() {

		if (session.getParameters().debugSQL())
			System.out.println("Document.delete()");
		this.lastErrorMessage = "";

		// Deletes by id, unlike save, which matches by code; the method returns true whatever the
		// statement does and leaves the in-memory fields as they were.
		Tools.executeQuery(session,"DELETE FROM COUPONS WHERE PARTITION="+session.getPartitionIdString()+" AND COU_ID="+Integer.toString(this.id));
		return true;
	}

	public boolean isNew() {
		// Newness depends only on the code, so after generate() this returns false even though
		// nothing has been inserted yet.
		if (code.trim().length()==0) return true; else return false;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}	

	public int getCampaignId() {
		return campaignId;
	}
	
	public void setCampaignId(int campaignId) {
		this.campaignId = campaignId;
	}
	
	public Campaign getCampaign() {
		return new Campaign(session, campaignId);
	}

	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}

	public String getConditions() {
		return conditions;
	}
	
	public void setConditions(String conditions) {
		this.conditions = conditions;
	}
	
	public int getOwnerId() {
		return ownerId;
	}
	
	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}
	
	public BusinessPartner getOwner() {
		return new BusinessPartner(session, ownerId);
	}
	
	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}
	
	public Product getProduct() {
		return new Product(session,getProductId());
	}

	public XDate getStart () {
		return start;
	}

	public void setStart (XDate start) {
		this.start = start;
	}	

	public XDate getExpiration () {
		return expiration;
	}

	public void setExpiration (XDate expiration) {
		this.expiration = expiration;
	}	
	
	public XDate getUsed () {
		return used;
	}

	public void setUsed (XDate used) {
		this.used = used;
	}	
	
	public int getUsedById() {
		return usedById;
	}
	
	public BusinessPartner getUsedBy() {
		return new BusinessPartner(session, usedById);
	}
	
	public void setUsedById(int usedById) {
		this.usedById = usedById;
	}	
	
	public int getId() {
		return id;
	}
	
	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	public int getStateId() {
		return stateId;
	}
	
	public XRef getState() {
		// Looks the numeric stateId up in the session's cross-reference list under group 94 to
		// turn it into an XRef object.
		return session.getXRefs().find(94, stateId);
    }

	public boolean isReady() {
		if (stateId == READY) return true; else return false;
	}
	
	public boolean isDownloaded() {
		if (stateId == DOWNLOADED) return true; else return false;
	}	
	
	public boolean isWaitingForConfirmation() {
		if (stateId == WAITING_FOR_CONFIRMATION) return true; else return false;
	}
	
	public boolean isConfirmed() {
		if (stateId == CONFIRMED) return true; else return false;
	}	
	
}
