/*
 * Stamps each save of a row with who and when, so an object that owns an Audit can keep these four
 * columns without handling them itself. The owner appends getSQLInsert and getSQLInsert2, or
 * getSQLUpdate, to its own statement. It then calls setPreparedStatement with the index after its
 * own values, and binds whatever follows at the index returned. For a stored row, load must run
 * first: the creation date read there is what makes the next save count as an update rather than a
 * creation.
 */
package com.lanvinix.audit;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.XDate;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Who created and last updated a row, and when, kept in four columns of the object's own row:
 * &lt;prefix&gt;_CREATED, _CREATED_BY, _UPDATED and _UPDATED_BY. The object adds the column names
 * to its INSERT or UPDATE, then binds their values with setPreparedStatement.
 */
public class Audit {

    private Session session;
    private String prefix;
    /**
     * An empty date until load or the first save; setPreparedStatement reads its emptiness to tell
     * a new row from a stored one.
     */
    private XDate created = new XDate(null);
    private int createdByUserId = 0;
    /**
     * Stays empty through the first save, since only later saves set it.
     */
    private XDate updated = new XDate(null);
    private int updatedByUserId = 0;

    public Audit(Session session, String prefix) {
        this.session = session;
        this.prefix = prefix;
    }

    /**
     * The column names to append after the INSERT's last column.
     */
    public String getSQLInsert() {
        return "," + prefix + "_CREATED," + prefix + "_CREATED_BY," + prefix + "_UPDATED," + prefix + "_UPDATED_BY";
    }

    /**
     * The placeholders to append after the INSERT's last value.
     */
    public String getSQLInsert2() {
        return ",?,?,?,?";
    }

    /**
     * The assignments to append after the UPDATE's last one.
     */
    public String getSQLUpdate() {
        return "," + prefix + "_CREATED=?," + prefix + "_CREATED_BY=?," + prefix + "_UPDATED=?," + prefix + "_UPDATED_BY=?";
    }

    /**
     * Stamps the row: created now by the session's user when it has no creation date yet, else
     * updated now by that user. Binds the four values from the index given and returns the next
     * free index.
     */
    public int setPreparedStatement(int index, PreparedStatement ps) throws SQLException {
        // The stamps change on this object here, before the owner runs its statement. Example:
        // index 6 binds created at 6, its user at 7, updated at 8 and its user at 9, and returns
        // 10.
        if (this.created.isEmptyDate()) {
            this.created = new XDate();
            this.createdByUserId = this.session.getUserId();
        } else {
            this.updated = new XDate();
            this.updatedByUserId = this.session.getUserId();
        }
        ps.setTimestamp(index, this.created.getTimestamp());
        ps.setInt(index + 1, this.createdByUserId);
        ps.setTimestamp(index + 2, this.updated.getTimestamp());
        ps.setInt(index + 3, this.updatedByUserId);
        return index + 4;
    }

    public void load(Record r) {
        this.created = r.getXDate(prefix + "_CREATED");
        this.createdByUserId = r.getInt(prefix + "_CREATED_BY");
        this.updated = r.getXDate(prefix + "_UPDATED");
        this.updatedByUserId = r.getInt(prefix + "_UPDATED_BY");
    }

    public XDate getCreated() {
        return this.created;
    }

    public int getCreatedByUserId() {
        return this.createdByUserId;
    }

    public XDate getUpdated() {
        return this.updated;
    }

    public int getUpdatedByUserId() {
        return this.updatedByUserId;
    }
}
