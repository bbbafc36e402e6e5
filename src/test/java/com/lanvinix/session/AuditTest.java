/*
 * Checks two audit helpers against the test database. The first test uses the Audit kept in its
 * own table for a user object. It deletes any earlier row, saves a fresh one, appends entries with
 * addAudit and reloads between steps, so every check reads what was stored. The second test uses
 * the column-based Audit with the "PRB" prefix on a temporary table. It builds INSERT and UPDATE
 * statements from that Audit's SQL fragments and reads the row back through the read helper.
 */
package com.lanvinix.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.crm.ObjectTypes;
import com.lanvinix.crm.User.User;
import com.lanvinix.dao.Record;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class AuditTest {

    @Test
    void theAuditTableKeepsWhoCreatedAndUpdatedAnObject() {
        Session session = TestApp.session();
        User user = new User(session, session.getUserId());
        // Removing any row left by an earlier run makes the created date empty again, which the
        // check on the fresh Audit below depends on.
        new Audit(session, user).delete();

        Audit audit = new Audit(session, user);
        assertEquals(ObjectTypes.USER, audit.getObjectTypeId());
        assertTrue(audit.getCreated().isEmptyDate());
        audit.save();

        // Each new Audit loads from the store, so these checks see what save wrote, not the object
        // in memory.
        Audit read = new Audit(session, user);
        assertFalse(read.getCreated().isEmptyDate());
        assertEquals(session.getUserId(), read.getCreatedByUserId());
        assertTrue(read.getUpdated().isEmptyDate());
        // The reload below finds both the updater and the entry, so with true this call stores
        // them without a separate save.
        read.addAudit("Renamed.", true);

        read = new Audit(session, user);
        assertEquals(session.getUserId(), read.getUpdatedByUser().getId());
        assertFalse(read.getUpdated().isEmptyDate());
        // The message is the text of the whole log, so a failure shows every entry that was
        // stored.
        assertTrue(read.getAudit().contains("] Created.") && read.getAudit().contains("Administrator] Renamed."), read.getAudit());
        read.addAudit("Priced in €.", true);
        // A non-ASCII character survives the round trip through the log.
        assertTrue(new Audit(session, user).getAudit().contains("] Priced in €."), "any letter is kept");
    }

    @Test
    void theRowsOwnColumnsKeepWhoCreatedAndUpdatedIt() throws Exception {
        Session session = TestApp.session();
        Connection connection = session.getConnection("AuditTest");
        try {
            // A TEMP table exists only on this connection, so every statement and the read helper
            // must use this connection.
            connection.createStatement().execute("CREATE TEMP TABLE PROBE (PRB_ID INTEGER, PRB_CREATED TIMESTAMP, PRB_CREATED_BY INTEGER,"
                    + " PRB_UPDATED TIMESTAMP, PRB_UPDATED_BY INTEGER)");
            com.lanvinix.audit.Audit audit = new com.lanvinix.audit.Audit(session, "PRB");
            // The fragments are appended straight after PRB_ID and its placeholder, so each must
            // start with its own comma, and the column list and placeholder list must keep the
            // same order.
            PreparedStatement insert = connection.prepareStatement("INSERT INTO PROBE (PRB_ID" + audit.getSQLInsert() + ") VALUES (?"
                    + audit.getSQLInsert2() + ")");
            insert.setInt(1, 7);
            // Binding starts at index 2 and the returned value is the next free index: four audit
            // columns take 2 to 5, so 6 is returned.
            assertEquals(6, audit.setPreparedStatement(2, insert));
            insert.executeUpdate();

            com.lanvinix.audit.Audit read = read(connection, session);
            assertEquals(session.getUserId(), read.getCreatedByUserId());
            assertEquals(audit.getCreated().toLongString(), read.getCreated().toLongString());
            assertTrue(read.getUpdated().isEmptyDate());

            PreparedStatement update = connection.prepareStatement("UPDATE PROBE SET PRB_ID=?" + read.getSQLUpdate() + " WHERE PRB_ID=?");
            update.setInt(1, 7);
            // The index returned after the update fragment's parameters is the WHERE placeholder,
            // whatever number of columns getSQLUpdate added.
            update.setInt(read.setPreparedStatement(2, update), 7);
            update.executeUpdate();

            com.lanvinix.audit.Audit updated = read(connection, session);
            // The update leaves the created time as the insert wrote it.
            assertEquals(audit.getCreated().toLongString(), updated.getCreated().toLongString());
            assertFalse(updated.getUpdated().isEmptyDate());
            assertEquals(session.getUserId(), updated.getUpdatedByUserId());
        } finally {
            connection.close();
        }
    }

    /**
     * The probe table only ever holds one row, so only the first row is loaded.
     */
    private static com.lanvinix.audit.Audit read(Connection connection, Session session) throws Exception {
        ResultSet rs = connection.createStatement().executeQuery("SELECT * FROM PROBE");
        rs.next();
        com.lanvinix.audit.Audit audit = new com.lanvinix.audit.Audit(session, "PRB");
        audit.load(new Record(rs));
        return audit;
    }
}
