/*
 * Carries the fields of one step of a work plan and has no behaviour of its own; ServiceRequest
 * reads and writes its rows and turns each step into a work order.
 */
package com.lanvinix.crm.ServiceRequest;

/**
 * A step of the work plan of a service request (SERVICE_REQUEST_TASKS): the request stores its
 * steps, and start() makes a work order of each.
 */
public class ServiceRequestTask {

    /**
     * The step's position: the plan is read sorted on it, and start() appends it to the request
     * code to name the step's work order.
     */
    private int order = 0;
    private boolean millestone = false;
    private String sumary = "";
    private String description = "";
    /**
     * May be fractional: start() multiplies it by 3,600,000 to get milliseconds, so 0.25 gives a
     * 15-minute work order.
     */
    private double scheduledDuration = 0;
    private boolean requestTimeConsumed = false;

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isMillestone() {
        return this.millestone;
    }

    public void setMillestone(boolean millestone) {
        this.millestone = millestone;
    }

    public String getSumary() {
        return this.sumary;
    }

    public void setSumary(String sumary) {
        this.sumary = sumary;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * In hours.
     */
    public double getScheduledDuration() {
        return this.scheduledDuration;
    }

    public void setScheduledDuration(double scheduledDuration) {
        this.scheduledDuration = scheduledDuration;
    }

    /**
     * Whether the time spent on the step is asked for.
     */
    public boolean isRequestTimeConsumed() {
        return this.requestTimeConsumed;
    }

    public void setRequestTimeConsumed(boolean requestTimeConsumed) {
        this.requestTimeConsumed = requestTimeConsumed;
    }
}
