/*
 * Wraps a result set that the caller has already positioned on a row. Every getter turns any
 * exception into its default, so an unknown column, a closed cursor or a type mismatch all look
 * the same as an empty value.
 */
package com.lanvinix.dao;

import com.lanvinix.util.XDate;

import java.sql.ResultSet;

/**
 * Typed reads of the current row of a result set, by column name in any case. A NULL or a column
 * that the row does not have reads as 0, false, "" or an empty XDate, never null.
 */
public class Record {

    /**
     * The caller owns this cursor: it advances and closes it, and this class does neither.
     */
    private ResultSet rs;

    public Record(ResultSet rs) {
        this.rs = rs;
    }

    public int getInt(String column) {
        try {
            // JDBC's getInt gives 0 for SQL NULL, so NULL and an actual 0 read the same.
            return this.rs.getInt(column);
        } catch (Exception e) {
            return 0;
        }
    }

    public double getDouble(String column) {
        try {
            return this.rs.getDouble(column);
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean getBoolean(String column) {
        try {
            return this.rs.getBoolean(column);
        } catch (Exception e) {
            return false;
        }
    }

    public String getString(String column) {
        try {
            String value = this.rs.getString(column);
            // getString gives null for SQL NULL, and that null is mapped to "".
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A long text column.
     */
    public String getMemo(String column) {
        return getString(column);
    }

    public XDate getXDate(String column) {
        try {
            // SQL NULL yields a null timestamp, which goes to the XDate constructor as it is.
            return new XDate(this.rs.getTimestamp(column));
        } catch (Exception e) {
            return new XDate(null);
        }
    }
}
