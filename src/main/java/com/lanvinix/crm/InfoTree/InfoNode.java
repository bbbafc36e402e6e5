/*
 * Looks up one INFO_NODES row by id within the session's partition and keeps only its id. A node
 * whose row is missing, or whose lookup fails, keeps id 0.
 */
package com.lanvinix.crm.InfoTree;

import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A node of the partition's information tree (the part of the company that a record belongs to),
 * stored in INFO_NODES.
 */
public class InfoNode {

    /**
     * Stays 0 unless a row with the requested id exists in the current partition.
     */
    private int id = 0;

    /**
     * The node with that id; a new one when there is none.
     */
    public InfoNode(Session session, int id) {
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("InfoNode.load").prepareStatement("SELECT * FROM INFO_NODES WHERE PARTITION=? AND INN_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                this.id = rs.getInt("INN_ID");
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("InfoNode.load", ps);
        }
    }
}
