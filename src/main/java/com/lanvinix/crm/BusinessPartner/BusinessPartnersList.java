/*
 * Keeps a named list of contacts. Its own row is loaded, saved and deleted with audit columns,
 * while its contacts are added and removed in the database at once rather than on save. Contacts
 * are stored as ids, with a type telling whether each names a partner or a relation, and are filed
 * under the list's id, so a new list with id 0 is saved before contacts are added. The contacts
 * read for display are cached and dropped after every add or remove, so the next access reads them
 * again.
 */
package com.lanvinix.crm.BusinessPartner;

import com.lanvinix.audit.Audit;
import com.lanvinix.crm.Mailing.Mailings;
import com.lanvinix.dao.Query;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Error;
import com.lanvinix.util.Tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * A list of contacts to write to, stored in BUSINESS_PARTNERS_LISTS; its contacts, persons (type
 * 0) or persons in organizations (type 1), in BUSINESS_PARTNERS_LISTS_CONTACTS.
 */
public class BusinessPartnersList {

    /**
     * These are the BLC_TYPE values, PERSON for a partner's id and RELATION for a relation's id;
     * they differ from BusinessPartner's type numbers.
     */
    public static final int PERSON = 0;
    public static final int RELATION = 1;

    private Session session;
    private int id = 0;
    private String code = "";
    private String sumary = "";
    private String description = "";
    private boolean active = true;
    private int ownerId = 0;
    /**
     * Supplies the extra audit columns and their values to save, and reads them back from the same
     * row on load.
     */
    private Audit audit;
    /**
     * Cache for getContacts: null means not read yet, and it is reset to null after every add or
     * remove.
     */
    private Vector contacts = null;
    private String lastErrorMessage = "";

    public BusinessPartnersList(Session session) {
        this.session = session;
        this.audit = new Audit(session, "BPL");
    }

    /**
     * The list with that id; a new one when there is none.
     */
    public BusinessPartnersList(Session session, int id) {
        // Runs the plain constructor first, so audit exists before the row is loaded into it.
        this(session);
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("BusinessPartnersList.load").prepareStatement("SELECT * FROM BUSINESS_PARTNERS_LISTS WHERE PARTITION=? AND BPL_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                Record r = new Record(rs);
                this.id = r.getInt("BPL_ID");
                this.code = r.getString("BPL_CODE");
                this.sumary = r.getString("BPL_SUMARY");
                this.description = r.getMemo("BPL_DESCRIPTION");
                this.active = r.getBoolean("BPL_ACTIVE");
                this.ownerId = r.getInt("BPL_OWNER");
                this.audit.load(r);
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("BusinessPartnersList.load", ps);
        }
    }

    public int getId() { return this.id; }
    public boolean isNew() { return this.id == 0; }
    public String getCode() { return this.code; }
    public void setCode(String code) { this.code = code; }
    public String getSumary() { return this.sumary; }
    public void setSumary(String sumary) { this.sumary = sumary; }
    public String getDescription() { return this.description; }
    public void setDescription(String description) { this.description = description; }
    public boolean isActive() { return this.active; }
    public void isActive(boolean active) { this.active = active; }
    public int getOwnerId() { return this.ownerId; }
    public void setOwnerId(int ownerId) { this.ownerId = ownerId; }
    public Audit getAudit() { return this.audit; }
    public String getLastErrorMessage() { return this.lastErrorMessage; }

    /**
     * Inserts the list when it is new, else updates it, stamping who did it. False, with the error
     * as the last error message, when the database refuses it.
     */
    public boolean save() {
        this.lastErrorMessage = "";
        PreparedStatement ps = null;
        try {
            if (isNew()) {
                ps = this.session.getConnection("BusinessPartnersList.save").prepareStatement("INSERT INTO BUSINESS_PARTNERS_LISTS (BPL_CODE,"
                        + " BPL_SUMARY, BPL_DESCRIPTION, BPL_ACTIVE, BPL_OWNER, PARTITION" + this.audit.getSQLInsert() + ") VALUES (?,?,?,?,?,?"
                        + this.audit.getSQLInsert2() + ")", new String[] { "bpl_id" });
                // In the INSERT the partition is parameter 6, and the audit values start at 7,
                // after it.
                ps.setInt(6, this.session.getPartitionId());
                this.audit.setPreparedStatement(7, ps);
            } else {
                ps = this.session.getConnection("BusinessPartnersList.save").prepareStatement("UPDATE BUSINESS_PARTNERS_LISTS SET BPL_CODE=?,"
                        + " BPL_SUMARY=?, BPL_DESCRIPTION=?, BPL_ACTIVE=?, BPL_OWNER=?" + this.audit.getSQLUpdate() + " WHERE PARTITION=? AND BPL_ID=?");
                // In the UPDATE the audit values come before the WHERE, so they start at 6, and
                // the returned index is where the partition goes, with the id after it. For
                // example, if the audit fills 6 and 7, the partition goes to 8 and the id to 9.
                int index = this.audit.setPreparedStatement(6, ps);
                ps.setInt(index, this.session.getPartitionId());
                ps.setInt(index + 1, this.id);
            }
            // Parameters 1 to 5 mean the same in both statements, so they are bound after the
            // branch.
            ps.setString(1, Tools.chkString(this.code));
            ps.setString(2, Tools.chkString(this.sumary));
            ps.setString(3, Tools.chkString(this.description));
            ps.setBoolean(4, this.active);
            ps.setInt(5, this.ownerId);
            ps.executeUpdate();
            if (isNew()) {
                ResultSet keys = ps.getGeneratedKeys();
                keys.next();
                this.id = Tools.getGeneratedKey(keys, "BPL_ID");
                keys.close();
            }
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            this.lastErrorMessage = e.toString();
            return false;
        } finally {
            this.session.returnConnection("BusinessPartnersList.save", ps);
        }
    }

    /**
     * Deletes the list and its contacts; refused (false, ERROR_LIST_CANT_BE_DELETED as the last error
     * message) while mailings were made for it.
     */
    public boolean delete() {
        // Checked before anything is deleted, so a list with mailings stays whole.
        if (getMailings().getCount() > 0) {
            this.lastErrorMessage = new Error(Error.BUSINESS_PARTNERS_LIST_CANT_DELETE_LIST).getDescription();
            return false;
        }
        PreparedStatement ps = null;
        try {
            // Both DELETEs run from one statement text: contacts first and the list second, so no
            // contact row outlives its list.
            ps = this.session.getConnection("BusinessPartnersList.delete").prepareStatement("DELETE FROM BUSINESS_PARTNERS_LISTS_CONTACTS"
                    + " WHERE PARTITION=? AND BLC_LIST=?; DELETE FROM BUSINESS_PARTNERS_LISTS WHERE PARTITION=? AND BPL_ID=?");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, this.id);
            ps.setInt(3, this.session.getPartitionId());
            ps.setInt(4, this.id);
            ps.execute();
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            this.lastErrorMessage = e.toString();
            return false;
        } finally {
            this.session.returnConnection("BusinessPartnersList.delete", ps);
        }
    }

    /**
     * The mailings made for the list.
     */
    public Mailings getMailings() {
        return new Mailings(this.session, this.id);
    }

    /**
     * Adds a contact, a partner's id (type 0) or a relation's id (type 1), at once; one that the
     * list holds already is left as it is.
     */
    public void addContactId(int contactId, int type) {
        Vector ids = new Vector();
        // Wraps the single id in a Vector so that it goes through the same batch insert as many.
        ids.addElement(contactId);
        addContactIds(ids, type);
    }

    /**
     * Adds as persons every partner (column ID) that the query finds.
     */
    public void loadContacts(Query query) {
        Vector ids = new Vector();
        // The connection is taken first because query.getPreparedStatement builds its statement on
        // it; both are handed back through the four-argument returnConnection.
        Connection connection = this.session.getConnection("BusinessPartnersList.loadContacts");
        PreparedStatement ps = null;
        try {
            ps = query.getPreparedStatement(connection);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // Only the ID column is read, so the query must return one, and every id is added
                // as type PERSON.
                ids.addElement(rs.getInt("ID"));
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("BusinessPartnersList.loadContacts", connection, ps, null);
        }
        // Runs after the connection is returned and even when the read failed, in which case it
        // adds only the ids read so far.
        addContactIds(ids, PERSON);
    }

    private void addContactIds(Vector ids, int type) {
        PreparedStatement ps = null;
        try {
            // One prepared statement is reused for every id, with each binding added to a batch
            // and sent once; ON CONFLICT DO NOTHING skips conflicting rows instead of failing the
            // batch.
            ps = this.session.getConnection("BusinessPartnersList.addContacts").prepareStatement("INSERT INTO BUSINESS_PARTNERS_LISTS_CONTACTS"
                    + " (BLC_LIST, BLC_CONTACT, BLC_TYPE, PARTITION) VALUES (?,?,?,?) ON CONFLICT DO NOTHING");
            for (int i = 0; i < ids.size(); i++) {
                ps.setInt(1, this.id);
                ps.setInt(2, (Integer) ids.elementAt(i));
                ps.setInt(3, type);
                ps.setInt(4, this.session.getPartitionId());
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("BusinessPartnersList.addContacts", ps);
        }
        // Dropping the cache, even after a failure, makes the next getContacts read the database
        // again.
        this.contacts = null;
    }

    /**
     * Takes the contact, as addContactId names it, out of the list at once.
     */
    public void removeContact(int contactId, int type) {
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("BusinessPartnersList.removeContact").prepareStatement("DELETE FROM BUSINESS_PARTNERS_LISTS_CONTACTS"
                    + " WHERE PARTITION=? AND BLC_LIST=? AND BLC_CONTACT=? AND BLC_TYPE=?");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, this.id);
            ps.setInt(3, contactId);
            ps.setInt(4, type);
            ps.executeUpdate();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("BusinessPartnersList.removeContact", ps);
        }
        // Clears the cache so that the removed contact no longer shows.
        this.contacts = null;
    }

    /**
     * The contacts, by name, read once.
     */
    private Vector getContacts() {
        // Reads only while the cache is null, so an error leaves an empty or partial Vector cached
        // until the next add or remove.
        if (this.contacts == null) {
            this.contacts = new Vector();
            PreparedStatement ps = null;
            try {
                // Sorting by NAME, TYPE and ID keeps contacts that share a name in a fixed order.
                ps = this.session.getConnection("BusinessPartnersList.getContacts").prepareStatement("SELECT * FROM V_BUSINESS_PARTNERS_LISTS_CONTACTS"
                        + " WHERE PARTITION=? AND LIST=? ORDER BY NAME, TYPE, ID");
                ps.setInt(1, this.session.getPartitionId());
                ps.setInt(2, this.id);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    this.contacts.addElement(new BusinessPartnersListContact(new Record(rs)));
                }
                rs.close();
            } catch (Exception e) {
                this.session.errorLog(e);
            } finally {
                this.session.returnConnection("BusinessPartnersList.getContacts", ps);
            }
        }
        return this.contacts;
    }

    public int getContactsCount() {
        // May trigger the first read of the contacts.
        return getContacts().size();
    }

    public BusinessPartnersListContact getContact(int index) {
        // index counts from 0 in the order of getContacts, and an index out of range throws from
        // Vector.elementAt.
        return (BusinessPartnersListContact) getContacts().elementAt(index);
    }

    @Override
    public String toString() {
        return this.sumary;
    }

    public String toJSON() {
        // Holds only the list's own fields; description, audit and contacts are left out.
        return "{\"id\":" + this.id + ",\"code\":\"" + Tools.stringToJSONString(this.code) + "\",\"sumary\":\"" + Tools.stringToJSONString(this.sumary)
                + "\",\"active\":" + this.active + ",\"ownerId\":" + this.ownerId + "}";
    }
}
