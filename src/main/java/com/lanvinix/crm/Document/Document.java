/*
 * Loads one document's id, name and owning user at construction, then serves them read-only, as a
 * name for display and as a small JSON object. Nothing here writes to the tables.
 */
package com.lanvinix.crm.Document;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A document of the partition, stored in DOCUMENTS, such as the instructions of a production
 * route's step. DOCUMENT_RELATIONS ties it to the objects that it belongs to (see Documents) and
 * DOCUMENT_VERSIONS holds its versions, each one file (see Version).
 */
public class Document {

    private Session session;
    private int id = 0;
    private String name = "";
    private int userId = 0;

    /**
     * Loads the document of the session's partition with that id; an empty one when there is none.
     */
    public Document(Session session, int id) {
        this.session = session;
        PreparedStatement ps = null;
        try {
            // DOC_ID comes before PARTITION here, so parameter 1 is the id and parameter 2 the
            // partition.
            ps = session.getConnection("Document.load").prepareStatement("SELECT * FROM DOCUMENTS WHERE DOC_ID=? AND PARTITION=?");
            ps.setInt(1, id);
            ps.setInt(2, session.getPartitionId());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                Record r = new Record(rs);
                this.id = r.getInt("DOC_ID");
                this.name = r.getString("DOC_NAME");
                this.userId = r.getInt("DOC_USER");
            }
            rs.close();
        } catch (Exception e) {
            // Errors are only logged; id then stays 0 and the name empty.
            session.errorLog(e);
        } finally {
            session.returnConnection("Document.load", ps);
        }
    }

    public int getId() {
        return this.id;
    }

    public Session getSession() {
        // The session given to the constructor, for code that works on this document.
        return this.session;
    }

    /**
     * The user who owns the document.
     */
    public int getUserId() {
        return this.userId;
    }

    public String toJSON() {
        // The id is written as a bare number and the name inside quotes after
        // Tools.stringToJSONString; id 5 gives {"id":5,"name":"…"} with the converted name in
        // place of the dots.
        return "{\"id\":" + this.id + ",\"name\":\"" + Tools.stringToJSONString(this.name) + "\"}";
    }

    /**
     * The name.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
