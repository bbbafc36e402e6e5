/*
 * Checks the filters, sort and paging of query.jsp through a logged-in browser, and one Query
 * directly. Once per class, three forms (alpha active, alphabet inactive, beta active) and three
 * audit rows are stored, all marked with a per-run tag so the filters match only them. The audit
 * rows fall at the start of the first day, late on the second day and at midnight of the third.
 * Parameters prefixed ff-s- filter text, ff-b- booleans and ff-dd- dates, with -1 giving a from
 * date and -2 a to date.
 */
package com.lanvinix.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.form.Form;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QueryTest {

    private static final String TAG = "Q" + System.nanoTime();
    /**
     * Static, so the login happens once and every test shares the same session.
     */
    private static Browser browser = new Browser().logIn();

    @BeforeAll
    static void someFormsAndAuditRows() {
        Session session = TestApp.session();
        String[][] forms = { { "alpha", "true" }, { "alphabet", "false" }, { "beta", "true" } };
        for (String[] f : forms) {
            Form form = new Form(session);
            form.setName(TAG + " " + f[0]);
            form.setActive(Boolean.parseBoolean(f[1]));
            form.save();
        }
        for (String time : new String[] { "2026-01-01 08:00:00", "2026-01-02 23:59:00", "2026-01-03 00:00:00" }) {
            Tools.executeQuery(session, "INSERT INTO AUDIT (AUD_OBJECT_ID,AUD_OBJECT_TYPE,AUD_CREATED,AUD_AUDIT,PARTITION) VALUES (1,1,'"
                    + time + "','" + TAG + "'," + session.getPartitionIdString() + ")");
        }
    }

    private static int count(String query) {
        String page = browser.get("query.jsp?" + query);
        // Reads the number after {"total": up to the first comma, so the page must start with that
        // key.
        return Integer.parseInt(page.substring("{\"total\":".length(), page.indexOf(',')));
    }

    @Test
    void textFiltersMatchWithWildcardsAndSortAsAsked() {
        // The * wildcard matches alpha and alphabet, %20 encodes the space after the tag, and
        // descending name order puts alphabet first.
        String page = browser.get("query.jsp?ff-s-FOR_NAME=" + TAG + "%20alpha*&sort=FOR_NAME&order=desc");
        assertTrue(page.startsWith("{\"total\":2,"), page);
        assertTrue(page.indexOf(TAG + " alphabet") < page.indexOf(TAG + " alpha\""), page);
        assertEquals(1, count("ff-s-FOR_NAME=" + TAG + "%20ALPHA"), "without a wildcard: that name only, in any case");
        // An empty filter value and a sort value that is not a column are ignored, leaving all
        // three forms.
        assertEquals(3, count("ff-s-FOR_NAME=" + TAG + "*&ff-s-FOR_CODE=&sort=nonsense;drop"), "empty values and unsafe sorts add nothing");
    }

    @Test
    void booleanFiltersTakeOneForTrueAndTwoForFalse() {
        assertEquals(2, count("ff-s-FOR_NAME=" + TAG + "*&ff-b-FOR_ACTIVE=1"));
        assertTrue(browser.get("query.jsp?ff-s-FOR_NAME=" + TAG + "*&ff-b-FOR_ACTIVE=2").contains(TAG + " alphabet"));
        assertEquals(3, count("ff-s-FOR_NAME=" + TAG + "*&ff-b-FOR_ACTIVE=3"), "any other value: no filter");
    }

    @Test
    void dateFiltersTakeWholeDays() {
        // From the second day on matches the late second-day row and the third day's midnight row.
        // From and to the same day keeps only the late row, so a to date covers its whole day. To
        // the second day alone matches the first two rows.
        assertEquals(2, count("of=audit&ff-s-AUD_AUDIT=" + TAG + "&ff-dd-AUD_CREATED-1=2026-01-02"));
        assertEquals(1, count("of=audit&ff-s-AUD_AUDIT=" + TAG + "&ff-dd-AUD_CREATED-1=2026-01-02&ff-dd-AUD_CREATED-2=2026-01-02"));
        assertEquals(2, count("of=audit&ff-s-AUD_AUDIT=" + TAG + "&ff-dd-AUD_CREATED-2=2026-01-02"));
    }

    @Test
    void aDashMatchesEmptyAndMissingValuesWhenCountedAndListed() {
        Query query = new Query(TestApp.session(), "SELECT * FROM FORMS LEFT JOIN USERS ON USR_ID = FOR_OBJECT_TYPE WHERE FOR_NAME LIKE '" + TAG + "%'");
        // A dash matches empty and missing values; the test expects all three forms, so none of
        // them has a joined login here.
        query.add("USR_LOGIN", "-");
        assertEquals(3, query.getRecordsCount());
        // Counting again must give the same three rows, so building the query for the list must
        // not apply the filter twice.
        assertEquals(3, query.getRecordsCount(), "the same rows when built again for the list");
    }

    @Test
    void aPageOfRowsStartsWhereAsked() {
        // One row per page, sorted by name ascending: page 2 holds alphabet, while total still
        // counts all three.
        String second = browser.get("query.jsp?ff-s-FOR_NAME=" + TAG + "*&sort=FOR_NAME&rows=1&page=2");
        assertTrue(second.startsWith("{\"total\":3,") && second.contains(TAG + " alphabet") && !second.contains(TAG + " beta"), second);
    }
}
