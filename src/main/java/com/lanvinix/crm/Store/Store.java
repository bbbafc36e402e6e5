package com.lanvinix.crm.Store;

import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A store (warehouse) of the partition, stored in STORES (STO_ columns).
 */
public class Store {

    private int id = 0;

    /**
     * The store with that id; a new one when there is none.
     */
    public Store(Session session, int id) {
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("Store.load").prepareStatement("SELECT * FROM STORES WHERE PARTITION=? AND STO_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                this.id = rs.getInt("STO_ID");
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("Store.load", ps);
        }
    }
}
