/*
 * Represents one campaign row of the CAMPAIGNS table, always scoped to the session's partition.
 * The constructors load a row by id or from a Record. save() inserts through create() while the id
 * is 0 and updates otherwise, and the state changers (archive, setToOnDesign, setToRunning, close)
 * change fields in memory and then call save(). Related objects such as partners, addresses,
 * budgets, pictures, coupons and attachments are built on demand from the stored ids with the same
 * session. Documents, interaction records and sales orders are cached in fields until reset.
 */
package com.lanvinix.crm.Campaign;

import com.lanvinix.crm.Address.Address;
import com.lanvinix.crm.Attachment.Attachment;
import com.lanvinix.crm.Attachment.Attachments;
import com.lanvinix.crm.Budget.Budget;
import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.Coupon.Coupon;
import com.lanvinix.crm.Coupon.Coupons;
import com.lanvinix.crm.Document.Documents;
import com.lanvinix.crm.InfoTree.InfoNode;
import com.lanvinix.crm.InteractionRecord.InteractionRecords;
import com.lanvinix.crm.SalesOrder.SalesOrders;
import com.lanvinix.crm.User.User;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.customdata.CustomDataManager;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Audit;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;
import com.lanvinix.util.XMLparser;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class Campaign  {

 	/**
 	 * State ids stored in CAM_STATE; isOnDesign, isRunning and isClosed compare stateId against
 	 * them, and the state-changing methods write them.
 	 */
 	public static int STATE_DESIGN=1;
 	public static int STATE_RUNNING=2;
 	public static int STATE_CLOSED=3;
 	/**
 	 * Sets both the length of pictureIds and how many CAM_PICTURE_n columns are read and written;
 	 * with 10 these are CAM_PICTURE_1 through CAM_PICTURE_10.
 	 */
 	public static int PICTURES=10; //Number of possible pictures per Campaign
 	
 	/**
 	 * Type ids stored in CAM_TYPE; a new campaign starts as BASIC.
 	 */
 	public static int BASIC=1;
 	public static int OUTBOUND_CALLS=2;
 	public static int OUTBOUND_EMAILS=3;
 	public static int BANNERS=4;
	
 	/**
 	 * 0 marks a campaign not yet inserted; isNew() and therefore save() decide between INSERT and
 	 * UPDATE on this value.
 	 */
 	private int id=0;
 	private String code="";
 	private String externalCode="";
 	private String name="";
 	private String description="";
 	private int userId=0;//Owner user id of the record
 	
 	private int businessPartnerId=0;
 	private int addressId=0;
 	
 	private int typeId=BASIC; 
 	private int budgetId=0;
 	private int customFormId=0;
 	private int chanelId=0;
 	private int infoNodeId=0;
 	private int companyId=0;
 	private int partnerId=0;

 	private int stateId=STATE_DESIGN;
 	    
 	/**
 	 * Both dates start as XDate(null); create and save write whatever getTimestamp() returns for
 	 * them.
 	 */
 	private XDate openDate=new XDate(null);
 	private XDate dueDate=new XDate(null);

 	private boolean active=false; //Indicates if the campaign is currently active
 	private boolean archived=false;
 	private double x=0;
 	private double y=0; 	
 	
 	/**
 	 * Set to the exception text when create or save fails; delete clears it.
 	 */
 	private String lastErrorMessage="";

 	private Session session;
 	private Documents documents;
	private CustomDataManager customDataManager=new CustomDataManager();
	/**
	 * Slot i holds an attachment id for picture i, with 0 meaning the slot is empty.
	 */
	private int[] pictureIds=new int[PICTURES];
 	/**
 	 * Lazily loaded by the matching getters; null means not loaded yet.
 	 */
 	private InteractionRecords interactionRecords=null;
 	private SalesOrders salesOrders=null;
	 	 	 	
 	/**
 	 * Builds an unsaved campaign owned by the session user; id stays 0, so the first save()
 	 * inserts.
 	 */
 	public Campaign(Session aSession){
 		session=aSession;
 		userId=session.getUserId();
 		for(int c=0;c<PICTURES;c++) {
 			pictureIds[c]=0;
 		}
 		customDataManager=new CustomDataManager();
 	}
 	
 	/**
 	 * If no row matches in this partition, or the query fails, every field keeps its default and
 	 * id stays 0, so the object reports isNew().
 	 */
 	public Campaign(Session aSession,int aCampaignId){
 		session=aSession;
 		
 		userId=session.getUserId();
 		for(int c=0;c<PICTURES;c++) {
 			pictureIds[c]=0;
 		}
 		customDataManager=new CustomDataManager();

 		String query="SELECT * FROM CAMPAIGNS WHERE PARTITION=";
 		query=query+session.getPartitionIdString();
 		query=query+" AND CAM_ID = ";
 		query=query+Integer.toString(aCampaignId);
 		
 		loadFromQuery(query);
 	}

 	/**
 	 * Every persisted field, including the owner, comes from the record.
 	 */
 	public Campaign(Session aSession,Record aRecord){
 		session=aSession;
        loadRecord(aRecord);
 	}

  //The channel of the campaign
  public void setChanelId(int aChanelId){
   chanelId=aChanelId;
  }

  public int getChanelId(){
    return(chanelId);
  }

	/**
	 * Resolves the stored channel id through the session's cross-reference lookup.
	 */
	public XRef getChanel(){
	  return(session.getXRef(chanelId));
	}

  //The partner of the campaign
  public void setPartnerId(int aPartnerId){
    partnerId=aPartnerId;
  }

  public int getPartnerId(){
    return(partnerId);
  }

  /**
   * Builds a new BusinessPartner from partnerId on each call.
   */
  public BusinessPartner getPartner(){
    BusinessPartner partner=new BusinessPartner(session,partnerId);
    return(partner);
  }

  public String getExternalCode(){
    return(externalCode);
  }

  public void setExternalCode(String aExternalCode){
    externalCode=aExternalCode;
  }

  public int getAddressId(){
    return(addressId);
  }  

  public void setAddressId(int aAddressId){
    addressId=aAddressId;
  }  

  public Address getAddress(){
    Address address=new Address(session,addressId);
    return(address);
  }

  /**
   * An addressId of 0 means no address is linked.
   */
  public boolean hasAddress(){
    if(addressId != 0) {
      return(true);
    }
    return(false);
  }

  
 	public double getX() {
  	return(x);
  }
  
  public void setX(double aX) {
  	x=aX;
  }
  
  public double getY() {
  	return(y);
  }
  
  public void setY(double aY) {
  	y=aY;
  }

  public CustomDataManager getCustomDataManager(){
  	return(customDataManager);
	}
  	

 	public int getId() {
 		return(id);
 	}

 	public void setId(int aId) {
 		id=aId;
 	}

 	public void setCode(String aCode) {
 		code=aCode;
 	}

 	public String getCode() {
 		return(code);
 	}
 	
 	public void setName(String aName) {
 		name=aName;
	}
	
 	public String getName() {
 		return(name);
 		
 	}
 	public void setDescription(String aDescription) {
 		description=aDescription;
 	}
 	
 	public String getDescription() {
 		return(description);
 	}

 	public void setBudgetId(int aBudgetId) {
 		budgetId=aBudgetId;
 	}

 	public int getBudgetId() {
 		return(budgetId);
 	}

 	public Budget getBudget() {
 		return(new Budget(session,budgetId));
 	}

 	public boolean isNew(){
 		if(id==0) {
 			return(true);
 		}
 		return(false);
 	}
		
 	public int getTypeId() {
 		return(typeId);
 	}
 	
 	public void setTypeId(int aTypeId) {
 		typeId=aTypeId;
 	}
 	
 	/**
 	 * Looks the type id up in cross-reference group 49 through the session.
 	 */
 	public XRef getType() {
 		return(session.getXRefs().find(49,typeId));
 	}
 	
 	public void setOpenDate(XDate aOpenDate) {
 		openDate=aOpenDate;
 	}
 	
 	public XDate getOpenDate() {
 		return(openDate);
 	}
 	
 	public void setDueDate(XDate aDueDate) {
 		dueDate=aDueDate;
 	}
 	public int getInfoNodeId() {
 		return(infoNodeId);
 	}

	public boolean hasInfoNode() {
		if(infoNodeId != 0) {
			return(true);
		}
		return(false);
	}

 	public InfoNode getInfoNode() {
 		return(new InfoNode(session,infoNodeId));
 	}

 	public void setInfoNodeId(int aInfoNodeId) {
 		infoNodeId=aInfoNodeId;
 	}

 	public void setCompanyId(int aId) {
 		companyId=aId;
 	}

 	public int getCompanyId() {
 		return(companyId);
 	}
   	
	public XDate getDueDate() {
		return(dueDate);
	}
	    
	public int getStateId() {
		return(stateId);
	}
    	
	public void setStateId(int aStateId) {
		stateId=aStateId;
	}
	
	/**
	 * Same lookup as getType but in group 50, keyed by stateId.
	 */
	public XRef getState() {
	  return(session.getXRefs().find(50,stateId));
	}

 	public void setActive(boolean aActive) {
 		active=aActive;
 	}
 	
 	public boolean isActive() {
 		return(active);
 	}

 	public void setBusinessPartnerId(int aBusinessPartnerId) {
 		businessPartnerId=aBusinessPartnerId;
 	}
 	
 	public int getBusinessPartnerId() {
 		return(businessPartnerId);
 	}

 	public BusinessPartner getBusinessPartner() {
 		return(new BusinessPartner(session,businessPartnerId));
 	}
 	
 	public void setArchived(boolean aArchived) {
 		archived=aArchived;
 	}
 	
 	public boolean isArchived() {
 		return(archived);
 	}

 	public String getLastErrorMessage() {
 		return(lastErrorMessage);
 	}

 	public Session getSession() {
 		return(session);
 	}
 	
 	/**
 	 * Trimming drops the separator when one part is empty, e.g. code "" and name "Promo" gives "
 	 * Promo", then "Promo".
 	 */
 	public String toString() {
 		String temp;
 		temp=code+" "+name;
 		temp=temp.trim();
 		return(temp);
 	}
 	
 	public Audit getAudit() {
 		return(new Audit(session,this));
 	} 	
 	
 	public boolean isOnDesign() {
 		if(stateId==STATE_DESIGN) {
 			return(true);
 		}
 		return(false);
 	}
 	
 	public boolean isRunning() {
 		if(stateId==STATE_RUNNING) {
 			return(true);
 		}
 		return(false);
 	}
 		
 	public boolean isClosed() {
 		if(stateId==STATE_CLOSED) {
 			return(true);
 		}
 		return(false);
 	}
 	
 	//Owner user id of the record
 	public int getUserId() {
 		return(userId);
 	}
 	
 	//Owner user id of the record
 	public void setUserId(int aUserId) {
 		userId=aUserId;
 	}

 	public User getUser() {
 		return(new User(session,userId));
 	}

 	//Is owned by the current Session user
 	public boolean isMine() {
 		if(userId==session.getUserId()) {
 			return(true);
 		}
 		return(false);
 	}

 	/**
 	 * anIndex must be 0 to PICTURES-1; any other index throws ArrayIndexOutOfBoundsException.
 	 */
 	public void setPictureId(int anIndex,int aPictureId) {
 		pictureIds[anIndex]=aPictureId;
 	}

 	public int getPictureId(int anIndex){
 		return(pictureIds[anIndex]);
 	}

 	public Attachment getPicture(int anIndex) {
 	 	int pictureId=pictureIds[anIndex];
 	 	return(new Attachment(session,pictureId));
 	}
 	
 	/**
 	 * Runs a count query on each call rather than caching it.
 	 */
 	public boolean hasCoupons(){
 	 Coupons coupons=new Coupons(session); 	 
 	 if(coupons.getCampaignCouponsCount(id)> 0){
 	  return(true);
 	 }
 	 return(false);
 	}
 	
 	/**
 	 * Returns Attachments only for non-zero slots, in slot order; with pictures in slots 0 and 3
 	 * the vector holds two elements.
 	 */
 	public Vector getPictures(){
 		Vector pictures=new Vector();
 		int c;
 		for(c=0;c<Campaign.PICTURES;c++){
 			if(getPictureId(c)!= 0){
 				pictures.addElement(getPicture(c));
 			}
 		}
 		return(pictures);
 	}

 	//Loads a campaign using it's external code. Is Active
 	public void loadActiveUsingExternalCode(String aExternalCode){
 		String query="SELECT * FROM CAMPAIGNS WHERE PARTITION=";
 		query=query+session.getPartitionIdString();
 		query=query+" AND CAM_EXTERNAL_CODE = ? AND CAM_ACTIVE";

 		if(session.getParameters().debugSQL()) {
 			System.out.println("Campaign.load()");
 		}

 		PreparedStatement prep=null;
 		try{
 			// The named connection is handed back in finally together with the statement, so it is
 			// returned on failure as well.
 			Connection con=session.getConnection("Campaign.load");
 			prep=con.prepareStatement(query);
 			prep.setString(1,aExternalCode);
 			ResultSet rs=prep.executeQuery();

 			if(rs.next()) {
 				loadRecord(rs);
 			}
 			rs.close();

 		}catch(Exception e){
 			session.errorLog(e);
 		}finally{
 			session.returnConnection("Campaign.load",prep);
 		}
 	}
 	
 	/**
 	 * Takes only the first row of the result; exceptions are logged, not thrown.
 	 */
 	private void loadFromQuery(String aQueryString){
 			
 		if(session.getParameters().debugSQL()) {
 			System.out.println("Campaign.load()");
 		}
 		
		Statement stat=null;
  	try{
			Connection con=session.getConnection("Campaign.load");
 			stat=con.createStatement();
 			ResultSet rs=stat.executeQuery(aQueryString);
	 			
 			if(rs.next()) {
 				loadRecord(rs);
 			}
 			rs.close();
 		
 		}catch(Exception e){
 			session.errorLog(e);
 		}finally{
 			session.returnConnection("Campaign.load",stat);
 		}
 	
 	}
  /**
   * Wraps the cursor's current row in a Record so both load paths share the same column mapping.
   */
  public void loadRecord(ResultSet aResultSet){
  	Record record=new Record(aResultSet);
  	loadRecord(record);
  }

  /**
   * Overwrites every persisted field from the record's CAM_ and INFONODE/COMPANY columns.
   */
  public void loadRecord(Record aRecord){
   	
  	id=aRecord.getInt("CAM_ID");
  	code=aRecord.getString("CAM_CODE");
  	externalCode=aRecord.getString("CAM_EXTERNAL_CODE");
  	name=aRecord.getString("CAM_NAME");

  	//Custom fields
   	String xml=aRecord.getMemo("CAM_CONFIGURATION");
  	XMLparser parser=new XMLparser(xml);
  	customDataManager=new CustomDataManager(parser.parseTag("custom"));

  	description=aRecord.getMemo("CAM_DESCRIPTION");
  	userId=aRecord.getInt("CAM_USER");
  	typeId=aRecord.getInt("CAM_TYPE");
  	customFormId=aRecord.getInt("CAM_CUSTOM_FORM");
  	budgetId=aRecord.getInt("CAM_BUDGET");
  	openDate=aRecord.getXDate("CAM_START");
  	setDueDate(aRecord.getXDate("CAM_DUE_DATE"));
  	stateId=aRecord.getInt("CAM_STATE");
  	active=aRecord.getBoolean("CAM_ACTIVE");
		x=aRecord.getDouble("CAM_X");
		y=aRecord.getDouble("CAM_Y");

		
		active=aRecord.getBoolean("CAM_ACTIVE");
		businessPartnerId=aRecord.getInt("CAM_BUSINESS_PARTNER");
		partnerId=aRecord.getInt("CAM_PARTNER");
		chanelId=aRecord.getInt("CAM_CHANEL");
		addressId=aRecord.getInt("CAM_ADDRESS");
		
		archived=aRecord.getBoolean("CAM_ARCHIVED");
		infoNodeId=aRecord.getInt("INFONODE");
		companyId=aRecord.getInt("COMPANY");

  	// Slot c is read from column CAM_PICTURE_(c+1), so slot 0 maps to CAM_PICTURE_1.
  	for(int c=0;c<PICTURES;c++) {
  		setPictureId(c,aRecord.getInt("CAM_PICTURE_"+Integer.toString(c+1)));
  	}
  	
  }
 	
 	
 	/**
 	 * Assigns a key, fills a default code, inserts the row and then saves an audit entry; returns
 	 * false on any exception in those steps.
 	 */
 	private boolean create() {
 		PreparedStatement prep=null;

 		if(session.getParameters().debugSQL()) {
 			System.out.println("Campaign.create()");
 		}
 	
 		// The key is assigned before the insert. After this isNew() is false, so the next save()
 		// runs an UPDATE; a failed insert sets it back to 0, so the next save() inserts again.
 		id=Tools.findNextPrimaryKey(session,"CAM_ID","CAMPAIGNS");
 	
      	//Id al codigo
      	if(getCode().length()==0){
      	 setCode(session.getParameters().getCampaignCodeStartingString()+Tools.zeroStringResize(Integer.toString(getId()),7));
      	}
      
      	try{            	
			// Twenty-four fixed columns come first, then one per picture; the placeholder list
			// below must have the same count, 24 + 10 = 34.
			String query="INSERT INTO CAMPAIGNS (CAM_ID,CAM_CODE,CAM_EXTERNAL_CODE,CAM_NAME,CAM_CONFIGURATION,CAM_DESCRIPTION,CAM_USER,CAM_TYPE,CAM_CUSTOM_FORM,CAM_BUDGET,CAM_START,CAM_DUE_DATE,CAM_STATE,CAM_ACTIVE,CAM_BUSINESS_PARTNER,CAM_ARCHIVED,PARTITION,CAM_X,CAM_Y,CAM_ADDRESS,CAM_CHANEL,CAM_PARTNER,company,infonode";
			for(int c=0;c<PICTURES;c++) {
				query=query+",CAM_PICTURE_"+Integer.toString(c+1);
			}
			query=query+") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";
			for(int c=0;c<PICTURES;c++) {
				query=query+",?";	
			}
			query=query+")";
			
       		Connection con=session.getConnection("Campaign.create");
      	 	prep=con.prepareStatement(query);
      	 
      	 	// Parameter indexes follow the column order exactly; picture slot c binds at 25+c, so
      	 	// slots 0 to 9 fill indexes 25 to 34.
      	 	prep.setInt(1,id);
      	 	prep.setString(2,Tools.chkString(code));
      	 	prep.setString(3,Tools.chkString(externalCode));
      	 	prep.setString(4,Tools.chkString(name));
      	 	prep.setObject(5,encodeCustomData());
      	 	prep.setObject(6,Tools.chkString(description));
      	 	prep.setInt(7,userId);
      	 	prep.setInt(8,typeId);
      	 	prep.setInt(9,customFormId);
      	 	prep.setInt(10,budgetId);
      	 	prep.setTimestamp(11,openDate.getTimestamp());
      	 	prep.setTimestamp(12,dueDate.getTimestamp());
      	 	prep.setInt(13,stateId);
      	 	prep.setBoolean(14,active);
      	 	prep.setInt(15,businessPartnerId);
      	 	prep.setBoolean(16,archived);
      	 	prep.setInt(17,session.getPartitionId());
      	 	prep.setDouble(18,x);
      	 	prep.setDouble(19,y);
      	 	prep.setInt(20,addressId);      	 	
      	 	prep.setInt(21,chanelId);      	 	
      	 	prep.setInt(22,partnerId);

      	 	prep.setInt(23,companyId);
      	 	prep.setInt(24,infoNodeId);      	 	
      	 	
      	 	for(int c=0;c<PICTURES;c++) {
      	 		prep.setInt((25+c),getPictureId(c));
      	 	}
      	 	
      	 	prep.executeUpdate();
 		
      	 	// The audit is saved inside the same try, so a failing audit also makes create return
      	 	// false and reset the id.
      	 	Audit audit=getAudit();
      	 	audit.save();
      	 	    	 	
      	}catch(Exception e){
      	 session.errorLog(e);
      	 lastErrorMessage=e.toString();
      	 // Restoring 0 keeps isNew() true after a failed insert.
      	 id=0;
      	 return(false);
      }finally{
      	 session.returnConnection("Campaign.create",prep);
      }
 	
      return(true);
 	}
 	
 	/**
 	 * Updates bind 22 fixed values, then pictures at 23 to 22+PICTURES, then the id at 23+PICTURES
 	 * and the partition at 24+PICTURES; with 10 pictures that is 33 and 34.
 	 */
 	public boolean save() {
 	
 		if(isNew()) {
 			return(create());
 		}
 		
 		if(session.getParameters().debugSQL()) {
 			System.out.println("Campaign.save()");
 		}
 		
 		PreparedStatement prep=null;		
 		
 	
 		try{
 			String query="UPDATE CAMPAIGNS SET CAM_CODE=?,";
 			query=query+"cam_EXTERNAL_CODE=?,";
 			query=query+"CAM_NAME=?,";
 			query=query+"CAM_CONFIGURATION=?,";
 			query=query+"CAM_DESCRIPTION=?,";
 			query=query+"CAM_USER=?,";
 			query=query+"CAM_TYPE=?,";
 			query=query+"CAM_CUSTOM_FORM=?,";
 			query=query+"CAM_BUDGET=?,";
 			query=query+"CAM_START=?,";
 			query=query+"CAM_DUE_DATE=?,";
 			query=query+"CAM_STATE=?,";
 			query=query+"CAM_ACTIVE=?,";
 			query=query+"CAM_BUSINESS_PARTNER=?,";
 			query=query+"CAM_ARCHIVED=?,";
 			query=query+"CAM_X=?,";
 			query=query+"CAM_Y=?,";
 			query=query+"CAM_ADDRESS=?,";
 			query=query+"CAM_CHANEL=?,";
 			query=query+"CAM_PARTNER=?,";
 			query=query+"company=?,";
 			query=query+"infonode=? ";
 			for(int c=0;c<PICTURES;c++) {
 				query=query+",CAM_PICTURE_"+Integer.toString(c+1)+"=?";	
 			}
 			// Matching on both id and partition keeps an update from touching a row with the same
 			// id in another partition.
 			query=query+" WHERE CAM_ID=? AND PARTITION=?";
 			
 			Connection con=session.getConnection("Campaign.save");
      	prep=con.prepareStatement(query);
 			    		 
       	prep.setString(1,Tools.chkString(code));
       	prep.setString(2,Tools.chkString(externalCode));
       	prep.setString(3,Tools.chkString(name));
       	prep.setObject(4,encodeCustomData());
       	prep.setObject(5,Tools.chkString(description));
       	prep.setInt(6,userId);
       	prep.setInt(7,typeId);
       	prep.setInt(8,customFormId);
       	prep.setInt(9,budgetId);
       	prep.setTimestamp(10,openDate.getTimestamp());
       	prep.setTimestamp(11,dueDate.getTimestamp());
       	prep.setInt(12,stateId);
       	prep.setBoolean(13,active);
       	prep.setInt(14,businessPartnerId);
       	prep.setBoolean(15,archived);
       	prep.setDouble(16,x);
       	prep.setDouble(17,y);
       	prep.setDouble(18,addressId);
       	prep.setDouble(19,chanelId);
       	prep.setDouble(20,partnerId);      	
       	prep.setInt(21,companyId);      	
       	prep.setInt(22,infoNodeId);      	
       	       	
      	for(int c=0;c<PICTURES;c++) {
      		prep.setInt(23+c,getPictureId(c));
      	}
      	prep.setInt(23+PICTURES,id);
      	prep.setInt(24+PICTURES,session.getPartitionId());
      
			prep.executeUpdate();
 		
			// The audit is recorded only after the UPDATE has run without throwing.
			Audit audit=getAudit();
			audit.save();		
 		
 		}catch(Exception e){
 			session.errorLog(e);
 			lastErrorMessage=e.toString();
	   		return(false);
 		}finally{
 			session.returnConnection("Campaign.save",prep);
 		} 	    		
 	    	
  	    return(true);	
  	}
	 	
	//Deletes the campaign
 	public boolean delete() {
 	
 		if(session.getParameters().debugSQL()) {
 			System.out.println("Campaign.delete()");
 		}
 		
 		lastErrorMessage="";
 		
 		//Borrar las imagenes
 		int c;
 		for(c=0;c<PICTURES;c++){
 		  Attachment picture=this.getPicture(c);
 			picture.delete();
 		}
 		
 		//Borrar la cabecera 		
        String sql="DELETE FROM CAMPAIGNS";
 		sql=sql+" WHERE PARTITION=";
 		sql=sql+session.getPartitionIdString();
 		sql=sql+" AND CAM_ID=";
 		sql=sql+Integer.toString(id);
 		
 		Tools.executeQuery(session,sql);
 		
 		//Borrar los Audits
 		Audit audit=getAudit();
 		audit.delete();
 		
 		deleteCoupons();
 		
 		deleteAttachments();
 		
 		return(true);
 	} 	

 	/**
 	 * Built once per object with this campaign as owner; resetDocuments() forces the next call to
 	 * rebuild it.
 	 */
 	public Documents getDocuments() {
 		if(documents==null) {
 			documents=new Documents(session,this);
 		}
 		return(documents);
 	}
 	
 	public void resetDocuments() {
 		documents=null;
 	}
 	
 	/**
 	 * Emits three sibling elements with no enclosing root, for embedding inside a larger XML
 	 * document.
 	 */
 	public String toXMLString() {
 		String xml="";
 		xml=xml+"<campaign-id>"+Integer.toString(id)+"</campaign-id>";
 		xml=xml+"<campaign-code>"+this.getCode()+"</campaign-code>";
 		xml=xml+"<campaign-name>"+this.getName()+"</campaign-name>";
 		return(xml);
 	}
 	
	/**
	 * Wraps the manager's encoding in a custom tag, the same tag loadRecord parses back.
	 */
	private String encodeCustomData(){
 			StringBuffer buffer=new StringBuffer();
 			buffer.append("<custom>\n"+customDataManager.encode()+"</custom>\n");
 			return(buffer.toString());
	}
	
	/**
	 * Loaded for the id current at the first call and kept until the object is discarded.
	 */
	public InteractionRecords getInteractionRecords(){
	 if(interactionRecords==null){
	  interactionRecords= new InteractionRecords(session);
	  interactionRecords.loadByCampaignId(id);
	 }
	 return(interactionRecords); 
	}
 	
 	 	
	/**
	 * Marks the campaign archived and inactive and persists it; the in-memory flags stay changed
	 * even if save() returns false.
	 */
	public boolean archive(){

	 this.setArchived(true);
	 this.setActive(false);
	 return(this.save());
	 
	}
	
	/**
	 * Difference from the open date to now as computed by Tools.getTimeDiff; getElapsedTimeString
	 * formats this value with milisecsToTimeString.
	 */
	public long getElapsedTime(){
 	long elapsed=Tools.getTimeDiff(this.getOpenDate().getDate(),new XDate().getDate());
	return(elapsed);
	}
	
	public String getElapsedTimeString(){
	long elapsed=this.getElapsedTime();
	String elemString=Tools.milisecsToTimeString(elapsed);
	return(elemString);
	}
	
	/**
	 * Returns 0 once the due date is at or before now; otherwise it returns the difference from
	 * now to the due date.
	 */
	public long getTimeLeft(){
	 if(this.getDueDate().isLessOrEqualThan(new XDate())){
	  return(0);
	 }
	 Date due=this.getDueDate().getDate();
	 Date now=new XDate().getDate();
	 long timeLeft=Tools.getTimeDiff(now,due);
	 return(timeLeft);
	}

	public String getTimeLeftString(){
	long timeLeft=this.getTimeLeft();
	String elemString=Tools.milisecsToTimeString(timeLeft);
	return(elemString);
	}
	
	 /**
	  * Moving back to design also deactivates the campaign; the result is that of save().
	  */
	 public boolean setToOnDesign(){
	  this.setStateId(Campaign.STATE_DESIGN);
	  this.setActive(false);
	  return(this.save());
	 } 

	 /**
	  * Running is the only transition here that sets active to true.
	  */
	 public boolean setToRunning(){
	  this.setActive(true);
	  this.setStateId(Campaign.STATE_RUNNING);
	  return(this.save());
	 }

	 /**
	  * Closing sets the closed state and deactivates before saving.
	  */
	 public boolean close(){
	  this.setStateId(Campaign.STATE_CLOSED);
	  this.setActive(false);
	  return(this.save());
	 }
	 
	 /**
	  * Loaded once for the current id; resetSalesOrders() makes the next call reload.
	  */
	 public SalesOrders getSalesOrders(){
	  if(salesOrders==null){
	   salesOrders=new SalesOrders(session);
	   salesOrders.loadByCampaignId(id);
	  }	  
	  return(salesOrders);
	 }

	 public void resetSalesOrders(){
	  salesOrders=null;
	 }
	 
	 /**
	  * Each of the three coupon counts issues its own query for this campaign id.
	  */
	 public int getTotalCouponsCount(){
	  Coupons coupons=new Coupons(session);
	  return(coupons.getCampaignCouponsCount(id));
	 }

	 public int getTotalActiveCouponsCount(){
	  Coupons coupons=new Coupons(session);
	  return(coupons.getActiveCampaignCouponsCount(id));
	 }

	 public int getTotalUsedCouponsCount(){
	  Coupons coupons=new Coupons(session);
	  return(coupons.getUsedCampaignCouponsCount(id));
	 }

	 /**
	  * Removes the coupons linked to this id through Coupons.deleteByCampaignId.
	  */
	 public void deleteCoupons(){
	  Coupons coupons=new Coupons(session);
	  coupons.deleteByCampaignId(id);
	 }
	 
	 /**
	  * Same as the four-argument form with a beneficiary id of 0.
	  */
	 public boolean generateCoupons(int aQuantity,int aSize,int anItemId){
	  Coupons coupons=new Coupons(session);
	  return(coupons.generate(this.getId(),aQuantity,aSize,anItemId,0));
	 }	 

	 public boolean generateCoupons(int aQuantity,int aSize,int anItemId,int aBeneficiaryId){
	  Coupons coupons=new Coupons(session);
	  return(coupons.generate(this.getId(),aQuantity,aSize,anItemId,aBeneficiaryId));
	 }

	 //Returns the new coupon
	 public Coupon generateCustomerCoupon(int aSize,int anItemId,int aBeneficiaryId){
	  Coupons coupons=new Coupons(session);	  
	  return(coupons.generateCustomerCoupon(this.getId(),aSize,anItemId,aBeneficiaryId));
	 }
	 
	 /**
	  * Loads the coupons of this campaign that belong to the given beneficiary.
	  */
	 public Coupons getBeneficiaryCoupons(int aBeneficiaryId){	  
	  Coupons coupons=new Coupons(session);
	  coupons.loadUsingCampaignIdAndBeneficiaryId(id,aBeneficiaryId);
		return(coupons);	  
	 }
	 
	//Returns attached  files
	public Attachments getAttachments(){
		Attachments attachments=new Attachments(session,this);	
		return(attachments);
	}
	
	//Delete all the attachments
	private void deleteAttachments(){
		Attachments attachments=getAttachments();		
		
		int c;
		for(c=0;c<attachments.getCount();c++){
			Attachment attachment=attachments.getItem(c);
			attachment.delete();
		}		
	}
	
	/**
	 * Builds "partition;campaign;channel;partner;operation", e.g. "1;42;7;3;2", hex-encodes it and
	 * places it in a hidden img tag that points to the portal's /pixel address; the finished tag
	 * is then passed through Tools.escape.
	 */
	public String getPixel(int anOperationType){
	 String temp="";
	 temp=Integer.toString(session.getPartitionId());
	 temp=temp+";";
	 temp=temp+Integer.toString(id);
	 temp=temp+";";
	 temp=temp+Integer.toString(chanelId);
	 temp=temp+";";
	 temp=temp+Integer.toString(partnerId);
	 temp=temp+";";
	 temp=temp+Integer.toString(anOperationType);
	 String stringHexa=Tools.stringToHexString(temp);
	
	 String pixel="";
	 pixel=pixel+"<img src='";
	 pixel=pixel+session.getParameters().getPortalBaseURL();
	 pixel=pixel+"/pixel?campaign=";
	 pixel=pixel+stringHexa;
	 pixel=pixel+"&uc=&oc=";
	 pixel=pixel+"' style='display:none' />";
	 
	 pixel=Tools.escape(pixel);
	 return(pixel);
	}

	/**
	 * Counts PIXELS rows in this partition for this campaign and the given operation type.
	 */
	public int getPixelCount(int anOperationType){
	 String query="";
	 query=query+"SELECT COUNT(*) FROM PIXELS ";
	 query=query+"WHERE PARTITION=";
	 query=query+session.getPartitionIdString();
	 query=query+" AND pix_campaign=";
	 query=query+Integer.toString(id);
	 query=query+" AND pix_operation_type=";
	 query=query+Integer.toString(anOperationType); 
	 
	 int count=Tools.getCountQuery(session,query);	       	   
	 return(count);
	}
	
	/**
	 * The id is written as a bare number, while code and name go through stringToJSONString inside
	 * quotes.
	 */
	public String toJSON(){
	 StringBuffer json=new StringBuffer();
	 json.append("{");
	 json.append("\"id\":"+Integer.toString(this.getId())+",\n");
	 json.append("\"code\":\""+Tools.stringToJSONString(this.getCode())+"\",\n");
	 json.append("\"name\":\""+Tools.stringToJSONString(this.getName())+"\"\n");	
	 json.append("}");	
	 return(json.toString());
	}
	


}
