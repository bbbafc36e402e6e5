/*
 * Follows an Expense from save through approval to delete. The stored expense gets a code derived
 * from its id and starts Pending. It collects an activity log whose entries carry the acting
 * user's name. A receipt Attachment is tied to the expense only by setting its object type and id
 * in SQL, which is all getAttachments needs to find it, and delete must take that attachment away
 * too.
 */
package com.lanvinix.crm.Expense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.crm.Attachment.Attachment;
import com.lanvinix.crm.ObjectTypes;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ExpenseTest {

    private final Session session = TestApp.session();

    @Test
    void anExpenseIsStoredWithACodeChangedAndDeletedWithItsAttachments() throws Exception {
        Expense expense = new Expense(session);
        expense.setDescription("Taxi");
        expense.setAmount(12.5);
        expense.setUserId(session.getUserId());
        assertTrue(expense.save());

        Expense stored = new Expense(session, expense.getId());
        assertEquals("EXP" + Tools.zeroStringResize(Integer.toString(expense.getId()), 7), stored.getCode(), "a code made from the id");
        assertEquals(12.5, stored.getAmount());
        assertEquals("Pending", stored.getStatus().toString());
        stored.setStatusId(Expense.STATUS_APPROVED);
        stored.addActivityLog("Approved");
        assertTrue(stored.save());
        stored = new Expense(session, expense.getId());
        assertTrue(stored.isApproved());
        // The test session's user is Administrator, so the entry shows that name in brackets
        // before its text.
        assertTrue(stored.getActivityLog().contains(" Administrator] Approved"), stored.getActivityLog());

        Path file = Files.createTempFile("receipt", ".txt");
        Files.writeString(file, "12.50");
        Attachment receipt = new Attachment(session);
        receipt.setFileName("receipt.txt");
        receipt.store(file.toString());
        // Links the receipt to the expense directly in the table; nothing on the Attachment object
        // is set for it.
        Tools.executeQuery(session, "UPDATE ATTACHMENTS SET ATT_OBJECT_TYPE=" + ObjectTypes.EXPENSE + ", ATT_OBJECT_ID=" + stored.getId()
                + " WHERE ATT_ID=" + receipt.getId());
        assertEquals(1, stored.getAttachments().getCount());

        assertTrue(stored.delete());
        assertTrue(new Expense(session, expense.getId()).isNew());
        // A deleted attachment loads with id 0.
        assertEquals(0, new Attachment(session, receipt.getId()).getId());
    }
}
