/*
 * Reads and writes one form row in the FORMS table, always filtered by the session's partition.
 * The form's FormItem list is serialized into the FOR_DEFINITION text by buildDefinition and read
 * back by parseDefinition. The id and code constructors load the row through load and loadRecord.
 * save inserts through create when the id is 0 and updates otherwise. lastError records the
 * outcome of the last write.
 */
package com.lanvinix.form;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XMLparser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class Form {
	private int id = 0;
	private String code = "";
	private String name = "";
	private int objectTypeId = 0;
	private String description = "";
	/**
	 * This is null after a successful create or save, and holds a GENERAL_SQL_ERROR with the
	 * exception text after a failed one.
	 */
	private com.lanvinix.util.Error lastError = null;
	private boolean active = true;
	/**
	 * The position in this list decides the item1..itemN numbering written by buildDefinition.
	 */
	private Vector items = new Vector();
	private Session session = null;


	public Form(Session session) {
		this.session=session;
	}

	public Form(Session session, int id) {
		this.session=session;
		// If no row matches, every field keeps its default and id stays 0, so the form reports
		// isNew.
		load("SELECT * FROM FORMS WHERE PARTITION="+this.session.getPartitionIdString() +" AND FOR_ID = "+Integer.toString(id));
	}

	public Form(Session session, String code) {
		this.session=session;
		// The code is upper-cased and bound as a parameter, so only codes stored in upper case
		// match. A null code throws a NullPointerException before any query runs.
		load("SELECT * FROM FORMS WHERE PARTITION="+this.session.getPartitionIdString() +" AND FOR_CODE = ?", code.toUpperCase());
	}


	public Session getSession() {
		return this.session;
	}

	public int getItemsCount() {
		return items.size();
	}

	public FormItem getItem(int index) {
		return (FormItem)items.elementAt(index);
	}

	public int getObjectTypeId() {
		return this.objectTypeId;
	}

	public void setObjectTypeId(int objectTypeId) {
		this.objectTypeId = objectTypeId;
	}

	/**
	 * The match ignores case and trims the argument, and the first match wins. When nothing
	 * matches, a new empty FormItem is returned rather than null.
	 */
	public FormItem getItem(String key) {
		for (int xx = 0;xx<getItemsCount();xx++) {
			if (getItem(xx).getKey().equalsIgnoreCase(key.trim())) {
				return getItem(xx);
			}
		}
		return new FormItem();
	}

	public boolean isActive() {
		return this.active;
	}

	public void setId(int id) {
		this.id=id;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void addItem(FormItem ps) {
		items.addElement(ps);
	}

	public void setItem(FormItem ps,int index) {
		items.setElementAt(ps,index);
	}

	public void deleteItem(int position) {
		items.removeElementAt(position);
	}

	public int getId() {
		return this.id;
	}

	public com.lanvinix.util.Error getLastError() {
		return lastError;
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

	/**
	 * An id of 0 means no row exists yet. create assigns the id and sets it back to 0 when the
	 * insert fails.
	 */
	public boolean isNew() {
		if (this.id==0) return true;
		return false;
	}

	/**
	 * The text is rebuilt from the current items on every call.
	 */
	public String getMetadata() {
		return buildDefinition();
	}

	/**
	 * The existing item list is discarded and replaced with the parsed items.
	 */
	public void setMetadata(String metadata) {
		parseDefinition(metadata);
	}

	// Query parameters are bound in order to the '?' placeholders.
	private void load(String query, Object... params) {
		if(session.getParameters().debugSQL()) System.out.println("Form.load()");
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = session.getConnection("Form.load");
			stmt = con.prepareStatement(query);
			// Placeholders are numbered from 1, so params[0] fills the first '?'.
			for (int i=0;i<params.length;i++) {
				stmt.setObject(i+1,params[i]);
			}
			ResultSet rs = stmt.executeQuery();
			// Only the first row is read. Exceptions are logged, not thrown, and the connection is
			// returned in finally.
			if(rs.next()) {
				loadRecord(rs);
			}
			rs.close();
		} catch(Exception e) {session.errorLog(e);
		} finally {session.returnConnection("Form.load",con,stmt,null);}
	}	


	public void loadRecord(ResultSet rs) {
		Record record = new Record(rs);
		this.id=record.getInt("FOR_ID");
		this.objectTypeId=record.getInt("FOR_OBJECT_TYPE");
		this.code=record.getString("FOR_CODE");
		this.name=record.getString("FOR_NAME");
		this.description=record.getMemo("FOR_DESCRIPTION");		
		this.active=record.getBoolean("FOR_ACTIVE");
		parseDefinition(record.getMemo("FOR_DEFINITION"));
	}


	private void parseDefinition(String body) {
		XMLparser xmlp = new XMLparser(body);
		items = new Vector();
		// The "items" count decides how many tags are read. For example, a count of 2 reads item1
		// and item2, and other itemN tags are ignored.
		int itemsCount = xmlp.parseInt("items");
		for (int i=0;i<itemsCount;i++) {
			String tagName = "item"+Integer.toString(i+1);
			String itemStr = xmlp.parseTag(tagName);
			XMLparser itemp = new XMLparser(itemStr);
			FormItem item = new FormItem();
			item.setTypeId(itemp.parseInt("type"));
			item.setLabel(itemp.parseValue("label"));
			// Keys are trimmed here, and buildDefinition has already upper-cased them, so loaded
			// keys come back in upper case.
			item.setKey(itemp.parseValue("key").trim());
			item.setOrder(itemp.parseInt("order"));
			items.addElement(item);
		}
	}

	private boolean create() {
		if(session.getParameters().debugSQL()) System.out.println("Form.create()");
		// The id must be set before the default code below, because that code is built from it.
		id = Tools.findNextPrimaryKey(session,"FOR_ID","FORMS");
		// The default code is the configured prefix followed by the id, resized to seven
		// characters by Tools.zeroStringResize.
		if (getCode().length()==0) setCode(session.getParameters().getContentCodeStartingString()+Tools.zeroStringResize(Integer.toString(getId()),7));
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			String query = "INSERT INTO FORMS (PARTITION,FOR_ID,FOR_CODE,FOR_NAME,FOR_DESCRIPTION,";
			query+= "FOR_DEFINITION,FOR_ACTIVE,FOR_OBJECT_TYPE";
			query+=") VALUES (?,?,?,?,?,?,?,?)";
			con = session.getConnection("Form.create");
			stmt = con.prepareStatement(query);
			stmt.setInt(1,session.getPartitionId());
			stmt.setInt(2,id);
			stmt.setString(3,Tools.chkString(code));
			stmt.setString(4,Tools.chkString(name));
			stmt.setObject(5,Tools.chkString(description));
			stmt.setObject(6,buildDefinition());
			stmt.setBoolean(7,isActive());
			stmt.setInt(8,objectTypeId);
			stmt.executeUpdate();
			// A successful write clears any earlier error; a failure sets it, leaves the form new
			// and returns false.
			this.lastError=null;

		} catch (Exception e) {
			session.errorLog(e);
			this.lastError= new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR,e.toString());
			// Resetting the id keeps the form new, so the next save tries the insert again. A
			// default code set above stays in place.
			id = 0;
			return false;
		} finally {
			session.returnConnection("Form.create",con,stmt,null);
		}
		return true;
	}

	public boolean save() {
		if(isNew()) return create();
		if(session.getParameters().debugSQL()) System.out.println("Form.save()");
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			String query = "UPDATE FORMS SET FOR_CODE=?,FOR_NAME=?,FOR_DESCRIPTION=?,";
			query+= "FOR_DEFINITION=?,FOR_ACTIVE=?,FOR_OBJECT_TYPE=? ";
			// The partition in the WHERE clause limits the update to rows of the session's
			// partition.
			query+=" WHERE FOR_ID=? AND PARTITION=?";
			con = session.getConnection("Form.save");
			stmt = con.prepareStatement(query);
			stmt.setString(1,Tools.chkString(code));
			stmt.setString(2,Tools.chkString(name));
			stmt.setObject(3,Tools.chkString(description));
			stmt.setObject(4,buildDefinition());
			stmt.setBoolean(5,isActive());
			stmt.setInt(6,objectTypeId);
			stmt.setInt(7,id);
			stmt.setInt(8,session.getPartitionId());
			stmt.executeUpdate();
			this.lastError=null;

		} catch (Exception e) {
			session.errorLog(e);
			this.lastError=new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR,e.toString());
			return false;
		} finally {
			session.returnConnection("Form.save",con,stmt,null);
		}
		return true;

	}


	public void delete() {
		if(session.getParameters().debugSQL()) System.out.println("Form.delete()");
		// The result of the delete is not checked, and lastError is left unchanged.
		String query = "DELETE FROM FORMS WHERE PARTITION="+session.getPartitionIdString()+" AND FOR_ID="+Integer.toString(id);
		Tools.executeQuery(session,query);
	}

	private String buildDefinition() {
		// The format is a count tag, then one itemN block per item, with its fields in the form
		// <type=1/>. For example, one item with type 1, label "Name" and key " name " produces
		// <items>1</items> and then an item1 block with <type=1/>, <label=Name/>, <key=NAME/> and
		// <order=0/>.
		String metadata = "<items>"+Integer.toString(items.size())+"</items>\n";
		for (int i=0;i<items.size();i++) {
			FormItem item = (FormItem)items.elementAt(i);
			metadata+= "<item"+Integer.toString(i+1)+">\n";
			metadata+= "   <type="+Integer.toString(item.getTypeId())+"/>\n";
			metadata+= "   <label="+item.getLabel()+"/>\n";
			metadata+= "   <key="+item.getKey().trim().toUpperCase()+"/>\n";
			metadata+= "   <order="+Integer.toString(item.getOrder())+"/>\n";
			metadata+= "</item"+Integer.toString(i+1)+">\n";
		}
		return metadata;
	}

	/**
	 * Only the id, code and name are included. The code and name are escaped with
	 * Tools.stringToJSONString.
	 */
	public String toJSON() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		buffer.append("\"id\":" + Integer.toString(this.id) + ",\n");
		buffer.append("\"code\":\"" + Tools.stringToJSONString(this.code) + "\",\n");
		buffer.append("\"name\":\"" + Tools.stringToJSONString(getName()) + "\"\n");
		buffer.append("}");
		return buffer.toString();
	}

}
