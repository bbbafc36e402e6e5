/*
 * Loads the partition's style sheets into a list ordered by name, then hands them out by index.
 */
package com.lanvinix.cms.Content;

import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * The style sheets of the session's partition.
 */
public class CSSs {

    private Session session;
    private Vector items = new Vector();

    public CSSs(Session session) {
        this.session = session;
    }

    /**
     * All of them, by name.
     */
    public void loadAll() {
        // A fresh list each call, so loading twice does not duplicate items; after a failure it
        // holds the rows read before it.
        this.items = new Vector();
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("CSSs.loadAll").prepareStatement("SELECT * FROM CMS_CSS WHERE PARTITION=? ORDER BY CSS_NAME");
            ps.setInt(1, this.session.getPartitionId());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                this.items.addElement(new CSS(rs));
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("CSSs.loadAll", ps);
        }
    }

    public int getCount() {
        return this.items.size();
    }

    public CSS getItem(int index) {
        // Call loadAll first; before it, or with an index out of range, this throws.
        return (CSS) this.items.elementAt(index);
    }
}
