/*
 * Loads every XREFS row of the session's partition into an in-memory list of XRef objects and
 * answers lookups over that list without querying again. Rows are read in order of type, sequence
 * and id, and every derived list keeps that order. Session holds one instance and calls loadAll
 * once, so lookups only see what that single read returned. Lookups that find nothing give a fresh
 * XRef rather than null.
 */
package com.lanvinix.crm.XRef;

import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

/**
 * A list of cross references, as Session.getXRefs() hands it out.
 */
public class XRefs {

    /**
     * Supplies the connection, the partition id and the error log, and is handed on to every XRef
     * and sublist built here.
     */
    private Session session;
    /**
     * The XRef objects in load order. A sublist from getXRefs holds the same objects, not copies
     * made here.
     */
    private Vector items = new Vector();

    public XRefs(Session session) {
        this.session = session;
    }

    /**
     * Every cross reference of the session's partition, by type and sequence.
     */
    public void loadAll() {
        // A new Vector is used so that a second loadAll does not append duplicates. If a row fails
        // partway, the list keeps the rows read before it.
        this.items = new Vector();
        Statement stmt = null;
        try {
            // When no connection can be had, this call throws; the error is logged and the list
            // stays empty.
            stmt = this.session.getConnection("XRefs.loadAll").createStatement();
            ResultSet rs = stmt.executeQuery("SELECT * FROM XREFS WHERE PARTITION=" + this.session.getPartitionIdString()
                    + " ORDER BY XRF_TYPE, XRF_SEQUENCE, XRF_ID");
            while (rs.next()) {
                XRef xref = new XRef(this.session);
                xref.loadRecord(rs);
                this.items.addElement(xref);
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            // Runs even when the statement was never created, passing null, which returnConnection
            // ignores.
            this.session.returnConnection("XRefs.loadAll", stmt);
        }
    }

    public int getCount() {
        return this.items.size();
    }

    public XRef getItem(int index) {
        // The index must be from 0 to getCount() - 1; Vector.elementAt throws outside that range.
        return (XRef) this.items.elementAt(index);
    }

    /**
     * Those of one type, in order.
     */
    public XRefs getXRefs(int typeId) {
        XRefs list = new XRefs(this.session);
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getTypeId() == typeId) {
                // The loaded list is already sorted, so within one type the items come by sequence
                // and then by id.
                list.items.addElement(getItem(i));
            }
        }
        return list;
    }

    /**
     * Whether the values of that type are arranged in a tree: some of them have a parent.
     */
    public boolean isTreeViewEnable(int typeId) {
        XRefs list = getXRefs(typeId);
        for (int i = 0; i < list.getCount(); i++) {
            // A parent id of 0 means no parent, so a single item with a non-zero parent is enough
            // to make the type a tree.
            if (list.getItem(i).getParentId() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The one of that type with that iValue; an empty XRef when there is none.
     */
    public XRef find(int typeId, int iValue) {
        for (int i = 0; i < getCount(); i++) {
            // A linear scan in load order, so if two items share a type and iValue, the one with
            // the lower sequence, then the lower id, wins.
            if (getItem(i).getTypeId() == typeId && getItem(i).getIValue() == iValue) {
                return getItem(i);
            }
        }
        return new XRef(this.session);
    }

    /**
     * The one with that row id; an empty XRef when there is none.
     */
    public XRef findById(int id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId() == id) {
                return getItem(i);
            }
        }
        return new XRef(this.session);
    }

    /**
     * A list page's filter of that field (ff-s-field): a select of these values, by iValue for the
     * types that the program reads by iValue and by id for the others, and none first.
     */
    public String getComboboxForFilterForm(Application application, String field) {
        // The empty first option has the value "", which the filter form treats as no filter.
        StringBuffer select = new StringBuffer("<select name=\"ff-s-" + field + "\"><option value=\"\"></option>");
        for (int i = 0; i < getCount(); i++) {
            XRef xref = getItem(i);
            // Internal types post their iValue and the other types post their row id. For example,
            // an item with id 57 and iValue 2 posts 2 if its type is internal and 57 otherwise.
            // The label is translated first and then escaped for XML.
            select.append("<option value=\"" + (XRef.isInternal(xref.getTypeId()) ? xref.getIValue() : xref.getId()) + "\">"
                    + Tools.stringToXMLString(application.translate(this.session, xref.toString())) + "</option>");
        }
        return select.append("</select>").toString();
    }
}
