/*
 * Checks the custom key-value data service on six kinds of object in turn: for each, a key is
 * added, listed as JSON, edited and removed, after which the list must be empty again. The
 * partner, campaign and payment are saved through their own classes, the product and interaction
 * record rows are inserted by SQL with only the partition set, and the sales order is made from
 * the partner.
 */
package com.lanvinix.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.Campaign.Campaign;
import com.lanvinix.crm.Invoice.Payment;
import com.lanvinix.crm.ObjectTypes;
import com.lanvinix.crm.SalesOrder.SalesOrder;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import org.junit.jupiter.api.Test;

class CustomDataControllerTest {

    private static final String URL = "ftrack?action=CustomDataController&service=";

    private final Session session = TestApp.session();
    private final Browser browser = new Browser().logIn();

    @Test
    void aFieldIsAddedListedEditedAndRemovedOnEachKindOfObject() {
        BusinessPartner partner = new BusinessPartner(session);
        Campaign campaign = new Campaign(session);
        Payment payment = new Payment(session);
        assertTrue(partner.save() && campaign.save() && payment.save());
        String partition = session.getPartitionIdString();
        // RETURNING hands back the new key, so the id comes from the same statement that inserted
        // the row.
        int product = Tools.getIntValueQuery(session, "INSERT INTO PRODUCTS (PARTITION) VALUES (" + partition + ") RETURNING PRO_ID");
        int record = Tools.getIntValueQuery(session, "INSERT INTO INTERACTION_RECORDS (PARTITION) VALUES (" + partition + ") RETURNING INR_ID");
        // Each pair is an object type then an object id, the two values every request carries as
        // obty and obid.
        int[][] objects = { { ObjectTypes.PRODUCT, product }, { ObjectTypes.BUSINESS_PARTNER, partner.getId() }, { ObjectTypes.PAYMENT, payment.getId() },
                { ObjectTypes.CAMPAIGN, campaign.getId() }, { ObjectTypes.SALES_ORDER, new SalesOrder(partner).getId() },
                { ObjectTypes.INTERACTION_RECORD, record } };
        for (int[] object : objects) {
            String type = Integer.toString(object[0]);
            String id = Integer.toString(object[1]);
            String list = URL + "LIST&obty=" + type + "&obid=" + id;
            assertTrue(browser.get(URL + "NEW&obty=" + type + "&obid=" + id).contains("<input name=\"key\" value=\"\">"));
            // Here step=1 is sent as a field together with key and value instead of in the URL.
            assertTrue(browser.get(URL + "NEW", "step", "1", "obty", type, "obid", id, "key", "color", "value", "red").contains("closeWindow('DIALOG')"));
            // The object type is the failure message, so a failing kind of object can be named;
            // the row id equals its key.
            assertEquals("{\"total\":1,\"rows\":[{\"id\":\"color\",\"key\":\"color\",\"value\":\"red\"}]}", browser.get(list), type);

            // The edit form shows the key read-only, so an edit only changes the value.
            assertTrue(browser.get(URL + "EDIT&key=color&obty=" + type + "&obid=" + id).contains("\"color\" readonly></label>"));
            browser.get(URL + "EDIT", "step", "1", "obty", type, "obid", id, "key", "color", "value", "blue \"dark\"");
            // The quotes in the new value must come back backslash-escaped inside the JSON string.
            assertTrue(browser.get(list).contains("\"value\":\"blue \\\"dark\\\"\""), type);

            assertEquals("{\"result\":true}", browser.get(URL + "REMOVE&key=color&obty=" + type + "&obid=" + id));
            // A total of 0 after REMOVE shows the key was deleted for this object.
            assertEquals("{\"total\":0,\"rows\":[]}", browser.get(list), type);
        }
    }
}
