/*
 * Reads every mailing of one contact list in the session's partition at construction, lowest
 * MAI_ID first, and keeps them in a Vector for access by index. Nothing is read again afterwards.
 */
package com.lanvinix.crm.Mailing;

import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * The mailings made for a list of contacts, in the order they were made.
 */
public class Mailings {

    private Vector mailings = new Vector();

    public Mailings(Session session, int listId) {
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("Mailings.load").prepareStatement("SELECT * FROM MAILINGS WHERE PARTITION=? AND MAI_LIST=? ORDER BY MAI_ID");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, listId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Mailing mailing = new Mailing(session);
                mailing.loadRecord(rs);
                this.mailings.addElement(mailing);
            }
            rs.close();
        } catch (Exception e) {
            // On a failure the mailings read so far stay in the list, and the error is only
            // logged.
            session.errorLog(e);
        } finally {
            // Runs even after an exception and gives the connection back under the same name it
            // was taken with.
            session.returnConnection("Mailings.load", ps);
        }
    }

    public int getCount() {
        return this.mailings.size();
    }

    public Mailing getItem(int index) {
        // Vector.elementAt throws for an index outside 0..getCount()-1.
        return (Mailing) this.mailings.elementAt(index);
    }
}
