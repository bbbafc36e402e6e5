/*
 * Walks service requests through the controller as the request window uses it: created through
 * NEW's wizard, saved and started with the window's form, moved by date, listed, printed and
 * deleted. Work plan and material rows are posted as hex-encoded lines joined by ';'. Results are
 * checked in the JSON or HTML answers and by reloading a ServiceRequest from the database. Each
 * test makes its own request tagged with the clock, so filters on the tag see only its rows.
 */
package com.lanvinix.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.crm.ServiceRequest.ServiceRequest;
import com.lanvinix.crm.WorkFlowManager.WorkFlowItem;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ServiceRequestControllerTest {

    private static final String URL = "ftrack?action=ServiceRequestController&service=";
    /**
     * Work plan rows give the order first, the summary third, the description fourth and the hours
     * fifth; START turns each row into a work order scheduled after the one before.
     */
    private static final String[] PLAN = { "1;false;Go there;By van;1.5;false", "2;true;Repair;The pump;2;true" };
    /**
     * One material row with id 0, so it is stored as a new material: Box, with 1 unit delivered.
     */
    private static final String[] BOX = { "0;0;Box;0;1;0;0;false;false" };

    private final Session session = TestApp.session();
    private final Browser browser = new Browser().logIn();
    private final String tag = "S" + System.nanoTime();
    /**
     * The logged-in user's id, posted as owner to put that user in charge.
     */
    private final String admin = Integer.toString(session.getUserId());

    /**
     * A request made through NEW as its wizard posts it, as stored.
     */
    private ServiceRequest newRequest() {
        String script = browser.get(URL + "NEW&step=1", "type", "0", "company", "0", "bpid", "0", "costcenter", "0", "sumary", tag, "date",
                "2026-05-04T09:00");
        // On success the answer is a script that opens the new request by its id, refreshes and
        // closes the dialog, and the id is taken from that script.
        Matcher created = Pattern.compile("editServiceRequest\\((\\d+)\\);\nwindow.top.getServerChanges\\(\\)\nwindow.top.closeWindow\\('DIALOG'\\);")
                .matcher(script);
        assertTrue(created.find(), script);
        // Loaded fresh, so the object shows what was stored.
        return new ServiceRequest(session, Integer.parseInt(created.group(1)));
    }

    /**
     * Posts the form of the request's window to the service, with those rows of its work plan and
     * materials, each hex-encoded as the window sends them.
     */
    private String post(String service, ServiceRequest sr, String code, String owner, String[] plan, String[] materials) {
        // The request's own address id is posted, so the address fields update that address; owner
        // picks the user in charge.
        return browser.get(URL + service, "srid", Integer.toString(sr.getId()), "code", code, "sumary", tag, "description", "Leaks", "costcenter",
                "0", "adid", Integer.toString(sr.getAddressId()), "street", "Main 1", "phone", "555", "city", "Lyon", "state", "", "region", "Rhone",
                "fax", "", "postalcode", "69001", "country", "250", "owner", owner, "scheduledstart", "2026-05-04T08:00", "work_plan_data",
                hex(plan), "materials_data", hex(materials));
    }

    private static String hex(String[] rows) {
        // Each row is hex-encoded before joining, so the ';' inside a row is hidden by the
        // encoding and only the separators remain; an empty array gives an empty string.
        return Arrays.stream(rows).map(Tools::stringToHexString).collect(Collectors.joining(";"));
    }

    private ServiceRequest started() {
        ServiceRequest sr = newRequest();
        assertEquals("{\"result\":true}", post("START", sr, tag, admin, PLAN, BOX));
        // Reloaded because START changes the stored state, while the object from newRequest still
        // holds the state from before.
        return new ServiceRequest(session, sr.getId());
    }

    @Test
    void newMakesAWaitingUnassignedRequestThatEditShows() {
        // NEW without step draws the wizard page.
        assertTrue(browser.get(URL + "NEW").contains("<h2>Service request</h2>"));
        ServiceRequest sr = newRequest();
        assertEquals(tag, sr.getSumary());
        // The time posted as T09:00 is stored with seconds added.
        assertEquals("2026-05-04 09:00:00", sr.getScheduledDate().toLongString());
        assertTrue(sr.getWorkFlowItem().isWaiting() && sr.getWorkFlowItem().isUnassigned());
        String page = browser.get(URL + "EDIT&srid=" + sr.getId());
        assertTrue(page.contains("var url = 'ftrack?action=ServiceRequestController&srid=" + sr.getId() + "&service=';")
                && page.contains("<input name='sumary' value='" + tag + "'>") && page.contains("onclick=\"start()\"") && page.contains("Waiting</span>")
                && page.contains("Administrator] Created."), page);
    }

    @Test
    void saveStoresTheFormWithItsAddressWorkPlanAndMaterials() {
        ServiceRequest sr = newRequest();
        // A new request already holds one blank work plan row with order 0 and one blank material.
        assertEquals("{\"total\":1,\"rows\":[{\"order\":0,\"millestone\":false,\"requestTimeConsumed\":false,\"sumary\":\"\",\"description\":\"\","
                + "\"scheduledDuration\":0.0}]}", browser.get(URL + "CRUD_LIST_WORK_PLAN&srid=" + sr.getId()));
        // The blank material's id is captured so the save below updates it instead of adding a
        // row.
        Matcher blank = Pattern.compile("^\\{\"total\":1,\"rows\":\\[\\{\"id\":(\\d+),").matcher(browser.get(URL + "CRUD_LIST_MATERIALS&srid=" + sr.getId()));
        assertTrue(blank.find(), "a blank material is stored");

        // The first material row carries that id and becomes Cable, with 3 delivered and 1 to
        // return; Box is added as the second material.
        assertEquals("{\"result\":true}", post("SAVE", sr, "C" + tag, admin, PLAN, new String[] { blank.group(1) + ";0;Cable;0;3;1;0;true;false", BOX[0] }));
        ServiceRequest saved = new ServiceRequest(session, sr.getId());
        assertEquals("C" + tag, saved.getCode());
        assertEquals("Lyon", Tools.getStringValueQuery(session, "SELECT ADR_CITY FROM ADDRESSES WHERE ADR_ID=" + saved.getAddressId()));
        assertEquals("2026-05-04 08:00:00", saved.getScheduledDate().toLongString());
        // Posting the owner assigns the request to that user, and the audit records the
        // assignment.
        assertEquals(session.getUserId(), saved.getWorkFlowItem().getAssignedToUserId());
        assertTrue(saved.getAudit().getAudit().contains("Assigned to Administrator"), saved.getAudit().getAudit());
        assertEquals("{\"total\":2,\"rows\":[{\"order\":1,\"millestone\":false,\"requestTimeConsumed\":false,\"sumary\":\"Go there\",\"description\":"
                + "\"By van\",\"scheduledDuration\":1.5},{\"order\":2,\"millestone\":true,\"requestTimeConsumed\":true,\"sumary\":\"Repair\","
                + "\"description\":\"The pump\",\"scheduledDuration\":2.0}]}", browser.get(URL + "CRUD_LIST_WORK_PLAN&srid=" + sr.getId()));
        assertTrue(browser.get(URL + "CRUD_LIST_MATERIALS&srid=" + sr.getId()).matches("\\{\"total\":2,\"rows\":\\[\\{\"id\":" + blank.group(1)
                + ",\"returnableContainer\":true,.*\"description\":\"Cable\",.*\"unitsDelivered\":3.0,\"unitsToReturn\":1.0,.*\"description\":\"Box\".*"));

        // getMaterial(1) is the second material, Box; posting its id keeps it while Cable is left
        // out.
        int box = saved.getMaterial(1).getId();
        // Saving fewer rows replaces both lists: only Repair stays in the work plan, Cable is
        // deleted and Box now has 2 units.
        post("SAVE", saved, "C" + tag, admin, new String[] { PLAN[1] }, new String[] { box + ";0;Box;0;2;0;0;false;false" });
        saved = new ServiceRequest(session, sr.getId());
        assertEquals(1, saved.getTasksCount());
        assertEquals("Repair", saved.getTask(0).getSumary());
        assertEquals(1, saved.getMaterialsCount(), "the material left out is deleted");
        assertEquals(2.0, saved.getMaterialById(box).getUnitsDelivered());

        // Empty arrays post empty strings and clear both lists.
        assertEquals("{\"result\":true}", post("SAVE", saved, "C" + tag, admin, new String[0], new String[0]));
        assertEquals(0, new ServiceRequest(session, sr.getId()).getTasksCount() + new ServiceRequest(session, sr.getId()).getMaterialsCount(), "none left");
        // A 60-character code cannot be stored, so the save answers SQL01.
        assertTrue(post("SAVE", saved, "C".repeat(60), admin, PLAN, BOX).startsWith("{\"result\":false,\"error\":{\"code\":\"SQL01\""));
    }

    @Test
    void startMakesAWorkOrderOfEachStepForTheUserInChargeOnce() {
        ServiceRequest sr = newRequest();
        // Owner 0 leaves nobody in charge, so START refuses.
        assertTrue(post("START", sr, tag, "0", PLAN, BOX).contains("\"description\":\"Nobody is in charge of it yet.\""));
        sr = started();
        assertEquals(WorkFlowItem.STATE_IN_PROGRESS, sr.getWorkFlowItem().getStateId());
        String orders = browser.get(URL + "LIST_WOS&srid=" + sr.getId());
        // Order 1 starts at 08:00 and lasts 1.5 hours, ending at 09:30; order 2 follows it for 2
        // hours and ends at 11:30. Each work order's code is the request's code with -order
        // appended.
        assertTrue(orders.startsWith("{\"total\":2,") && orders.contains("\"order\":1,\"code\":\"" + tag + "-1\",\"name\":\"Go there\",\"user\":"
                + "\"Administrator\",\"scheduledStart\":\"2026-05-04 08:00:00\",\"scheduledEnd\":\"2026-05-04 09:30:00\",\"actualStart\":\"\","
                + "\"actualEnd\":\"\",\"state\":\"In progress\"") && orders.contains("\"scheduledEnd\":\"2026-05-04 11:30:00\""), orders);
        // A second START is refused, and EDIT no longer shows the start button.
        assertTrue(post("START", sr, tag, admin, PLAN, BOX).contains("\"description\":\"It has already started.\""));
        assertFalse(browser.get(URL + "EDIT&srid=" + sr.getId()).contains("onclick=\"start()\""));
    }

    @Test
    void changeDateMovesTheRequestAndItsWorkOrdersUntilOneHasBegun() {
        ServiceRequest sr = started();
        // Moving the start to 10:00 shifts the work orders with it: after order 1's 1.5 hours,
        // order 2 now runs from 11:30 to 13:30.
        assertEquals("{\"result\":true}", browser.get(URL + "CHANGE_DATE&srid=" + sr.getId() + "&start=2026-05-06T10:00"));
        assertEquals("2026-05-06 10:00:00", new ServiceRequest(session, sr.getId()).getScheduledDate().toLongString());
        assertTrue(browser.get(URL + "LIST_WOS&srid=" + sr.getId()).contains("\"scheduledStart\":\"2026-05-06 11:30:00\",\"scheduledEnd\":\"2026-05-06 13:30:00\""));

        // Giving order 2 an actual start marks it as begun; from then on CHANGE_DATE answers ERR13
        // and the date stays as it was.
        Tools.executeQuery(session, "UPDATE WORK_ORDERS SET WOR_ACTUAL_START=NOW() WHERE WOR_ORDER=2 AND WOR_SERVICE_REQUEST=" + sr.getId());
        assertTrue(browser.get(URL + "CHANGE_DATE&srid=" + sr.getId() + "&start=2026-06-01T10:00").startsWith("{\"result\":false,\"error\":{\"code\":\"ERR13\""));
        assertEquals("2026-05-06 10:00:00", new ServiceRequest(session, sr.getId()).getScheduledDate().toLongString());
    }

    @Test
    void deleteRemovesTheRequestWithItsWorkPlanMaterialsAndWorkOrders() {
        ServiceRequest sr = started();
        assertEquals("{\"result\":true}", browser.get(URL + "DELETE&srid=" + sr.getId()));
        // Loading a deleted id gives a request marked as new.
        assertTrue(new ServiceRequest(session, sr.getId()).isNew());
        String id = Integer.toString(sr.getId());
        // The four counts are summed in one query, so any leftover task, material, work order or
        // workflow item makes the total non-zero.
        assertEquals(0, Tools.getCountQuery(session, "SELECT (SELECT COUNT(*) FROM SERVICE_REQUEST_TASKS WHERE SRT_SERVICE_REQUEST=" + id
                + ") + (SELECT COUNT(*) FROM SERVICE_REQUEST_MATERIALS WHERE SRM_SERVICE_REQUEST=" + id + ") + (SELECT COUNT(*) FROM WORK_ORDERS"
                + " WHERE WOR_SERVICE_REQUEST=" + id + ") + (SELECT COUNT(*) FROM WORKFLOW_ITEMS WHERE WKI_OBJECT_TYPE=23 AND WKI_OBJECT_ID=" + id + ")"));
    }

    @Test
    void listFindsTheRequestsAndThoseOfOneUserAndPrintsThem() {
        ServiceRequest sr = started();
        String list = browser.get(URL + "LIST&ff-s-SUMARY=" + tag);
        assertTrue(list.contains("<a href=\"javascript:editServiceRequest(" + sr.getId() + ")\">" + tag + "</a>")
                && list.contains("<td>Administrator</td><td>In progress</td>") && list.contains("name=\"ff-s-OWNER\""), list);
        // With owner set, the page lists that user's requests and drops the owner filter field.
        String mine = browser.get(URL + "LIST&owner=" + admin + "&ff-s-OWNER_ID=" + admin + "&ff-s-SUMARY=" + tag);
        assertTrue(mine.contains("editServiceRequest(" + sr.getId() + ")") && !mine.contains("name=\"ff-s-OWNER\""), mine);
        assertTrue(browser.get(URL + "LIST&step=1&ff-s-SUMARY=" + tag).startsWith("{\"total\":1,\"rows\":[{\"id\":" + sr.getId() + ",\"code\":\"" + tag));
        // An owner filter of 0 matches no request, so the JSON total is 0.
        assertTrue(browser.get(URL + "LIST&step=1&ff-s-OWNER_ID=0&ff-s-SUMARY=" + tag).startsWith("{\"total\":0,"));
        String print = browser.get(URL + "PRINT_LIST&ff-s-SUMARY=" + tag);
        assertTrue(print.contains("window.print()") && print.contains("<td>" + tag + "</td>"), print);
    }

    @Test
    void agendaAndTrackingShowTheRequestsNotDone() {
        ServiceRequest sr = started();
        // AGENDA shows the request at its scheduled start in a date input that calls changeDate,
        // and TRACKING lists its work order tag-2.
        assertTrue(browser.get(URL + "AGENDA").contains("value=\"2026-05-04T08:00:00\" onchange=\"changeDate(" + sr.getId() + ", this.value)\""));
        assertTrue(browser.get(URL + "TRACKING").contains("<tr><td>" + tag + "-2</td><td>Repair</td>"));
        // Marking the workflow item done takes the request off both pages.
        sr.getWorkFlowItem().softDone();
        assertFalse(browser.get(URL + "AGENDA").contains("changeDate(" + sr.getId() + ","));
        assertFalse(browser.get(URL + "TRACKING").contains("editServiceRequest(" + sr.getId() + ")"));
    }

    @Test
    void fieldOperatorsAreTheUsersWithTheServiceRequestsRight() {
        // Two users with different rights strings; only the first must appear as a field operator.
        int operator = TaskControllerTest.user(session, tag, "<7=1/>", 0);
        int other = TaskControllerTest.user(session, tag + "x", "<9=3/>", 0);
        assertTrue(browser.get(URL + "FIELD_OPERATORS").contains("<a href=\"javascript:editUser(" + operator + ")\">" + tag + "</a>"));
        // Up to 500 rows are asked for, so the new users fit in the one JSON page.
        String json = browser.get(URL + "FIELD_OPERATORS&step=1&rows=500");
        assertTrue(json.contains("{\"id\":" + operator + ",\"name\":\"" + tag + "\"") && !json.contains("\"id\":" + other + ","), json);
        Tools.executeQuery(session, "DELETE FROM USERS WHERE USR_ID IN (" + operator + "," + other + ")");
    }

    @Test
    void aUserWithoutTheServiceRequestsRightGetsTheNoAccessPage() {
        int userId = TaskControllerTest.user(session, tag, "<9=3/>", 0);
        Browser plain = new Browser();
        plain.logIn(tag, "pw");
        // The list service answers with the no-access page instead of the list.
        assertTrue(plain.get(URL + "LIST").contains("You have no access to this page."));
        Tools.executeQuery(session, "DELETE FROM USERS WHERE USR_ID=" + userId);
    }
}
