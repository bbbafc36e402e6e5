/*
 * Builds the SQL texts that list the partition's inventories and their counted lines for a caller
 * to run. Nothing is executed here, and the partition id is written into each text rather than
 * bound.
 */
package com.lanvinix.crm.Store;

import com.lanvinix.session.Session;

/**
 * The queries of the inventories' lists.
 */
public class Inventories {

    private Session session;

    public Inventories(Session session) {
        this.session = session;
    }

    /**
     * The inventories of the partition: id, store, started, finished.
     */
    public String loadAllQuery() {
        return "SELECT * FROM V_INVENTORIES WHERE PARTITION=" + this.session.getPartitionIdString();
    }

    /**
     * The counted lines of the partition's inventories: id, location, product, units, and the
     * inventory's id as PARTITION_INVENTORY.
     */
    public String loadInventoryDetailsQuery() {
        return "SELECT * FROM V_INVENTORY_DETAILS WHERE PARTITION=" + this.session.getPartitionIdString();
    }
}
