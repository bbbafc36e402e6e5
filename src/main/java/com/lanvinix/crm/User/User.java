/*
 * Loads one user of the session's partition from USERS by id, by log-in and password, by business
 * partner, or by inserting a root user. All of these go through the private load, which fills the
 * fields from the first row returned, and isNew then tells whether a row was found. The roles
 * nest: root counts as administrator, and administrator counts as supervisor. getRight gives
 * administrators ADD for every right, while other users get the level read from the parsed
 * USR_RIGHTS. The session supplies the partition, the connections and the parameters.
 */
package com.lanvinix.crm.User;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.XMLparser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A user of one partition, stored in USERS. Administrators (root included) have every right;
 * other users have, for each right of Rights, the level kept in USR_RIGHTS as "&lt;right=level/&gt;".
 */
public class User {

    private Session session;
    private int id = 0;
    private String login = "";
    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private boolean root = false;
    private boolean administrator = false;
    private boolean supervisor = false;
    private int departmentId = 0;
    private int primaryInfoNodeId = 0;
    private double internalCost = 0;
    /**
     * Starts as an empty document, and each loadRecord replaces it with the parsed USR_RIGHTS.
     */
    private XMLparser rights = new XMLparser("");

    /**
     * A blank user, as a session holds before log-in.
     */
    public User(Session session) {
        this.session = session;
    }

    public User(Session session, int id) {
        this.session = session;
        // If no row of the partition has that id, the user stays new, with id 0.
        load("SELECT * FROM USERS WHERE PARTITION=? AND USR_ID=?", session.getPartitionId(), id);
    }

    /**
     * Loads the active user of the session's partition with that log-in (in any case) and
     * password. False when there is none.
     */
    public boolean logIn(String login, String password) {
        // Both sides of the log-in test are lowered, so Admin and admin match the same row.
        // USR_ACTIVE keeps inactive users out.
        load("SELECT * FROM USERS WHERE PARTITION=? AND LOWER(USR_LOGIN)=LOWER(?) AND USR_PASSWORD=? AND USR_ACTIVE",
                this.session.getPartitionId(), login, password);
        // Success is read from the id, which load leaves at 0 when no row matched or the query
        // failed.
        return !isNew();
    }

    /**
     * Stores a new active user of the session's partition with every right (root), as the first
     * user of a partition is, and loads it. False when the row cannot be written.
     */
    public boolean createRoot(String login, String password, String firstName, String lastName, String email) {
        // RETURNING * makes the insert give back the stored row, which load reads like the result
        // of a select, so the new id and the column defaults fill the fields.
        load("INSERT INTO USERS (USR_LOGIN,USR_PASSWORD,USR_FIRST_NAME,USR_LAST_NAME,USR_EMAIL,USR_ROOT,PARTITION)"
                + " VALUES (?,?,?,?,?,TRUE,?) RETURNING *", login, password, firstName, lastName, email, this.session.getPartitionId());
        return !isNew();
    }

    /**
     * Loads the user that the business partner (a person) logs in as; the user stays new when there
     * is none, and for no partner (0), which the users without a partner hold.
     */
    public void loadUsingBusinessPartner(int businessPartnerId) {
        // Skipping 0 keeps the query from matching the users whose USR_BUSINESS_PARTNER is 0.
        if (businessPartnerId != 0) {
            load("SELECT * FROM USERS WHERE PARTITION=? AND USR_BUSINESS_PARTNER=?", this.session.getPartitionId(), businessPartnerId);
        }
    }

    /**
     * Deletes the user's row; false, with the error in the log, when it fails.
     */
    public boolean delete() {
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("User.delete").prepareStatement("DELETE FROM USERS WHERE PARTITION=? AND USR_ID=?");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, this.id);
            ps.executeUpdate();
            // true only says that the statement ran; it is also returned when no row had the id.
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("User.delete", ps);
        }
    }

    /**
     * Values are bound with setObject in the order given, so ints and strings can be mixed. Only
     * the first row is read, and when there is no row or an error the fields keep their earlier
     * values.
     */
    private void load(String sql, Object... values) {
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("User.load").prepareStatement(sql);
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                loadRecord(rs);
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("User.load", ps);
        }
    }

    /**
     * The cursor must stand on a row holding the USERS columns. Users.autocomplete calls this
     * directly for each row it reads.
     */
    public void loadRecord(ResultSet rs) {
        Record r = new Record(rs);
        this.id = r.getInt("USR_ID");
        this.login = r.getString("USR_LOGIN");
        this.firstName = r.getString("USR_FIRST_NAME");
        this.lastName = r.getString("USR_LAST_NAME");
        this.email = r.getString("USR_EMAIL");
        this.root = r.getBoolean("USR_ROOT");
        this.administrator = r.getBoolean("USR_ADMINISTRATOR");
        this.supervisor = r.getBoolean("USR_SUPERVISOR");
        this.rights = new XMLparser(r.getMemo("USR_RIGHTS"));
        this.departmentId = r.getInt("USR_DEPARTMENT");
        this.primaryInfoNodeId = r.getInt("USR_PRIMARY_INFO_NODE");
        this.internalCost = r.getDouble("USR_INTERNAL_COST");
    }

    public int getId() {
        return this.id;
    }

    public boolean isNew() {
        return this.id == 0;
    }

    public String getLogin() {
        return this.login;
    }

    public String getEmail() {
        return this.email;
    }

    /**
     * "first last", trimmed.
     */
    public String getFullName() {
        return (this.firstName + " " + this.lastName).trim();
    }

    public String getLongName() {
        return getFullName();
    }

    @Override
    public String toString() {
        return getFullName();
    }

    public int getDepartmentId() {
        return this.departmentId;
    }

    public int getPrimaryInfoNodeId() {
        return this.primaryInfoNodeId;
    }

    /**
     * What an hour of the user's work costs, the cost a task resource starts with.
     */
    public double getInternalCost() {
        return this.internalCost;
    }

    public boolean isRoot() {
        return this.root;
    }

    public boolean isAdministrator() {
        // A root user counts as an administrator even when USR_ADMINISTRATOR is false, and
        // isSupervisor builds on this in the same way.
        return this.root || this.administrator;
    }

    public boolean isSupervisor() {
        return isAdministrator() || this.supervisor;
    }

    /**
     * Whether the user may edit the lists of cross references.
     */
    public boolean isXRefManager() {
        return isAdministrator();
    }

    private int getRight(int right) {
        // Administrators skip the stored rights and get the highest level for every right.
        if (isAdministrator()) {
            return Rights.ADD;
        }
        // The right id, as text, is the key looked up in the parsed rights. For example, right 9
        // (TASKS) with a stored level of 2 makes canView and canWrite true and canAdd false.
        return this.rights.parseInt(Integer.toString(right));
    }

    public boolean canView(int right) {
        return getRight(right) >= Rights.VIEW;
    }

    public boolean canWrite(int right) {
        return getRight(right) >= Rights.WRITE;
    }

    public boolean canAdd(int right) {
        return getRight(right) >= Rights.ADD;
    }

    /**
     * -1 marks the value as not read yet; the first call to getPrimaryCompanyId replaces it.
     */
    private int primaryCompanyId = -1;

    /**
     * The company that the user works for: the partition's own (Parameters.getBaseBusinessPartner),
     * read once.
     */
    public int getPrimaryCompanyId() {
        if (this.primaryCompanyId < 0) {
            // Later calls reuse this first value, so a change to the parameters during the
            // object's life is not seen.
            this.primaryCompanyId = this.session.getParameters().getBaseBusinessPartner(0).getId();
        }
        return this.primaryCompanyId;
    }

    /**
     * The mail configuration of the user's partition (ConfigurationController's MAIL_SERVER).
     */
    public com.lanvinix.session.MailConfiguration getMailCongifuration() {
        return this.session.getParameters().getMailConfiguration();
    }
}
