/*
 * Runs the bundled schema script in a single execute call when the object is constructed. Any
 * failure, including a missing resource, is only printed, and the constructor returns normally.
 */
package com.lanvinix.dao;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

/**
 * Brings the database up to this version's schema by running sql/schema.sql, whose statements
 * create only what is missing.
 */
public class DbUpgrade {

    public DbUpgrade(DbConnection connection) {
        Connection conn = null;
        Statement stmt = null;
        // A missing resource makes getResourceAsStream return null, so readAllBytes throws and
        // control goes to the catch.
        try (InputStream in = DbUpgrade.class.getResourceAsStream("/sql/schema.sql")) {
            String schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            conn = connection.getConnection("DbUpgrade");
            stmt = conn.createStatement();
            // The whole script goes to the driver as one text.
            stmt.execute(schema);
            System.out.println("[FTRACK][Database schema up to date.]");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when nothing was borrowed, passing the null connection and statement.
            connection.returnConnection("DbUpgrade", conn, stmt, null, null);
        }
    }
}
