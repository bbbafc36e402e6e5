/*
 * Drives the calendar controller through a logged-in browser, posting form fields and reading back
 * the HTML, script or JSON it answers, then checks what was stored by loading Calendar objects
 * from the shared session. Each test makes its own calendar through newCalendar, and a nanoTime
 * suffix keeps names apart so the list and autocomplete filters see only that test's rows. SAVE
 * takes working hours as cruddata, a semicolon-joined list of hex-encoded slot strings built by
 * slot. The last test adds a plain user straight into USERS and removes it at the end.
 */
package com.lanvinix.calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import org.junit.jupiter.api.Test;

class CalendarControllerTest {

    /**
     * Each request appends a service name to this prefix, and for wizard pages a step number as
     * well.
     */
    private static final String URL = "ftrack?action=CalendarController&service=";
    /**
     * CRUD_LIST_WORKING_DAYS answers this single Monday 08:00 to 17:00 row for a calendar with no
     * stored hours, so an empty calendar still lists one row.
     */
    private static final String DEFAULT_ROW = "{\"dayOfTheWeek\":1,\"dayOfTheWeekName\":\"Monday\",\"workShift\":1,\"startTime\":\"08:00\",\"endTime\":\"17:00\"}";
    /**
     * JUnit makes a new instance for each test method, so each test logs in its own browser.
     */
    private final Browser browser = new Browser().logIn();
    private final Session session = TestApp.session();

    /**
     * NEW step 1, as the wizard's form posts it: gives the id that the answer's script opens.
     */
    private int newCalendar(String name) {
        // The arguments after the URL go as name and value pairs, like the wizard form's fields.
        String script = browser.get(URL + "NEW&step=1", "name", name, "description", "Shifts");
        // The id is parsed only after the answer is checked to refresh the opener and close the
        // dialog.
        assertTrue(script.contains("window.top.getServerChanges();\nwindow.top.closeWindow('DIALOG');"), script);
        // The (?s) flag lets .* span newlines, so the whole script becomes the digits inside
        // editCalendar(...): "...editCalendar(57)..." gives 57. Without that call the text stays
        // as it was and parseInt throws.
        return Integer.parseInt(script.replaceAll("(?s).*editCalendar\\((\\d+)\\).*", "$1"));
    }

    private static String slot(int day, int shift, String from, String to) {
        // One working-hours entry: day of week, shift number, start and end time as tags, then
        // hex-encoded. slot(1, 2, "14:00", "18:30") is Monday's second shift.
        return Tools.stringToHexString("<day=" + day + "/><work-shift=" + shift + "/><start-time=" + from + "/><end-time=" + to + "/>");
    }

    @Test
    void newDrawsTheWizardThenCreatesTheCalendarThatEditShows() {
        String wizard = browser.get(URL + "NEW&step=0");
        // Inside the HTML attribute the ampersands are written as &amp;, so the form's action
        // posts to NEW with step 1.
        assertTrue(wizard.contains("onclick=\"save()\"") && wizard.contains("action=\"ftrack?action=CalendarController&amp;service=NEW&amp;step=1\""), wizard);
        String name = "Cal " + System.nanoTime();
        int id = newCalendar(name);
        Calendar calendar = new Calendar(session, id);
        assertEquals(name, calendar.getName());
        assertEquals("Shifts", calendar.getDescription());
        // Creating through the controller records the session's user as the creator.
        assertEquals(session.getUserId(), calendar.getAudit().getCreatedByUserId());
        String edit = browser.get(URL + "EDIT&caid=" + id);
        // The EDIT page carries the id in a caid field and the name as a field value.
        assertTrue(edit.contains("name=\"caid\" value=\"" + id + "\"") && edit.contains("value=\"" + name + "\""), edit);
    }

    @Test
    void saveKeepsTheWorkingHoursOfSeveralDaysAndSavingNoneLeavesTheDefaultRow() {
        int id = newCalendar("Cal " + System.nanoTime());
        assertEquals("{\"total\":1,\"rows\":[" + DEFAULT_ROW + "]}", browser.get(URL + "CRUD_LIST_WORKING_DAYS&caid=" + id), "no hours yet");
        // The slots go out of order, Friday first, and the active checkbox sends "on".
        assertEquals("{\"result\":true}", browser.get(URL + "SAVE", "caid", "" + id, "name", "Two shifts", "description", "", "active", "on",
                "cruddata", slot(5, 1, "07:15", "15:00") + ";" + slot(1, 1, "08:00", "13:00") + ";" + slot(1, 2, "14:00", "18:30")));
        // The list comes back ordered by day and then shift, with the day names filled in, so
        // Monday's two shifts come before Friday's.
        assertEquals("{\"total\":3,\"rows\":[{\"dayOfTheWeek\":1,\"dayOfTheWeekName\":\"Monday\",\"workShift\":1,\"startTime\":\"08:00\",\"endTime\":\"13:00\"},"
                + "{\"dayOfTheWeek\":1,\"dayOfTheWeekName\":\"Monday\",\"workShift\":2,\"startTime\":\"14:00\",\"endTime\":\"18:30\"},"
                + "{\"dayOfTheWeek\":5,\"dayOfTheWeekName\":\"Friday\",\"workShift\":1,\"startTime\":\"07:15\",\"endTime\":\"15:00\"}]}",
                browser.get(URL + "CRUD_LIST_WORKING_DAYS&caid=" + id));
        Calendar calendar = new Calendar(session, id);
        assertEquals("Two shifts", calendar.getName());
        assertTrue(calendar.isActive());
        // 18:30 reads back as 18 * 3600 + 30 * 60 = 66600.
        assertEquals(18 * 3600 + 30 * 60, calendar.getDay(1).getWorkingHours(1).getToMinute(), "kept in seconds");

        // Empty cruddata and no active field: every day loses its hours and the calendar is saved
        // as inactive.
        assertEquals("{\"result\":true}", browser.get(URL + "SAVE", "caid", "" + id, "name", "No hours", "cruddata", ""));
        calendar = new Calendar(session, id);
        // Days run 1 to 7; the listed names show 1 is Monday and 5 is Friday.
        for (int day = 1; day <= 7; day++) {
            assertEquals(0, calendar.getDay(day).getWorkingHoursCount());
        }
        // The SAVE also records the session's user as the last updater.
        assertTrue(!calendar.isActive() && calendar.getAudit().getUpdatedByUserId() == session.getUserId());
        assertEquals("{\"total\":1,\"rows\":[" + DEFAULT_ROW + "]}", browser.get(URL + "CRUD_LIST_WORKING_DAYS&caid=" + id));
    }

    @Test
    void deleteRemovesThatCalendar() {
        int id = newCalendar("Cal " + System.nanoTime());
        // DELETE answers result true with the removed object, whose id comes first.
        assertTrue(browser.get(URL + "DELETE", "caid", "" + id).startsWith("{\"result\":true,\"object\":{\"id\":" + id + ","));
        // Loading an id that no longer exists gives a calendar whose id is 0.
        assertEquals(0, new Calendar(session, id).getId());
    }

    @Test
    void listAndPrintShowTheCalendarsThatTheFiltersKeep() {
        String tag = "List" + System.nanoTime();
        newCalendar(tag + " day");
        newCalendar(tag + " night");
        // The trailing * makes the name filter keep names that start with the tag; step 0 answers
        // HTML whose links call editCalendar.
        String page = browser.get(URL + "LIST&step=0&ff-s-CAL_NAME=" + tag + "*");
        assertTrue(page.contains(tag + " day</a>") && page.contains(tag + " night</a>") && page.contains("javascript:editCalendar("), page);
        // Step 1 answers JSON; sorting by CAL_NAME descending puts "night" before "day".
        String json = browser.get(URL + "LIST&step=1&sort=CAL_NAME&order=desc&ff-s-CAL_NAME=" + tag + "*");
        assertTrue(json.startsWith("{\"total\":2,") && json.indexOf(tag + " night") < json.indexOf(tag + " day"), json);
        // %20 encodes the space, and with no * only the night calendar passes the filter.
        String print = browser.get(URL + "PRINT_LIST&ff-s-CAL_NAME=" + tag + "%20night");
        assertTrue(print.contains("<td>" + tag + " night</td>") && !print.contains(tag + " day"), print);
    }

    @Test
    void autocompleteAnswersTheActiveCalendarsWhoseNameStartsWithTheText() {
        String tag = "Auto" + System.nanoTime();
        int active = newCalendar(tag + " active");
        int inactive = newCalendar(tag + " inactive");
        // Only the first calendar ends up active, so the autocomplete should answer just that one.
        browser.get(URL + "SAVE", "caid", "" + active, "name", tag + " active", "active", "true");
        browser.get(URL + "SAVE", "caid", "" + inactive, "name", tag + " inactive", "active", "false");
        // The lower-cased text still finds the name, so the match ignores case; code is empty and
        // fullName equals the name.
        assertEquals("{\"total\":1,\"rows\":[{\"id\":\"" + active + "\",\"code\":\"\",\"name\":\"" + tag + " active\",\"fullName\":\"" + tag
                + " active\"}]}", browser.get(URL + "AUTOCOMPLETE&q=" + tag.toLowerCase()));
    }

    @Test
    void aUserWhoIsNoSupervisorGetsTheNoAccessPage() {
        String login = "plain" + System.nanoTime();
        // The user gets only login, password, first name and partition, with no other rights set.
        Tools.executeQuery(session, "INSERT INTO USERS (USR_LOGIN,USR_PASSWORD,USR_FIRST_NAME,PARTITION) VALUES ('" + login + "','pw','Plain',"
                + session.getPartitionIdString() + ")");
        Browser plain = new Browser();
        plain.logIn(login, "pw");
        // Both the list and the autocomplete answer the no-access page instead of data.
        assertTrue(plain.get(URL + "LIST").contains("You have no access to this page."));
        assertTrue(plain.get(URL + "AUTOCOMPLETE&q=").contains("You have no access to this page."));
        // The row is removed only if every assertion above passed.
        Tools.executeQuery(session, "DELETE FROM USERS WHERE USR_LOGIN='" + login + "'");
    }
}
