/*
 * Checks a quote contact's round trip: it is stored with its quote, partner, role and note, loaded
 * by id, saved again after only its role changes, and deleted, after which loading the same id
 * gives a new object.
 */
package com.lanvinix.crm.Quote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.session.Session;

import org.junit.jupiter.api.Test;

class QuoteContactTest {

    private final Session session = TestApp.session();

    @Test
    void aContactIsStoredLoadedAndSavedAgainWithItsNoteThenDeleted() {
        QuoteContact contact = new QuoteContact(session);
        contact.setQuoteId(5);
        contact.setBusinessPartnerId(7);
        contact.setRoleId(1);
        contact.setNote("Signs the order");
        assertTrue(contact.save());
        assertTrue(contact.getId() > 0);

        QuoteContact stored = new QuoteContact(session, contact.getId());
        assertEquals(5, stored.getQuoteId());
        assertEquals("Signs the order", stored.getNote());
        stored.setRoleId(2);
        assertTrue(stored.save());
        QuoteContact again = new QuoteContact(session, contact.getId());
        assertEquals(2, again.getRoleId());
        // The loaded copy was saved without calling setNote, so this catches a save that writes
        // fields the load did not fill.
        assertEquals("Signs the order", again.getNote(), "a save of a loaded contact keeps its note");

        again.delete();
        assertTrue(new QuoteContact(session, contact.getId()).isNew());
    }
}
