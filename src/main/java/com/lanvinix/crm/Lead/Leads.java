/*
 * Builds the SQL text that lists the session partition's leads from the V_LEADS view, for a caller
 * to run.
 */
package com.lanvinix.crm.Lead;

import com.lanvinix.session.Session;

/**
 * Lists of leads of the partition.
 */
public class Leads {

    private Session session;

    public Leads(Session session) {
        this.session = session;
    }

    /**
     * Every lead of the partition, for a dao.Query: the columns of V_LEADS (ID, CODE, NAME,
     * ORGANIZATION, SUBJECT, EMAIL, PHONE, CITY, STATE, STATUS, RESPONSIBLE, ARCHIVED, CREATED).
     */
    public String loadAllQuery() {
        // The partition id is written into the text itself, so the query has no parameters to
        // bind.
        return "SELECT * FROM V_LEADS WHERE PARTITION=" + this.session.getPartitionIdString();
    }
}
