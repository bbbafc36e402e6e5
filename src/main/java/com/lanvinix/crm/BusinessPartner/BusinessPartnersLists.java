/*
 * Builds, without running it, the SQL that lists the contact lists; the partition id written into
 * its WHERE clause keeps it to the session's partition.
 */
package com.lanvinix.crm.BusinessPartner;

import com.lanvinix.session.Session;

/**
 * The lists of contacts of the session's partition (the view V_BUSINESS_PARTNERS_LISTS).
 */
public class BusinessPartnersLists {

    private Session session;

    public BusinessPartnersLists(Session session) {
        this.session = session;
    }

    /**
     * The lists, for a dao.Query: ID, CODE, SUMARY, OWNER (the owner's name) and ACTIVE.
     */
    public String loadAllQuery() {
        return "SELECT * FROM V_BUSINESS_PARTNERS_LISTS WHERE PARTITION=" + this.session.getPartitionIdString();
    }
}
