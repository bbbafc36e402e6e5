/*
 * Checks the rows that hang off a sales opportunity: contacts, competitors and responsibles, each
 * stored, loaded by id, changed and deleted. Every test gets its own opportunity, because JUnit
 * builds a new instance per test method and the field initialiser creates a fresh lead and the
 * opportunity made from it. Loading a deleted id gives an object that isNew reports as new, which
 * is how the tests check deletion. Non-ASCII texts check that characters survive the round trip.
 */
package com.lanvinix.crm.SalesOpportunity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.crm.Lead.Lead;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import org.junit.jupiter.api.Test;

class SalesOpportunityTest {

    private final Session session = TestApp.session();
    private final SalesOpportunity opportunity = opportunity();

    private SalesOpportunity opportunity() {
        Lead lead = new Lead(session);
        lead.setSubject("S" + System.nanoTime());
        lead.save();
        // The opportunity made from the lead already has an id, so it is read back by that id to
        // test a fully loaded object.
        return new SalesOpportunity(session, new SalesOpportunity(lead).getId());
    }

    @Test
    void aContactIsStoredLoadedChangedAndDeleted() {
        SalesOpportunityContact contact = new SalesOpportunityContact(opportunity);
        contact.setBusinessPartnerId(7);
        // The first item of that cross-reference list; its name is asserted as Manager below.
        contact.setRoleId(session.getXRefs(7).getItem(0).getId());
        contact.setIssues("Price");
        assertTrue(contact.save());
        SalesOpportunityContact stored = new SalesOpportunityContact(session, contact.getId());
        assertEquals(opportunity.getId(), stored.getSalesOpportunityId());
        assertEquals("Price", stored.getIssues());
        assertEquals("Manager", stored.getRole().toString());
        assertFalse(stored.isPrimary());
        // Primary status is read from the opportunity's primary contact column when the contact is
        // loaded, so the contact is loaded again after the update.
        Tools.executeQuery(session, "UPDATE SALES_OPPORTUNITIES SET SOP_PRIMARY_CONTACT=" + contact.getId() + " WHERE SOP_ID=" + opportunity.getId());
        assertTrue(new SalesOpportunityContact(session, contact.getId()).isPrimary());

        stored.setObjections("Geç");
        assertTrue(stored.save());
        assertEquals("Geç", new SalesOpportunityContact(session, contact.getId()).getObjections());
        stored.delete();
        assertTrue(new SalesOpportunityContact(session, contact.getId()).isNew());
    }

    @Test
    void aContactWhoseInsertFailedIsStoredByTheNextSave() {
        SalesOpportunityContact contact = new SalesOpportunityContact(opportunity);
        contact.setAssistant("x".repeat(300));
        // 300 characters overflow the column, so the insert fails. The object must stay new so
        // that the next save inserts rather than updates a row that does not exist.
        assertFalse(contact.save(), "the assistant is longer than its column");
        contact.setAssistant("Ann");
        contact.setIssues("Güven");
        assertTrue(contact.save());
        SalesOpportunityContact stored = new SalesOpportunityContact(session, contact.getId());
        assertEquals("Ann Güven", stored.getAssistant() + " " + stored.getIssues());
        contact.delete();
    }

    @Test
    void aCompetitorIsStoredLoadedChangedAndDeleted() {
        SalesOpportunityCompetitor competitor = new SalesOpportunityCompetitor(session);
        competitor.setSalesOpportunityId(opportunity.getId());
        competitor.setStrengths("Más barato");
        assertTrue(competitor.save());
        SalesOpportunityCompetitor stored = new SalesOpportunityCompetitor(session, competitor.getId());
        assertEquals(opportunity.getId(), stored.getSalesOpportunity().getId());
        assertEquals("Más barato", stored.getStrengths());
        stored.setPricing("Düşük");
        assertTrue(stored.save());
        assertEquals("Düşük", new SalesOpportunityCompetitor(session, competitor.getId()).getPricing());
        stored.delete();
        assertTrue(new SalesOpportunityCompetitor(session, competitor.getId()).isNew());
    }

    @Test
    void aResponsibleStillNamedOnAStepOrAnActionIsNotDeleted() {
        SalesOpportunityResponsible responsible = new SalesOpportunityResponsible(opportunity);
        assertTrue(responsible.save());
        SalesOpportunityResponsible stored = new SalesOpportunityResponsible(session, responsible.getId());
        assertEquals(session.getUserId(), stored.getUserId());
        // A new responsible is the current user and counts as primary, as the message says,
        // because the opportunity's workflow item is that user's.
        assertTrue(stored.isPrimary(), "the opportunity's workflow item is the user's");
        stored.setRoleId(3);
        assertTrue(stored.save());
        assertEquals(3, new SalesOpportunityResponsible(session, responsible.getId()).getRoleId());

        for (String kind : new String[] { "STEP", "ACTION" }) {
            String prefix = kind.equals("STEP") ? "SOS" : "SOA";
            // executeQuery returns an empty string on success. The loop inserts one step row, then
            // one action row, each naming the responsible. Each must block deletion on its own,
            // and the rows are removed before the next kind so the two kinds are tested
            // separately.
            assertEquals("", Tools.executeQuery(session, "INSERT INTO SALES_OPPORTUNITY_" + kind + "S (" + prefix + "_OPPORTUNITY," + prefix
                    + "_RESPONSIBLE,PARTITION) VALUES (" + opportunity.getId() + "," + responsible.getId() + "," + session.getPartitionIdString() + ")"));
            stored = new SalesOpportunityResponsible(session, responsible.getId());
            stored.delete();
            // A refused deletion leaves its reason on the object and the row in place.
            assertEquals("MSG_INVALID_OPERATION", stored.getLastErrorMessage());
            assertFalse(new SalesOpportunityResponsible(session, responsible.getId()).isNew());
            Tools.executeQuery(session, "DELETE FROM SALES_OPPORTUNITY_" + kind + "S WHERE " + prefix + "_OPPORTUNITY=" + opportunity.getId());
        }
        // With no step or action left, deletion succeeds with no error message.
        stored = new SalesOpportunityResponsible(session, responsible.getId());
        stored.delete();
        assertEquals("", stored.getLastErrorMessage());
        assertTrue(new SalesOpportunityResponsible(session, responsible.getId()).isNew());
    }
}
