/*
 * Holds the responsible id of one sales opportunity action, the only value that
 * SalesOpportunityActions takes from the action's row.
 */
package com.lanvinix.crm.SalesOpportunity;

/**
 * A action of a sales opportunity, in the hands of one of its responsibles.
 */
public class SalesOpportunityAction {

    /**
     * The SalesOpportunityResponsible's id (SOR_ID), not a user's.
     */
    private int responsibleId;

    public SalesOpportunityAction(int responsibleId) {
        this.responsibleId = responsibleId;
    }

    public int getResponsibleId() {
        return this.responsibleId;
    }
}
