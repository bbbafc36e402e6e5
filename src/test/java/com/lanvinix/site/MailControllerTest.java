/*
 * Exercises the mail controller end to end. A user with a mail address is made once and the
 * partition's parameters are saved. Before each test, that user logs in and the partition's mail
 * server is pointed at the GreenMail SMTP server listening on a free port. Tests save drafts with
 * the same fields mail.jsp posts, read the stored record back with SQL, send mail and inspect what
 * GreenMail received, and check the errors for a refused or missing server. After all tests, the
 * saved parameters are written back and the user is deleted.
 */
package com.lanvinix.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.Lead.Lead;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.net.ServerSocket;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * E-mails written and sent by a user with the mails right, through the partition's mail server: an
 * SMTP server (GreenMail) on this machine. The partition's settings are put back after.
 */
class MailControllerTest {

    private static final String URL = "ftrack?action=MailController&service=";
    /**
     * Suffixed with the clock so that each run makes its own user.
     */
    private static final String LOGIN = "M" + System.nanoTime();
    /**
     * The partition's parameters as they were before any test; the mail server configuration calls
     * below overwrite them.
     */
    private static String saved;
    private static int userId;

    @RegisterExtension
    static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

    private final Session session = TestApp.session();
    private final Browser browser = new Browser();
    /**
     * Unique per test instance; used as subject, partner name and lead address, so filters on it
     * see only this test's rows.
     */
    private final String tag = "S" + System.nanoTime();

    @BeforeAll
    static void aUserWithAnAddress() {
        Session session = TestApp.session();
        saved = Tools.getStringValueQuery(session, "SELECT PAR_PARAMETERS FROM PARTITIONS WHERE PAR_ID=1");
        userId = TaskControllerTest.user(session, LOGIN, "<5=1/>", 0);
        Tools.executeQuery(session, "UPDATE USERS SET USR_LAST_NAME='Mailer', USR_EMAIL='" + LOGIN + "@example.org' WHERE USR_ID=" + userId);
    }

    @AfterAll
    static void putTheSettingsBack() {
        // Single quotes are doubled so the saved text stays one SQL string literal.
        Tools.executeQuery(TestApp.session(), "UPDATE PARTITIONS SET PAR_PARAMETERS='" + saved.replace("'", "''") + "' WHERE PAR_ID=1");
        Tools.executeQuery(TestApp.session(), "DELETE FROM USERS WHERE USR_ID=" + userId);
    }

    @BeforeEach
    void sendToTheServerHere() {
        browser.logIn(LOGIN, "pw");
        // Needs the log-in first, because the configuration is posted through the same Browser.
        mailServer("127.0.0.1", smtp.getSmtp().getPort());
    }

    private void mailServer(String host, int port) {
        // Posts step 1 of the MAIL_SERVER configuration with the given host and port; the last
        // error test passes an empty host to leave no outgoing server.
        browser.get("ftrack?action=ConfigurationController&service=MAIL_SERVER&step=1", "ohost", host, "oport", Integer.toString(port));
    }

    /**
     * The fields of an e-mail as mail.jsp posts them: each list of addresses hex-encoded, joined by ";".
     */
    private String[] form(int irid, String bpid, String otid, String obid) {
        // The subject is the value at index 15 and the body the last one, at index 19; tests
        // overwrite those slots to vary a draft.
        return new String[] { "irid", Integer.toString(irid), "bpid", bpid, "otid", otid, "obid", obid, "toarray",
                Tools.stringToHexString("ann@example.org") + ";" + Tools.stringToHexString("bob@example.org"), "ccarray",
                Tools.stringToHexString("cy@example.org"), "bccarray", Tools.stringToHexString("di@example.org"), "subject", tag, "rrr", "true",
                "body_text", "<p>Hello</p>" };
    }

    private int saveDraft(String bpid, String otid, String obid) {
        String answer = browser.get(URL + "SAVE", form(0, bpid, otid, obid));
        assertTrue(answer.matches("\\{\"result\":true,\"id\":\\d+\\}"), answer);
        // The answer matched {"result":true,"id":N} above, so dropping every non-digit leaves N
        // alone: {"result":true,"id":42} gives 42.
        return Integer.parseInt(answer.replaceAll("\\D", ""));
    }

    private BusinessPartner organization() {
        BusinessPartner bp = new BusinessPartner(session);
        bp.setOrganization(true);
        bp.getOrganizationsData().setName1(tag);
        bp.save();
        return bp;
    }

    private Lead lead() {
        Lead lead = new Lead(session);
        lead.setEmail(tag + "@example.com");
        lead.save();
        return lead;
    }

    private String field(int irid, String column) {
        // Reads one column, or a concatenated expression of several, from the stored interaction
        // record as a string.
        return Tools.getStringValueQuery(session, "SELECT " + column + " FROM INTERACTION_RECORDS WHERE INR_ID=" + irid);
    }

    @Test
    void newWritesToThePartnerOrToTheLeadsAddress() {
        BusinessPartner bp = organization();
        String page = browser.get(URL + "NEW&otid=3&obid=" + bp.getId());
        // The partner is passed as obid with otid 3; the form carries it in bpid and resets obid
        // to 0.
        assertTrue(page.contains("name=\"bpid\" value=\"" + bp.getId() + "\">\n<input type=\"hidden\" name=\"obid\" value=\"0\">"), page);
        Lead lead = lead();
        // With otid 47 and the lead's id, the lead's own address fills the to field.
        page = browser.get(URL + "NEW&otid=47&obid=" + lead.getId());
        assertTrue(page.contains("name=\"otid\" value=\"47\">") && page.contains("name=\"to\" value=\"" + tag + "@example.com\""), page);
    }

    @Test
    void aDraftIsSavedShownListedAndDeleted() {
        BusinessPartner bp = organization();
        int irid = saveDraft(Integer.toString(bp.getId()), "0", "0");
        // The to list is stored decoded and joined by ';'. The sender is the logged-in user's
        // address, rrr makes the read receipt true, and the draft is not yet sent.
        assertEquals("ann@example.org;bob@example.org cy@example.org di@example.org " + LOGIN + "@example.org " + bp.getId() + " true false",
                field(irid, "INR_TO||' '||INR_CC||' '||INR_BCC||' '||INR_FROM||' '||INR_ORGANIZATION||' '||INR_REQUEST_READ_RECEIPT||' '||INR_SENT"));
        // Posting the draft's id with blank bpid, otid and obid updates the same record: the
        // answer gives back irid, not a new id.
        String[] changed = form(irid, "", "", "");
        changed[changed.length - 1] = "<p>Bye</p>";
        assertEquals("{\"result\":true,\"id\":" + irid + "}", browser.get(URL + "SAVE", changed));
        String[] tooLong = form(0, Integer.toString(bp.getId()), "0", "0");
        // A 300-character subject cannot be stored, so saving a new draft with it fails with
        // SQL01.
        tooLong[15] = "S".repeat(300);
        assertTrue(browser.get(URL + "SAVE", tooLong).startsWith("{\"result\":false,\"error\":{\"code\":\"SQL01\","), "a new draft that cannot be stored");
        String page = browser.get(URL + "EDIT&irid=" + irid);
        assertTrue(page.contains("name=\"to\" value=\"ann@example.org;bob@example.org\"") && page.contains("&lt;p&gt;Bye&lt;/p&gt;</textarea>"), page);
        // The body page starts with a script; cutting everything up to its end leaves only the
        // stored body.
        assertEquals("<p>Bye</p>", browser.get(URL + "VIEW_EMAIL_BODY&irid=" + irid).replaceFirst("(?s).*</script>\n", ""));

        assertTrue(browser.get(URL + "LIST&op=1").contains("name=\"ff-dd-sent-1\" value=\"\">"));
        assertTrue(browser.get(URL + "LIST&op=1&ff-s-subject=" + tag).contains("javascript:editEmail(" + irid + ")\">" + tag + "</a>"));
        assertTrue(browser.get(URL + "LIST&op=1&step=1&ff-s-subject=" + tag).startsWith("{\"total\":1,\"rows\":[{\"id\":" + irid));
        // op=1 lists the draft, and op=2 does not. op=3 finds only the row inserted straight into
        // the table below.
        assertTrue(browser.get(URL + "LIST&op=2&step=1&ff-s-subject=" + tag).startsWith("{\"total\":0,"));
        Tools.executeQuery(session, "INSERT INTO INTERACTION_RECORDS (INR_CHANNEL,INR_DIRECTION,INR_SUMARY,PARTITION) VALUES (2,1,'" + tag + "',1)");
        // (?!irid) rejects the draft's id, so the single row found must be the inserted one.
        assertTrue(browser.get(URL + "LIST&op=3&step=1&ff-s-subject=" + tag).matches("\\{\"total\":1,\"rows\":\\[\\{\"id\":(?!" + irid + ")\\d+.*"));

        // DLIST without step draws the page that loads its rows from DLIST&step=1; there an unsent
        // draft shows Draft as its date and IN_PROGRESS as its state.
        assertTrue(browser.get(URL + "DLIST&otid=3&obid=" + bp.getId()).contains("DLIST&step=1"));
        assertTrue(browser.get(URL + "DLIST&step=1&otid=3&obid=" + bp.getId()).contains("{\"id\":\"" + irid + "\",\"icon\":\"icon-outboundmail\","
                + "\"code\":\"\",\"state\":\"IN_PROGRESS\",\"date\":\"Draft\",\"readed\":\"\",\"priority\":\"\",\"to\":\"ann@example.org;bob@example.org\","
                + "\"from\":\"" + LOGIN + "@example.org\",\"subject\":\"" + tag + "\",\"department\":\"\",\"owner\":\"" + LOGIN + " Mailer\"}"));

        // The workflow item's id is read before deleting, because the record that holds it is gone
        // afterwards and the count below needs it.
        int item = Integer.parseInt(field(irid, "INR_WORKFLOW_ITEM"));
        assertEquals("{\"result\":true}", browser.get(URL + "DELETE&irid=" + irid));
        // Editing a deleted record is refused.
        assertTrue(browser.get(URL + "EDIT&irid=" + irid).contains("This operation is not allowed."));
        assertEquals(0, Tools.getCountQuery(session, "SELECT COUNT(*) FROM WORKFLOW_ITEMS WHERE WKI_ID=" + item));
    }

    @Test
    void sendDeliversTheMailFromTheSeededUserToTheServerAndMarksItSent() throws Exception {
        // Sends as the seeded admin instead of the test user, so the mail's From is the admin's
        // address.
        browser.logIn("admin", "admin");
        Lead lead = lead();
        // The draft is tied to the lead through otid 47 and its id; the SEND form leaves these
        // blank, yet INR_LEAD is still set afterwards.
        int irid = saveDraft("0", "47", Integer.toString(lead.getId()));
        assertEquals("{\"result\":true}", browser.get(URL + "SEND", form(irid, "", "", "")));
        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(4, received.length, "one for each address of to, cc and bcc");
        assertEquals(tag, received[0].getSubject());
        assertEquals("admin@example.com", received[0].getFrom()[0].toString());
        // rrr=true in the form asks for a read receipt, which shows as this header carrying the
        // sender's address.
        assertEquals("admin@example.com", received[0].getHeader("Disposition-Notification-To")[0]);
        assertEquals("ann@example.org, bob@example.org", received[0].getHeader("To", ", "));
        assertTrue(received[0].getContentType().startsWith("text/html") && received[0].getContent().equals("<p>Hello</p>"));

        assertEquals("true " + lead.getId(), field(irid, "INR_SENT||' '||INR_LEAD"));
        assertTrue(browser.get(URL + "EDIT&irid=" + irid).contains("service=VIEW_EMAIL_BODY&amp;irid=" + irid));
        assertTrue(browser.get(URL + "LIST&op=2&step=1&ff-s-subject=" + tag).startsWith("{\"total\":1,\"rows\":[{\"id\":" + irid));
        // Once the mail is sent, the date column holds a timestamp instead of Draft.
        assertTrue(browser.get(URL + "DLIST&step=1&otid=47&obid=" + lead.getId()).matches(".*\"date\":\"20\\d\\d-.*"));
    }

    @Test
    void withoutAnOutgoingServerOrWhenTheServerRefusesTheMailErrorIsAnswered() throws Exception {
        int irid = saveDraft("0", "0", "0");
        // Port 0 picks a free port; the socket closes at the end of the try block, so nothing
        // listens there and the send is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            mailServer("127.0.0.1", closed.getLocalPort());
        }
        assertTrue(browser.get(URL + "SEND", form(irid, "", "", "")).startsWith("{\"result\":false,\"error\":{\"code\":\"MAI06\",\n"
                + "\"description\":\"The e-mail could not be sent.\""));
        // A failed send leaves INR_SENT false; ||'' turns the value into text for the string
        // query.
        assertEquals("false", field(irid, "INR_SENT||''"));
        mailServer("", 0);
        // With no server configured, NEW answers a script that alerts MAI01 and closes the NEW_IR
        // window instead of drawing the form.
        assertTrue(browser.get(URL + "NEW").contains("alert('ERROR:MAI01\\nNo outgoing mail server is configured.');\nwindow.top.closeWindow('NEW_IR')"));
    }

    @Test
    void aUserWithoutTheMailsRightGetsTheNoAccessPage() {
        // A second user, made with a different rights string from the one LOGIN has.
        int other = TaskControllerTest.user(session, tag, "<3=1/>", 0);
        Browser plain = new Browser();
        plain.logIn(tag, "pw");
        assertTrue(plain.get(URL + "LIST").contains("You have no access to this page."));
        // Deleted here because putTheSettingsBack removes only the class's own user.
        Tools.executeQuery(session, "DELETE FROM USERS WHERE USR_ID=" + other);
    }
}
