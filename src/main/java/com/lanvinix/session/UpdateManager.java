/*
 * Holds one millisecond timestamp per kind of list, and each reset method moves its own timestamp
 * to the current time when that list changes. Every reset is synchronized on the same instance, so
 * resets coming from different requests run one at a time.
 */
package com.lanvinix.session;

/**
 * Keeps, for the whole application, the time at which each kind of list last changed, so that
 * open pages can tell when to reload.
 */
public class UpdateManager {

    /**
     * Every timestamp starts at construction time rather than 0, so none is ever earlier than the
     * moment the manager was made.
     */
    private long tasksTimestamp = System.currentTimeMillis();

    /**
     * Stores the wall-clock time, so two resets within the same millisecond leave the same value;
     * the other reset methods below work the same way on their own fields.
     */
    public synchronized void resetTasksTimestamp() {
        this.tasksTimestamp = System.currentTimeMillis();
    }

    private long calendarsTimestamp = System.currentTimeMillis();

    public synchronized void resetCalendarsTimestamp() {
        this.calendarsTimestamp = System.currentTimeMillis();
    }

    private long productionRoutesTimestamp = System.currentTimeMillis();

    public synchronized void resetProductionRoutesTimestamp() {
        this.productionRoutesTimestamp = System.currentTimeMillis();
    }

    private long leadsTimestamp = System.currentTimeMillis();

    public synchronized void resetLeadsTimestamp() {
        this.leadsTimestamp = System.currentTimeMillis();
    }

    private long suppliedProductsTimestamp = System.currentTimeMillis();

    public synchronized void resetSuppliedProductsTimestamp() {
        this.suppliedProductsTimestamp = System.currentTimeMillis();
    }

    private long serviceRequestsTimestamp = System.currentTimeMillis();

    public synchronized void resetServiceRequestsTimestamp() {
        this.serviceRequestsTimestamp = System.currentTimeMillis();
    }

    private long inventoryTimestamp = System.currentTimeMillis();

    public synchronized void resetInventoryTimestamp() {
        this.inventoryTimestamp = System.currentTimeMillis();
    }

    private long emailsTimestamp = System.currentTimeMillis();

    public synchronized void resetEmailsTimestamp() {
        this.emailsTimestamp = System.currentTimeMillis();
    }
}
