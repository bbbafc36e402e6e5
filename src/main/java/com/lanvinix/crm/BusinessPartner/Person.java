/*
 * Holds the person-specific details of a business partner and maps them onto one row of the
 * PERSONS table, scoped to the session's partition. A constructor taking a partner id loads that
 * row through load and loadRecord. create inserts the same column set that save updates, and
 * delete removes the linked user, the row and the picture attachments. Picture attachments live in
 * two in-memory Vectors and are persisted only as semicolon-separated id lists inside the
 * PER_CUSTOM memo, written by buildPicturesXml and parsed back in loadRecord. Database failures
 * are logged through the session and recorded in the error field instead of being thrown.
 */
package com.lanvinix.crm.BusinessPartner;

import com.lanvinix.crm.Attachment.Attachment;
import com.lanvinix.crm.User.Department;
import com.lanvinix.crm.User.User;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;
import com.lanvinix.util.XMLparser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

/**
 * Each instance is bound to the Session given at construction. create, load, save and delete get
 * their connection, partition id and error log from it, and the XRef lookups also go through it.
 */
public class Person
{
/**
 * Together with the session partition this is the row key. save and delete target it, so it must
 * be set or loaded before either is called; it stays 0 until then.
 */
private int                               businessPartnerId 	 = 0;
private String                            sufix                 = "";
/**
 * Date fields start as an XDate built from null rather than as null itself, so create and save can
 * call getTimestamp on them without a null check.
 */
private XDate                             anniversary 	 		 = new XDate(null);
private XDate                             birthday              = new XDate(null);
private String                            birthPlace            = "";
private XDate                             death                 = new XDate(null);
/**
 * Deprecated fields are still written by create and save and read by loadRecord, so their columns
 * must stay in both statements.
 */
@Deprecated
private String                            carTelephoneNumber	 = "";
private int                               children              = 0;
private int                               departmentId          = 0;
private String                            email2Address         = "";
private String                            email3Address         = "";
private String                            firstName             = "";
private int                               genderId              = 0;
private String                            hobby                 = "";
@Deprecated
private String                            isdnNumber            = "";
private String                            jobTitle              = "";
private String                            lastName              = "";
@Deprecated
private String                            netMeetingAlias       = "";
@Deprecated
private String                            netMeetingServer      = "";
@Deprecated
private String                            nickName              = "";
@Deprecated
private String                            pagerNumber           = "";
private String                            personalHomePage      = "";
private String                            profession            = "";
@Deprecated
private String                            radioTelephoneNumber  = "";
private String                            spouse                = "";
private String                            telexNumber           = "";
private String                            title                 = "";
@Deprecated
private String                            ttyTddTelephoneNumber = "";
private String                            languages             = "";
private int                               pictureId             = 0;
private int                               maritalStatusId       = 0;
/**
 * The iPhoneToken and androidToken values are stored in the PER_IPHONE and PER_ANDROID columns.
 */
private String                            iPhoneToken           = "";
private String                            androidToken          = "";
/**
 * Both Vectors hold Attachment objects. Only their ids reach the database, through the PER_CUSTOM
 * memo.
 */
private Vector	                          publicPictures        = new Vector();
private Vector	                          privatePictures       = new Vector();
/**
 * This is set by create, load and save when they catch an exception. No method here clears it, so
 * after a later success it still holds the earlier failure.
 */
private com.lanvinix.util.Error             error 		     		 = null;					
private Session			                     session 		 	   = null; 

//---------------------------------------------------------------------------------------------------------------------	
public String getiPhoneToken()
	{
	return(iPhoneToken);
	}
//---------------------------------------------------------------------------------------------------------------------	
public void setiPhoneToken(String token)
	{
	this.iPhoneToken=token;
	}
//---------------------------------------------------------------------------------------------------------------------	
public String getAndroidToken()
{
return(androidToken);
}
//---------------------------------------------------------------------------------------------------------------------	
public void setAndroidToken(String token)
{
this.androidToken=token;
}
//-------------------------------------------------------------------------------------------------------------
public void setMaritalStatusId (int a) {maritalStatusId = a;}
public int getMaritalStatusId () {return maritalStatusId;}

/**
 * The marital status is looked up by id alone through session.getXRef, whereas getGender searches
 * the XRefs of a fixed type.
 */
public XRef getMaritalStatus () {return session.getXRef(maritalStatusId);}

public void setBusinessPartnerId (int a) {businessPartnerId = a;}
public int getBusinessPartnerId () {return businessPartnerId;}

public void setSufix (String aString) {sufix = aString;}
public String getSufix () {return sufix;}

public XDate getAnniversary () {return anniversary;}
public void setAnniversary (XDate aDate) {anniversary = aDate;}

public XDate getBirthday () {return birthday;}
public void setBirthday (XDate aDate) {birthday = aDate;}

@Deprecated
public String getCarTelephoneNumber () {return carTelephoneNumber;}
@Deprecated
public void setCarTelephoneNumber (String aPhoneNumber) {carTelephoneNumber = aPhoneNumber;}

public int getChildren () {return children;}
public void setChildren (int aVal) {children = aVal;}

@Deprecated
public int getDepartmentId () {return departmentId;}
@Deprecated
public void setDepartmentId (int aId) {departmentId = aId;}
@Deprecated
public Department getDepartment () {return new Department(session, departmentId);}

public String getEmail2Address () {return email2Address;}
public void setEmail2Address (String anEmailAddress) {email2Address = anEmailAddress;}

public String getEmail3Address () {return email3Address;}
public void setEmail3Address (String anEmailAddress) {email3Address = anEmailAddress;}

public String getFirstName () {return firstName;}
/**
 * Only setFirstName and setLastName pass their input through Tools.chkNull. getLongName calls
 * firstName.length() and so depends on firstName not being null.
 */
public void setFirstName (String aString) {firstName = Tools.chkNull(aString);}

public int getGenderId () {return genderId;}
public void setGenderId (int aVal) {genderId = aVal;}

// 28 is the XRef type of genders
public XRef getGender () {return session.getXRefs().find(28,genderId);}

public String getHobby () {return hobby;}
public void setHobby (String aString) {hobby = aString;}

@Deprecated
public String getISDNNumber () {return isdnNumber;}
@Deprecated
public void setISDNNumber (String anIsdnNumber) {isdnNumber = anIsdnNumber;}

public String getJobTitle () {return jobTitle;}
public void setJobTitle (String aString) {jobTitle = aString;}

public String getLastName () {return lastName;}
public void setLastName (String aString) {lastName = Tools.chkNull(aString);}

@Deprecated
public String getNetMeetingAlias () {return netMeetingAlias;}
@Deprecated
public void setNetMeetingAlias (String aString) {netMeetingAlias = aString;}

@Deprecated
public String getNetMeetingServer () {return netMeetingServer;}
@Deprecated
public void setNetMeetingServer (String aString) {netMeetingServer = aString;}

@Deprecated
public String getNickName () {return nickName;}
@Deprecated
public void setNickName (String aName) {nickName = aName;}

@Deprecated
public String getPagerNumber () {return pagerNumber;}
@Deprecated
public void setPagerNumber (String aNumber) {pagerNumber = aNumber;}

public String getPersonalHomePage () {return personalHomePage ;}
public void setPersonalHomePage (String anUri) {personalHomePage = anUri;}

public String getProfession () {return profession;}
public void setProfession (String aString) {profession = aString;}

@Deprecated
public String getRadioTelephoneNumber () {return radioTelephoneNumber;}
@Deprecated
public void setRadioTelephoneNumber (String aString) {radioTelephoneNumber = aString;}

public String getSpouse () {return spouse;}
public void setSpouse (String aString) {spouse = aString;}

public String getTelexNumber () {return telexNumber;}
public void setTelexNumber (String aTelexNumber) {telexNumber = aTelexNumber;}

public String getTitle () {return title;}
public void setTitle (String aString) {title = aString;}

@Deprecated
public String getTTYTDDTelephoneNumber () {return ttyTddTelephoneNumber;}
@Deprecated
public void setTTYTDDTelephoneNumber (String aString) {ttyTddTelephoneNumber = aString;}

public void setLanguages (String aString) {languages = aString;}
public String getLanguages () {return languages;}


//-------------------------------------------------------------------------------------------------------------
public String getLongName ()
	{
	// The space is added only when the first name is non-empty. For example, "Ann" and "Lee" give
	// "Ann Lee", while "" and "Lee" give "Lee" with no leading space.
	String st = firstName;
	if (st.length() > 0) st+=" ";
	st += lastName;
	return st;
	}
	
//-------------------------------------------------------------------------------------------------------------
public String toString ()
	{
	// The display string is the long name, so it is empty for a person without names.
	return getLongName();
	}

//-------------------------------------------------------------------------------------------------------------
public Person(Session session)
	{
	// All fields keep their defaults, which suits a new person that will later be stored with
	// create.
	this.session = session;
	}
//-------------------------------------------------------------------------------------------------------------
public Person(Session session, int businessPartnerId)
	{
	this.session = session;
	// The partner id and the partition string are concatenated into the SQL. If several rows
	// matched, load would use only the first.
	String query = "SELECT * FROM PERSONS WHERE "+
						" PARTITION=" +  session.getPartitionIdString() +
						" AND "+
						" PER_BUSINESS_PARTNER="+Integer.toString(businessPartnerId);
	this.load(query);						
	}
	
//-------------------------------------------------------------------------------------------------------------
public Person(Session session, Integer businessPartnerId)
	{
	// This matches the int constructor, but the Integer is unboxed with intValue, so a null
	// argument throws NullPointerException before any query runs.
	this.session = session;
	String query = "SELECT * FROM PERSONS WHERE "+
						" PARTITION=" +  session.getPartitionIdString() +
						" AND"+
						" PER_BUSINESS_PARTNER="+Integer.toString(businessPartnerId.intValue());
	this.load(query);						
	}
	
//-------------------------------------------------------------------------------------------------------------
public synchronized boolean create()
	{
	boolean result = false;
	// Trace output is printed only when the session parameters enable SQL debugging.
	if (session.getParameters().debugSQL()) System.out.println("Person.create()");
	PreparedStatement ps = null;
	try
	 	{
	   // The statement has 33 columns and three rows of placeholders (10 + 10 + 10 + 3). Each
	   // setter index below must match the position of its column in this list.
	   ps = this.session.getConnection("Person.create").prepareStatement(
					"INSERT INTO PERSONS " + 
					"(" +
					"PER_BUSINESS_PARTNER,"+
					"PER_TITLE,"+
					"PER_FIRST_NAME,"+
					"PER_LAST_NAME,"+
					"PER_SUFIX,"+
					"PER_DEPARTMENT,"+
					"PER_JOB_TITLE,"+
					"PER_CAR_PHONE,"+
					"PER_ISDN,"+
					"PER_PAGER,"+
					"PER_RADIO_PHONE,"+
					"PER_TTYTTD,"+
					"PER_HOBBIES,"+
					"PER_ANNIVERSARY,"+
					"PER_SPOUSE,"+
					"PER_EMAIL_2,"+
					"PER_EMAIL_3,"+
					"PER_BIRTHDATE,"+
					"PER_BIRTH_PLACE,"+
					"PER_DEATH,"+
					"PER_GENDER,"+
					"PER_CHILDS,"+
					"PER_LANGUAGES,"+
					"PER_WEB,"+
					"PER_NET_MEETING_ALIAS,"+
					"PER_NET_MEETING_SERVER,"+
					"PER_NIC_NAME,"+
					"PARTITION,"+
					"PER_PICTURE,"+
					"PER_MARITAL_STATUS,"+
					"PER_IPHONE,"+
					"PER_ANDROID,"+
					"PER_CUSTOM" +
					") VALUES (" +
					"?,?,?,?,?,?,?,?,?,?,"+
					"?,?,?,?,?,?,?,?,?,?,"+
					"?,?,?,?,?,?,?,?,?,?,"+
					"?,?,?"+
					")");
	   ps.setInt   (1,businessPartnerId);
	   ps.setString(2,title);
	   ps.setString(3,firstName);
	   ps.setString(4,lastName);
	   ps.setString(5,sufix);
	   ps.setInt   (6,departmentId);
	   ps.setString(7,jobTitle);
	   ps.setString(8,carTelephoneNumber);
	   ps.setString(9,isdnNumber);
	   ps.setString(10,pagerNumber);
	   ps.setString(11,radioTelephoneNumber);
	   ps.setString(12,ttyTddTelephoneNumber);
	   ps.setString(13,hobby);
	   ps.setTimestamp(14,anniversary.getTimestamp());
	   ps.setString(15,spouse);
	   ps.setString(16,email2Address);
	   ps.setString(17,email3Address);
	   ps.setTimestamp(18,birthday.getTimestamp());
	   ps.setString(19,birthPlace);
	   ps.setTimestamp(20,death.getTimestamp());
	   ps.setInt   (21,genderId);
	   ps.setInt   (22,children);
	   ps.setString(23,languages);
	   ps.setString(24,personalHomePage);
	   ps.setString(25,netMeetingAlias);
	   ps.setString(26,netMeetingServer);
	   ps.setString(27,nickName);
	   // The partition comes from the session rather than from a field, so the row always lands in
	   // the current session's partition.
	   ps.setInt   (28,this.session.getPartitionId());
	   ps.setInt   (29,pictureId);
	   ps.setInt   (30,maritalStatusId);
	   ps.setString(31,iPhoneToken);
	   ps.setString(32,androidToken);
	   // PER_CUSTOM receives the picture-id markup, so pictures added before create are stored
	   // with the row.
	   ps.setObject(33,buildPicturesXml());
	   ps.executeUpdate();
	   this.session.returnConnection("Person.create",ps);
		// This is reached only when executeUpdate completes without throwing; the update count is
		// not checked.
		result = true;
		}
	 catch (Exception e)
	 	{
	 	// The exception is logged and stored in error, and the caller sees only the false return
	 	// value.
	 	this.session.errorLog(e);	
		this.error=new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR,e.toString());
		}
	finally
	 	{
		this.session.returnConnection("Person.create",ps);
	 	}
	return result;			
	
	}
//-------------------------------------------------------------------------------------------------------------
private boolean load(String query)
	{
	// This is used only by the id constructors. If no row matches, it returns false and every
	// field keeps its default value.
	if (this.session.getParameters().debugSQL()) System.out.println("Person._load(String)");
	boolean result = false;
	Connection 	  c  = null;
	Statement     s  = null;
	ResultSet     rs = null;
	try
		{
		c = this.session.getConnection("Person._load(String)");
  		s = c.createStatement();
  		rs = s.executeQuery(query);
  		// Only the first row is read; the cursor is not advanced any further.
  		if (rs.next())
  			{
		  	this.loadRecord(rs);
			result=true;
			}
		}
	catch (Exception e)
		{
		this.session.errorLog(e);
		this.error = new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR,e.toString());
		// Even with this early return, the finally block still runs and hands the connection,
		// statement and result set back to the session.
		return false;
		}
	finally
		{
		this.session.returnConnection("Person._load(String)",c,s,rs);
		}
	return result;
	}

//-------------------------------------------------------------------------------------------------------------
public boolean save()
	{
	// Rewrites every stored column of the row that matches the partner id and the session
	// partition. It returns true whenever the statement runs, even if no row matched, because the
	// update count is not read.
	boolean result = false;
	if (this.session.getParameters().debugSQL()) System.out.println("Person.save()");
	PreparedStatement ps = null;
	try
	 	{
	   ps = this.session.getConnection("Person.save").prepareStatement(
					"UPDATE PERSONS SET " + 
					"PER_TITLE=?,"+
					"PER_FIRST_NAME=?,"+
					"PER_LAST_NAME=?,"+
					"PER_SUFIX=?,"+
					"PER_DEPARTMENT=?,"+
					"PER_JOB_TITLE=?,"+
					"PER_CAR_PHONE=?,"+
					"PER_ISDN=?,"+
					"PER_PAGER=?,"+
					"PER_RADIO_PHONE=?,"+
					"PER_TTYTTD=?,"+
					"PER_HOBBIES=?,"+
					"PER_ANNIVERSARY=?,"+
					"PER_SPOUSE=?,"+
					"PER_EMAIL_2=?,"+
					"PER_EMAIL_3=?,"+
					"PER_BIRTHDATE=?,"+
					"PER_BIRTH_PLACE=?,"+
					"PER_DEATH=?,"+
					"PER_GENDER=?,"+
					"PER_CHILDS=?,"+
					"PER_LANGUAGES=?,"+
					"PER_WEB=?,"+
					"PER_NET_MEETING_ALIAS=?,"+
					"PER_NET_MEETING_SERVER=?,"+
					"PER_NIC_NAME=?,"+
					"PARTITION=?,"+
					"PER_PICTURE=?,"+
					"PER_MARITAL_STATUS=?,"+
					"PER_IPHONE=?,"+
					"PER_ANDROID=?,"+
					"PER_CUSTOM=?"+
					" WHERE "+
					"PER_BUSINESS_PARTNER=?" +
					" AND " +
					"PARTITION=?");
	   // Each index here is one lower than in create, because PER_BUSINESS_PARTNER moves to the
	   // WHERE clause. For example, title is parameter 2 in create and parameter 1 here.
	   ps.setString(1,title);
	   ps.setString(2,firstName);
	   ps.setString(3,lastName);
	   ps.setString(4,sufix);
	   ps.setInt   (5,departmentId);
	   ps.setString(6,jobTitle);
	   ps.setString(7,carTelephoneNumber);
	   ps.setString(8,isdnNumber);
	   ps.setString(9,pagerNumber);
	   ps.setString(10,radioTelephoneNumber);
	   ps.setString(11,ttyTddTelephoneNumber);
	   ps.setString(12,hobby);
	   ps.setTimestamp(13,anniversary.getTimestamp());
	   ps.setString(14,spouse);
	   ps.setString(15,email2Address);
	   ps.setString(16,email3Address);
	   ps.setTimestamp(17,birthday.getTimestamp());
	   ps.setString(18,birthPlace);
	   ps.setTimestamp(19,death.getTimestamp());
	   ps.setInt   (20,genderId);
	   ps.setInt   (21,children);
	   ps.setString(22,languages);
	   ps.setString(23,personalHomePage);
	   ps.setString(24,netMeetingAlias);
	   ps.setString(25,netMeetingServer);
	   ps.setString(26,nickName);
	   // PARTITION is set to the same session value that the WHERE clause uses at parameter 34, so
	   // the update never moves the row to another partition.
	   ps.setInt   (27,this.session.getPartitionId());
	   ps.setInt   (28,pictureId);
	   ps.setInt   (29,maritalStatusId);
	   ps.setString(30,iPhoneToken);
	   ps.setString(31,androidToken);
	   ps.setObject(32,buildPicturesXml());
	   //where
	   ps.setInt   (33,businessPartnerId);
	   ps.setInt   (34,this.session.getPartitionId());
  	   ps.executeUpdate();
	   this.session.returnConnection("Person.save",ps);
	 	result = true;
	 	}
	 catch (Exception e)
	 	{
	 	this.session.errorLog(e);
		this.error=new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR,e.toString());
		}
	 finally
	 	{
	 	this.session.returnConnection("Person.save",ps);
		}
	return result;			
	}
//-------------------------------------------------------------------------------------------------------------
public void loadRecord(ResultSet rs)
	{
	// This is public so that code iterating its own PERSONS result set can fill a Person from the
	// current row. It reads columns through a Record wrapper and does not move the cursor.
	Record r = new Record(rs);
	this.businessPartnerId = r.getInt("PER_BUSINESS_PARTNER");
	this.title = r.getString("PER_TITLE");
	this.firstName = r.getString("PER_FIRST_NAME");
	this.lastName = r.getString("PER_LAST_NAME");
	this.sufix = r.getString("PER_SUFIX");
	this.departmentId = r.getInt("PER_DEPARTMENT");
	this.jobTitle = r.getString("PER_JOB_TITLE");
	this.carTelephoneNumber = r.getString("PER_CAR_PHONE");
	this.isdnNumber = r.getString("PER_ISDN");
	this.pagerNumber = r.getString("PER_PAGER");
	this.radioTelephoneNumber = r.getString("PER_RADIO_PHONE");
	this.ttyTddTelephoneNumber = r.getString("PER_TTYTTD");
	this.hobby = r.getString("PER_HOBBIES");
	this.anniversary = r.getXDate("PER_ANNIVERSARY");
	this.spouse = r.getString("PER_SPOUSE");
	this.email2Address = r.getString("PER_EMAIL_2");
	this.email3Address = r.getString("PER_EMAIL_3");
	this.birthday = r.getXDate("PER_BIRTHDATE");
	this.death = r.getXDate("PER_DEATH");
	this.birthPlace = r.getString("PER_BIRTH_PLACE");
	this.genderId = r.getInt("PER_GENDER");
	this.children = r.getInt("PER_CHILDS");
	this.languages = r.getString("PER_LANGUAGES");
	this.personalHomePage = r.getString("PER_WEB");
	this.netMeetingAlias = r.getString("PER_NET_MEETING_ALIAS");
	this.netMeetingServer = r.getString("PER_NET_MEETING_SERVER");
	this.nickName = r.getString("PER_NIC_NAME");
	this.pictureId = r.getInt("PER_PICTURE");
	this.maritalStatusId = r.getInt("PER_MARITAL_STATUS");
	// The token setters used here do nothing but assign the field, so this is the same as
	// assigning directly.
	this.setiPhoneToken(r.getString("PER_IPHONE"));
	this.setAndroidToken(r.getString("PER_ANDROID"));
	
	Person p        = this;               
	// PER_CUSTOM holds the markup written by buildPicturesXml. The public and private id lists are
	// read from it by tag name.
	XMLparser xml   = new XMLparser(r.getMemo("PER_CUSTOM"));
	// Both Vectors are replaced rather than cleared or appended to, so loading a record again
	// discards any pictures held in memory.
	p.publicPictures  = new Vector();
	p.privatePictures = new Vector();
	String myString = xml.parseTag("public-pictures");
	// For example, the tag text 12;15; is split on ';', and each piece is turned into an int with
	// Tools.stringToInt to build an Attachment.
	Vector v        = Tools.stringArrayToVector(Tools.stringToStringArray(myString, ';'));  
	for (int i = 0; i < v.size(); i++)
		{
		Attachment at = new Attachment(p.session, Tools.stringToInt((String)(v.elementAt(i))));
		p.publicPictures.addElement(at);
		}
	
	// The private list is parsed the same way as the public list, using the private-pictures tag.
	myString  = xml.parseTag("private-pictures");
	v=Tools.stringArrayToVector(Tools.stringToStringArray(myString, ';'));  
	for (int i = 0; i < v.size(); i++)
		{
		Attachment at = new Attachment(p.session, Tools.stringToInt((String)(v.elementAt(i))));
		p.privatePictures.addElement(at);
		}
		
	
	}
//-------------------------------------------------------------------------------------------------------------
public void delete()
	{
	// Order of work: delete the user linked to this partner, then the PERSONS row, then the
	// attachments in the in-memory lists. Pictures that were never loaded or added to this object
	// are not deleted.
	if (this.session.getParameters().debugSQL()) System.out.println("Person.delete()");
	User u =  new User (this.session);
	u.loadUsingBusinessPartner(this.getBusinessPartnerId());
	// A user is deleted only when loadUsingBusinessPartner found one, that is, when isNew reports
	// false.
	if (!u.isNew()) u.delete();
	// Tools.executeQuery returns no status, so delete cannot report whether a row was removed.
	String query = "DELETE FROM PERSONS WHERE PARTITION=" + session.getPartitionIdString() +" AND PER_BUSINESS_PARTNER="+Integer.toString(businessPartnerId);
	Tools.executeQuery(session,query);
	for (int i = 0; i < publicPictures.size(); i++)
		{
		Attachment at = (Attachment)publicPictures.elementAt(i);
		at.delete();
		}
	for (int i = 0; i < privatePictures.size(); i++)
		{
		Attachment at = (Attachment)privatePictures.elementAt(i);
		at.delete();
		}
	
	}
//-------------------------------------------------------------------------------------------------------------
public void setLongName(String theName)
	{
	// Trims the input and ignores it if empty. Without a space, only the last name is set and the
	// first name is left unchanged. Otherwise the text is split at the first space, so "Ann Marie
	// Lee" gives first name "Ann" and last name "Marie Lee". A null argument throws at trim.
	theName = theName.trim();
	if (theName.length() == 0) return;
	if (theName.indexOf(" ") == -1)
		{
		this.setLastName(theName);
		return;
		}
		
	int blank = theName.indexOf(" ");
	setFirstName(theName.substring(0,blank));
	setLastName(theName.substring(blank+1));
		
	}

/**
 * The int overloads wrap the id in a new Attachment. Like the other add methods, they change only
 * memory until save or create runs.
 */
public void addPublicPicture (int a) {this.addPublicPicture(new Attachment (this.session, a));}
public void addPrivatePicture (int a) {this.addPrivatePicture(new Attachment (this.session, a));}
public void addPublicPicture (Attachment a) {publicPictures.addElement(a);}	
public void addPrivatePicture (Attachment a) {privatePictures.addElement(a);}
/**
 * These return the live Vectors, so changes made by callers are what the next save writes.
 */
public Vector getPublicPictures () {return publicPictures;}
public Vector getPrivatePictures () {return privatePictures;}

//---------------------------------------------------------------------------------------------------------
// Builds the PER_CUSTOM memo listing the attachment ids of the public and private pictures
private String  buildPicturesXml()
	{
	Attachment     at   = null;
	// Each id is followed by ';', including the last. For example, public ids 12 and 15 with no
	// private ids give
	// <public-pictures>12;15;</public-pictures><private-pictures></private-pictures>.
	String st = "<public-pictures>";
	for (int i = 0; i < publicPictures.size(); i++)
		{
		at = (Attachment)publicPictures.elementAt(i);
		st += Integer.toString(at.getId())+";";
		}
	st += "</public-pictures>";
	st += "<private-pictures>";
	for (int i = 0; i < privatePictures.size(); i++)
		{
		at = (Attachment)privatePictures.elementAt(i);
		st += Integer.toString(at.getId())+";";
		}
	st += "</private-pictures>";
	return st;
	}

//---------------------------------------------------------------------------------------------------------
public void deletePublicPicture(int atid)
	{
	Attachment at = null;
	// The attachment is deleted by id whether or not it is in the public list. The list is then
	// cleaned and the row saved.
	new Attachment(this.session, atid).delete();
	try
		{
		for (int i = 0; i < publicPictures.size(); i++)
			{
			at = (Attachment)publicPictures.elementAt(i);
			if (at.getId()==atid) publicPictures.removeElementAt(i);
			}
		}
	catch (Exception e) {}
	// save writes the shortened list into PER_CUSTOM; its return value is ignored.
	this.save();
	}

//---------------------------------------------------------------------------------------------------------
public void deletePrivatePicture(int atid)
	{
	Attachment at = null;
	// This works like deletePublicPicture, but on the private list.
	new Attachment(this.session, atid).delete();
	try
		{
		for (int i = 0; i < privatePictures.size(); i++)
			{
			at = (Attachment)privatePictures.elementAt(i);
			if (at.getId()==atid) privatePictures.removeElementAt(i);
			}
		}
	catch (Exception e) {}
	this.save();
	}

//---------------------------------------------------------------------------------------------------------
public void removePicture(int atid)
	{
	// Takes the id out of both lists but leaves the attachment itself in place. Each helper calls
	// save, so the row is written twice.
	removePrivatePicture(atid);
	removePublicPicture(atid);
	}

//---------------------------------------------------------------------------------------------------------
public void removePublicPicture(int atid)
	{
	// This only takes the attachment out of the public list and does not delete it. The row is
	// then saved.
	Attachment at = null;
	try
		{
		for (int i = 0; i < this.publicPictures.size(); i++)
			{
			at = (Attachment)publicPictures.elementAt(i);
		
			if (at.getId()==atid) 
				{
				publicPictures.removeElementAt(i);
				}
			}
		}
	catch (Exception e) {}
	this.save();
	}

//---------------------------------------------------------------------------------------------------------
public void removePrivatePicture(int atid)
	{
	// This only takes the attachment out of the private list and does not delete it. The row is
	// then saved.
	Attachment at = null;
	try
		{
		for (int i = 0; i < privatePictures.size(); i++)
			{
			at = (Attachment)privatePictures.elementAt(i);
			if (at.getId()==atid) privatePictures.removeElementAt(i);
			}
		}
	catch (Exception e) {}
	this.save();
	}

//---------------------------------------------------------------------------------------------------------
public void deletePicture(int atid)
	{
	// Calls both delete variants, so the attachment's delete is called twice and the row is saved
	// twice.
	deletePrivatePicture(atid);
	deletePublicPicture(atid);
	}
	
//-------------------------------------------------------------------------------------------------------------
public boolean validate()
	{
	// No field is checked; every person counts as valid.
	return true;
	}

//-------------------------------------------------------------------------------------------------------------
public Session getSession() {
	return session;
}
//-------------------------------------------------------------------------------------------------------------
public String toJSON()
	{
	// The names are escaped with Tools.stringToJSONString, while the department JSON is inserted
	// unquoted as a nested object. An example is
	// {"firstName":"Ann","lastName":"Lee","department":{...}}, with a newline after each entry.
	StringBuffer s = new StringBuffer();
	s.append("{");
	s.append("\"firstName\":\""+Tools.stringToJSONString(this.getFirstName())+"\",\n");
	s.append("\"lastName\":\""+Tools.stringToJSONString(this.getLastName())+"\",\n");
	s.append("\"department\":"+this.getDepartment().toJSON()+"\n");
	s.append("}");
	return s.toString();
	}
//-------------------------------------------------------------------------------------------------------------
}
