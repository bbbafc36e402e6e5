/*
 * Holds one MAILINGS row, which loadRecord fills from a result set the caller has already
 * positioned. The state and the user are looked up through the session only when they are asked
 * for.
 */
package com.lanvinix.crm.Mailing;

import com.lanvinix.crm.User.User;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.XDate;

import java.sql.ResultSet;

/**
 * A mailing to a list of contacts, stored in MAILINGS.
 */
public class Mailing {

    /**
     * The cross reference type of the states (DRAFT, DELIVERY_IN_PROGRESS, DELIVERED, CANCELLED).
     */
    public static final int STATES = 17;

    private Session session;
    private int id = 0;
    private String code = "";
    private int stateId = 0;
    private String sumary = "";
    private String subject = "";
    private int userId = 0;
    /**
     * Holds an XDate built from null until loadRecord replaces it.
     */
    private XDate sent = new XDate(null);

    public Mailing(Session session) {
        this.session = session;
    }

    /**
     * Reads the row the result set is on and never moves the cursor. A caller that loops with
     * rs.next(), as Mailings does, calls it once per row.
     */
    public void loadRecord(ResultSet rs) {
        Record r = new Record(rs);
        this.id = r.getInt("MAI_ID");
        this.code = r.getString("MAI_CODE");
        this.stateId = r.getInt("MAI_STATE");
        this.sumary = r.getString("MAI_SUMARY");
        this.subject = r.getString("MAI_SUBJECT");
        this.userId = r.getInt("MAI_USER");
        this.sent = r.getXDate("MAI_SENT");
    }

    public int getId() { return this.id; }
    public String getCode() { return this.code; }
    public String getSumary() { return this.sumary; }
    public String getSubject() { return this.subject; }
    public XDate getSent() { return this.sent; }

    public XRef getState() {
        // Looks the state up as cross reference type 17 on each call; nothing is cached here.
        return this.session.getXRef(STATES, this.stateId);
    }

    /**
     * The user who made the mailing.
     */
    public User getUser() {
        // Builds a new User from the stored id on every call.
        return new User(this.session, this.userId);
    }
}
