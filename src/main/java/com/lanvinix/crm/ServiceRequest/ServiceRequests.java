/*
 * Keeps an in-memory list of the partition's service requests, filled by loadActive with one
 * ServiceRequest per row and read back through getCount and getItem. loadAllQuery only builds SQL
 * text for a caller to run and puts nothing into the list.
 */
package com.lanvinix.crm.ServiceRequest;

import com.lanvinix.crm.WorkFlowManager.WorkFlowItem;
import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Lists of service requests of the partition.
 */
public class ServiceRequests {

    private Session session;
    /**
     * A raw Vector of ServiceRequest objects, which getItem casts back.
     */
    private Vector items = new Vector();

    public ServiceRequests(Session session) {
        this.session = session;
    }

    public int getCount() {
        return this.items.size();
    }

    public ServiceRequest getItem(int index) {
        // An index outside 0 to getCount()-1 makes Vector.elementAt throw
        // ArrayIndexOutOfBoundsException.
        return (ServiceRequest) this.items.elementAt(index);
    }

    /**
     * Every request of the partition, for a dao.Query: the columns of V_SERVICE_REQUESTS (ID, CODE,
     * SUMARY, BUSINESS_PARTNER, SCHEDULED_DATE, OWNER_ID, OWNER, STATE).
     */
    public String loadAllQuery() {
        // The partition id is joined into the text rather than bound as a parameter.
        return "SELECT * FROM V_SERVICE_REQUESTS WHERE PARTITION=" + this.session.getPartitionIdString();
    }

    /**
     * Loads the requests not done yet, by scheduled date.
     */
    public void loadActive() {
        // The list is replaced before the query, so a second call does not append to the first
        // result. If the query fails, the list holds only the rows read before the error.
        this.items = new Vector();
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("ServiceRequests.loadActive").prepareStatement("SELECT S.* FROM SERVICE_REQUESTS S JOIN WORKFLOW_ITEMS W"
                    + " ON W.WKI_ID=S.SRQ_WORKFLOW_ITEM WHERE S.PARTITION=? AND W.WKI_STATE<? ORDER BY S.SRQ_SCHEDULED_DATE, S.SRQ_ID");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, WorkFlowItem.STATE_DONE);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                this.items.addElement(new ServiceRequest(this.session).loadRecord(rs));
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("ServiceRequests.loadActive", ps);
        }
    }
}
