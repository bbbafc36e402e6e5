package com.lanvinix.crm.Attachment;

import com.lanvinix.crm.ObjectTypes;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

/**
 * A <code>Vector</code> of <code>Attachment</code> elements,
 * and a collection of <code>Attachment</code> objects loading methods.
 */
public class Attachments {

	/**
	 * Maximum number of files that might appear in any disk folder, storing the attachment blobs.
	 */
	public final static int MAX_FILES_IN_DISK_FOLDER = 10000;
	
	private Session session;
	private Vector attachments = new Vector();
	private String errorMessage = "";


	/**
	 * Builds an empty collection of <code>Attachment</code> 
	 * elements for the specified <code>Session</code>.
	 * 
	 * @param s Current session.
	 */
	public Attachments(Session s) {
		session = s;
	}


	/**
	 * Builds a collection of <code>Attachment</code> elements
	 * for the specified <code>Session</code> and contained elements.
	 * 
	 * @param s Current session
	 * @param v Vector of elements
	 */
	public Attachments(Session s, Vector v) {
		session = s;
		attachments = v;
	}


	/**
	 * Builds a collection of <code>Attachment</code> elements
	 * for a given object. 
	 * 
	 * @param s Current session
	 * @param obj A Data (Object) model object such as Contact, Lead,
	 * Contract, Activity, etc.
	 */
	public Attachments(Session s, Object obj) {
		session = s;
		// Loads immediately; if the object's type or id resolves to 0, the collection stays empty.
		loadByObject(obj);
	}


	/**
	 * Builds a collection of <code>Attachment</code> elements
	 * for a given object. 
	 * 
	 * @param s Current session
	 * @param objectType Type of the related object.
	 * @param objectId Instance identifier of the given type.
	 */
	public Attachments(Session s, int objectType, int objectId) {
		session = s;
		// No zero check here, unlike the Object constructor: ids of 0 are queried as given.
		loadByObject(objectType, objectId);
	}


	/**
	 * Amount of Attachment elements in the collection.
	 * 
	 * @return Size of the vector (>0) means that a number of Attachment elements 
	 * exists in the collection.
	 */
	public int getCount() {
		return attachments.size();
	}


	/**
	 * Retrieves a desired Attachment object at provided position.
	 *
	 * @param i Index of the given Attachment item (Zero base)
	 * @return An Attachment object.
	 */
	public Attachment getItem(int i) {
		return (Attachment) attachments.elementAt(i);
	}


	/**
	 * Loads a given <code>Vector</code>, building a vector of available Attachment
	 * elements for provided object.
	 * 
	 * @param obj request object.
	 */
	public void loadByObject(Object obj) {

		int objectType = ObjectTypes.findObjectType(obj);
		int objectId = ObjectTypes.findObjectId(obj);
		// A type or id of 0 means the object was not resolved; no query runs and the vector is
		// unchanged.
		if (objectType != 0 && objectId != 0) {
			// loadVector appends to the current vector without clearing it, so calling either
			// loadByObject twice gives each attachment twice.
			loadVector("SELECT att_id," +
					"att_filename," +
					"att_creation," +
					"att_encrypt," +
					"att_folder," +
					"att_private," +
					"att_content_type," +
					"att_size," +
					"att_owner," +
					"att_object_type," +
					"att_object_id" +
					" FROM ATTACHMENTS" +
					" WHERE PARTITION=" + session.getPartitionIdString() +
					" and att_object_type=" + Integer.toString(objectType) +
					" and att_object_id=" + Integer.toString(objectId));
		}
	}


	/**
	 * Loads a given vector, building a vector of available Attachment
	 * elements for provided object type and instance identifier.
	 * 
	 * @param objectType Type of the related object.
	 * @param objectId Instance identifier of the given type.
	 * @return Vector of Attachment elements for given object.
	 */
	public Vector loadByObject(int objectType, int objectId) {

		return loadVector("SELECT att_id," +
				"att_filename," +
				"att_creation," +
				"att_encrypt," +
				"att_folder," +
				"att_private," +
				"att_content_type," +
				"att_size," +
				"att_owner," +
				"att_object_type," +
				"att_object_id" +
				" FROM ATTACHMENTS" +
				" WHERE PARTITION=" + session.getPartitionIdString() +
				" and att_object_type=" + Integer.toString(objectType) +
				" and att_object_id=" + Integer.toString(objectId));
	}


	/**
	 * Loads a given vector loading data from database using a given SQL query.
	 * This method fills the contained vector with a collection of Attachment
	 * objects with their unique identifier only.
	 * 
	 * @param query SQL like query to be executed.
	 * @return  <code>Vector</code> containing available Attachments.
	 */
	private Vector loadVector(String query) {

		Statement st;
		ResultSet rs;
		Attachment a;

		try {
			Connection conn = session.getConnection("loadByObject.loadVector");
			st = conn.createStatement();
			rs = st.executeQuery(query);
			while (rs.next()) {
				// Only att_id is read from the row; each Attachment is built from its id.
				a = new Attachment(session, rs.getInt("att_id"));
				attachments.addElement(a);
			}
			rs.close();
			session.returnConnection("loadByObject.loadVector", st);
		} catch(Exception e) {
			session.errorLog(e);
			errorMessage = e.toString();
		}
		// Returns the vector held by this object, not a copy, so changes by the caller show up in
		// getItem and getCount.
		return attachments;
	}


	/**
	 * Loads attachments given a folder.
	 * 
	 * @param folderId Folder unique identifier.
	 */
	public void loadByFolderId(int folderId) {
		String query = "SELECT att_id," +
				"att_filename," + 
				"att_creation," +
				"att_encrypt," +
				"att_folder," +
				"att_private," +
				"att_content_type," +
				"att_size," +
				"att_owner," +
				"att_object_type," +
				"att_object_id" +
				" FROM ATTACHMENTS" +
				" WHERE PARTITION=" + session.getPartitionIdString();
		// A folderId of 0 or less loads every attachment that is in some folder.
		if (folderId > 0) {
			query += " AND ATT_FOLDER = " + Integer.toString(folderId);
		} else {
			query += " AND ATT_FOLDER <>0 ";
		}
		loadList(query);
	}


	/**
	 * Loads Attachments list.
	 * 
	 * @param query SQL Query.
	 */
	private void loadList(String query) {

		Statement st;
		ResultSet rs;
		Attachment a;
		// Unlike loadVector, this replaces the vector, so only the last list load is held.
		attachments = new Vector();
		if (session.getParameters().debugSQL()) {
			session.log(query);
		}
		try {
			Connection conn = session.getConnection("Attachments.loadVector");
			st = conn.createStatement();
			rs = st.executeQuery(query);
			while (rs.next()) {
				a = new Attachment(session);
				a.loadRecord(rs);
				attachments.addElement(a);
			}
			rs.close();
			session.returnConnection("Attachments.loadVector", st);
		} catch(Exception e) {
			session.errorLog(e);
		}
	}


	/**
	 * Generates web folder files.
	 */
	public void generateWebElements() {
		// Only attachments with a folder get web files; the loaded objects are not kept in the
		// collection.
		String query = "SELECT * from ATTACHMENTS WHERE PARTITION=" +
				session.getPartitionIdString() +
				" and att_folder<>0";

		if (session.getParameters().debugSQL()) {
			session.log(query);
		}
		try {
			Connection conn = session.getConnection("Attachments.generateWebElements");
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(query);
			Attachment a;
			while (rs.next()) {
				a = new Attachment(session);
				a.loadRecord(rs);
				a.extractWebFile();
			}
			rs.close();
			session.returnConnection("Attachments.generateWebElements", st);
		} catch(Exception e) {
			session.errorLog(e);
		}
	}


	/**
	 * Moves attachments contents from database to disk storage.
	 */
	public void moveContentsToDisk() {
		String root = session.getParameters().getModules().attachments.getDiskStoragePath();
		// The trailing slash is normalized before the partition is added: "/data" and "/data/"
		// both give "/data/7" for partition 7.
		if (!root.endsWith("/")) {
			root += "/";
		}
		root += Integer.toString(session.getPartitionId());
		// Ids of 0 or more give a folder of 0 or more, so the first such row always creates its
		// directory.
		int oldFolder = -1;	// No folder so far

		Tools.createDirectory(root);
		root += "/";

		// Ordered by id so the folder number never decreases; each folder directory is then
		// created once, when the number changes.
		String query = "SELECT ATT_ID" +
				" FROM ATTACHMENTS" +
				" WHERE PARTITION=" + Integer.toString(session.getPartitionId()) +
				" ORDER BY ATT_ID";

		String countQuery = "SELECT count(*)" +
				" FROM ATTACHMENTS" +
				" WHERE PARTITION=" + Integer.toString(session.getPartitionId());
		// Used only for the progress line, and counted before the main query runs.
		int count = Tools.getCountQuery(session, countQuery);
		int index = 0;

		try {
			Connection conn = session.getConnection("Attachments.generateWebElements");
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(query);
			Attachment a;
			int folder;
			while (rs.next()) {
				System.out.println(Integer.toString(index) + " of " + Integer.toString(count));
				index++;
				a = new Attachment(session, rs.getInt("ATT_ID"));
				// Groups ids by tens of thousands: id 23456 goes to folder 2, as do all ids
				// 20000..29999, so a folder holds at most 10000 files.
				folder = a.getId() / MAX_FILES_IN_DISK_FOLDER;
				if (folder != oldFolder) {
					Tools.createDirectory(root + Integer.toString(folder));
					oldFolder = folder;
				}
				// Contents are written to disk only when loadData reports success; other rows are
				// skipped.
				if (a.loadData()) {
					a.storeInDisk(root + "/" + Integer.toString(folder));
				}
			}
			rs.close();
			session.returnConnection("Attachments.generateWebElements", st);
		} catch(Exception e) {
			session.errorLog(e);
		}
	}


	/**
	 * Moves attachments contents from disk storage to database.
	 */
	public void moveContentsToDataBase() {
		String query = "SELECT ATT_ID" +
				" FROM ATTACHMENTS" +
				" WHERE PARTITION=" + Integer.toString(session.getPartitionId()) +
				" ORDER BY ATT_ID";

		String countQuery = "SELECT count(*)" +
				" FROM ATTACHMENTS" +
				" WHERE PARTITION=" + Integer.toString(session.getPartitionId());
		int count = Tools.getCountQuery(session, countQuery);
		int index = 0;

		try {
			Connection conn = session.getConnection("Attachments.generateWebElements");
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(query);
			Attachment a;
			while (rs.next()) {
				System.out.println(Integer.toString(index) + " of " + Integer.toString(count));
				index++;
				a = new Attachment(session, rs.getInt("ATT_ID"));
				// Each attachment is read from disk and then saved, which writes its content to
				// the database record.
				a.loadDataFromDisk();
				a.save();
			}
			rs.close();
			session.returnConnection("Attachments.generateWebElements", st);
		} catch(Exception e) {
			session.errorLog(e);
		}
	}


	/**
	 * Deletes all attachments in the collection.
	 */
	public void deleteAll() {
		// The vector keeps the deleted objects, so getCount is unchanged afterwards.
		for (int i = 0; i < getCount(); i++) {
			getItem(i).delete();
		}
	}
}
