package com.lanvinix.crm.Asset;

import com.lanvinix.session.Session;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

/**
 * A <code>Vector</code> of <code>Asset</code> elements, and a collection of
 * <code>Asset</code> objects load methods.
 */
public class Assets {

	private Session session;
	/**
	 * Each loadFromQuery call starts a new Vector, so this holds only the rows of the last query
	 * run; loadByParentAssetId(0) leaves it as it was.
	 */
	private Vector assets = new Vector();


	/**
	 * Builds an empty collection of <code>Asset</code> elements for the specified 
	 * <code>Session</code>.
	 * 
	 * @param s Current Session
	 */
	public Assets(Session s) {
		session = s;
	}


	/**
	 * Builds a collection of <code>Asset</code> elements for the specified 
	 * <code>Session</code>. and contained elements
	 * 
	 * @param s Current Session
	 * @param v Vector of elements
	 */
	public Assets(Session s, Vector v) {
		session = s;
		// The caller's Vector is kept by reference; getItem casts each element to Asset, so it
		// must hold only Asset objects.
		assets = v;
	}


	/**
	 * Number of Asset Elements in this collection.
	 * @return Number of contained Asset objects.
	 */
	public int getCount() {
		return assets.size();
	}


	/**
	 * Retrieves a desired <code>Asset</code> object at
	 * provided position in the contained vector of assets
	 * @param i Index position within vector (zero base).
	 * @return An Asset object.
	 */
	public Asset getItem(int i) {
		// Throws ArrayIndexOutOfBoundsException outside 0..getCount()-1, and ClassCastException
		// for an element that is not an Asset.
		return (Asset)assets.elementAt(i);
	}


	/**
	 * Deletes all <code>Asset</code> elements in collection.
	 */
	public void deleteAll() {
		// Deletes run in index order; the collection is emptied only after every delete returns,
		// so an exception from one leaves all elements in place.
		for (int i = 0; i < getCount(); i++) {
			getItem(i).delete(); 
		}
		assets = new Vector();
	}


	/**
	 * Use to access to V_ASSETS view.
	 * 
	 * @return SQL string to query all available assets.
	 */
	public String loadAllQuery() {
		// Only builds the text, filtered to the session's partition; nothing is executed here.
		return "SELECT * FROM V_ASSETS WHERE PARTITION=" +
			session.getPartitionIdString();
	}


	/**
	 * Loads all available <code>Asset</code> elements vector.
	 * 
	 * @return Number of loaded assets.
	 */
	public int loadAll() {
		return loadFromQuery("SELECT * FROM ASSETS WHERE PARTITION=" +
				session.getPartitionIdString());
	}


	/**
	 * Loads all available <code>Asset</code> elements in vector.
	 * This method retrieves all assets assigned to the given store/subsidiary id
	 * 
	 * @param storeId Store/subsidiary unique identifier.
	 * @return Number of loaded assets.
	 */
	public int loadByStoreId(int storeId) {
 		// Ids go through Integer.toString, so only digits and a leading minus sign reach the SQL;
 		// storeId 12 ends the query with "ASS_STORE = 12".
 		return loadFromQuery("SELECT * FROM ASSETS WHERE PARTITION=" + 
 				session.getPartitionIdString() + " AND " +
 				" ASS_STORE = " + Integer.toString(storeId));
	}


	/**
	 * Loads all available <code>Asset</code> elements in vector. This method
	 * retrieves all assets assigned to the given person. Assets are related to their
	 * owners by the ASS_ASSIGNED_CONTACT field.
	 * 
	 * @param personId Contact person unique identifier.
	 * @return Number of loaded assets.
	 */
	public int loadByPersonId(int personId) {
 		return loadFromQuery("SELECT * FROM ASSETS WHERE " + 
 				" PARTITION=" + session.getPartitionIdString() + " AND " + 
 				"ASS_ASSIGNED_CONTACT = " + Integer.toString(personId));
	}


	/**
	 * Loads all available <code>Asset</code> elements vector.
	 * This method retrieves all assets assigned to the given department. Assets are related 
	 * to their owners by the ASS_ASSIGNED_DEPARTMENT field.
	 * 
	 * @param departmentId Department unique identifier.
	 * @return Number of loaded assets.
	 */
	public int loadByDepartmentId(int departmentId) {
 		return loadFromQuery("SELECT * FROM ASSETS WHERE" + 
 				" PARTITION=" + session.getPartitionIdString() + " AND " + 
 				"ASS_ASSIGNED_DEPARTMENT = " + Integer.toString(departmentId));
	}


	/**
	 * Loads all available <code>Asset</code> elements vector.
	 * This method retrieves all assets assigned to the given organization. Assets are related 
	 * to their owners by the ASS_ASSIGNED_ORGANIZATION field.
	 * 
	 * @param organizationId Organizational unit unique identifier.
	 * @return Number of loaded assets.
	 */
	public int loadByOrganizationId(int organizationId) {
 		return loadFromQuery("SELECT * FROM ASSETS WHERE" + 
 				" PARTITION=" + session.getPartitionIdString() + " AND " + 
 				" ASS_ASSIGNED_ORGANIZATION = " + Integer.toString(organizationId));
	}


	/**
	 * Loads all available <code>Asset</code> elements vector.
	 * This method retrieves all assets assigned to the given production production
	 * order. Assets are related to their owners by the production order field 
	 * ASS_PRODUCTION_ORDER.
	 * 
	 * @param id Production order unique identifier.
	 * @return Number of loaded assets.
	 */
	public int loadByProductionOrderId(int id) {
 		return loadFromQuery("SELECT * FROM ASSETS WHERE PARTITION=" + 
 				session.getPartitionIdString() + " AND " + 
 				" ASS_PRODUCTION_ORDER = " + Integer.toString(id));
	}


	/**
	 * Loads Asset's list that contains a particular Asset ID as parent.
	 * This method retrieves all assets that have ASS_PARENT as specified parentAssetId.
	 * 
	 * @param id Asset unique identifier. Note: If id is 0 no query is performed.
	 * @return Number of loaded assets.
	 */
	public int loadByParentAssetId(int id) {

		// Returns before loadFromQuery, so the vector from any earlier load is kept rather than
		// cleared.
		if (id == 0) return 0;

 		return loadFromQuery("SELECT * FROM ASSETS WHERE " + 
 				" PARTITION=" + session.getPartitionIdString() + " AND " + 
 				"ASS_PARENT = " + Integer.toString(id));
	}


	/**
	 * Loads all available <code>Asset</code> elements vector.
	 * This method retrieves all assets assigned to the given production product.
	 * Assets are related to their product by the production part id ASS_PART.
	 * 
	 * @param productId part identificator.
	 * @return Number of loaded assets.
	 */
	public int loadByPartId(int productId) {
 		return loadFromQuery("SELECT * FROM ASSETS WHERE " + 
 				" PARTITION=" + session.getPartitionIdString() + " AND " + 
 				"ASS_PART = " + Integer.toString(productId));
	}


	/**
	 * Loads all available <code>Asset</code> from a given
	 * SQL query. Supports all SQL related to ASSETS the table (All fields).
	 * 
	 * @param query  SQL like query
	 * @return Number of loaded assets.
	 */
	private int loadFromQuery(String query) {

		Connection conn = null;
		Statement readStatement = null;
		ResultSet rs = null;
		Asset a;
		// Cleared before the query so a failed load never leaves rows from an earlier one.
		assets = new Vector();
		int count = 0;

		try {
			// The same label is passed to returnConnection once the rows are read or the load has
			// failed; the two calls are paired.
			conn = session.getConnection("Assets.loadQuery");
			readStatement = conn.createStatement();
			rs = readStatement.executeQuery(query);

			while (rs.next()) {
				a = new Asset(session);
				// The queries use SELECT *, so every column of the row is available to loadRecord.
				a.loadRecord(rs);
				assets.addElement(a);
				count++;
			}
		} catch(Exception e) {
			// Rows read before the error stay in the vector and are counted in the return value.
			session.errorLog(e);
		} finally {
			session.returnConnection("Assets.loadQuery", conn, readStatement, rs);
		}
		return count;
	}
}
