/*
 * Wraps a container-managed JDBC DataSource found through JNDI and hands out connections from it.
 * The constructor resolves java:comp/env, then jdbc/sideratta, and opens one connection only to
 * copy the driver and database metadata into fields before closing it again. Callers then pair
 * getConnection(label) with one of the returnConnection overloads, which close the result set, the
 * statements and the connection. Failures are reported through stdout, stack traces and
 * lastErrorMessage rather than thrown.
 */
package com.lanvinix.dao;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class DbConnection {

    private String lastErrorMessage = "";

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    public static Connection connection = null;
    private String url = "";
    private String databaseProductName = "";
    private String databaseProductVersion = "";
    private String driverName = "";
    private String driverVersion = "";
    private String userName = "";
    private DataSource dataSource;

    public DbConnection() {
        // Any exception in this block is only printed, so lastErrorMessage keeps its previous
        // value and dataSource may stay null, in which case a later getConnection(label) returns
        // null.
        try {
            Context initCtx = new InitialContext();
            Context envCtx = (Context) initCtx.lookup("java:comp/env");
            if (envCtx == null) {
                System.out.println("[FTRACK][DbConnection->No Initial Context Found.]");
                this.lastErrorMessage = "No Initial Context Found.";
                return;
            }
            dataSource = (DataSource) envCtx.lookup("jdbc/sideratta");
            if (dataSource == null) {
                System.out.println("[FTRACK][DbConnection->No Data Source (jdbc/sideratta) Found.]");
                this.lastErrorMessage = "No Data Source (jdbc/FTrackDB) Found.";
                return;
            }
            // This connection serves only to read metadata, and closing it right away hands it
            // back, so the getters below answer without touching the database.
            Connection conn = this.dataSource.getConnection();
            DatabaseMetaData dmd = conn.getMetaData();
            this.url = dmd.getURL();
            this.databaseProductName = dmd.getDatabaseProductName();
            this.databaseProductVersion = dmd.getDatabaseProductVersion();
            this.driverName = dmd.getDriverName();
            this.driverVersion = dmd.getDriverVersion();
            this.userName = dmd.getUserName();
            conn.close();
            System.out.println("[FTRACK][DataSource created and ready.]");
            this.lastErrorMessage = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    public DataSource getDs() {
        return this.dataSource;
    }

    static public Connection getConnection() {
        return connection;
    }

    public String getUrl() {
        return url;
    }

    public String getDatabaseProductName() {
        return databaseProductName;
    }

    public String getDatabaseProductVersion() {
        return databaseProductVersion;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverVersion() {
        return driverVersion;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * A blank label returns null without touching the DataSource, and a null label throws
     * NullPointerException before the try. If dataSource is null or getConnection fails, the
     * exception is caught and stored in lastErrorMessage, and null is returned, so callers must
     * check the result.
     */
    public Connection getConnection(String pFunction) {
        Connection conn = null;
        if (pFunction.trim().length() == 0) {
            return conn;
        }
        try {
            conn = this.dataSource.getConnection();
        } catch (Exception e) {
            e.printStackTrace();
            this.lastErrorMessage = e.toString();
        }
        return conn;
    }

    /**
     * Closes in dependency order: result set, plain statement, prepared statement, then
     * connection. Each close has its own try, so one SQLException does not stop the later closes.
     * Null arguments are skipped, and pFunction is not used.
     */
    public void returnConnection(String pFunction, Connection conn, Statement stmt,
            PreparedStatement pstmt, ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException sqle) {
            }
        }
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException sqle) {
            }
        }
        if (pstmt != null) {
            try {
                pstmt.close();
            } catch (SQLException sqle) {
            }
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException sqle) {
            }
        }
        return;
    }

    /**
     * Looks up the connection from the statement so callers can release both with one call; any
     * exception, including one from getConnection, is swallowed.
     */
    public void returnConnection(String pFunction, Statement stmt) {
        if (stmt == null) {
            return;
        }
        try {
            this.returnConnection(pFunction, stmt.getConnection(), stmt, null, null);
        } catch (Exception e) {
        }
        return;
    }

    public void returnConnection(String pFunction, PreparedStatement pstmt) {
        if (pstmt == null) {
            return;
        }
        try {
            this.returnConnection(pFunction, pstmt.getConnection(), null, pstmt, null);
        } catch (Exception e) {
        }
        return;
    }
}
