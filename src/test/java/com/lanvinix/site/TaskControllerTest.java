/*
 * Drives the task controller through a logged-in Browser: the NEW wizard, SAVE, DUPLICATE, DELETE,
 * DONE and REOPEN, CHANGE_DURATION, the worker wizard, and the list, select, autocomplete, print
 * and time-report services. The results are read back through Task, TaskResource and WorkFlowItem.
 * Tasks are always made with newTask, so each one carries the workflow item that NEW gives it.
 * Projects and users are inserted with SQL through static helpers that take any session. The
 * per-instance tag keeps subject filters and autocompletes limited to this test's rows, and tests
 * that add users delete them at the end.
 */
package com.lanvinix.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.crm.Task.Task;
import com.lanvinix.crm.Task.TaskResource;
import com.lanvinix.crm.Task.TimeReportRecord;
import com.lanvinix.crm.WorkFlowManager.WorkFlowItem;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class TaskControllerTest {

    private static final String URL = "ftrack?action=TaskController&service=";

    private final Session session = TestApp.session();
    private final Browser browser = new Browser().logIn();
    /**
     * A new nanoTime-based tag for each test instance, used as or inside every subject, project
     * name and login.
     */
    private final String tag = "T" + System.nanoTime();

    /**
     * A project of the partition in that state (1 on design, 3 in progress).
     */
    static int project(Session session, String name, int state) {
        // The code is always 'P', which is why the lists and select pages show "P " followed by
        // the project name. The row goes into the session's partition and its PRJ_ID comes back.
        return Tools.getIntValueQuery(session, "INSERT INTO PROJECTS (PRJ_CODE,PRJ_NAME,PRJ_STATE,PRJ_CREATED,PARTITION) VALUES ('P','"
                + name + "'," + state + ",NOW()," + session.getPartitionIdString() + ") RETURNING PRJ_ID");
    }

    /**
     * A user of the partition with those rights, whose hour costs that much.
     */
    static int user(Session session, String login, String rights, double cost) {
        // The password is always 'pw' and the first name equals the login, so that login is what
        // lists show as the worker. The cost goes into USR_INTERNAL_COST, which the worker wizard
        // later offers as the default cost.
        return Tools.getIntValueQuery(session, "INSERT INTO USERS (USR_LOGIN,USR_PASSWORD,USR_FIRST_NAME,USR_RIGHTS,USR_INTERNAL_COST,PARTITION)"
                + " VALUES ('" + login + "','pw','" + login + "','" + rights + "'," + cost + "," + session.getPartitionIdString() + ") RETURNING USR_ID");
    }

    /**
     * A task made through NEW as its wizard posts it, as stored.
     */
    private Task newTask(int prid, String subject, boolean milestone) {
        // The field is named "millestone" with two l's, and the form sends that name as written.
        // prid 0 makes a quick task with no project.
        String script = browser.get(URL + "NEW&step=1", "subject", subject, "description", "About it", "opendate", "2026-03-02", "limit",
                "2026-03-06", "parent", "0", "prid", Integer.toString(prid), "millestone", Boolean.toString(milestone));
        // NEW answers with a script that opens the new task, refreshes server changes and closes
        // the NEW_TASK window. The id is taken from editTask(...); any other answer fails with the
        // script as the message.
        Matcher created = Pattern.compile("editTask\\((\\d+)\\);\nwindow.top.getServerChanges\\(\\);\nwindow.top.closeWindow\\('NEW_TASK'\\);").matcher(script);
        assertTrue(created.find(), script);
        return new Task(session, Integer.parseInt(created.group(1)));
    }

    private String save(String service, Task task, String code, String progress) {
        // Posts a full edit form to SAVE or CHANGE_DURATION. Only the code and progress vary. The
        // start, end and duration of 10 are fixed, the milestone is true and the manager is the
        // session user, so callers can assert on those values.
        return browser.get(URL + service, "taid", Integer.toString(task.getId()), "code", code, "order", "2", "subject", "Saved " + tag,
                "description", "Done right", "plannedstart", "2026-04-01", "plannedend", "2026-04-03", "parent", "0", "millestone", "true",
                "manager", Integer.toString(session.getUserId()), "progress", progress, "duration", "10");
    }

    /**
     * Step 1 redisplays the worker form and step 2 stores it; trid 0 means a new worker. The role
     * is the first item of getXRefs(67).
     */
    private String worker(int step, Task task, int trid, int userId, String ocupation, String cost) {
        return browser.get(URL + "WORKER", "step", Integer.toString(step), "taid", Integer.toString(task.getId()), "trid", Integer.toString(trid),
                "user", Integer.toString(userId), "role", Integer.toString(session.getXRefs(67).getItem(0).getId()), "ocupation", ocupation,
                "cost", cost);
    }

    /**
     * Reloads the task so that the workers read are the stored ones, not those of the object
     * passed in.
     */
    private TaskResource firstWorker(Task task) {
        return new Task(session, task.getId()).getTaskResources().getItem(0);
    }

    /**
     * A quick task gets the posted subject and end. The milestone flag is dropped, and its
     * workflow item is in progress and belongs to the user. A task in a project keeps the flag and
     * stamps the project's PRJ_UPDATED_BY with the user.
     */
    @Test
    void newMakesAQuickTaskOrATaskOfTheProject() {
        int prid = project(session, tag, 3);
        assertTrue(browser.get(URL + "NEW&prid=" + prid).contains("name=\"prid\" value=\"" + prid + "\""));

        Task quick = newTask(0, tag + " quick", true);
        assertEquals(tag + " quick", quick.getSubject());
        assertEquals("2026-03-06", quick.getPlannedEnd().toShortString());
        assertFalse(quick.hasProject());
        assertFalse(quick.isMilestone(), "only a task of a project is a milestone");
        assertEquals(WorkFlowItem.STATE_IN_PROGRESS, quick.getWorkFlowItem().getStateId());
        assertTrue(quick.getWorkFlowItem().isMine());

        Task milestone = newTask(prid, tag + " milestone", true);
        assertEquals(prid, milestone.getProjectId());
        assertTrue(milestone.isMilestone());
        assertEquals(session.getUserId(), Tools.getIntValueQuery(session, "SELECT PRJ_UPDATED_BY FROM PROJECTS WHERE PRJ_ID=" + prid));
    }

    /**
     * SAVE applies the whole form to a task in a project that is in progress (state 3). In a
     * project still in design (state 1) the code is stored but the progress stays 0. A quick task
     * keeps its subject. A code too long for the column fails with TA01.
     */
    @Test
    void saveAppliesTheFormToTasksOfAProjectAndTheProgressOnceTheProjectLeftDesign() {
        Task task = newTask(project(session, tag, 3), tag, false);
        String answer = save("SAVE", task, "C-1", "60");
        Task saved = new Task(session, task.getId());
        assertEquals("{\"result\":true,\"object\":" + saved.toJSON() + "}", answer);
        // toString joins the code and the subject with a space.
        assertEquals("C-1 Saved " + tag, saved.toString());
        assertEquals("2026-04-03", saved.getPlannedEnd().toShortString());
        assertEquals(60, saved.getProgress());
        assertEquals(session.getUserId(), saved.getManagerId());
        assertTrue(saved.isMilestone());

        Task onDesign = newTask(project(session, tag, 1), tag, false);
        save("SAVE", onDesign, "C-2", "60");
        assertEquals(0, new Task(session, onDesign.getId()).getProgress());
        assertEquals("C-2", new Task(session, onDesign.getId()).getCode());

        Task quick = newTask(0, tag, false);
        save("SAVE", quick, "C-3", "60");
        assertEquals(tag, new Task(session, quick.getId()).toString(), "a quick task keeps its fields");

        // The 60-character code makes the database reject the update. The PostgreSQL exception
        // text comes back under TA01.
        answer = save("SAVE", task, "C".repeat(60), "60");
        assertTrue(answer.startsWith("{\"result\":false,\"error\":{\"code\":\"TA01\",\"description\":\"org.postgresql.util.PSQLException"), answer);
    }

    @Test
    void editShowsTheTaskWindow() {
        Task task = newTask(0, tag, false);
        String page = browser.get(URL + "EDIT&taid=" + task.getId());
        // The window title ends with the subject, and the page script holds the task id in taid.
        assertTrue(page.contains(" " + tag + "</title>") && page.contains("var taid = " + task.getId() + ";"), page);
        assertTrue(page.contains("name=\"subject\" value=\"" + tag + "\"") && page.contains("onclick=\"done()\"") && page.contains("In progress"), page);
    }

    /**
     * DUPLICATE answers with the copy's edit page, so the copy's id is read from its "var taid"
     * line. The copy has its own workflow item and one worker with occupation 30, and the original
     * still has its single worker.
     */
    @Test
    void duplicateStoresACopyWithItsWorkers() {
        Task task = newTask(project(session, tag, 3), tag, false);
        worker(2, task, 0, session.getUserId(), "30", "12.5");
        String page = browser.get(URL + "DUPLICATE&taid=" + task.getId());
        Matcher shown = Pattern.compile("var taid = (\\d+);").matcher(page);
        assertTrue(shown.find(), page);
        Task copy = new Task(session, Integer.parseInt(shown.group(1)));
        assertNotEquals(task.getId(), copy.getId());
        assertEquals(tag, copy.getSubject());
        assertEquals(task.getProjectId(), copy.getProjectId());
        assertNotEquals(task.getWorkFlowItem().getId(), copy.getWorkFlowItem().getId());
        assertEquals(1, copy.getTaskResources().getCount());
        assertEquals(30, firstWorker(copy).getOcupation());
        assertEquals(1, new Task(session, task.getId()).getTaskResources().getCount());
    }

    @Test
    void deleteRemovesTheTaskItsWorkersAndItsWorkflowItem() {
        // A quick task with one worker, so the delete has a workflow item and a resource to remove
        // along with the task.
        Task task = newTask(0, tag, false);
        worker(2, task, 0, session.getUserId(), "100", "1");
        int trid = firstWorker(task).getId();
        assertTrue(browser.get(URL + "DELETE&taid=" + task.getId()).contains("window.top.closeWindow('TASK" + task.getId() + "')"));
        assertTrue(new Task(session, task.getId()).isNew());
        assertTrue(new TaskResource(session, trid).isNew());
        // The workflow item id comes from the object loaded before DELETE; reloading the task now
        // would give no item.
        assertEquals(0, Tools.getCountQuery(session, "SELECT COUNT(*) FROM WORKFLOW_ITEMS WHERE WKI_ID=" + task.getWorkFlowItem().getId()));
    }

    @Test
    void doneAndReopenChangeTheStateOfItsWorkflowItem() {
        Task task = newTask(0, tag, false);
        // DONE answers with a redirect back to the task's EDIT page.
        assertTrue(browser.get(URL + "DONE&taid=" + task.getId()).contains("location.href='ftrack?action=TaskController&service=EDIT&taid=" + task.getId()));
        WorkFlowItem item = new Task(session, task.getId()).getWorkFlowItem();
        assertTrue(item.isDone());
        assertEquals(session.getUserId(), item.getDoneByUserId());
        // Once the item is done, EDIT offers reopen() in place of done().
        assertTrue(browser.get(URL + "EDIT&taid=" + task.getId()).contains("onclick=\"reopen()\""));

        browser.get(URL + "REOPEN&taid=" + task.getId());
        item = new Task(session, task.getId()).getWorkFlowItem();
        assertEquals(WorkFlowItem.STATE_IN_PROGRESS, item.getStateId());
        // REOPEN sets the state back to in progress and clears the done date.
        assertTrue(item.getDone().isEmptyDate());
    }

    @Test
    void changeDurationSetsThePlannedEndFromTheStart() {
        Task task = newTask(project(session, tag, 3), tag, false);
        // CHANGE_DURATION answers only {"result":true}. The planned end is computed as the posted
        // start plus the duration of 10 days, and the posted code is stored too.
        assertEquals("{\"result\":true}", save("CHANGE_DURATION", task, "D-1", "10"));
        Task changed = new Task(session, task.getId());
        assertEquals("2026-04-10", changed.getPlannedEnd().toShortString(), "10 days from the 1st");
        assertEquals("D-1", changed.getCode());
        assertTrue(save("CHANGE_DURATION", task, "D".repeat(60), "10").startsWith("{\"result\":false,\"error\":{\"code\":\"TA01\","));
    }

    @Test
    void theListsShowTheTasksFoundAndTheUsersOwn() {
        int prid = project(session, tag, 3);
        Task mine = newTask(prid, tag + " mine", false);
        Task other = newTask(prid, tag + " other", false);
        // Dispatching the second task's item is what keeps it out of the user's own list further
        // down, until the user is added as its worker.
        assertTrue(other.getWorkFlowItem().dispatch());

        // The subject filter ends in "*", so both tasks whose subjects start with the tag match.
        String list = browser.get(URL + "LIST&ff-s-SUBJECT=" + tag + "*");
        assertTrue(list.contains("editTask(" + mine.getId() + ")") && list.contains("editTask(" + other.getId() + ")"), list);
        // Each row shows the project as "P " plus the tag, and the manager as Administrator.
        assertTrue(list.contains("<td>P " + tag + "</td><td>Administrator</td>"), list);
        assertTrue(browser.get(URL + "LIST&owner=x").contains("<input type=\"hidden\" name=\"ff-s-OWNER\""), "the owner's filter is left out");
        // %20 is a space, so the subject filter "tag m*" leaves only the "mine" task in the step 1
        // JSON.
        assertTrue(browser.get(URL + "LIST&step=1&ff-s-SUBJECT=" + tag + "%20m*").startsWith("{\"total\":1,\"rows\":[{\"id\":" + mine.getId()));
        String print = browser.get(URL + "PRINT_LIST&ff-s-SUBJECT=" + tag + "*");
        assertTrue(print.contains("window.print()") && print.contains(tag + " mine") && print.contains(tag + " other"), print);

        String own = browser.get(URL + "LIST_USER_PROJECT_TASKS&ff-s-SUBJECT=" + tag + "*");
        assertTrue(own.contains(tag + " mine") && !own.contains(tag + " other"), own);
        worker(2, other, 0, session.getUserId(), "100", "1");
        // After the user joins the dispatched task as a worker, the own list holds both tasks.
        assertTrue(browser.get(URL + "LIST_USER_PROJECT_TASKS&step=1&ff-s-SUBJECT=" + tag + "*").startsWith("{\"total\":2,"), "a worker's too");
    }

    @Test
    void selectUserTasksListsTheUsersTasksAndHandsTheChosenOneBack() {
        Task task = newTask(project(session, tag, 3), tag, false);
        // Each task is a link whose URL carries the label, the user id and the task id, followed
        // by a cell with the project.
        String page = browser.get(URL + "SELECT_USER_TASKS&label=task&usid=" + session.getUserId());
        assertTrue(page.contains("<a href=\"ftrack?action=TaskController&amp;service=SELECT_USER_TASKS&amp;step=1&amp;label=task&amp;usid="
                + session.getUserId() + "&amp;id=" + task.getId() + "\">" + tag + "</a></td>\n<td>P " + tag + "</td>"), page);
        String script = browser.get(URL + "SELECT_USER_TASKS&step=1&label=it's&id=" + task.getId());
        // The apostrophe in the label is escaped for JavaScript. The task's JSON goes to the top
        // window, and the SELECT_TASK window is closed.
        assertTrue(script.contains("window.top.object_label='it\\'s';\nwindow.top.object_value=" + task.toJSON() + ";\nwindow.top.closeWindow('SELECT_TASK');"), script);
    }

    @Test
    void autocompleteFindsTasksByCodeOrSubjectInTheProject() {
        int prid = project(session, tag, 3);
        Task task = newTask(prid, tag + " found", false);
        newTask(0, tag + " elsewhere", false);
        // The lowercase tag still matches the subject. With no code, fullName equals the subject,
        // and prid keeps out the quick task made with the same tag.
        assertEquals("{\"total\":1,\"rows\":[{\"id\":" + task.getId() + ",\"code\":\"\",\"subject\":\"" + tag + " found\",\"fullName\":\"" + tag
                + " found\"}]}", browser.get(URL + "AUTOCOMPLETE&prid=" + prid + "&q=" + tag.toLowerCase()));
        // prid=0 searches every project, so both tasks with the tag match.
        assertTrue(browser.get(URL + "AUTOCOMPLETE&prid=0&q=" + tag).startsWith("{\"total\":2,"), "any project");
    }

    @Test
    void printShowsTheTasksReport() {
        Task task = newTask(project(session, tag, 3), tag, false);
        save("SAVE", task, "C-1", "60");
        String page = browser.get(URL + "PRINT&taid=" + task.getId());
        // The print page shows the code and subject stored by SAVE, the planned end, an X for a
        // milestone and the manager's name, and it calls window.print().
        assertTrue(page.contains("window.print()") && page.contains("<h1>C-1 Saved " + tag + "</h1>") && page.contains("<th>End</th><td>2026-04-03</td>")
                && page.contains("<th>Milestone</th><td>X</td>") && page.contains("<th>Manager</th><td>Administrator</td>"), page);
    }

    @Test
    void selectListsThePartitionsOrTheProjectsTasksAndHandsTheChosenOneBack() {
        int prid = project(session, tag, 3);
        Task task = newTask(prid, tag + " one", false);
        newTask(prid, tag + " two", false);
        Task quick = newTask(0, tag + " quick", false);
        // With a prid, only that project's tasks are listed. The links carry usid=0, and the quick
        // task is left out.
        String page = browser.get(URL + "SELECT&label=task&prid=" + prid);
        assertTrue(page.contains("<a href=\"ftrack?action=TaskController&amp;service=SELECT&amp;step=1&amp;label=task&amp;usid=0&amp;id=" + task.getId()
                + "\">" + tag + " one</a></td>\n<td>P " + tag + "</td>") && page.contains(tag + " two</a>") && !page.contains(tag + " quick"), page);
        // Without a prid the quick task is listed too.
        assertTrue(browser.get(URL + "SELECT").contains("&amp;id=" + quick.getId() + "\">" + tag + " quick</a>"));
        String script = browser.get(URL + "SELECT&step=1&label=task&id=" + task.getId());
        assertTrue(script.contains("window.top.object_value=" + task.toJSON() + ";\nwindow.top.closeWindow('SELECT_TASK');"), script);
    }

    @Test
    void theWorkerWizardAddsAWorkerWithTheUsersCostThenChangesIt() {
        Task task = newTask(0, tag, false);
        int userId = user(session, tag, "", 42.5);
        String page = browser.get(URL + "WORKER&taid=" + task.getId() + "&trid=0");
        assertTrue(page.contains("<h2>Worker</h2>") && page.contains("onclick=\"remove()\" disabled"), page);
        page = worker(1, task, 0, userId, "50", "0");
        // Step 1 replaces the posted cost of 0 with the chosen user's internal cost of 42.5. The
        // worker is not stored yet, so remove stays disabled.
        assertTrue(page.contains("name=\"cost\" value=\"42.5\"") && page.contains("onclick=\"remove()\" disabled"), "the new user's cost: " + page);

        assertTrue(worker(2, task, 0, userId, "50", "42.5").contains("window.top.closeWindow('WORKER')"));
        TaskResource stored = firstWorker(task);
        // LIST_RESOURCES gives occupation as an int and cost as a double, with the worker named by
        // the user's first name.
        assertEquals("{\"total\":1,\"rows\":[{\"id\":" + stored.getId() + ",\"worker\":\"" + tag + "\",\"role\":\"" + stored.getRole()
                + "\",\"ocupation\":50,\"cost\":42.5}]}", browser.get(URL + "LIST_RESOURCES&taid=" + task.getId()));

        assertTrue(browser.get(URL + "WORKER&taid=" + task.getId() + "&trid=" + stored.getId()).contains("onclick=\"remove()\" >"));
        page = worker(1, task, stored.getId(), userId, "80", "9");
        // Step 1 for an existing worker keeps the posted cost of 9 instead of the user's 42.5 and
        // enables remove.
        assertTrue(page.contains("<h2>Worker</h2>") && page.contains("onclick=\"remove()\" >") && page.contains("name=\"cost\" value=\"9.0\""), page);
        worker(2, task, stored.getId(), userId, "80", "9");
        assertEquals(80, firstWorker(task).getOcupation());
        assertEquals(9, firstWorker(task).getCost());
        // Removes the user inserted for this test.
        Tools.executeQuery(session, "DELETE FROM USERS WHERE USR_ID=" + userId);
    }

    @Test
    void deleteWorkerAndRemoveWorkerDeleteIt() {
        Task task = newTask(0, tag, false);
        worker(2, task, 0, session.getUserId(), "100", "1");
        // DELETE_WORKER closes the WORKER dialog, while REMOVE_WORKER below reloads the parent
        // EDIT page; both leave the task with no workers.
        assertTrue(browser.get(URL + "DELETE_WORKER&trid=" + firstWorker(task).getId()).contains("window.top.closeWindow('WORKER')"));
        assertEquals(0, new Task(session, task.getId()).getTaskResources().getCount());

        worker(2, task, 0, session.getUserId(), "100", "1");
        assertTrue(browser.get(URL + "REMOVE_WORKER&trid=" + firstWorker(task).getId())
                .contains("parent.location='ftrack?action=TaskController&service=EDIT&taid=" + task.getId() + "'"));
        assertEquals(0, new Task(session, task.getId()).getTaskResources().getCount());
        worker(2, task, 0, session.getUserId(), "100", "1");
        // The worker is deleted here through the model instead of the controller.
        assertTrue(firstWorker(task).delete(), "a deleted worker reports success");
    }

    @Test
    void listTimeReportRecordsGivesTheHoursReportedOnTheTask() {
        Task task = newTask(0, tag, false);
        TimeReportRecord record = new TimeReportRecord(session);
        record.setTaskId(task.getId());
        record.setUserId(session.getUserId());
        record.setHours(3);
        // XDate takes the month one-based, as the date in the expected listing shows.
        record.setDate(new XDate(2026, 2, 3, 9, 0, 0));
        record.setDescription("Review \"one\"");
        record.save();
        // The listing shows the date without time and the user's name. The description's quotes
        // are JSON-escaped, and hours comes back as 3.0.
        assertEquals("{\"total\":1,\"rows\":[{\"id\":" + record.getId() + ",\"date\":\"2026-02-03\",\"user\":\"Administrator\","
                + "\"description\":\"Review \\\"one\\\"\",\"hours\":3.0}]}", browser.get(URL + "LIST_TIME_REPORT_RECORDS&taid=" + task.getId()));
    }

    @Test
    void aUserWhoMayOnlyViewTasksChangesNone() {
        Task task = newTask(0, tag, false);
        // The rights string '<9=1/>' gives a user who may open tasks but change none of them.
        int userId = user(session, tag, "<9=1/>", 0);
        Browser viewer = new Browser();
        viewer.logIn(tag, "pw");
        assertTrue(viewer.get(URL + "NEW").contains("onclick=\"save()\" disabled"));
        assertTrue(viewer.get(URL + "EDIT&taid=" + task.getId()).contains("var taid = " + task.getId() + ";"));
        // Every changing service, including step 2 of WORKER, answers with the no-access page.
        for (String change : new String[] { "SAVE", "DELETE", "DONE", "WORKER&step=2" }) {
            assertTrue(viewer.get(URL + change + "&taid=" + task.getId()).contains("You have no access to this page."), change);
        }
        Task kept = new Task(session, task.getId());
        // The task still exists, is not done and has no workers, so none of the refused requests
        // changed it.
        assertFalse(kept.isNew() || kept.getWorkFlowItem().isDone() || kept.getTaskResources().getCount() > 0);
        Tools.executeQuery(session, "DELETE FROM USERS WHERE USR_ID=" + userId);
    }

    @Test
    void aUserWithoutTheTasksRightGetsTheNoAccessPage() {
        // The rights string '<9=0/>' gives a user without the tasks right, and even LIST answers
        // with the no-access page.
        int userId = user(session, tag, "<9=0/>", 0);
        Browser plain = new Browser();
        plain.logIn(tag, "pw");
        assertTrue(plain.get(URL + "LIST").contains("You have no access to this page."));
        Tools.executeQuery(session, "DELETE FROM USERS WHERE USR_ID=" + userId);
    }
}
