/*
 * Checks the boxes calendar_tags.jsp draws for a given calendar and work center, and the work
 * center AUTOCOMPLETE service. Work centers are inserted with SQL into the session's partition and
 * read back by their code, while the calendar is saved through Calendar and deleted at the end of
 * its test.
 */
package com.lanvinix.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.calendar.Calendar;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import org.junit.jupiter.api.Test;

class SelectCalendarAndWorkCenterTest {

    private final Session session = TestApp.session();

    private int newWorkCenter(String code, String name) {
        Tools.executeQuery(session, "INSERT INTO WORK_CENTERS (WCE_CODE,WCE_NAME,PARTITION) VALUES ('" + code + "','" + name + "',"
                + session.getPartitionIdString() + ")");
        // The id is found by the code just inserted; callers make the code unique with the clock,
        // so one row matches.
        return Tools.getIntValueQuery(session, "SELECT WCE_ID FROM WORK_CENTERS WHERE WCE_CODE='" + code + "'");
    }

    @Test
    void theTagsDrawTheCalendarAndTheWorkCenterGiven() {
        Calendar calendar = new Calendar(session);
        // The apostrophe checks the \' escaping in the page's data.
        calendar.setName("O'Hara shifts");
        assertTrue(calendar.save());
        String code = "WC" + System.nanoTime();
        int workCenter = newWorkCenter(code, "Lathe");
        String page = new Browser().logIn().get("calendar_tags.jsp?calendar=" + calendar.getId() + "&workCenter=" + workCenter);
        assertTrue(page.contains("data: [{fullName: 'O\\'Hara shifts',code: '',id: '" + calendar.getId() + "',name: 'O\\'Hara shifts',selected:true}]")
                && page.contains("required:true,missingMessage:'This field is required.'")
                && page.contains("url:'ftrack?action=CalendarController&service=AUTOCOMPLETE&echo=false'"), page);
        // The calendar box is required and looks calendars up, while the work center box is
        // read-only and has an edit link.
        assertTrue(page.contains("data: [{fullName: '" + code + " Lathe',code: '" + code + "',id: '" + workCenter + "',")
                && page.contains(",readonly:true") && page.contains("editWorkCenter("), page);
        calendar.delete();
    }

    @Test
    void workCenterAutocompleteAnswersTheWorkCentersWhoseCodeOrNameStartsWithTheText() {
        String tag = "WC" + System.nanoTime();
        int lathe = newWorkCenter(tag + "A", "Lathe " + tag);
        // Its code differs in the last letter and its name lacks the tag, so neither query below
        // returns it.
        newWorkCenter(tag + "B", "Press");
        Browser browser = new Browser().logIn();
        String lathes = "{\"total\":1,\"rows\":[{\"id\":\"" + lathe + "\",\"code\":\"" + tag + "A\",\"name\":\"Lathe " + tag + "\",\"fullName\":\""
                + tag + "A Lathe " + tag + "\"}]}";
        // The code text, lower-cased, finds only the first work center.
        assertEquals(lathes, browser.get("ftrack?action=WorkCenterController&service=AUTOCOMPLETE&echo=false&q=" + tag.toLowerCase() + "a"));
        // Without echo=false, and matching the name through an encoded space, the answer is the
        // same single row.
        assertEquals(lathes, browser.get("ftrack?action=WorkCenterController&service=AUTOCOMPLETE&q=lathe%20" + tag));
    }
}
