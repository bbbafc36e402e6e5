/*
 * Builds, without running it, the SQL that lists the banners of V_BANNERS; the partition id is
 * written into the text, keeping it to the session's partition.
 */
package com.lanvinix.crm.Campaign;

import com.lanvinix.session.Session;

/**
 * The banners of the partition as the lists show them.
 */
public class Banners {

    private Session session;

    public Banners(Session session) {
        this.session = session;
    }

    /**
     * The banners (V_BANNERS: ID, CODE, NAME, CUSTOMER, ACTIVE, FROM_DATE, TO_DATE) of the
     * session's partition.
     */
    public String loadAllQuery() {
        return "SELECT * FROM V_BANNERS WHERE PARTITION=" + this.session.getPartitionIdString();
    }
}
