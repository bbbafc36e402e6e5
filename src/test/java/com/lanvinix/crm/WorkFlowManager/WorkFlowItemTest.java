/*
 * Walks one workflow item through its states in order. A new item is in progress and assigned to
 * the current user, and dispatching leaves it unassigned. autoAssign takes only unassigned items
 * of the user's department. Sending to a department unassigns it there, admin hands it to a user,
 * done records who finished it, and reOpen clears that. Each state is checked on a fresh load, and
 * the audit log must record the send and be gone after deletion.
 */
package com.lanvinix.crm.WorkFlowManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.session.Audit;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import org.junit.jupiter.api.Test;

class WorkFlowItemTest {

    private final Session session = TestApp.session();

    private WorkFlowItem stored(WorkFlowItem item) {
        // Reloads by id, so assertions see what each call stored rather than the in-memory object.
        return new WorkFlowItem(session, item.getId());
    }

    @Test
    void anItemIsDispatchedTakenSentAssignedDoneAndReopenedAsItsRulesSay() {
        WorkFlowItem item = new WorkFlowItem(session);
        assertTrue(item.save());
        assertTrue(stored(item).isMine());
        assertEquals(WorkFlowItem.STATE_IN_PROGRESS, stored(item).getStateId());
        assertEquals("IN_PROGRESS", item.getState().toString());
        assertFalse(item.autoAssign(), "an assigned item is not taken");
        // A refused move returns false and leaves this message.
        assertEquals("CLASS_ILLEGAL_OPERATION", item.getLastErrorMessage());

        assertTrue(item.dispatch());
        assertTrue(stored(item).isUnassigned());
        assertTrue(item.autoAssign());
        assertTrue(stored(item).isMine());

        String name = "Dept " + System.nanoTime();
        int department = Tools.getIntValueQuery(session, "INSERT INTO DEPARTMENTS (DEP_NAME,PARTITION) VALUES ('" + name + "',"
                + session.getPartitionIdString() + ") RETURNING DEP_ID");
        assertTrue(item.send(department));
        assertEquals(department, stored(item).getAssignedToDepartmentId());
        assertTrue(stored(item).isUnassigned());
        assertFalse(item.autoAssign(), "nor one of another department");
        assertTrue(item.admin(session.getUserId()));
        assertTrue(stored(item).isMine());
        // Assigning to a user also sets the department to that user's department.
        assertEquals(session.getUser().getDepartmentId(), stored(item).getAssignedToDepartmentId());

        assertTrue(item.done());
        assertTrue(item.getElapsedTime() >= 0, "until it was done");
        assertTrue(stored(item).isDone());
        assertEquals(session.getUserId(), stored(item).getDoneByUserId());
        assertTrue(item.reOpen());
        assertEquals(WorkFlowItem.STATE_IN_PROGRESS, stored(item).getStateId());
        assertTrue(stored(item).getDone().isEmptyDate());
        // The send entry names an empty source group, hence the two spaces, and the department's
        // name as the target. The full audit text is used as the failure message.
        assertTrue(new Audit(session, item).getAudit().contains("] Sent from group  to group " + name), new Audit(session, item).getAudit());

        item.delete();
        assertEquals(0, Tools.getCountQuery(session, "SELECT COUNT(*) FROM WORKFLOW_ITEMS WHERE WKI_ID=" + item.getId()));
        assertEquals("", new Audit(session, item).getAudit());
    }
}
