/*
 * Checks whether a quotation with that id exists in the session's partition; it keeps only the id
 * and the session, for callers that need no other column.
 */
package com.lanvinix.crm.Quote;

import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A quote (quotation) of the partition, stored in QUOTATIONS; its contacts are QuoteContacts.
 */
public class Quote {

    private Session session;
    private int id = 0;

    /**
     * The quote with that id; a new one when there is none.
     */
    public Quote(Session session, int id) {
        this.session = session;
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("Quote.load").prepareStatement("SELECT * FROM QUOTATIONS WHERE PARTITION=? AND QUO_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                // Only the id is read from the row; when there is no row, id stays 0 and isNew
                // returns true.
                this.id = rs.getInt("QUO_ID");
            }
            rs.close();
        } catch (Exception e) {
            // Errors are only logged and also leave id at 0.
            session.errorLog(e);
        } finally {
            session.returnConnection("Quote.load", ps);
        }
    }

    public Session getSession() {
        return this.session;
    }

    public int getId() {
        return this.id;
    }

    public boolean isNew() {
        return this.id == 0;
    }
}
