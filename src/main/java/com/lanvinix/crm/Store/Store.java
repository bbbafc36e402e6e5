/*
 * Loads a store's name and the separator used in its location codes from one STORES row. It also
 * hands out the session so that code holding the store can run further queries for it.
 */
package com.lanvinix.crm.Store;

import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A store (warehouse) of the partition, stored in STORES (STO_ columns).
 */
public class Store {

    private Session session;
    private int id = 0;
    private String name = "";
    /**
     * Holds "-" until a row is loaded, after which the row's value replaces it, whatever that
     * value is.
     */
    private String locationSeparatorCode = "-";

    /**
     * The store with that id; a new one when there is none.
     */
    public Store(Session session, int id) {
        this.session = session;
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("Store.load").prepareStatement("SELECT * FROM STORES WHERE PARTITION=? AND STO_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            // No row, or a failed query, leaves id 0, an empty name and the "-" separator.
            if (rs.next()) {
                this.id = rs.getInt("STO_ID");
                this.name = rs.getString("STO_NAME");
                this.locationSeparatorCode = rs.getString("STO_LOCATION_SEPARATOR");
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("Store.load", ps);
        }
    }

    public Session getSession() {
        return this.session;
    }

    public int getId() {
        return this.id;
    }

    public String getFullName() {
        return this.name;
    }

    /**
     * What separates the corridor, side, column and level in the codes of the store's locations.
     */
    public String getLocationSeparatorCode() {
        return this.locationSeparatorCode;
    }
}
