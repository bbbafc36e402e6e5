/*
 * Loads, lists and unlinks the documents attached to one business object, using rows of the
 * document_relations table limited to the session's partition. The constructors fill an in-memory
 * list with one Document per relation row, keyed by the dor_document column, or take a ready-made
 * list. The removeRelation and removeRelations methods delete relation rows straight away and then
 * empty the list instead of reloading it. toJSON serialises whatever the list holds at that
 * moment.
 */
package com.lanvinix.crm.Document;

import com.lanvinix.crm.ObjectTypes;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class Documents {

    private Session session;
    /**
     * Holds Document instances only, because getItem casts every element to Document.
     */
    private Vector items;
    /**
     * Set only by loadItems when the query fails. Otherwise it stays empty.
     */
    private String lastError;

    public Documents(Session s) {
        items = new Vector();
        lastError = "";
        session = s;
    }

    /**
     * Loads every document linked to the object whose type id and object id are passed in.
     */
    public Documents(Session s, int obty, int obid) {
        items = new Vector();
        lastError = "";
        session = s;
        loadItems("select * from document_relations where partition=" + session.getPartitionIdString() + " and dor_object_type=" + Integer.toString(obty) + " and dor_object_id=" + Integer.toString(obid));
    }

    /**
     * ObjectTypes resolves the type and id from the object itself. If either comes back 0, no
     * query runs and the list stays empty.
     */
    public Documents(Session s, Object obj) {
        items = new Vector();
        lastError = "";
        session = s;
        int dorObjectType = ObjectTypes.findObjectType(obj);
        int dorObjectId = ObjectTypes.findObjectId(obj);
        if (dorObjectType != 0 && dorObjectId != 0) {
            loadItems("select * from document_relations where partition=" + session.getPartitionIdString() + " and dor_object_type=" + Integer.toString(dorObjectType) + " and dor_object_id=" + Integer.toString(dorObjectId));
        }
    }

    /**
     * Uses the caller's Vector as the list itself, so later changes on either side show up in
     * both.
     */
    public Documents(Session s, Vector v) {
        items = new Vector();
        lastError = "";
        session = s;
        items = v;
    }

    /**
     * Only builds the query text. It runs nothing and leaves the list untouched.
     */
    public String loadAllQuery() {
        String str = "SELECT * FROM V_DOCUMENTS ";
        return str += "WHERE PARTITION=" + session.getPartitionIdString();
    }

    public int getCount() {
        return items.size();
    }

    public Document getItem(int i) {
        return (Document) items.elementAt(i);
    }

    /**
     * Appends to items without clearing it first, so rows add to whatever is already held. If an
     * exception occurs, it is logged and its text goes to lastError, and any Documents read before
     * the failure stay in the list.
     */
    private Vector loadItems(String q) {
        try {
            Connection con = session.getConnection("loadByObject.loadVector");
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery(q);
            while (rs.next()) {
                items.addElement(new Document(session, rs.getInt("dor_document")));
            }
            rs.close();
            session.returnConnection("loadByObject.loadVector", st);
        } catch (Exception E) {
            session.errorLog(E);
            lastError = E.toString();
        }
        return items;
    }
    
    public void removeRelation(Document document, Object object){
        int objectTypeId=ObjectTypes.findObjectType(object);
        int objectId=ObjectTypes.findObjectId(object);
        removeRelation(document.getId(),objectTypeId,objectId);
    }

    /**
     * Deletes only the row that matches all three ids. Afterwards the list is replaced with an
     * empty Vector, so getCount() returns 0 until a new Documents object is built.
     */
    public void removeRelation(int doc_id, int doc_object_type, int doc_object_id) {
        String query = "delete from document_relations where partition=" +session.getPartitionIdString()+ " and dor_object_type=" + Integer.toString(doc_object_type) + " and dor_object_id=" + Integer.toString(doc_object_id)+" and dor_document="+Integer.toString(doc_id);
        Tools.executeQuery(session, query);
        items=new Vector();
    }
    
    public void removeRelations(Object object){
        int objectType=ObjectTypes.findObjectType(object);
        int objectId=ObjectTypes.findObjectId(object);
        removeRelations(objectType,objectId);
    }

    /**
     * Deletes every relation of the object, whatever document it points to, and empties the list.
     */
    public void removeRelations( int doc_object_type, int doc_object_id) {
        String query = "delete from document_relations where partition=" +session.getPartitionIdString()+ " and dor_object_type=" + Integer.toString(doc_object_type) + " and dor_object_id=" + Integer.toString(doc_object_id);
        Tools.executeQuery(session, query);
        items=new Vector();
    }

    /**
     * Joins each Document's own JSON with commas. Two items give "[a,b]" and an empty list gives
     * "[]".
     */
    public String toJSON() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int i = 0; i < getCount(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            Document document = getItem(i);
            sb.append(document.toJSON());
        }
        sb.append("]");
        return sb.toString();
    }

}
