/*
 * Tests the business partners list controller. It covers create, save, delete, JSON listings, the
 * contacts manager, spreadsheet import, rights checks and the list tag page. Each instance puts a
 * nanoTime key into codes and names, so wildcard filters match only that instance's rows. The
 * helpers build fixtures through model classes or plain SQL. contacts reloads a list and renders
 * its stored contacts as "id-type;" text, which most checks compare. importContacts follows the
 * two-step import: step 1 takes the sheet and answers a mapping form holding the stored file's
 * path, and step 2 posts that path back with the column mapping.
 */
package com.lanvinix.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.BusinessPartner.BusinessPartnerRelation;
import com.lanvinix.crm.BusinessPartner.BusinessPartnersList;
import com.lanvinix.session.Session;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

class BusinessPartnersListControllerTest {

    private static final String URL = "ftrack?action=BusinessPartnersListController&service=";

    private final Session session = TestApp.session();
    private final Browser browser = new Browser().logIn();
    private final String key = "K" + System.nanoTime();

    /**
     * Stores a list owned by the session user. The boolean overload of isActive sets the flag.
     */
    private BusinessPartnersList list(String code, String sumary, boolean active) {
        BusinessPartnersList l = new BusinessPartnersList(session);
        l.setCode(code);
        l.setSumary(sumary);
        l.isActive(active);
        l.setOwnerId(session.getUserId());
        l.save();
        return l;
    }

    /**
     * Opens a connection for each statement; try-with-resources closes it even when the statement
     * fails.
     */
    private void sql(String statement) throws Exception {
        try (Connection connection = session.getConnection("BusinessPartnersListControllerTest")) {
            connection.createStatement().executeUpdate(statement);
        }
    }

    /**
     * Inserts a mailing with state 3 and a fixed send time, which the mailings listing shows as
     * DELIVERED with that time.
     */
    private void mailing(BusinessPartnersList l, String code) throws Exception {
        sql("INSERT INTO MAILINGS (MAI_CODE, MAI_LIST, MAI_STATE, MAI_SUMARY, MAI_SUBJECT, MAI_USER, MAI_SENT, PARTITION) VALUES ('" + code + "', "
                + l.getId() + ", 3, 'Spring offers', 'Offers for you', " + session.getUserId() + ", '2026-03-04 10:20:30', " + session.getPartitionId() + ")");
    }

    /**
     * A person in an organization; gives the relation's id, which the relations' query answers.
     */
    private int relation(BusinessPartner company, BusinessPartner person, String email) {
        BusinessPartnerRelation relation = new BusinessPartnerRelation(session);
        relation.setParentBusinessPartnerId(company.getId());
        relation.setChildBusinessPartnerId(person.getId());
        relation.setEmail(email);
        relation.save();
        // The relation's id comes from the relations search at step 2, filtered by the person's
        // long name with a leading *. The first "id" in the answer is taken.
        Matcher id = Pattern.compile("\\{\"id\":(\\d+),").matcher(browser.get(URL + "SELECT_CONTACTS&step=2", "active", "true", "name", "*" + person.getLongName()));
        assertTrue(id.find());
        return Integer.parseInt(id.group(1));
    }

    /**
     * The list is reloaded from the database. Type 0 marks a person and type 1 a relation, as
     * PERSON and RELATION are written by the tests below.
     */
    private String contacts(BusinessPartnersList l) {
        StringBuilder contacts = new StringBuilder();
        BusinessPartnersList stored = new BusinessPartnersList(session, l.getId());
        for (int i = 0; i < stored.getContactsCount(); i++) {
            contacts.append(stored.getContact(i).getId() + "-" + stored.getContact(i).getType() + ";");
        }
        return contacts.toString();
    }

    @Test
    void newMakesAnActiveListOfTheUserAndOpensIt() {
        String wizard = browser.get(URL + "NEW");
        assertTrue(wizard.contains("action=\"ftrack?action=BusinessPartnersListController&amp;service=NEW&amp;step=1\"") && wizard.contains("onclick=\"save()\""), wizard);
        String script = browser.get(URL + "NEW&step=1", "sumary", "Clients " + key, "description", "Our clients");
        // Group 1 is the new list's id, taken from the script that opens its editor, refreshes the
        // contents and closes the NEW_BPL window.
        Matcher id = Pattern.compile("editBusinessPartnersList\\((\\d+)\\);\nrefreshContents\\(\\);\nwindow.top.closeWindow\\('NEW_BPL'\\);").matcher(script);
        assertTrue(id.find(), script);
        BusinessPartnersList l = new BusinessPartnersList(session, Integer.parseInt(id.group(1)));
        assertEquals("Clients " + key, l.getSumary());
        assertEquals("Our clients", l.getDescription());
        assertEquals(session.getUserId(), l.getOwnerId());
        // NEW stores the list as active, owned by the user, with a created date.
        assertTrue(l.isActive() && !l.getAudit().getCreated().isEmptyDate());
    }

    @Test
    void saveStoresTheFieldsAndEditShowsThem() {
        BusinessPartnersList l = list("", "Draft", true);
        String answer = browser.get(URL + "SAVE", "liid", Integer.toString(l.getId()), "code", "C-" + key, "sumary", "Partners " + key, "owner",
                Integer.toString(session.getUserId()), "description", "All partners");
        BusinessPartnersList stored = new BusinessPartnersList(session, l.getId());
        // SAVE answers a JSON object whose "object" is exactly the stored list's JSON.
        assertEquals("{\"result\":true,\"object\":" + stored.toJSON() + "}", answer);
        assertEquals("C-" + key, stored.getCode());
        // The form sends no active field, so the stored flag becomes false even though the list
        // was active.
        assertFalse(stored.isActive(), "no active field: inactive");
        assertEquals(session.getUserId(), stored.getAudit().getUpdatedByUserId());

        String page = browser.get(URL + "EDIT&liid=" + l.getId());
        assertTrue(page.contains("<title>") && page.contains(" Partners " + key + "</title>") && page.contains("var LIST_URL = 'ftrack?action=BusinessPartnersListController&liid=" + l.getId()), page);
        assertTrue(page.contains("name=\"code\" value=\"C-" + key + "\"") && page.contains(">All partners</textarea>") && page.contains("onclick=\"saveList()\">"), page);
    }

    @Test
    void aSaveThatTheDatabaseRefusesAnswersTheError() {
        BusinessPartnersList l = list("", "Kept", true);
        String answer = browser.get(URL + "SAVE", "liid", Integer.toString(l.getId()), "code", "X".repeat(60), "sumary", "Lost", "active", "true");
        // A refused save answers result false with error code BPL01 and the database's message.
        // The unchanged summary shows nothing was written.
        assertTrue(answer.startsWith("{\"result\":false,\"error\":{\"code\":\"BPL01\",\"description\":\"") && answer.contains("too long"), answer);
        assertEquals("Kept", new BusinessPartnersList(session, l.getId()).getSumary());
    }

    @Test
    void deleteRemovesTheListAndItsContacts() throws Exception {
        BusinessPartnersList l = list("", "Old", true);
        l.addContactId(SelectBusinessPartnerTest.person(session, "Ann", key).getId(), BusinessPartnersList.PERSON);
        assertTrue(browser.get(URL + "DELETE&liid=" + l.getId()).contains("window.top.refreshWindow('BPL');\nwindow.top.closeWindow('BPL" + l.getId() + "')"));
        assertTrue(new BusinessPartnersList(session, l.getId()).isNew());
        // Deleting a list also removes its contacts.
        assertEquals("", contacts(l));
    }

    @Test
    void deleteIsRefusedWhileTheListHasMailings() throws Exception {
        BusinessPartnersList l = list("", "Mailed", true);
        // A mailing that points at the list makes DELETE refuse.
        mailing(l, "M-" + key);
        String page = browser.get(URL + "DELETE&liid=" + l.getId());
        assertTrue(page.contains("onload=\"error('ERROR','The operation was canceled:<br>The list has mailings and cannot be deleted.');\""), page);
        assertFalse(new BusinessPartnersList(session, l.getId()).isNew());
    }

    @Test
    void listMailingsShowsTheMailingsOfTheList() throws Exception {
        BusinessPartnersList l = list("", "Mailed", true);
        mailing(l, "M1-" + key);
        mailing(l, "M2-" + key);
        mailing(list("", "Other", true), "M3-" + key);
        String row = "\"state\":\"DELIVERED\",\"sumary\":\"Spring offers\",\"subject\":\"Offers for you\",\"owner\":\"Administrator\",\"sent\":\"2026-03-04 10:20:30\"}";
        String answer = browser.get(URL + "LIST_MAILINGS&liid=" + l.getId());
        // total must be 2, because the third mailing belongs to another list. The ids may be any
        // digits, and Pattern.quote makes the shared row text match literally in M1, then M2
        // order.
        assertTrue(answer.matches("\\{\"total\":2,\"rows\":\\[\\{\"id\":\"\\d+\",\"code\":\"M1-" + key + "\"," + Pattern.quote(row) + ",\\{\"id\":\"\\d+\",\"code\":\"M2-"
                + key + "\"," + Pattern.quote(row) + "\\]\\}"), answer);
    }

    @Test
    void listFindsTheListsByTheFiltersInTheOrderAsked() {
        list("A-" + key, "Beta " + key, true);
        list("B-" + key, "Alpha " + key, true);
        list("C-" + key, "Gamma " + key, false);
        String page = browser.get(URL + "LIST");
        assertTrue(page.contains("window.name = 'BPL'") && page.contains("service=LIST&step=1&") && page.contains("'editBusinessPartnersList')"), page);
        // The active filter drops the inactive third list. Sorting by summary in descending order
        // puts the list summarised as Beta before Alpha, so code A- must come before code B-.
        String rows = browser.get(URL + "LIST&step=1&active=true&sumary=*" + key + "&sort=SUMARY&order=DESC");
        assertTrue(rows.startsWith("{\"total\":2,") && rows.indexOf("\"code\":\"A-" + key + "\",\"sumary\":\"Beta " + key + "\",\"owner\":\"Administrator\",\"active\":true")
                < rows.indexOf("\"code\":\"B-" + key + "\""), rows);
        // Lowercase c- still finds the C- list, so the code filter ignores case. Without an active
        // filter the inactive list is listed too.
        assertTrue(browser.get(URL + "LIST&step=1&code=c-" + key).contains("\"sumary\":\"Gamma " + key + "\",\"owner\":\"Administrator\",\"active\":false"));
    }

    @Test
    void listUserFillsTheOwnerFilterWithTheUser() {
        // LIST_USER fills the owner filter with the logged-in user's name, while LIST leaves it
        // empty.
        assertTrue(browser.get(URL + "LIST_USER").contains("name=\"owner\" value=\"Administrator\""));
        assertTrue(browser.get(URL + "LIST").contains("name=\"owner\" value=\"\""));
    }

    @Test
    void selectListHandsTheChosenListBack() {
        BusinessPartnersList l = list("S-" + key, "Chosen " + key, true);
        String page = browser.get(URL + "SELECT_LIST&label=mailing&sumary=*" + key);
        // The label and the summary filter given to SELECT_LIST come back in the page's form.
        assertTrue(page.contains("name=\"label\" value=\"mailing\"") && page.contains("name=\"sumary\" value=\"*" + key + "\"")
                && page.contains("service=SELECT_LIST&step=1&") && page.contains("'sendBack')") && page.contains("function sendBack(id)"), page);
        assertTrue(browser.get(URL + "SELECT_LIST&step=1&sumary=*" + key).contains("\"code\":\"S-" + key + "\",\"sumary\":\"Chosen " + key + "\""));
        // As in the other selectors, the apostrophe in the label is escaped for JavaScript before
        // the list's JSON is handed back.
        String script = browser.get(URL + "SELECT_LIST&step=2&liid=" + l.getId() + "&label=it's");
        assertTrue(script.contains("window.top.object_label='it\\'s';\nwindow.top.object_value=" + l.toJSON() + ";\nwindow.top.closeWindow('SELECT_LIST');"), script);
    }

    @Test
    void printListPrintsTheListsFound() {
        list("P-" + key, "Printed " + key, true);
        list("Q-" + key, "Other", true);
        // The lowercase code matches only the P- list, so the print page leaves the Q- list out.
        String page = browser.get(URL + "PRINT_LIST&code=p-" + key);
        assertTrue(page.contains("onload=\"window.print()\"") && page.contains("<th>Summary</th>") && page.contains("<td>Printed " + key + "</td>"), page);
        assertFalse(page.contains("Q-" + key), page);
    }

    @Test
    void theContactsManagerFindsPersonsAndRelationsAndAddsTheCheckedOnes() {
        BusinessPartnersList l = list("", "Contacts", true);
        BusinessPartner ann = SelectBusinessPartnerTest.person(session, "Ann", key);
        BusinessPartner bob = SelectBusinessPartnerTest.person(session, "Bob", key);
        // The second person is also made a contact of an organization, so it can be added both as
        // a person and as a relation.
        int bobAtFirm = relation(SelectBusinessPartnerTest.organization(session, "Firm " + key), bob, "");

        String page = browser.get(URL + "SELECT_CONTACTS&liid=" + l.getId() + "&active=true");
        // The page carries the column definitions of the persons and relations grids as JSON.
        assertTrue(page.contains("persons: [{\"field\":\"id\",\"title\":\"ID\"},{\"field\":\"code\",\"title\":\"Code\"},") && page.contains("relations: [{\"field\":\"id\",")
                && page.contains("{\"field\":\"organization\",\"title\":\"Organization\"}"), page);
        String persons = browser.get(URL + "SELECT_CONTACTS&step=1&active=true&name=*" + key);
        assertTrue(persons.startsWith("{\"total\":2,") && persons.contains("\"id\":" + ann.getId() + ",") && persons.contains("\"id\":" + bob.getId() + ","), persons);
        // Relations are searched at step 2. The organization filter given in lowercase still finds
        // the firm.
        assertTrue(browser.get(URL + "SELECT_CONTACTS&step=2", "active", "true", "organization", "firm " + key).startsWith("{\"total\":1,\"rows\":[{\"id\":" + bobAtFirm + ","));

        // Step 3 adds persons by ids joined with ";", and step 4 adds relations.
        assertEquals("{\"result\":true}", browser.get(URL + "SELECT_CONTACTS&step=3&liid=" + l.getId() + "&ids=" + ann.getId() + ";" + bob.getId()));
        assertEquals("{\"result\":true}", browser.get(URL + "SELECT_CONTACTS&step=4&liid=" + l.getId() + "&ids=" + bobAtFirm));
        // Adding the first person again must not create a duplicate.
        browser.get(URL + "SELECT_CONTACTS&step=3&liid=" + l.getId() + "&ids=" + ann.getId());
        // Each contact appears once, persons as type 0 and the relation as type 1, in the order
        // the message names.
        assertEquals(ann.getId() + "-0;" + bob.getId() + "-0;" + bobAtFirm + "-1;", contacts(l), "each once, by name");
        assertTrue(browser.get(URL + "SELECT_CONTACTS&step=5").contains("window.top.closeWindow('CONTACTS')"));
    }

    @Test
    void copyAllAddsEveryActivePersonFound() throws Exception {
        BusinessPartnersList l = list("", "Everyone", true);
        BusinessPartner ann = SelectBusinessPartnerTest.person(session, "Ann", key);
        BusinessPartner jan = SelectBusinessPartnerTest.person(session, "Jan", key);
        // The first two first names end in n, so "*n " plus the key matches them. The third
        // person's name ends in "Other " plus the key and does not match.
        SelectBusinessPartnerTest.person(session, "Carl", "Other " + key);
        sql("UPDATE BUSINESS_PARTNERS SET BUP_ACTIVE=FALSE WHERE BUP_ID=" + jan.getId());
        // With the second person made inactive, copying every match under the active filter adds
        // only the first.
        assertEquals("{\"result\":true}", browser.get(URL + "SELECT_CONTACTS_COPY_ALL", "liid", Integer.toString(l.getId()), "active", "true", "name", "*n " + key));
        assertEquals(ann.getId() + "-0;", contacts(l));
    }

    @Test
    void listContactsShowsEachContactWithItsMailPhoneAndRobinsonFlag() throws Exception {
        BusinessPartnersList l = list("", "Shown", true);
        BusinessPartner ann = SelectBusinessPartnerTest.person(session, "Ann", key);
        BusinessPartner bob = SelectBusinessPartnerTest.person(session, "Bob", key);
        sql("UPDATE BUSINESS_PARTNERS SET BUP_EMAIL='ann@home.test', BUP_PHONE='555 01', BUP_ROBINSON=TRUE WHERE BUP_ID=" + ann.getId());
        int bobAtFirm = relation(SelectBusinessPartnerTest.organization(session, "Firm " + key), bob, "bob@firm.test");
        l.addContactId(ann.getId(), BusinessPartnersList.PERSON);
        l.addContactId(bobAtFirm, BusinessPartnersList.RELATION);
        // The robinson flag shows as a check mark. A relation's contact reads the person with the
        // organization in parentheses and takes the relation's own email.
        assertEquals("{\"total\":2,\"rows\":[{\"id\":\"" + ann.getId() + "-0\",\"contact\":\"Ann " + key + "\",\"email\":\"ann@home.test\",\"phone\":\"555 01\",\"robinson\":\"\u2713\"},"
                + "{\"id\":\"" + bobAtFirm + "-1\",\"contact\":\"Bob " + key + " (Firm " + key + ")\",\"email\":\"bob@firm.test\",\"phone\":\"\",\"robinson\":\"\"}]}",
                browser.get(URL + "LIST_CONTACTS&liid=" + l.getId()));
    }

    @Test
    void removeContactsTakesOutTheContactsNamedByIdAndType() {
        BusinessPartnersList l = list("", "Trimmed", true);
        BusinessPartner ann = SelectBusinessPartnerTest.person(session, "Ann", key);
        BusinessPartner bob = SelectBusinessPartnerTest.person(session, "Bob", key);
        int bobAtFirm = relation(SelectBusinessPartnerTest.organization(session, "Firm " + key), bob, "");
        l.addContactId(ann.getId(), BusinessPartnersList.PERSON);
        l.addContactId(bob.getId(), BusinessPartnersList.PERSON);
        l.addContactId(bobAtFirm, BusinessPartnersList.RELATION);
        // Contacts are named as "id-type" pairs. Only those two are removed and the person-only
        // entry of the second person stays.
        assertEquals("{\"result\":true}", browser.get(URL + "REMOVE_CONTACTS&liid=" + l.getId() + "&ids=" + ann.getId() + "-0;" + bobAtFirm + "-1"));
        assertEquals(bob.getId() + "-0;", contacts(l));
    }

    /**
     * Builds an .xls sheet in memory with one string cell per value. An empty array gives a row
     * with no cells.
     */
    private static byte[] xls(String[]... rows) throws Exception {
        try (HSSFWorkbook workbook = new HSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet();
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    row.createCell(c).setCellValue(rows[r][c]);
                }
            }
            workbook.write(out);
            return out.toByteArray();
        }
    }

    /**
     * Uploads the sheet at step 1, then posts its page's form (the path handed on, the mapping) to step 2; gives both answers.
     */
    private String[] importContacts(BusinessPartnersList l, byte[] xls, String... mapping) {
        String page = browser.upload(URL + "IMPORT_CONTACTS&step=1&liid=" + l.getId(), "contacts.xls", xls);
        Matcher file = Pattern.compile("name=\"file\" value=\"([^\"]+)\"").matcher(page);
        assertTrue(page.contains("action=\"ftrack?action=BusinessPartnersListController&amp;service=IMPORT_CONTACTS&amp;step=2\"") && file.find(), page);
        // The form posts liid and the stored file path first, followed by the caller's column
        // mapping pairs.
        String[] form = Stream.concat(Stream.of("liid", Integer.toString(l.getId()), "file", file.group(1)), Stream.of(mapping)).toArray(String[]::new);
        return new String[] { page, browser.get(URL + "IMPORT_CONTACTS&step=2", form) };
    }

    @Test
    void importContactsMakesAPersonInTheListForEachRowOfTheUploadedSheet() throws Exception {
        BusinessPartnersList l = list("", "Imported", true);
        assertTrue(browser.get(URL + "IMPORT_CONTACTS&liid=" + l.getId()).contains("enctype=\"multipart/form-data\" action=\"ftrack?action=BusinessPartnersListController&amp;service=IMPORT_CONTACTS&amp;step=1&amp;liid=" + l.getId() + "\""));
        // The sheet holds a title row, one full row, an empty row and two shorter rows. column4 is
        // mapped to nothing, so its values are not used.
        String[] answers = importContacts(l, xls(new String[] { "Name", "Surname", "Mail", "Phone", "Notes" }, new String[] { "Ann", key, "ann@home.test", "555 01", "x" },
                new String[0], new String[] { "Bob", key, "bob@home.test" }, new String[] { "Carl", key, "carl@home.test" }),
                "column0", "FIRST_NAME", "column1", "LAST_NAME", "column2", "EMAIL", "column3", "PHONE", "column4", "");
        // Step 1 counts all 5 rows, previews the first data row against the titles, and offers one
        // mapping field for each of the title row's five columns.
        assertTrue(answers[0].contains("contacts.xls: 5 rows") && answers[0].contains("<tr><td>Mail</td><td>ann@home.test</td>") && answers[0].contains("name=\"column4\"")
                && !answers[0].contains("name=\"column5\""), answers[0]);
        assertTrue(answers[1].contains("window.top.refreshWindow('BPL" + l.getId() + "');\nwindow.top.closeWindow('IMPORT_CONTACTS')"), answers[1]);
        String contacts = browser.get(URL + "LIST_CONTACTS&liid=" + l.getId());
        // Only the three data rows become contacts; the title row and the empty row add none.
        assertTrue(contacts.startsWith("{\"total\":3,") && contacts.contains("\"contact\":\"Ann " + key + "\",\"email\":\"ann@home.test\",\"phone\":\"555 01\""), contacts);
        assertTrue(contacts.contains("\"contact\":\"Bob " + key + "\",\"email\":\"bob@home.test\"") && contacts.contains("\"contact\":\"Carl " + key + "\",\"email\":\"carl@home.test\""), contacts);
    }

    @Test
    void importingASheetOfOnlyTitlesAddsNoContactAndSaysSo() throws Exception {
        BusinessPartnersList l = list("", "Titles", true);
        // A sheet with only a title row leaves nothing to import, and the answer says so before
        // closing the window.
        String answer = importContacts(l, xls(new String[] { "Name", "Mail" }), "column0", "FIRST_NAME", "column1", "EMAIL")[1];
        assertTrue(answer.contains("alert('Import contacts\\nThere was nothing to do.');\nwindow.top.closeWindow('IMPORT_CONTACTS')"), answer);
        assertEquals("", contacts(l));
    }

    @Test
    void aUserWithoutTheListsRightGetsTheNoAccessPageAndOneWhoMayOnlyViewCannotEdit() throws Exception {
        BusinessPartnersList l = list("", "Private", true);
        // Two users are inserted directly with different rights strings and the password used to
        // log in below.
        sql("INSERT INTO USERS (USR_LOGIN, USR_PASSWORD, USR_FIRST_NAME, USR_RIGHTS, PARTITION) VALUES ('none" + key + "', 'pw', 'No', '<5=3/>', "
                + session.getPartitionId() + "), ('view" + key + "', 'pw', 'Viewer', '<4=1/>', " + session.getPartitionId() + ")");
        Browser none = new Browser();
        none.logIn("none" + key, "pw");
        assertTrue(none.get(URL + "LIST").contains("You have no access to this page."));
        assertTrue(none.get(URL + "EDIT&liid=" + l.getId()).contains("You have no access to this page."));
        Browser viewer = new Browser();
        viewer.logIn("view" + key, "pw");
        assertTrue(viewer.get(URL + "EDIT&liid=" + l.getId()).contains("onclick=\"saveList()\" disabled>"));
        assertTrue(viewer.get(URL + "NEW").contains("onclick=\"save()\" disabled>"));
        l.addContactId(SelectBusinessPartnerTest.person(session, "Ann", key).getId(), BusinessPartnersList.PERSON);
        String kept = contacts(l);
        // Each service that changes data is tried by the view-only user. Stripping ";" turns the
        // stored "id-type;" into the id-type form REMOVE_CONTACTS expects.
        for (String change : new String[] { "SAVE&sumary=Changed", "NEW&step=1&sumary=New", "DELETE", "REMOVE_CONTACTS&ids=" + kept.replace(";", ""),
            "SELECT_CONTACTS&step=3&ids=" + session.getUserId(), "SELECT_CONTACTS_COPY_ALL&active=true" }) {
            assertTrue(viewer.get(URL + change + "&liid=" + l.getId()).contains("You have no access to this page."), change);
        }
        // The unchanged summary and contacts show that none of the refused calls ran.
        assertEquals("Private", new BusinessPartnersList(session, l.getId()).getSumary());
        assertEquals(kept, contacts(l));
    }

    @Test
    void theTagShowsTheListGiven() {
        // Angle brackets in the summary check that the tag page escapes the text into HTML
        // entities.
        BusinessPartnersList l = list("", "Tagged <" + key + ">", true);
        String page = new Browser().logIn().get("business_partners_list_tag.jsp?list=" + l.getId());
        // The visible field shows the escaped summary and offers the list selector, while a hidden
        // field carries the list's id.
        assertTrue(page.contains("name='tmailing' id='tmailing' class='textbox' style='height:20px;width:300px;' value='Tagged &lt;" + key + "&gt;'")
                && page.contains("selectBusinessPartnersList(\"mailing\",\"\")") && page.contains("<input type='hidden' name='mailing' id='mailing' value='" + l.getId() + "'>"), page);
        // The page also renders a second, read-only field with the same text and no selector call.
        assertTrue(page.contains("id='tshown' value='Tagged &lt;" + key + "&gt;' readonly") && !page.contains("selectBusinessPartnersList(\"shown\""), page);
    }
}
