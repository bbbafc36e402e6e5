/*
 * Loads the work orders of one service request of the session's partition into a Vector, one
 * WorkOrder per WORK_ORDERS row, which getCount and getItem then read.
 */
package com.lanvinix.crm.WorkOrder;

import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * The work orders of a service request, in order.
 */
public class WorkOrders {

    private Session session;
    private Vector items = new Vector();

    public WorkOrders(Session session) {
        this.session = session;
    }

    public void loadByServiceRequestId(int serviceRequestId) {
        // A new Vector is made on each call, so after an error the list holds only the rows read
        // before it.
        this.items = new Vector();
        PreparedStatement ps = null;
        try {
            // Sorted by WOR_ORDER, with WOR_ID breaking ties, so work orders with the same number
            // always come in the same sequence.
            ps = this.session.getConnection("WorkOrders.loadByServiceRequestId").prepareStatement("SELECT * FROM WORK_ORDERS WHERE PARTITION=?"
                    + " AND WOR_SERVICE_REQUEST=? ORDER BY WOR_ORDER, WOR_ID");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, serviceRequestId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                WorkOrder workOrder = new WorkOrder(this.session);
                workOrder.loadRecord(rs);
                this.items.addElement(workOrder);
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("WorkOrders.loadByServiceRequestId", ps);
        }
    }

    public int getCount() {
        return this.items.size();
    }

    public WorkOrder getItem(int index) {
        return (WorkOrder) this.items.elementAt(index);
    }
}
