/*
 * Checks forms with their items: saving, loading by id or by code in any case, and looking items
 * up by key. It also checks listing through the Forms query, a code made from the id when none is
 * given, and that a failed save leaves the form new so the next save stores it.
 */
package com.lanvinix.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.dao.Query;
import com.lanvinix.session.Session;

import org.junit.jupiter.api.Test;

class FormTest {

    @Test
    void aFormWithItemsIsSavedThenLoadedByIdAndByCodeAndListed() {
        Session session = TestApp.session();
        String code = "F" + System.nanoTime();
        Form form = new Form(session);
        form.setCode(code);
        form.setName("Survey");
        FormItem colour = new FormItem(FormItem.TYPE_COMBO);
        colour.setLabel("Colour");
        // The key is given with spaces around it. The lookups below use COLOUR and colour, so keys
        // are trimmed and compared without regard to case.
        colour.setKey(" colour ");
        colour.setOrder(2);
        form.addItem(colour);
        form.addItem(new FormItem(FormItem.TYPE_MEMO));
        assertTrue(form.save());

        Form byId = new Form(session, form.getId());
        assertEquals(2, byId.getItemsCount());
        assertEquals("Colour", byId.getItem("COLOUR").getLabel());
        assertEquals(FormItem.TYPE_COMBO, byId.getItem("colour").getTypeId());
        assertEquals(2, byId.getItem("colour").getOrder());

        // Codes are found in any case.
        Form byCode = new Form(session, code.toLowerCase());
        assertEquals(form.getId(), byCode.getId());
        byCode.setName("Renamed");
        assertTrue(byCode.save());
        assertEquals("Renamed", new Form(session, form.getId()).getName());

        Query list = new Query(session, new Forms(session).loadAllQuery());
        // Filters the list query to the one code, so exactly this form is counted.
        list.add("FOR_CODE", code);
        assertEquals(1, list.getRecordsCount());

        form.delete();
        assertTrue(new Form(session, form.getId()).isNew());
        assertTrue(new Form(session, "NO-SUCH-CODE").isNew());
    }

    @Test
    void aFormWithoutACodeGetsOneFromItsId() {
        Session session = TestApp.session();
        Form form = new Form(session);
        assertTrue(form.save());
        // CNT plus the id padded to seven digits: id 42 gives CNT0000042.
        assertEquals("CNT" + String.format("%07d", form.getId()), form.getCode());
        form.delete();
    }

    @Test
    void aFormThatCouldNotBeStoredIsStoredOnTheNextSave() {
        Session session = TestApp.session();
        Form form = new Form(session);
        form.setName("x".repeat(300));
        assertFalse(form.save());
        // A failed insert leaves the form new, so the next save inserts it.
        assertTrue(form.isNew());
        form.setName("Survey");
        assertTrue(form.save());
        assertEquals("Survey", new Form(session, form.getId()).getName());
        form.delete();
    }
}
