/*
 * Holds the responsible id of one sales opportunity step, the only value that
 * SalesOpportunitySteps takes from the step's row.
 */
package com.lanvinix.crm.SalesOpportunity;

/**
 * A step of a sales opportunity, in the hands of one of its responsibles.
 */
public class SalesOpportunityStep {

    /**
     * The SalesOpportunityResponsible's id (SOR_ID), not a user's.
     */
    private int responsibleId;

    public SalesOpportunityStep(int responsibleId) {
        this.responsibleId = responsibleId;
    }

    public int getResponsibleId() {
        return this.responsibleId;
    }
}
