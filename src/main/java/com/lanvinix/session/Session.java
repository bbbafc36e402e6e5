/*
 * Holds one user's state and lazily caches the partition's Parameters and XRefs. Both caches are
 * dropped whenever the partition changes, so they are rebuilt for the new one. Other classes
 * borrow connections through getConnection and hand their statement back through returnConnection
 * in a finally block; both calls go to the shared DbConnection. setPartition finds a partition by
 * id or by name through one query helper, and logIn combines it with User.logIn.
 */
package com.lanvinix.session;

import com.lanvinix.crm.User.User;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.crm.XRef.XRefs;
import com.lanvinix.dao.DbConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * One user's view of the application: the partition (tenant) worked on, the logged user, the
 * language, and the partition's parameters and cross references. Connections come from the
 * application's DbConnection and go back to it through returnConnection.
 */
public class Session {

    private String absolutePath = "";
    private DbConnection dbConnection;
    /**
     * Stays 0 until a partition is set.
     */
    private int partitionId = 0;
    private int languageId = 0;
    private boolean windowsApp = false;
    /**
     * Never null: a not-logged-in User is made in the constructor, and logIn replaces it only on
     * success.
     */
    private User user;
    /**
     * Here and in xrefs below, null means not read yet for the current partition.
     */
    private Parameters parameters = null;
    private XRefs xrefs = null;

    public Session(String absolutePath, DbConnection dbConnection) {
        this.absolutePath = absolutePath;
        this.dbConnection = dbConnection;
        this.user = new User(this);
    }

    public String getAbsolutePath() {
        return this.absolutePath;
    }

    /**
     * A new connection from the data source; null when none can be had (see DbConnection).
     */
    public Connection getConnection(String label) {
        return this.dbConnection.getConnection(label);
    }

    /**
     * Closes the statement and its connection. Null, or a statement already returned, is ignored.
     */
    public void returnConnection(String label, Statement stmt) {
        this.dbConnection.returnConnection(label, stmt);
    }

    public void returnConnection(String label, Connection conn, Statement stmt, ResultSet rs) {
        this.dbConnection.returnConnection(label, conn, stmt, null, rs);
    }

    public void log(String message) {
        System.out.println("[FTRACK][" + this.partitionId + "] " + message);
    }

    public void errorLog(Exception e) {
        System.out.println("[FTRACK][" + this.partitionId + "][ERROR] " + e);
        // The message goes to standard output and the stack trace to standard error.
        e.printStackTrace();
    }

    public int getPartitionId() {
        return this.partitionId;
    }

    public String getPartitionIdString() {
        return Integer.toString(this.partitionId);
    }

    /**
     * Points the session at another partition; its parameters and cross references are read again
     * when next asked for.
     */
    public void setPartitionId(int partitionId) {
        this.partitionId = partitionId;
        // Clearing the cache discards any unsaved changes to the old Parameters.
        this.parameters = null;
        this.xrefs = null;
    }

    /**
     * Points the session at the partition of that name, in any case. False, and the session
     * unchanged, when there is none.
     */
    public boolean setPartition(String name) {
        // Both sides are upper-cased, so "Sales" matches "SALES". The name is bound as a
        // parameter.
        return setPartition("UPPER(PAR_NAME)=UPPER(?)", name);
    }

    /**
     * Points the session at the partition with that id. False, and the session unchanged, when
     * there is none.
     */
    public boolean setPartition(int id) {
        return setPartition("PAR_ID=?", id);
    }

    /**
     * condition is always one of the two fixed texts above, and value is bound with setObject. The
     * result is false when no row matches, when the query fails, or when the row found has PAR_ID
     * 0.
     */
    private boolean setPartition(String condition, Object value) {
        int id = 0;
        PreparedStatement ps = null;
        try {
            ps = getConnection("Session.setPartition").prepareStatement("SELECT PAR_ID FROM PARTITIONS WHERE " + condition);
            ps.setObject(1, value);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                id = rs.getInt(1);
            }
            rs.close();
        } catch (Exception e) {
            errorLog(e);
        } finally {
            returnConnection("Session.setPartition", ps);
        }
        // On false, setPartitionId is not called, so the caches are kept as they were.
        if (id == 0) {
            return false;
        }
        // Drops the caches even when the id is unchanged.
        setPartitionId(id);
        return true;
    }

    /**
     * Logs the user in to the partition of that name. On failure the session keeps its partition
     * and user.
     */
    public boolean logIn(String login, String password, String partitionName) {
        int previousPartitionId = this.partitionId;
        if (setPartition(partitionName)) {
            // A separate candidate is used so that a failed login leaves this.user untouched. It
            // is built after setPartition, so it sees the new partition.
            User candidate = new User(this);
            if (candidate.logIn(login, password)) {
                this.user = candidate;
                return true;
            }
            // The caches were dropped by both setPartition calls and are read again on next use.
            setPartitionId(previousPartitionId);
        }
        return false;
    }

    /**
     * Notes in the log who logged in, and from where.
     */
    public void generateEntry(String remoteHost, String remoteAddress) {
        // After a failed logIn this names the previous user.
        log("Log in of " + this.user.getLogin() + " from " + remoteHost + " (" + remoteAddress + ")"
                + (this.windowsApp ? " with the Windows application" : ""));
    }

    public void setWindowsApp(boolean windowsApp) {
        this.windowsApp = windowsApp;
    }

    public void setLanguage(int languageId) {
        this.languageId = languageId;
    }

    public User getUser() {
        return this.user;
    }

    public int getUserId() {
        return this.user.getId();
    }

    public int getLanguage() {
        return this.languageId;
    }

    public Parameters getParameters() {
        if (this.parameters == null) {
            // Built on first use for whichever partition is current at that moment.
            this.parameters = new Parameters(this, this.partitionId);
        }
        return this.parameters;
    }

    public void setParameters(Parameters parameters) {
        // The next setPartitionId drops this object as well.
        this.parameters = parameters;
    }

    /**
     * The same object as getParameters().getModules().
     */
    public Modules getModules() {
        return getParameters().getModules();
    }

    /**
     * All cross references of the partition, read once.
     */
    public XRefs getXRefs() {
        if (this.xrefs == null) {
            this.xrefs = new XRefs(this);
            // Read once. Later changes to XREFS are seen only after the partition changes.
            this.xrefs.loadAll();
        }
        return this.xrefs;
    }

    /**
     * The cross references of one type.
     */
    public XRefs getXRefs(int typeId) {
        // Builds a new filtered list on every call.
        return getXRefs().getXRefs(typeId);
    }

    /**
     * The cross reference with that row id; an empty one when there is none.
     */
    public XRef getXRef(int id) {
        return getXRefs().findById(id);
    }

    /**
     * The cross reference of that type with that iValue; an empty one when there is none.
     */
    public XRef getXRef(int typeId, int iValue) {
        return getXRefs().find(typeId, iValue);
    }

    /**
     * Shared by all sessions in the JVM.
     */
    private static final java.util.concurrent.atomic.AtomicLong CLASS_IDS = new java.util.concurrent.atomic.AtomicLong();

    /**
     * A text that no other call of this application gives, to make codes unique (see Coupon).
     */
    public String generateClassId() {
        // For example, partition 3 at time t with counter 42 gives "3-t-42". The atomic counter
        // keeps two calls in the same millisecond, even on different threads, from giving the same
        // text.
        return this.partitionId + "-" + System.currentTimeMillis() + "-" + CLASS_IDS.incrementAndGet();
    }
}
