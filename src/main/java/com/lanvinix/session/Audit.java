/*
 * Keeps one audit row per object and partition in the AUDIT table, holding created/updated times
 * and users plus an ever-growing text log. The constructor resolves the object id and type from
 * the instance through ObjectTypes and, when the session's audit parameter is on, loads any
 * existing row, which marks the object saved. addAudit appends timestamped, user-stamped lines in
 * memory; save then chooses UPDATE when a row is known and INSERT otherwise. Each write path adds
 * its own "Created." or "Updated." line first, and failures are logged and kept in the error field
 * instead of being thrown.
 */
package com.lanvinix.session;

import com.lanvinix.crm.ObjectTypes;
import com.lanvinix.crm.User.User;
import com.lanvinix.dao.Record;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

@Deprecated
public class Audit {
    private int objectTypeId = 0;
	private int objectId = 0;
    /**
     * Placeholder dates used until load fills them or a write path replaces them; an insert keeps
     * this updated value because saveNewRecord sets only created.
     */
    private XDate created = new XDate(null);
    private int createdByUserId = 0;
    private XDate updated = new XDate(null);
    private int updatedByUserId = 0;
    private String audit = "";
    private Session session;
    private String error = "";
    /**
     * True once load found a row or a write completed without an exception; save uses it to pick
     * UPDATE over INSERT.
     */
    private boolean saved = false;

    public int getObjectTypeId() {
		return this.objectTypeId;
	}

	public int getObjectId() {
		return this.objectId;
	}    
	
	public XDate getCreated() {
		return this.created;
	}
	
	public int getCreatedByUserId() {
		return this.createdByUserId;
	}
	
	public User getCreatedByUser() {
		// Builds a fresh User on every call from the stored id; nothing is cached.
		return new User(this.session, this.createdByUserId); 
	}
	
	public XDate getUpdated() {
		return this.updated;
	}
	
	public int getUpdatedByUserId() {
		return this.updatedByUserId;
	}

	public User getUpdatedByUser() {
		return new User(this.session, this.updatedByUserId); 
	}
	
	public String getAudit() {
		return this.audit;
	}
	
	public void setObjectTypeId(int objectTypeId) {
		this.objectTypeId = objectTypeId;
	}	
	
	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}	
	
	public void setCreated(XDate created) {
		this.created = created;
	}
	
	public void setCreatedByUserId(int createdByUserId) {
		this.createdByUserId = createdByUserId;
	}
	
	public void setUpdated(XDate updated) {
		this.updated = updated;
	}
	
	public void setUpdatedByUserId(int updatedByUserId) {
		this.updatedByUserId = updatedByUserId;
	}
	
	public Audit (Session session, Object instance) {
		this.session = session;
    	this.objectId = ObjectTypes.findObjectId(instance);
    	this.objectTypeId = ObjectTypes.findObjectType(instance);
		// With auditing off nothing is loaded, so fields keep their defaults and saved stays
		// false.
		if (this.session.getParameters().getAudit()) {			
			this.load(this.objectId, this.objectTypeId);
		}
    }
    
	public void addAudit(String audit) {
    	// Each entry starts with CRLF, so the log text begins with a line break; an entry reads
    	// "[<long date> <full name>] text".
    	this.audit += Tools.CRLF + "[" + new XDate().toLongString() + " " + session.getUser().getFullName() + "] " + audit;
    }

	public void addAudit(String audit, boolean save) {
    	this.audit += Tools.CRLF + "[" + new XDate().toLongString() + " " + session.getUser().getFullName() + "] " + audit;
    	// Persists right away through save, which may itself append "Created." or "Updated."
    	// before writing.
    	this.save(); 
    }    
	
    /**
     * Saves the object
     */
    public void save () {
		
    	if (!this.session.getParameters().getAudit()) {
    		return;
    	}
    	// A zero id or type forces the insert path even if a row was loaded earlier.
    	if ((this.getObjectId() == 0) || (this.getObjectTypeId() == 0)) {
    		this.saved = false;
    	}
    	
		// Determine if will need to save or update the record
		if (this.saved) {
			this.updateRecord();	
		}
		else {
			this.saveNewRecord();
		}    	
    }
    
    /**
     * Saves the object
     */
    private void updateRecord () {
		// The timestamp, user and "Updated." line change in memory before the write, so they
		// remain even if the statement fails.
		this.setUpdated(new XDate());
		this.setUpdatedByUserId(session.getUserId());
		this.addAudit("Updated.");

		Connection c = null;
		PreparedStatement ps = null;
		try {
	        String query = "UPDATE AUDIT SET " +
				" AUD_CREATED=?" + 
				",AUD_CREATED_BY=?" +
				",AUD_UPDATED=?" +
				",AUD_UPDATED_BY=?" +
				",AUD_AUDIT=? " +
				" WHERE AUD_OBJECT_ID=?" +
				" AND AUD_OBJECT_TYPE=?" +				
				" AND PARTITION=?";  

			// The same label is passed to getConnection and returnConnection so the session can
			// pair the two calls.
			String method = "Audit.save"; 
			c = this.session.getConnection(method);		
			ps = c.prepareStatement(query);
			
			// Pre-increment starts binding at index 1; the order of the set calls must match the
			// placeholder order in the query.
			int i = 0; 
			ps.setTimestamp(++i, this.getCreated().getTimestamp());
			ps.setInt(++i, this.getCreatedByUserId());
			ps.setTimestamp(++i, this.getUpdated().getTimestamp());
			ps.setInt(++i, this.getUpdatedByUserId());
			ps.setString(++i, this.getAudit());
			ps.setInt(++i, this.getObjectId());
			ps.setInt(++i, this.getObjectTypeId());
			ps.setInt(++i, this.session.getPartitionId());			
			ps.executeUpdate();
			
			this.saved = true; 
		}
    	catch (Exception e) {
    		// The exception is not rethrown; saved keeps its previous value and the message lands
    		// in error.
    		this.session.errorLog(e);
    		this.error = e.toString();
   		}
		finally {
			// Runs on success and on failure, returning the connection and statement to the
			// session.
			this.session.returnConnection("Audit.save", c, ps, null);
		}
    }    
    
    /**
     * Saves the object
     */
    private void saveNewRecord () {
    	if (!this.session.getParameters().getAudit()) {
    		return;
    	}
		// Created fields and the "Created." line are set before binding so the inserted text
		// already contains that line.
		this.setCreated(new XDate());
		this.setCreatedByUserId(this.session.getUserId());
		this.addAudit("Created.");
		
		Connection c = null;
		PreparedStatement ps = null;
		try {
	        String query = "INSERT INTO AUDIT (" +
				 "AUD_OBJECT_ID" +
				",AUD_OBJECT_TYPE" +
				",AUD_CREATED" + 
				",AUD_CREATED_BY" +
				",AUD_UPDATED" +
				",AUD_UPDATED_BY" +
				",AUD_AUDIT" +
				",PARTITION) " +
	      		"VALUES (?,?,?,?,?,?,?,?)";  

			c = this.session.getConnection("Audit.create");		
			ps = c.prepareStatement(query);
			
			int i = 0; 
			// Bindings follow the column list of the INSERT, eight values for eight placeholders.
			ps.setInt(++i, this.getObjectId());
			ps.setInt(++i, this.getObjectTypeId());
			ps.setTimestamp(++i, this.getCreated().getTimestamp());
			ps.setInt(++i, this.getCreatedByUserId());
			ps.setTimestamp(++i, this.getUpdated().getTimestamp());
			ps.setInt(++i, this.getUpdatedByUserId());
			ps.setString(++i, this.getAudit());
			ps.setInt(++i, this.session.getPartitionId());
			
			ps.executeUpdate();
			
			this.saved = true; 
		}
    	catch (Exception e) {
    		this.session.errorLog(e);
    		this.error = e.toString();
    	}
		finally {
			this.session.returnConnection("Audit.create", c, ps, null);
		}
    }    
    
    public void delete() {
    	// Only the partition and integer ids are concatenated into the SQL, so the text cannot
    	// carry arbitrary strings.
    	this.error = "";
    	Tools.executeQuery(this.session, "DELETE FROM AUDIT " +
    			"WHERE PARTITION=" + this.session.getPartitionIdString() +
    			" AND AUD_OBJECT_ID = " + Integer.toString(this.getObjectId()) +
    			" AND AUD_OBJECT_TYPE = " + Integer.toString(this.getObjectTypeId()));
    }

    private void load(int objectId, int objectTypeId) {
		Statement statement = null;
		try {
	        String query = "SELECT * FROM AUDIT " +
					"WHERE PARTITION=" + this.session.getPartitionIdString() +
					" AND AUD_OBJECT_ID = " + Integer.toString(objectId) +
					" AND AUD_OBJECT_TYPE = " + Integer.toString(objectTypeId);
					
			statement = this.session.getConnection("Audit.load(int,int)").createStatement();
			ResultSet rs = statement.executeQuery(query);
			// Only the first matching row is read; its values replace every field and mark the
			// object saved.
			if (rs.next()) {
				Record r = new Record(rs);
		    	this.objectId = r.getInt("AUD_OBJECT_ID");
		    	this.objectTypeId = r.getInt("AUD_OBJECT_TYPE");
		    	this.created = r.getXDate("AUD_CREATED");
		    	this.createdByUserId = r.getInt("AUD_CREATED_BY");
		    	this.updated = r.getXDate("AUD_UPDATED");
		    	this.updatedByUserId = r.getInt("AUD_UPDATED_BY");
		    	this.audit = r.getMemo("AUD_AUDIT"); 
		    	this.saved = true; 
			}
			rs.close();
    	}
		catch (Exception e) {
			this.session.errorLog(e);
		}    	
		finally {
			// Hands back the statement obtained above whether or not the query succeeded.
			this.session.returnConnection("Audit.load(int,int)", statement);
		}
    }    
}
