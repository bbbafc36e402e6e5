/*
 * Loads a content type's items once, at construction, ordered by CNI_ID, and looks them up by
 * position or by key.
 */
package com.lanvinix.cms.Content;

import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * A kind of content (the CNT_TYPE of a content): its items, from CMS_CONTENT_ITEMS, in the order
 * that a content stores their values.
 */
public class ContentDefinition {

    private Vector items = new Vector();

    /**
     * The session is used only here and not kept; after a database error the items read so far
     * remain.
     */
    public ContentDefinition(Session session, int id) {
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("ContentDefinition.load").prepareStatement("SELECT * FROM CMS_CONTENT_ITEMS WHERE CNI_DEFINITION=? AND PARTITION=? ORDER BY CNI_ID");
            ps.setInt(1, id);
            ps.setInt(2, session.getPartitionId());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                this.items.addElement(new StandardContent(rs));
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("ContentDefinition.load", ps);
        }
    }

    public int getItemsCount() {
        return this.items.size();
    }

    public StandardContent getItem(int index) {
        return (StandardContent) this.items.elementAt(index);
    }

    /**
     * The item with that key; one with no type when there is none.
     */
    public StandardContent getItem(String key) {
        // A linear search; with two items of the same key the first in CNI_ID order wins.
        for (int i = 0; i < getItemsCount(); i++) {
            if (getItem(i).getKey().equals(key)) {
                return getItem(i);
            }
        }
        // A new item each time, with type 0 and an empty key, so callers never get null but values
        // set on it are not kept here.
        return new StandardContent();
    }
}
