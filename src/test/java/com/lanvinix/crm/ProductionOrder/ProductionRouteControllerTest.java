/*
 * Exercises the ProductionRouteController web actions through a logged-in Browser, posting the
 * parameters the pages' forms would. It checks the HTML, script or JSON answers against what
 * ProductionRoute reads back from the database. A route is created through step 1 of the NEW
 * wizard, whose answer script carries the new id, and changed through SAVE. The CRUD services
 * handle the route's steps, which travel in as hex-encoded XML and come back as JSON. Rights are
 * tested with extra users inserted by SQL and by switching the partition's manufacturing feature
 * off, then restoring the saved parameters.
 */
package com.lanvinix.crm.ProductionOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import org.junit.jupiter.api.Test;

class ProductionRouteControllerTest {

    /**
     * Every request appends its service name and further query parameters to this prefix.
     */
    private static final String URL = "ftrack?action=ProductionRouteController&service=";
    private static final String NO_ACCESS = "You have no access to this page.";
    /**
     * Requests go over HTTP as a logged-in user, while the session reads the database directly to
     * check what they did.
     */
    private final Browser browser = new Browser().logIn();
    private final Session session = TestApp.session();

    /**
     * NEW step 1, as the wizard's form posts it: gives the id that the answer's script opens.
     */
    private int newRoute(String name) {
        String script = browser.get(URL + "NEW&step=1", "name", name, "description", "Machining");
        assertTrue(script.contains("window.top.getServerChanges();\nwindow.top.closeWindow('DIALOG');"), script);
        // Takes the digits inside editProductionRoute(...) in the script; (?s) lets .* cross its
        // newlines, e.g. "...editProductionRoute(42)..." gives 42.
        return Integer.parseInt(script.replaceAll("(?s).*editProductionRoute\\((\\d+)\\).*", "$1"));
    }

    /**
     * Posts every field of the form; type 2, bom 7 and 12.5 units come back as execution mode,
     * bill of materials and scheduled units in saveKeepsEveryField.
     */
    private String save(int id, String code, String name, boolean active, int state) {
        return browser.get(URL + "SAVE", "roid", "" + id, "code", code, "name", name, "description", "Two steps", "active", "" + active,
                "state", "" + state, "type", "2", "bom", "7", "units", "12.5");
    }

    @Test
    void newDrawsTheWizardThenCreatesTheRouteThatEditShows() {
        String wizard = browser.get(URL + "NEW&step=0");
        // The wizard's form posts to step 1, with the & in its action attribute escaped as &amp;.
        assertTrue(wizard.contains("onclick=\"save()\"") && wizard.contains("action=\"ftrack?action=ProductionRouteController&amp;service=NEW&amp;step=1\""), wizard);
        String name = "Route " + System.nanoTime();
        int id = newRoute(name);
        ProductionRoute route = new ProductionRoute(session, id);
        assertEquals(name, route.getName());
        assertEquals("Machining", route.getDescription());
        // The route's audit records the session user as its creator.
        assertEquals(session.getUserId(), route.getAudit().getCreatedByUserId());
        String edit = browser.get(URL + "EDIT&roid=" + id);
        assertTrue(edit.contains("name=\"roid\" value=\"" + id + "\"") && edit.contains("value=\"" + name + "\"") && edit.contains("function addDetail()"), edit);
    }

    @Test
    void saveKeepsEveryField() {
        int id = newRoute("Route " + System.nanoTime());
        // SAVE answers a bare result object; toString then reads code, a space and the name.
        assertEquals("{\"result\":true}", save(id, "R1", "Turned shaft", false, 2));
        ProductionRoute route = new ProductionRoute(session, id);
        assertEquals("R1 Turned shaft", route.toString());
        assertEquals("Two steps", route.getDescription());
        assertFalse(route.isActive());
        assertEquals(2, route.getStateId());
        assertEquals(2, route.getExecutionModeId());
        assertEquals(7, route.getBillOfMaterialsId());
        assertEquals(12.5, route.getScheduledUnits());
        assertEquals(session.getUserId(), route.getAudit().getUpdatedByUserId());
    }

    @Test
    void deleteRemovesTheRouteWithItsSteps() {
        int id = newRoute("Route " + System.nanoTime());
        // Adds a step so delete has a detail row to remove along with the route.
        browser.get(URL + "CRUD_ADD_DETAIL", "roid", "" + id);
        // The answer echoes the deleted route, starting with its id.
        assertTrue(browser.get(URL + "DELETE", "roid", "" + id).startsWith("{\"result\":true,\"object\":{\"id\":" + id + ","));
        assertTrue(new ProductionRoute(session, id).isNew());
        assertEquals(0, Tools.getCountQuery(session, "SELECT COUNT(*) FROM PRODUCTION_ROUTE_DETAILS WHERE ROD_PRODUCTION_ROUTE=" + id));
    }

    @Test
    void listAndPrintShowTheRoutesThatTheFiltersKeep() {
        String tag = "List" + System.nanoTime();
        newRoute(tag + " drill");
        // Only the mill route is saved with state 2, which the list shows as "Certified"; the
        // drill route keeps what NEW gave it.
        save(newRoute(tag + " mill"), "M", tag + " mill", true, 2);
        // The ff-s-ROU_NAME filter with a trailing * keeps names starting with the tag, so only
        // these two routes are listed.
        String page = browser.get(URL + "LIST&step=0&ff-s-ROU_NAME=" + tag + "*");
        assertTrue(page.contains(tag + " drill</a>") && page.contains(tag + " mill</a>") && page.contains("<td>Certified</td>")
                && page.contains("javascript:editProductionRoute("), page);
        // Step 1 answers JSON; sorting by name descending puts "mill" before "drill".
        String json = browser.get(URL + "LIST&step=1&sort=ROU_NAME&order=desc&ff-s-ROU_NAME=" + tag + "*");
        assertTrue(json.startsWith("{\"total\":2,") && json.indexOf(tag + " mill") < json.indexOf(tag + " drill"), json);
        // %20 encodes the space, so the print filter matches the mill route's full name and leaves
        // out the drill route.
        String print = browser.get(URL + "PRINT_LIST&ff-s-ROU_NAME=" + tag + "%20mill");
        assertTrue(print.contains("<td>" + tag + " mill</td>") && !print.contains(tag + " drill"), print);
    }

    @Test
    void autocompleteAnswersTheActiveCertifiedRoutesWhoseCodeOrNameStartsWithTheText() {
        String tag = "Auto" + System.nanoTime();
        int certified = newRoute(tag + " certified");
        save(certified, "C" + tag, tag + " certified", true, 2);
        // Of the three routes only the first is both active and state 2; the draft has state 1 and
        // the third is inactive, so autocomplete returns one row.
        save(newRoute(tag + " draft"), "D" + tag, tag + " draft", true, 1);
        save(newRoute(tag + " inactive"), "I" + tag, tag + " inactive", false, 2);
        String row = "{\"id\":\"" + certified + "\",\"code\":\"C" + tag + "\",\"name\":\"" + tag + " certified\",\n\"fullName\":\"C" + tag + " " + tag
                + " certified\"}\n";
        // The text is lower-cased and still matches, so case is ignored; fullName is the code, a
        // space and the name.
        assertEquals("{\"total\":1,\"rows\":[" + row + "]}", browser.get(URL + "AUTOCOMPLETE&q=" + tag.toLowerCase()));
        // A leading lower-case c matches the route's code, which is "C" plus the tag.
        assertEquals("{\"total\":1,\"rows\":[" + row + "]}", browser.get(URL + "AUTOCOMPLETE&q=c" + tag), "by its code");
    }

    @Test
    void stepsAreNumberedSavedAndListedInTheirOrder() {
        int id = newRoute("Route " + System.nanoTime());
        String first = browser.get(URL + "CRUD_LIST_DETAILS&roid=" + id);
        // Listing the steps of a route that has none gives one blank step, order 10 with one
        // cycle.
        assertTrue(first.startsWith("{\"total\":1,\"rows\":[{\"id\":") && first.contains("\"order\":10,") && first.contains("\"cycles\":1,")
                && first.contains("\"capacityPerCycle\":0.0,"), "a route without steps gets a blank one: " + first);
        String added = browser.get(URL + "CRUD_ADD_DETAIL", "roid", "" + id);
        // The next step added gets order 20, ten after the first, and no work center yet.
        assertTrue(added.matches("(?s)\\{\"result\":true,\"object\":\\{\"id\":\\d+,\n\"order\":20,\n\"workCenter\":\\{\"id\":0,.*"), added);
        // Takes the first "id" in the answer, which is the new step's and not its work center's.
        int second = Integer.parseInt(added.replaceAll("(?s).*?\"id\":(\\d+).*", "$1"));

        String partition = session.getPartitionIdString();
        int workCenter = Tools.getIntValueQuery(session, "INSERT INTO WORK_CENTERS (WCE_CODE,WCE_NAME,PARTITION) VALUES ('WC','Lathe'," + partition + ") RETURNING WCE_ID");
        int document = Tools.getIntValueQuery(session, "INSERT INTO DOCUMENTS (DOC_NAME,PARTITION) VALUES ('Lathe manual'," + partition + ") RETURNING DOC_ID");
        // Fetches the XREFS row that the list below is expected to name "PARALLEL".
        int link = Tools.getIntValueQuery(session, "SELECT XRF_ID FROM XREFS WHERE XRF_TYPE=93 AND XRF_IVALUE=2 AND PARTITION=" + partition);
        // The description escapes < and > for XML; the time fields are sent as strings and read
        // back unchanged.
        String xml = "<id>" + second + "</id><order>5</order><work-center>" + workCenter + "</work-center><description>Turn &lt;fast&gt;</description>"
                + "<cycles>4</cycles><run-time>27:05</run-time><time-before>00:30</time-before><time-after>00:10</time-after><transit-time>01:00</transit-time>"
                + "<scrap-quantity>2.5</scrap-quantity><scrap-percentage>1</scrap-percentage><cost-per-cycle>3</cost-per-cycle><cost-per-hour>40</cost-per-hour>"
                + "<efficiency>90</efficiency><concurrent-capacity>2</concurrent-capacity><routing-link-code>" + link + "</routing-link-code><instructions>"
                + document + "</instructions>";
        // The save answer holds only the id, order, work center, description and cycles, with the
        // description unescaped.
        assertEquals("{\"result\":true,\"object\":{\"id\":" + second + ",\n\"order\":5,\n\"workCenter\":{\"id\":" + workCenter
                + ",\"code\":\"WC\",\"name\":\"Lathe\"},\n\"description\":\"Turn <fast>\",\n\"cycles\":4\n}}",
                browser.get(URL + "CRUD_SAVE_DETAIL", "data", Tools.stringToHexString(xml)));

        String list = browser.get(URL + "CRUD_LIST_DETAILS&roid=" + id);
        // Order 5 now sorts the saved step ahead of the blank one at 10, so the first row carries
        // every field plus the names of its link and document.
        assertTrue(list.startsWith("{\"total\":2,\"rows\":[{\"id\":" + second + ",\"order\":5,\"workCenterId\":" + workCenter
                + ",\"workCenterCode\":\"WC\",\"workCenterName\":\"Lathe\",\"description\":\"Turn <fast>\",\"cycles\":4,\"runTime\":\"27:05\","
                + "\"timeBefore\":\"00:30\",\"timeAfter\":\"00:10\",\"transitTime\":\"01:00\",\"scrapQuantity\":2.5,\"scrapPercentage\":1.0,"
                + "\"capacityPerCycle\":0.0,\"costPerCycle\":3.0,\"costPerHour\":40.0,\"efficiency\":90.0,\"sendAheadQuantity\":0.0,"
                + "\"concurrenceCapacity\":2.0,\"routingLinkCode\":" + link + ",\"routingLinkCodeName\":\"PARALLEL\",\"instructions\":" + document
                + ",\"instructionsName\":\"Lathe manual\"},{\"id\":") && list.contains("\"order\":10,"), "the saved step comes first: " + list);
        // Removes the work center and document made for this test in one SQL string.
        Tools.executeQuery(session, "DELETE FROM WORK_CENTERS WHERE WCE_ID=" + workCenter + ";DELETE FROM DOCUMENTS WHERE DOC_ID=" + document);
    }

    @Test
    void aStepIsDeletedAndStepsOfNoRouteOrNoIdAreRefused() {
        int id = newRoute("Route " + System.nanoTime());
        // Listing creates the blank step, which getDetail(0) then returns.
        browser.get(URL + "CRUD_LIST_DETAILS&roid=" + id);
        int step = new ProductionRoute(session, id).getDetail(0).getId();
        assertEquals("{\"result\":true}", browser.get(URL + "CRUD_DELETE_DETAIL", "deid", "" + step));
        assertEquals(0, new ProductionRoute(session, id).getDetailsCount());
        String refused = "{\"result\":false,\"error\":{\"code\":\"ERR01\",";
        // A step id of 0, a route id of 0 and XML without an id are each refused with ERR01.
        assertTrue(browser.get(URL + "CRUD_DELETE_DETAIL", "deid", "0").startsWith(refused));
        assertTrue(browser.get(URL + "CRUD_ADD_DETAIL", "roid", "0").startsWith(refused), "a route not stored yet");
        assertTrue(browser.get(URL + "CRUD_SAVE_DETAIL", "data", Tools.stringToHexString("<order>5</order>")).startsWith(refused));
    }

    @Test
    void aUserWhoMayOnlyViewRoutesChangesNone() {
        int id = newRoute("Route " + System.nanoTime());
        String login = "view" + System.nanoTime();
        // The user is inserted directly with the rights string given, and a second browser logs in
        // as it.
        Tools.executeQuery(session, "INSERT INTO USERS (USR_LOGIN,USR_PASSWORD,USR_FIRST_NAME,USR_RIGHTS,PARTITION) VALUES ('" + login
                + "','pw','Viewer','<6=1/>'," + session.getPartitionIdString() + ")");
        Browser viewer = new Browser();
        viewer.logIn(login, "pw");
        assertTrue(viewer.get(URL + "EDIT&roid=" + id).contains("name=\"roid\" value=\"" + id + "\""));
        // SAVE and DELETE both answer the no-access page, and the description stays as NEW set it.
        assertTrue(viewer.get(URL + "SAVE", "roid", "" + id, "name", "Changed").contains(NO_ACCESS));
        assertTrue(viewer.get(URL + "DELETE", "roid", "" + id).contains(NO_ACCESS));
        assertEquals("Machining", new ProductionRoute(session, id).getDescription());
        Tools.executeQuery(session, "DELETE FROM USERS WHERE USR_LOGIN='" + login + "'");
    }

    @Test
    void aUserWithoutTheRightOrAPartitionWithoutManufacturingGetsTheNoAccessPage() {
        String login = "plain" + System.nanoTime();
        Tools.executeQuery(session, "INSERT INTO USERS (USR_LOGIN,USR_PASSWORD,USR_FIRST_NAME,USR_RIGHTS,PARTITION) VALUES ('" + login
                + "','pw','Plain','<6=0/>'," + session.getPartitionIdString() + ")");
        Browser plain = new Browser();
        plain.logIn(login, "pw");
        // With its rights string this user cannot reach even LIST or AUTOCOMPLETE.
        assertTrue(plain.get(URL + "LIST").contains(NO_ACCESS));
        assertTrue(plain.get(URL + "AUTOCOMPLETE&q=").contains(NO_ACCESS));
        Tools.executeQuery(session, "DELETE FROM USERS WHERE USR_LOGIN='" + login + "'");

        // Keeps the stored parameters so the finally block can write them back whatever the
        // assertions do.
        String saved = Tools.getStringValueQuery(session, "SELECT PAR_PARAMETERS FROM PARTITIONS WHERE PAR_ID=1");
        try {
            session.getModules().features.setManufacturing(false);
            assertTrue(session.getParameters().save());
            // A new login is made after the save, and even the administrator is refused once
            // manufacturing is off.
            assertTrue(new Browser().logIn().get(URL + "LIST").contains(NO_ACCESS), "the administrator too");
        } finally {
            // Doubling quotes keeps the saved text intact inside the SQL literal.
            Tools.executeQuery(session, "UPDATE PARTITIONS SET PAR_PARAMETERS='" + saved.replace("'", "''") + "' WHERE PAR_ID=1");
        }
    }
}
