/*
 * Loads one trouble ticket of the session's partition from TICKETS by id, and keeps its code,
 * subject, reporting contact and organization for reading.
 */
package com.lanvinix.crm.Ticket;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A trouble ticket of the partition, stored in TICKETS.
 */
public class Ticket {

    private int id = 0;
    private String code = "";
    private String subject = "";

    /**
     * The ticket with that id; an empty one when there is none.
     */
    public Ticket(Session session, int id) {
        PreparedStatement ps = null;
        try {
            // Because of the partition filter, the id of a ticket in another partition finds no
            // row and leaves this ticket empty, with id 0.
            ps = session.getConnection("Ticket.load").prepareStatement("SELECT * FROM TICKETS WHERE PARTITION=? AND TIC_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            // When no row matches or the query fails, every field keeps its default of 0 or empty
            // text.
            if (rs.next()) {
                Record r = new Record(rs);
                this.id = r.getInt("TIC_ID");
                this.code = r.getString("TIC_CODE");
                this.subject = r.getString("TIC_SUBJECT");
                this.contactId = r.getInt("TIC_CONTACT");
                this.organizationId = r.getInt("TIC_ORGANIZATION");
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("Ticket.load", ps);
        }
    }

    public int getId() {
        return this.id;
    }

    /**
     * "code subject", trimmed.
     */
    @Override
    public String toString() {
        // trim drops the joining space when the code or the subject is empty, so a ticket that
        // found no row gives an empty string.
        return (this.code + " " + this.subject).trim();
    }

    /**
     * Field initializers run before the constructor body even though they are written after it, so
     * these zeros never overwrite the values loaded in the constructor.
     */
    private int contactId = 0;
    private int organizationId = 0;

    /**
     * The person who reported it (a business partner; 0 for none).
     */
    public int getContactId() {
        return this.contactId;
    }

    /**
     * The organization it is about (a business partner; 0 for none).
     */
    public int getOrganizationId() {
        return this.organizationId;
    }
}
