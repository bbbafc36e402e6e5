package com.lanvinix.crm.Document;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A document of the partition, stored in DOCUMENTS, such as the instructions of a production
 * route's step.
 */
public class Document {

    private String name = "";

    /**
     * Loads the document of the session's partition with that id; an empty one when there is none.
     */
    public Document(Session session, int id) {
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("Document.load").prepareStatement("SELECT * FROM DOCUMENTS WHERE DOC_ID=? AND PARTITION=?");
            ps.setInt(1, id);
            ps.setInt(2, session.getPartitionId());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                this.name = new Record(rs).getString("DOC_NAME");
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("Document.load", ps);
        }
    }

    /**
     * The name.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
