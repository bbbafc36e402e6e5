/*
 * Checks that a sales order built for a customer is stored at once, and that its contact, external
 * code, summary and one line are stored when saved.
 */
package com.lanvinix.crm.SalesOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import org.junit.jupiter.api.Test;

/**
 * The order that a licence activation writes (LicenseActivation itself cannot get that far: no
 * serial number exists).
 */
class SalesOrderTest {

    @Test
    void anOrderIsStoredWhenBuiltThenWithItsContactCodeSummaryAndLine() {
        Session session = TestApp.session();
        BusinessPartner customer = new BusinessPartner(session);
        customer.setOrganization(true);
        customer.save();
        SalesOrder order = new SalesOrder(customer);
        // Constructing from a customer stores the order right away, so it has an id and a creation
        // date before any save.
        assertTrue(order.getId() > 0);
        assertFalse(order.getAudit().getCreated().isEmptyDate());

        String code = "SN" + System.nanoTime();
        assertTrue(order.addContact(customer.getId(), 1));
        order.setExternalCode(code);
        order.setSumary("Product CRM Standard");
        SalesOrderDetail line = new SalesOrderDetail(order);
        line.setUnits(1.0);
        // The line is saved first. The checks below expect the line to point at the order, and the
        // order row to have an update time after its own save.
        assertTrue(line.save() && order.save());
        // Filters on partition 1 as well as the order id.
        String where = " WHERE PARTITION=1 AND SAO_ID=" + order.getId();
        assertEquals(customer.getId() + ";" + code + ";Product CRM Standard", Tools.getStringValueQuery(session,
                "SELECT SAO_BUSINESS_PARTNER||';'||SAO_EXTERNAL_CODE||';'||SAO_SUMMARY FROM SALES_ORDERS" + where));
        assertEquals(1, Tools.getCountQuery(session, "SELECT COUNT(*) FROM SALES_ORDERS" + where + " AND SAO_UPDATED IS NOT NULL"));
        assertEquals(order.getId(), Tools.getIntValueQuery(session, "SELECT SOD_SALES_ORDER FROM SALES_ORDER_DETAILS WHERE SOD_ID=" + line.getId()));
        assertEquals(1, Tools.getCountQuery(session, "SELECT COUNT(*) FROM SALES_ORDER_CONTACTS WHERE SOC_SALES_ORDER=" + order.getId()));
    }
}
