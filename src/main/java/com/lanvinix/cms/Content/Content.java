package com.lanvinix.cms.Content;

import com.lanvinix.crm.Attachment.Attachment;
import com.lanvinix.crm.User.User;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Audit;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;
import com.lanvinix.util.XMLparser;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Full contents to be indexed. Each content has a {@link ContentDefinition} that defines all the fields that this content has. 
 * Fields can be of type {@link StandardContent#TYPE_TEXT}, {@link StandardContent#TYPE_HTML}, 
 * {@link StandardContent#TYPE_LONG_TEXT} or {@link StandardContent#TYPE_IMAGE} (images), among others. 
 * 
 * Contents are stored in the table CMS_CONTENTS, with the item values serialized as XML in CNT_CONTENT.
 */
public class Content implements Serializable {
	/** DB ID */
	private int id 							= 0;
	/** Ref code */
	private String code 					= "";
	/** Reference name */
	private String name						= "";
	/** Description */
	private String description				= "";
	/** What type of content is this */
	private int contentDefinitionId			= 0;
	/** Who created this content first */
	private int ownerId						= 0;
	/** When was this created in the system. */
	private XDate creation					= new XDate();
	/** What was the source of this content */
	private int sourceId					= 0;
	/** Can set an optional range of dates for when this content is applicable. */
	private XDate from 						= new XDate(null);
	/**
	 * Both range dates start as XDate(null) and are written to the database as they are.
	 */
	private XDate to 						= new XDate(null);
	
	
	/**
	 * List of famlies that this content is associated with.
	 */
	private int family1Id					= 0;
	private int family2Id					= 0;
	private int family3Id					= 0;
	private int family4Id					= 0;
	private int family5Id					= 0;
	
	/** Language code of this content */
	private String language					= "";
	
	/**
	 * Only create() and save() set this on failure. Nothing here clears it after a later success.
	 */
	private String lastErrorMessage			= "";
	
	/** Connection to the current session */
	private Session session;
	/** Content type extra information that can be used **/
	private ContentDefinition contentDefinition;
	/** Defines if this content is active. Inactive contents cannot be returned by the system. */
	private boolean active					= false;
	/** Keeps track of the state of the active flag. */
	private boolean wasActive 				= false;
	/** Defines what partition this content belongs to */
	private int partitionId 				= 0;
	/** Holds the tags used to classified in the system */
	private Tags tags						= new Tags ();
	
	/**
	 * Creates a new empty content. Use save() method to store it in the backend database.
	 * @param session
	 */
	public Content (Session session){
		this.session = session;
	}
	
	/** 
	 * Creates a content based on the ID
	 * @param session
	 * @param id content id to load from the db
	 */
	public Content (Session session,int id){
		//Get the params
		this.session = session;
		// Only a content in the session's partition is found. An id from another partition loads
		// nothing.
		String sSQL = "SELECT * FROM CMS_CONTENTS WHERE CNT_ID = " +
				Integer.toString(id) +" AND PARTITION="+session.getPartitionIdString();
		// If no row matches, or the query fails, every field keeps its default and isNew() stays
		// true, so a later save() inserts a new row.
		loadFromQuery(sSQL);
	}
	
	
	/**
	 * Loads the content of the Content object from the code.
	 * @param session
	 * @param contentCode
	 */
	public Content (Session session,String contentCode){
		//Get the params
		this.session = session;
		// Codes are stored upper-cased, so the lookup upper-cases the key. Single quotes are
		// doubled because the value is concatenated into the SQL text.
		String sSQL = "SELECT * FROM CMS_CONTENTS WHERE CNT_CODE = '" +
				contentCode.toUpperCase().replace("'", "''") +"' AND PARTITION="+session.getPartitionIdString();
		loadFromQuery(sSQL);
	}
	
	
	
	
	/**
	 * Loads all required fields to this Content from a database result set. 
	 * @param session
	 * @param record
	 */
	public Content (Session session,ResultSet record){
		//Get the params
		this.session = session;
		loadRecord(record);
	}
	
	
	/**
	 * <p>Construct the content from the database extracting all related fields to the content. This constructor also requires to check that the content is still active or not. Active contents can be displayed live, Inactive contents cannot be displayed.</p>
	 * @param session
	 * @param contentKey
	 * @param activeContent if true then the content has to be active, otherwise content has to be inactive
	 */
	public Content (Session session,String contentKey, boolean activeContent){
		//Get the params
		this.session = session;
		String sSQL = "SELECT * FROM CMS_CONTENTS WHERE CNT_CODE = '" +
				contentKey.toUpperCase().replace("'", "''") +"' AND PARTITION="+session.getPartitionIdString()
				+ " AND CNT_ACTIVE="+Tools.booleanToString(activeContent);
		loadFromQuery(sSQL);
	}
	
	
	/********************
	 * 
	 * 		FIELDS
	 * 
	 ********************/
	
	
	/**
	 * Defines the starting date in which this content is considered valid (In case the content needs to be shown only during a specific period of time)
	 */
	public XDate getFrom (){
		return from;
	}
	public void setFrom(XDate from) {
		this.from = from;
	}
	
	
	/**
	 * Defines the end date in which this content is no longer valid (In case the content needs to be shown only during a specific period of time)
	 */
	public XDate getTo() {
		return to;
	}
	public void setTo(XDate to) {
		this.to = to;
	}
	
	/**
	 * Gets the language code for this content.
	 */
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	
	/**
	 * Gets an encapsulated class to manage all the history audit for this content.
	 */
	public Audit getAudit(){
		return new Audit (session,this);
	}
	/** Set this content as active. Active contents will be displayed live in the site. 
	 * @param active defines if this content will be rendered live in the site.
	 * @see Content#isActive()
	 * */
	public void setActive (boolean active){
		this.active = active;
	}
	/** 
	 * Provides information regarding this content is active or not. Inactive contents will not be rendered live in the site.
	 * @return true if this is an active content.
	 * @see Content#setActive(boolean)
	 * */
	public boolean isActive (){
		return active;
	}
	
	/** Accesor to the unique ID of this content */
	public int getId() {
		return id;
	}
	/** 
	 * Provides a descriptive text about the last error that happened trying to save this content.
	 * @return a text describing the last error when saving this content, if no error happened, then an empty string is returned. */
	public String getLastErrorMessage() {
		return lastErrorMessage;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getContentDefinitionId() {
		return contentDefinitionId;
	}
	
	public void setFamily1Id(int familyId){
		this.family1Id = familyId;
	}
	public int getFamily1Id (){
		return family1Id;
	}
	public XRef getFamily1(){
		return session.getXRef(family1Id);
	}
	
	public void setFamily2Id(int familyId){
		this.family2Id = familyId;
	}
	public int getFamily2Id (){
		return family2Id;
	}
	public XRef getFamily2(){
		return session.getXRef(family2Id);
	}
	
	public void setFamily3Id(int familyId){
		this.family3Id = familyId;
	}
	public int getFamily3Id (){
		return family3Id;
	}
	public XRef getFamily3(){
		return session.getXRef(family3Id);
	}
	public void setFamily4Id(int familyId){
		this.family4Id = familyId;
	}
	public int getFamily4Id (){
		return family4Id;
	}
	public XRef getFamily4(){
		return session.getXRef(family4Id);
	}
	public void setFamily5Id(int familyId){
		this.family5Id = familyId;
	}
	public int getFamily5Id (){
		return family5Id;
	}
	public XRef getFamily5(){
		return session.getXRef(family5Id);
	}
	
	public Session getSession(){
		return session;
	}
	
	
	/** 
	 * Defines if the content has attachments stored for this content
	 */
	public boolean hasAttachments (){
		// This depends only on the definition's item types: a content with an empty image or file
		// item still returns true.
		boolean sw = false;
		for (int i=0;i<getContentDefinition().getItemsCount();i++){
			StandardContent item = getContentDefinition().getItem(i);
			if (item.getTypeId()==StandardContent.TYPE_IMAGE 
					|| item.getTypeId() == StandardContent.TYPE_FILE)
				sw = true;
		}
		return sw;
	}
	
	/** 
	 * Checks if this content belongs to the current partition in session
	 */
	public boolean belongsToCurrentPartition () {
		// partitionId is set only by loadRecord, so a content not yet loaded has partition 0.
		if (session.getPartitionId() == partitionId)
			return true;
		else
			return false;
	}
	

	/**
	 * Created the ContentDefinition instance if it was not previously created
	 */
	public ContentDefinition getContentDefinition(){
		// Loaded on first use. setContentDefinitionId clears it so that the next call loads the
		// new type.
		if (contentDefinition ==null)
			contentDefinition = new ContentDefinition (session,contentDefinitionId);
		return contentDefinition;
	}
	
	/**
	 * <p>Associates this owner as the user that created this file. If the owner of this content is not set, and the content is created, then 
	 * the owner of the content will be set to the current user in session.</p>
	 * @param ownerId
	 */
	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}
	/**
	 * Gets the system user id that created this content originally. When the content is created the user in session is set as the owner.
	 */
	public int getOwnerId() {
		return ownerId;
	}
	/**
	 * Loads the user object that is associated to the owner id of this content.
	 */
	public User getOwner (){
		return new User (session,ownerId);
	}
	
	public void setContentDefinitionId(int contentDefinitionId) {
		this.contentDefinitionId = contentDefinitionId;
		//Force loading of the content definition in memory
		contentDefinition = null;
	}
	
	/** defines if this content was created in the database or not. */
	public boolean isNew (){
		// An id of 0 means no row has been inserted or loaded.
		if (id==0) return true; else return false;
	}
	
	
	public void setCreation(XDate creation) {
		this.creation = creation;
	}
	public XDate getCreation() {
		return creation;
	}
	
	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}
	public int getSourceId() {
		return sourceId;
	}
	
	/** 
	 * Access to the XRef object to get detailed information about the source of this content.
	 */
	public XRef getSource () {
		return session.getXRef(sourceId);
	}
	
	/******************************
	 * 
	 * 		DATABASE HANDLING
	 * 
	 ******************************/
	
	/**
	 * Loads all required fields to this Content from a specific SQL query. Only the first record returned
	 * is mapped with the fields in this content. The query must match the table structure.
	 * @param SQL
	 */
	private void loadFromQuery(String SQL){
		if (session.getParameters().debugSQL()==true) System.out.println("Content.load()");
		Connection conn = null;
		ResultSet record = null;
		Statement stmt = null;
		try{
			conn = session.getConnection("Content.load");
			//prepare call
			stmt = conn.createStatement();
			record= stmt.executeQuery(SQL);
			//Send request and loads information
			if (record.next()){
				//Load all fields directly
				loadRecord (record);
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			session.returnConnection("Content.load", conn, stmt, record);
		}
	}
	
	
	/**
	 * Loads all required fields to this Content from a database result set. The result set must match the table structure.
	 * Parse all tags to the different internal fields in a Content
	 * @param rs
	 */
	public void loadRecord (ResultSet rs) {
		Record r = new Record (rs);
		this.loadRecord(r);
	}
	
	/**
	 * Loads all required fields to this Content from a database result set. The result set must match the table structure.
	 * Parse all tags to the different internal fields in a Content
	 * @param record
	 */
	public void loadRecord (Record record) {
		id 							= record.getInt("CNT_ID");
		code						= record.getString("CNT_CODE");
		name						= record.getString("CNT_NAME");
		description					= record.getString("CNT_DESCRIPTION");
		// This goes through the setter so the cached definition is dropped and getContentDefinition() below loads the
		// definition for the stored type before the items are parsed.
		setContentDefinitionId (record.getInt("CNT_TYPE"));
		ownerId						= record.getInt("CNT_OWNER");
		sourceId					= record.getInt("CNT_SOURCE");
		setCreation(record.getXDate("CNT_CREATION"));
		setFrom (record.getXDate("CNT_FROM"));
		setTo (record.getXDate("CNT_TO"));
		
		//From content stored as XMLs, to internal definitions
		XMLparser xmlParser = new XMLparser (record.getString("CNT_CONTENT"));
		ContentDefinition cd = this.getContentDefinition();
		for (int i=0;i<cd.getItemsCount();i++){
			String tag="";
			// Items are matched to XML tags by position, 1-based: the item at index 2 is read from
			// <item3>. Reordering the definition's items shifts which stored value each item
			// receives.
			tag = xmlParser.parseTag("item"+Integer.toString(i+1));
			StandardContent item = cd.getItem(i);
			// Image and video items are stored as numeric ids. All other items are stored as text
			// without the html wrapper tags.
			if (item.getTypeId() == StandardContent.TYPE_IMAGE){
				item.setImageId(Tools.stringToInt(tag));
			}else if (item.getTypeId() == StandardContent.TYPE_VIDEO){
				item.setVideoId(Tools.stringToInt(tag));
			}else{
				// Wrapper tags are removed on load as well as on save, so values already stored
				// with them are cleaned when read.
				tag=stripHtmlTags(tag);
				item.setValueEntered(tag);
			}
		}
		setActive(record.getBoolean("CNT_ACTIVE"));
		// Records the loaded state so save() can detect and audit a change of the active flag.
		wasActive = active;
		partitionId = record.getInt("PARTITION");
		language = record.getString("CNT_LANGUAGE");
		family1Id = record.getInt("CNT_FAMILY_1");
		family2Id = record.getInt("CNT_FAMILY_2");
		family3Id = record.getInt("CNT_FAMILY_3");
		family4Id = record.getInt("CNT_FAMILY_4");
		family5Id = record.getInt("CNT_FAMILY_5");
		tags = new Tags (record.getMemo("CNT_TAGS"));
	}
	
	/**
	 * Converts the ContentDefinition with all the items defined in the content to a 
	 * XML string that can be stored in the database.
	 */
	private String serializeItems(){
		String tmp="";
		ContentDefinition cd = this.getContentDefinition();
		for (int i=0;i<cd.getItemsCount();i++){
			// Tag names must stay in step with loadRecord: index i is written as <item(i+1)>, for
			// example the first item as <item1>.
			tmp = tmp + "<item"+Integer.toString(i+1)+">";
			StandardContent item = cd.getItem(i);
			if (item.getTypeId() == StandardContent.TYPE_IMAGE){
				tmp = tmp + Integer.toString(item.getImageId());
			}else if (item.getTypeId() == StandardContent.TYPE_VIDEO){
				tmp = tmp + Integer.toString(item.getVideoId());
			}else{
				tmp = tmp + stripHtmlTags(item.getValueEntered());
			}
			tmp = tmp + "</item" + Integer.toString(i+1)+">\n";
		}
		return tmp;
	}
	
	/** Removes the html wrapper tags from a value. */
	private static String stripHtmlTags(String input) {
		input = input.replaceAll("<html />", "");
		input = input.replaceAll("<html/>", "");
		input = input.replaceAll("</html>", "");
		input = input.replaceAll("<html>", "");
		return input;
	}
	
	/** Sql call straight to the database
	 * 
	 */
	private boolean create() {
		// The id is still 0 here, so this code only fills CNT_CODE for the insert and names the
		// cache file; the setCode after the insert replaces it once the real id is known.
		if (getCode().length()==0) setCode(session.getParameters().getContentCodeStartingString()+Tools.zeroStringResize(Integer.toString(getId()),7));
		// The cache file name is built from the code, so this must run after the code is filled
		// in.
		clearContentCache();
		// A content saved without an owner is owned by the user in session.
		if (ownerId==0) ownerId = session.getUserId();
		boolean sw=false;
		PreparedStatement ps = null;
		try {
			// The 19 placeholders must match the column list in order; the ps.setX indexes below
			// follow that order.
			String SQL = "INSERT INTO CMS_CONTENTS (CNT_CODE,CNT_NAME," +
					"CNT_DESCRIPTION,CNT_TYPE,CNT_OWNER," +
					"CNT_SOURCE,CNT_CREATION,CNT_CONTENT," +
					"PARTITION,CNT_ACTIVE,CNT_FROM," +
					"CNT_TO,CNT_LANGUAGE," +
					"CNT_FAMILY_1,CNT_FAMILY_2,CNT_FAMILY_3,CNT_FAMILY_4,CNT_FAMILY_5," +
					"CNT_TAGS)" +
					" VALUES" +
					" (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			if (session.getParameters().debugSQL()==true) System.out.println("Content.create()");
    		ps = session.getConnection("Content.create").prepareStatement(SQL,Statement.RETURN_GENERATED_KEYS);
    		ps.setString(1,Tools.chkString(code.toUpperCase()));
    		ps.setString(2,Tools.chkString(name));
    		ps.setObject(3,Tools.chkString(description));
    		ps.setInt(4,contentDefinitionId);
    		ps.setInt(5,ownerId);
    		ps.setInt(6,sourceId);
    		ps.setTimestamp(7,getCreation().getTimestamp());
    		ps.setObject(8,serializeItems());
    		ps.setInt (9,session.getPartitionId());
    		ps.setBoolean(10,isActive());
    		ps.setTimestamp(11,getFrom().getTimestamp());
    		ps.setTimestamp(12, getTo().getTimestamp());
    		ps.setString(13, Tools.chkString(language));
    		ps.setInt(14, getFamily1Id());
    		ps.setInt(15, getFamily2Id());
    		ps.setInt(16, getFamily3Id());
    		ps.setInt(17, getFamily4Id());
    		ps.setInt(18, getFamily5Id());
    		ps.setObject(19,tags.getTagsToStore());
    		ps.executeUpdate();
    		//Read the id generated for the new record
    		ResultSet rs = ps.getGeneratedKeys();  
	        if (rs != null && rs.next()) {  
	        	// If no key comes back, id stays 0 and the content still counts as new.
	        	id = Tools.getGeneratedKey(rs, "CNT_ID");
	        }  
	        rs.close();
    		getAudit().save();
    		
	        //Generated automatically a unique code for this content
	        setCode(session.getParameters().getContentCodeStartingString()+Tools.zeroStringResize(Integer.toString(getId()),7));
    		Tools.executeQuery(session, "UPDATE CMS_CONTENTS SET CNT_CODE='"+getCode()+"' WHERE PARTITION="+session.getPartitionIdString()+" AND CNT_ID="+Integer.toString(id));
    		sw = true;
		}catch (Exception e){
			e.printStackTrace();
			lastErrorMessage = e.toString();
		}finally{
			session.returnConnection("Content.create", ps);
		}
		return sw;
	}
	
	/**
	 * Saves the content to the database. If it is a new content, then it is inserted, otherwise it is updated.
	 * @return true is the content has been saved correctly.
	 */
	public boolean save(){
		if (isNew()) return create();
		clearContentCache();
		PreparedStatement ps = null;
		try {

			// PARTITION is matched in the WHERE clause but never changed. The last two
			// placeholders are the id and the partition.
			String SQL = "UPDATE CMS_CONTENTS SET CNT_CODE=?,CNT_NAME=?," +
					"CNT_DESCRIPTION=?,CNT_TYPE=?,CNT_OWNER=?," +
					"CNT_SOURCE=?,CNT_CREATION=?,CNT_CONTENT=?," +
					"CNT_ACTIVE=?,CNT_FROM=?,CNT_TO=?,CNT_LANGUAGE=?," +
					"CNT_FAMILY_1=?,CNT_FAMILY_2=?,CNT_FAMILY_3=?,CNT_FAMILY_4=?,CNT_FAMILY_5=?," +
					"CNT_TAGS=?" +
					" WHERE CNT_ID=? AND PARTITION=?";
			if (session.getParameters().debugSQL()==true) System.out.println("Content.save()");
    		ps = session.getConnection("Content.save").prepareStatement(SQL);
    		ps.setString(1,Tools.chkString(code.toUpperCase()));
    		ps.setString(2,Tools.chkString(name));
    		ps.setObject(3,Tools.chkString(description));
    		ps.setInt(4,contentDefinitionId);
    		ps.setInt(5,ownerId);
    		ps.setInt(6,sourceId);
    		ps.setTimestamp(7,getCreation().getTimestamp());
    		ps.setObject(8,serializeItems());
    		ps.setBoolean(9,isActive());
    		ps.setTimestamp(10,getFrom().getTimestamp());
    		ps.setTimestamp(11, getTo().getTimestamp());
    		ps.setString(12, Tools.chkString(language));
    		ps.setInt(13, getFamily1Id());
    		ps.setInt(14, getFamily2Id());
    		ps.setInt(15, getFamily3Id());
    		ps.setInt(16, getFamily4Id());
    		ps.setInt(17, getFamily5Id());
    		ps.setObject(18, tags.getTagsToStore());
    		ps.setInt(19,id);
    		ps.setInt(20, session.getPartitionId());
    		ps.executeUpdate();
    		//Log a change of the active state in the audit
    		if (wasActive != active){
    			wasActive = active;
    			getAudit().addAudit("State changed to "+Boolean.toString(active),true);
    		}
    		getAudit().save();
    		return true;
		}catch (Exception e){
			session.errorLog(e);
			lastErrorMessage = e.toString();
			return false;
		}finally{
			session.returnConnection("Content.save", ps);
		}
	}
	
	
	/** Sql call straight to the database
	 * 
	 */
	public void delete() {
		// Runs first, while the code that names the cache file is still set.
		clearContentCache();
		//Scanning contents to find attached images
		for (int j=0;j<getContentDefinition().getItemsCount();j++){
			StandardContent item = getContentDefinition().getItem(j);
			// Only image items have their attachments removed. File and video items are left as
			// they are.
			if (item.getTypeId() == StandardContent.TYPE_IMAGE){
				Attachment image = new Attachment (session,item.getImageId());
				image.delete();
			}
		}
		if (session.getParameters().debugSQL()==true) System.out.println("Content.delete()");
		Tools.executeQuery(session, "DELETE FROM CMS_CONTENTS WHERE CNT_ID="+
				Integer.toString(id)+" AND PARTITION="+session.getPartitionIdString());
	}
	
	
	/** 
	 * Returns the an string with all possible content inside the content. This is mostly used for searches
	 * Exclude movies, images or video files.
	 * */
	public String getFullContent(){
		String sw="";
		for (int j=0;j<getContentDefinition().getItemsCount();j++){
			StandardContent item = getContentDefinition().getItem(j);
			// Only text, html and long text items are included, each followed by a newline.
			if (item.getTypeId() == StandardContent.TYPE_TEXT){
				sw = sw + item.getValueEntered()+"\n";
			}
			if (item.getTypeId() == StandardContent.TYPE_HTML){
				sw = sw + item.getValueEntered()+"\n";
			}
			if (item.getTypeId() == StandardContent.TYPE_LONG_TEXT){
				sw = sw + item.getValueEntered()+"\n";
			}
		}
		return sw;
	}
	
	
	/** Returns a string based on the type of content */
	public String getContentElement(int position){
		// -1 for both sizes means no resizing.
		return getContentElement (position, -1,-1);
	}
	
	/** Returns a string based on the type of content */
	public String getContentElement(int position, int width, int height){
		StandardContent content = getContentDefinition().getItem(position);
		return this.getElementValue(content, width, height);
	}
	
	/** Returns a string based on the type of content, from the key that identifies the kind of content required */
	public String getContentElement(String key){
		return getContentElement (key, -1,-1);
	}
	
	/** Returns a string based on the type of content, from the key that identifies the kind of content required */
	public String getContentElement(String key, int width, int height){
		StandardContent content = getContentDefinition().getItem(key);
		return this.getElementValue(content, width, height);
	}
	
	/** Returns a string based on the type of Standard content */
	private String getElementValue(StandardContent item, int width, int height){
		String sw = "";
		if (item.getTypeId()==StandardContent.TYPE_TEXT){
			sw = item.getValueEntered();
		}	
		if (item.getTypeId()==StandardContent.TYPE_HTML){
			sw = item.getValueEntered();
		}
		if (item.getTypeId()==StandardContent.TYPE_LONG_TEXT){
			sw = item.getValueEntered();
		}
		if (item.getTypeId()==StandardContent.TYPE_URL){
			sw = item.getValueEntered();
		}
		if (item.getTypeId()==StandardContent.TYPE_IMAGE){
			Attachment image = new Attachment (session,item.getImageId());
			// Both sizes must differ from -1 to get a resized image. Otherwise the full file is
			// returned.
			if (width != -1 && height != -1)
				sw = image.extractWebImage(width, height);
			else
				sw = image.extractWebFile();
		}
		if (item.getTypeId()==StandardContent.TYPE_CONTENT){
			sw = item.getValueEntered();
		}
		// Types not listed above, such as video and file, give an empty string.
		return sw;
	}
	
	/** Sets a string based on the type of content. For images the value is the path of the file to store as an attachment. */
	public boolean setContentElement(String key, String contentValue){
		boolean sw = true;
		StandardContent item = getContentDefinition().getItem(key);
		if (item.getTypeId()==StandardContent.TYPE_IMAGE){
			//Add to attachments
			Attachment attachment = new Attachment (session);
			attachment.setFileName(Tools.findFileNamefromPath(contentValue));
			// The value is the path of the file to store. If storing fails, the item keeps its
			// previous image id and false is returned.
			if (attachment.store(contentValue)){
				item.setImageId(attachment.getId());
			}else sw=false;
		}else{
			item.setValueEntered(contentValue);
		}
		return sw;
	}
	
	/** Gets the image id-reference for the content attached to this content identified by the key */
	public int getImageId (String key){
		int sw = 0;
		StandardContent item = getContentDefinition().getItem(key);
		if (item.getTypeId()==StandardContent.TYPE_IMAGE){
			// Keys that are not image items give 0.
			sw = item.getImageId();
		}
		return sw;
	}
	
	/** Gets the image reference for the content identified by the key */
	public Attachment getImage (String key){
		return new Attachment (session, getImageId(key));
	}
	
	public boolean hasContentElement(String key){
		StandardContent item = getContentDefinition().getItem(key);
		if (item.getTypeId()==StandardContent.TYPE_TEXT 
				|| item.getTypeId()==StandardContent.TYPE_HTML 
				|| item.getTypeId()==StandardContent.TYPE_LONG_TEXT 
				|| item.getTypeId()==StandardContent.TYPE_CONTENT 
				|| item.getTypeId()==StandardContent.TYPE_URL){
			if (item.getValueEntered().trim().length()>0) return true; else return false;
		}else if (item.getTypeId()==StandardContent.TYPE_IMAGE){
			// An image id of 0 means no image is attached.
			if (item.getImageId() != 0) return true; else return false;
		}else
			return true;
	}
	
	private void clearContentCache(){
		if (session.getParameters().useContentCache()==true){
			String cacheDir = session.getParameters().getContentCachePath();
			// A missing trailing separator is added, so paths with and without one give the same
			// file name.
			if (cacheDir.endsWith("\\")==false && cacheDir.endsWith("/")==false) cacheDir = cacheDir + "/";
			// Example: path "cache", partition 3 and code "ABC" give "cache/content-3-abc.obj".
			// The code is lower-cased here while the stored code is upper-case.
			String contentFile = cacheDir + "content-"+Integer.toString(session.getPartitionId())+"-"+code.toLowerCase()+".obj";
			Tools.deleteFile(contentFile);
		}
	}
	

	/**
	 * Return all important information about the content in XML format.
	 */
	public String toXMLString(){
		StringBuffer sw = new StringBuffer ();
		sw.append ("<content-id>"+Integer.toString(id)+"</content-id>");
		sw.append ("<content-code>"+getCode()+"</content-code>");
		sw.append ("<content-title>"+getName()+"</content-title>");
		//Create an extra tag with the full name of this content
		sw.append ("<content-full-name>"+toString()+"</content-full-name>");
		return sw.toString();
	}
	
	@Override
	public String toString () {
        // Example: code "AB1" and name "News" give "(AB1) News". An empty code gives only the
        // name.
        String sw = getCode ().trim ();
        if (sw.length() > 0) sw = "("+sw+") ";
        sw = sw + getName();
        return sw;
    }
	
	public String [] getTags () {
		// Each call merges the family tags into this content's own tag set, so they are also
		// stored by the next save().
		tags.addTags(getFamilyTags());
		return tags.getTags();
	}
	
	
	public void setTags (String tags) {
		this.tags.setTags(tags);
	}
	
	
	public void addTags (String [] tags) {
		this.tags.addTags(tags);
	}
	
	
	
	/**
	 * Retrieves all families associated to this content, and then get all the tags associated to this content's family.
	 */
	public String [] getFamilyTags () {
		Tags tags = new Tags ();
		tags.addTags(getFamily1().getTags());
		tags.addTags(getFamily2().getTags());
		tags.addTags(getFamily3().getTags());
		tags.addTags(getFamily4().getTags());
		tags.addTags(getFamily5().getTags());
		return tags.getTags();
	}
	
	/**
	 * Gets all family related tags and returns a semi-colon separated list.
	 */
	public String getFamilyTagsToString () {
		String [] tags = getFamilyTags ();
		String sw = "";
		for (int i=0;i<tags.length;i++){
			// Example: tags "a" and "b" give "a;b". No tags give an empty string.
			if (i>0) sw = sw + ";";
			sw = sw + tags[i];
		}
		return sw;
	}
	
	
	/**
	 * Wraps the key content element to a html tag
	 * @param key
	 */
	@Deprecated()
	public String getHTMLMedia(String key) {
		String url = getContentElement(key);
		return "<img src='"+url+"' />";
	}
	
	
	/**
	 * Transforms the content and all its related elements to a JSON string.
	 */
	public String toJSON () {
		StringBuffer sbf = new StringBuffer ();
		sbf.append ("{");
		sbf.append ("\"id\":"+Integer.toString(getId())+",\n");
		sbf.append ("\"code\":\""+Tools.stringToJSONString(getCode())+"\",\n");
		sbf.append ("\"name\":\""+Tools.stringToJSONString(getName())+"\",\n");
		// The name is truncated to 30 characters for this field; "name" above carries it whole.
		sbf.append ("\"toString\":\""+Tools.stringToJSONString(Tools.stringTruncate(name,30,"."))+"\",\n");
		sbf.append ("\"body\":{\n");
		
		//Need to order the different fields before showing them
		ContentDefinition def = this.getContentDefinition();
		StandardContent [] items=new StandardContent [def.getItemsCount()];
		int [] indexes=new int [def.getItemsCount()];
		for (int j=0;j<def.getItemsCount();j++){
			items[j]=def.getItem(j);
			indexes[j]=j;
		}
		boolean sw=true;
		// A bubble sort by getOrder(). Only a strictly greater order swaps, so items with equal
		// orders keep their definition order.
		while (sw==true){
			sw=false;
			for (int j=0;j<items.length-1;j++){
				if (items[j].getOrder()>items[j+1].getOrder()){
					StandardContent tmpItem=items[j];
					items[j]=items[j+1];
					items[j+1]=tmpItem;
					int tmpIndex = indexes[j];
					indexes[j]=indexes[j+1];
					indexes[j+1]=tmpIndex;
					sw=true;
				}
			}
		}
		
		
		for (int i=0;i<items.length;i++){
			if (i>0) sbf.append (",");
			sbf.append ("\""+Tools.stringToJSONString(items[i].getKey())+"\":");
			//Images are rendered as their web reference, other values as hex strings
			if (items[i].getTypeId()==StandardContent.TYPE_IMAGE){
				sbf.append ("\""+this.getContentElement(items[i].getKey())+"\"");
			}else{
				sbf.append ("\""+Tools.stringToHexString(items[i].getValueEntered())+"\"");
			}
		}
		sbf.append ("}");
		sbf.append ("}");
		return sbf.toString();
	}
	
	
	    
}
