/*
 * Covers the business partner selector: the page business_partner_tag.jsp draws for a given
 * partner, and the AUTOCOMPLETE service its look-up calls, filtered by text, type, parent and the
 * customer and supplier flags. The static builders save real partners through BusinessPartner, so
 * the page and the service read them from the database. Test names carry the clock, so only the
 * rows made here match the queries.
 */
package com.lanvinix.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.BusinessPartner.BusinessPartnerRelation;
import com.lanvinix.session.Session;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

class SelectBusinessPartnerTest {

    /**
     * Package-visible and static, so it is usable without an instance; the organization is saved
     * once before it is named and again after.
     */
    static BusinessPartner organization(Session session, String name) {
        BusinessPartner bp = new BusinessPartner(session);
        bp.setOrganization(true);
        bp.save();
        bp.getOrganizationsData().setName1(name);
        bp.save();
        return bp;
    }

    static BusinessPartner person(Session session, String firstName, String lastName) {
        BusinessPartner bp = new BusinessPartner(session);
        bp.setPerson(true);
        bp.getPersonsData().setFirstName(firstName);
        bp.getPersonsData().setLastName(lastName);
        bp.save();
        return bp;
    }

    @Test
    void theTagDrawsThePartnerGivenAndItsLookUp() {
        // The apostrophe checks that the name is escaped as \' inside the page's JavaScript data.
        BusinessPartner bp = organization(TestApp.session(), "O'Neill Ltd " + System.nanoTime());
        String page = new Browser().logIn().get("business_partner_tag.jsp?bp=" + bp.getId());
        assertTrue(page.contains("id=\"customer\" name=\"customer\"") && page.contains("data: [{name: '" + bp.getLongName().replace("'", "\\'")
                + "',id: '" + bp.getId() + "',code: '" + bp.getCode() + "',selected:true}]"), page);
        // The customer look-up asks AUTOCOMPLETE for organizations under any parent that are
        // customers and payers, and an edit link opens the partner.
        assertTrue(page.contains("url:'ftrack?action=BusinessPartnerController&service=AUTOCOMPLETE&echo=false&type=" + BusinessPartner.ORGANIZATION
                + "&parent=0&customer=true&payer=true'") && page.contains("editBusinessPartner("), page);
        // The contact box is read-only and, without &parent= set to the partner's id, offers no
        // look-up of its contacts.
        assertTrue(page.contains("id=\"contact\"") && page.contains("readonly:true") && !page.contains("&parent=" + bp.getId()), "read-only: no look-up");
    }

    @Test
    void autocompleteAnswersTheMatchingPartnersOnly() throws Exception {
        Session session = TestApp.session();
        String key = "Q" + System.nanoTime();
        BusinessPartner company = organization(session, "Company " + key);
        BusinessPartner ann = person(session, "Ann", "Smith " + key);
        BusinessPartner bob = person(session, "Bob", "Jones " + key);
        // Ann becomes a child of the company, so a parent filter on the company finds her alone.
        BusinessPartnerRelation relation = new BusinessPartnerRelation(session);
        relation.setParentBusinessPartnerId(company.getId());
        relation.setChildBusinessPartnerId(ann.getId());
        relation.save();
        try (Connection connection = session.getConnection("SelectBusinessPartnerTest")) {
            // The customer flag is set straight in the table for the customer filter below.
            connection.createStatement().executeUpdate("UPDATE BUSINESS_PARTNERS SET BUP_CUSTOMER=TRUE WHERE BUP_ID=" + company.getId());
        }

        Browser browser = new Browser().logIn();
        // The query is lower-cased while the stored key keeps its upper-case Q, so a match shows
        // that case is ignored.
        String url = "ftrack?action=BusinessPartnerController&service=AUTOCOMPLETE&echo=false&q=" + key.toLowerCase();
        String row = "{\"id\":" + ann.getId() + ",\"name\":\"Ann Smith " + key + "\",\"code\":\"" + ann.getCode()
                + "\",\"government_id_number\":\"\",\"mobile\":\"\",\"phone\":\"\",\"mail\":\"\"}";
        assertEquals("[" + row + "]", browser.get(url + "&type=0&parent=" + company.getId() + "&customer=false"));
        String all = browser.get(url + "&type=0&parent=0&customer=false");
        assertTrue(all.contains(row) && all.contains("\"id\":" + bob.getId() + ",") && all.contains("\"id\":" + company.getId() + ","), all);
        String persons = browser.get(url + "&type=" + BusinessPartner.PERSON + "&parent=0&customer=false");
        assertTrue(persons.contains(row) && persons.contains("\"id\":" + bob.getId() + ",") && !persons.contains("Company"), persons);
        String customers = browser.get(url + "&type=0&parent=0&customer=true");
        // Only the company is a customer, so the answer is a single row: no '},{' between rows.
        assertTrue(customers.startsWith("[{\"id\":" + company.getId() + ",\"name\":\"Company " + key + "\"") && !customers.contains("},{"), customers);
        // Asking for customer and supplier together matches none of the three partners.
        assertEquals("[]", browser.get(url + "&type=0&parent=0&customer=true&supplier=true"));
        // Text that matches no partner gives an empty array.
        assertEquals("[]", browser.get("ftrack?action=BusinessPartnerController&service=AUTOCOMPLETE&q=nobody" + key));
    }
}
