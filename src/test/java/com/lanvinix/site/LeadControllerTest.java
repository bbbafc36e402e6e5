/*
 * Exercises the lead service end to end: create, show, save, list and filter, delete, activity log
 * and print, state changes, and turning a lead into a sales opportunity or a business partner.
 * Each test instance has a unique tag used as last name and lead code, so lookups by name find
 * only the leads this instance made. Leads are made through the NEW form and read back through
 * Lead objects or SQL; every state change posts the whole form with the service, so its fields are
 * saved as well. The last test logs in as a separately made user to reach the no-access page.
 */
package com.lanvinix.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.Lead.Lead;
import com.lanvinix.crm.SalesOpportunity.SalesOpportunity;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class LeadControllerTest {

    private static final String URL = "ftrack?action=LeadController&service=";

    private final Session session = TestApp.session();
    private final Browser browser = new Browser().logIn();
    /**
     * nanoTime makes the tag unique per instance; it serves as the last name and the default code
     * of every lead made here.
     */
    private final String tag = "L" + System.nanoTime();
    /**
     * Id of value 1 of xref type 98, which the list shows as Hot; every lead is posted with it as
     * status.
     */
    private final String hot = Integer.toString(session.getXRef(98, 1).getId());

    /**
     * The fields of a lead as its forms post them.
     */
    private String[] form(Lead lead, String code, String organization) {
        // A null lead posts leid 0 for the NEW form; all fields but code and organization are
        // fixed, so tests vary just those two.
        return new String[] { "leid", Integer.toString(lead == null ? 0 : lead.getId()), "code", code, "firstname", "Ana", "lastname", tag,
                "organization", organization, "subject", "Wants a CRM", "description", "Big", "email", "ana@example.com", "phone", "1",
                "mobile", "2", "fax", "3", "street", "Main 1", "city", "Lyon", "region", "Rhone", "postalcode", "69001", "country", "250",
                "status", hot, "channel", "0", "campaign", "0", "partner", "0", "product", "0" };
    }

    private Lead newLead(String organization) {
        String script = browser.get(URL + "NEW&step=1", form(null, tag, organization));
        // On success NEW answers with a script that opens the lead, refreshes and closes its
        // dialog; the lead id is taken from the editLead call.
        Matcher created = Pattern.compile("editLead\\((\\d+)\\);\nrefreshContents\\(\\);\nwindow.top.closeWindow\\('NEW_LEAD'\\);").matcher(script);
        assertTrue(created.find(), script);
        return new Lead(session, Integer.parseInt(created.group(1)));
    }

    private String changeState(String service, Lead lead) {
        // Posts the whole form with organization Acme plus the tag, so each state change also
        // saves these fields.
        String script = browser.get(URL + service, form(lead, tag, "Acme " + tag));
        // Every state change answers by reloading the edit page of the same lead.
        assertTrue(script.contains("location.href='ftrack?action=LeadController&service=EDIT&leid=" + lead.getId() + "';"), script);
        return script;
    }

    private boolean archived(Lead lead) {
        // Archiving is a flag on the LEADS row; the lead counts as archived only when the count is
        // 1.
        return Tools.getCountQuery(session, "SELECT COUNT(*) FROM LEADS WHERE LEA_ARCHIVED AND LEA_ID=" + lead.getId()) == 1;
    }

    @Test
    void newMakesALeadThatEditShowsAndSaveChanges() {
        assertTrue(browser.get(URL + "NEW").contains("<h2>New lead</h2>"));
        Lead lead = newLead("Acme");
        assertEquals(tag, lead.getLastName());
        assertEquals("Lyon", lead.getCity());
        assertEquals(Integer.parseInt(hot), lead.getStatusId());
        // A new lead starts in state 1, which the edit page and the list name Not Attempted.
        assertEquals(1, lead.getStateId());
        assertTrue(lead.isMine());

        String page = browser.get(URL + "EDIT&leid=" + lead.getId());
        // Nothing on the editor may be disabled for the user's own open lead.
        assertTrue(page.contains("leid=" + lead.getId() + "&service=';") && page.contains("<label>Last name <input name='lastname' value='" + tag + "'>")
                && page.contains("State: Not Attempted") && !page.contains("disabled"), page);

        // SAVE answers with the whole lead as JSON, so the answer is compared with a fresh read of
        // the same lead.
        String answer = browser.get(URL + "SAVE", form(lead, "C-" + tag, ""));
        Lead saved = new Lead(session, lead.getId());
        assertEquals("{\"result\":true,\"object\":" + saved.toJSON() + "}", answer);
        assertEquals("C-" + tag, saved.getCode());
        assertEquals("", saved.getOrganization());
        // A 60-character code makes the write fail, and SAVE answers with the SQL01 error as JSON.
        assertEquals("{\"result\":false,\"error\":{\"code\":\"SQL01\",\"description\":\"ERROR_ERROR_WRITING_INFORMATION\"}}",
                browser.get(URL + "SAVE", form(lead, "C".repeat(60), "")));
        // The same code on NEW redraws the form with the posted values and an error message, and
        // opens no lead.
        String refused = browser.get(URL + "NEW&step=1", form(null, "C".repeat(60), ""));
        assertTrue(refused.contains("onload=\"error('MSG_OPERATION_CANCELED','") && refused.contains("value='" + tag + "'") && !refused.contains("editLead("), refused);
    }

    @Test
    void deleteRemovesTheLeadAndClosesItsWindow() {
        Lead lead = newLead("");
        assertTrue(browser.get(URL + "DELETE&leid=" + lead.getId()).contains("window.top.closeWindow('LEAD" + lead.getId() + "')"));
        // After DELETE, reading the id again finds no row, so the Lead is new.
        assertTrue(new Lead(session, lead.getId()).isNew());
    }

    @Test
    void listFindsTheLeadsByTheFiltersAndLeavesOutThoseGiven() {
        Lead lead = newLead("Acme " + tag);
        // ff-s- parameters are list filters: the name filter with * and the tag, and the status
        // id.
        String list = browser.get(URL + "LIST&ff-s-name=*" + tag + "&ff-s-status=" + hot);
        assertTrue(list.contains("<a href=\"javascript:editLead(" + lead.getId() + ")\">Ana " + tag + "</a>")
                && list.contains("<td>Not Attempted</td><td>Hot</td>\n<td>Administrator</td>"), list);
        // The state filter is a select of all states that starts with an empty option.
        assertTrue(list.contains("<select name=\"ff-s-state\"><option value=\"\"></option><option value=\"1\">Not Attempted</option>"), list);
        assertTrue(list.contains("<option value=\"" + hot + "\">Hot</option>"), list);
        // A state given as its own parameter fixes the filter: it becomes a hidden field and the
        // state select is not drawn, while responsible=x becomes a hidden responsible filter with
        // an empty value.
        String some = browser.get(URL + "LIST&state=2&ff-s-state=2&responsible=x");
        assertTrue(some.contains("<input type=\"hidden\" name=\"ff-s-state\" value=\"2\">") && !some.contains("name=\"ff-s-state\">")
                && some.contains("<input type=\"hidden\" name=\"ff-s-responsible\" value=\"\">"), some);
        // The JSON step matches the organization regardless of case, so acme finds Acme.
        assertTrue(browser.get(URL + "LIST&step=1&ff-s-organization=acme%20" + tag).startsWith("{\"total\":1,\"rows\":[{\"id\":" + lead.getId()));
        // Adding state 2 leaves the lead out, since it is still in state 1.
        assertTrue(browser.get(URL + "LIST&step=1&ff-s-organization=acme%20" + tag + "&ff-s-state=2").startsWith("{\"total\":0,"));
    }

    @Test
    void theActivityLogAddsEntriesThatItAndThePrintShow() {
        Lead lead = newLead("");
        assertTrue(browser.get(URL + "ACTIVITY_LOG&step=1&leid=" + lead.getId()).contains("<input type=\"hidden\" name=\"leid\" value=\"" + lead.getId() + "\">"));
        // The log text is HTML-escaped wherever it is shown, both in the log and in the print.
        assertTrue(browser.get(URL + "ACTIVITY_LOG&step=2", "leid", Integer.toString(lead.getId()), "log", "Called <her>")
                .contains("window.top.closeWindow('ACTIVITY_LOG')"));
        String log = browser.get(URL + "ACTIVITY_LOG&leid=" + lead.getId());
        assertTrue(log.contains("<td>Administrator</td>\n<td>Called &lt;her&gt;</td>") && log.contains("step=1&leid=" + lead.getId()), log);
        String print = browser.get(URL + "PRINT&leid=" + lead.getId());
        assertTrue(print.contains("window.print()") && print.contains("<h1>Ana " + tag + "</h1>") && print.contains("<td>Called &lt;her&gt;</td>"), print);
    }

    @Test
    void eachChangeOfStateIsLoggedAndTheDisqualifiedLeadArchived() {
        Lead lead = newLead("");
        // Attempted then Contacted give state 3; Disqualified gives 5 and archives the lead, and
        // going back to Not Attempted gives 1 and unarchives it, each step writing a from-to line
        // in the activity log.
        changeState("SET_TO_ATTEMPTED", lead);
        changeState("SET_TO_CONTACTED", lead);
        assertEquals(3, new Lead(session, lead.getId()).getStateId());
        changeState("SET_DISQUALIFIED", lead);
        assertEquals(5, new Lead(session, lead.getId()).getStateId());
        assertTrue(archived(lead));
        changeState("SET_TO_NOT_ATTEMPTED", lead);
        assertEquals(1, new Lead(session, lead.getId()).getStateId());
        assertFalse(archived(lead));
        assertEquals("Acme " + tag, new Lead(session, lead.getId()).getOrganization(), "the form posted with it is saved");
        String log = browser.get(URL + "ACTIVITY_LOG&leid=" + lead.getId());
        assertTrue(log.contains("Status changed from Not Attempted to Attempted") && log.contains("Status changed from Attempted to Contacted")
                && log.contains("Status changed from Contacted to Disqualified") && log.contains("Status changed from Disqualified to Not Attempted"), log);
    }

    @Test
    void aNewOpportunityIsMadeFromTheLeadWhichIsThenReadOnlyAsAnotherUsersLeadIs() {
        Lead lead = newLead("");
        // The answer holds both the lead reload and a call opening the new opportunity, whose id
        // is taken from that call.
        Matcher made = Pattern.compile("editSalesOpportunity\\((\\d+)\\);").matcher(changeState("SET_TO_NEW_OPPORTUNITY", lead));
        assertTrue(made.find());
        int opportunity = Integer.parseInt(made.group(1));
        // The opportunity keeps the lead's subject and points back at the lead.
        assertEquals(lead.getId(), Tools.getIntValueQuery(session, "SELECT SOP_LEAD FROM SALES_OPPORTUNITIES WHERE SOP_SUBJECT='Wants a CRM' AND SOP_ID=" + opportunity));
        assertTrue(new SalesOpportunity(session, opportunity).getWorkFlowItem().isMine());
        assertTrue(archived(lead));
        // A lead turned into an opportunity is archived and its save button is disabled.
        assertTrue(browser.get(URL + "EDIT&leid=" + lead.getId()).contains("onclick=\"save()\" disabled"));

        Lead other = newLead("");
        // Owner 0 makes the lead someone else's, and its editor is read-only as well.
        Tools.executeQuery(session, "UPDATE LEADS SET LEA_OWNER=0 WHERE LEA_ID=" + other.getId());
        assertTrue(browser.get(URL + "EDIT&leid=" + other.getId()).contains("onclick=\"save()\" disabled"));
    }

    @Test
    void aQualifiedProspectBecomesAPersonWithItsAddressAndItsCompanyWhenItNamesOne() {
        Lead lead = newLead("");
        // Qualified Prospect is state 6; it archives the lead and makes a person partner from its
        // name, contacts and address.
        changeState("SET_TO_QUALIFIED_PROSPECT", lead);
        assertEquals(6, new Lead(session, lead.getId()).getStateId());
        assertTrue(archived(lead));
        assertTrue(browser.get(URL + "ACTIVITY_LOG&leid=" + lead.getId()).contains("Status changed from Not Attempted to Qualified Prospect"));
        assertTrue(browser.get(URL + "EDIT&leid=" + lead.getId()).contains("State: Qualified Prospect"));
        assertTrue(browser.get(URL + "LIST&ff-s-name=*" + tag).contains("<td>Qualified Prospect</td><td>Hot</td>"));
        int person = Tools.getIntValueQuery(session, "SELECT PER_BUSINESS_PARTNER FROM PERSONS WHERE PER_LAST_NAME='" + tag + "'");
        assertEquals("Ana " + tag, new BusinessPartner(session, person).getLongName());
        // One string checks phone, mobile, fax, email, prospect flag and main address: 1 2 3 and
        // the email from the form, true for prospect, then city, country code 250 and street.
        assertEquals("1 2 3 ana@example.com true Lyon 250 Main 1", Tools.getStringValueQuery(session, "SELECT BUP_PHONE||' '||BUP_MOBILE||' '||BUP_FAX"
                + "||' '||BUP_EMAIL||' '||BUP_PROSPECT||' '||ADR_CITY||' '||ADR_ISO_COUNTRY||' '||ADR_STREET FROM BUSINESS_PARTNERS JOIN ADDRESSES"
                + " ON ADR_ID=BUP_MAIN_ADDRESS AND ADR_BUSINESS_PARTNER=BUP_ID WHERE BUP_ID=" + person));
        // The organization named on the lead becomes a prospect partner linked as parent of the
        // person by a relation row of type 2 and role 1.
        assertEquals("Acme " + tag, Tools.getStringValueQuery(session, "SELECT ORG_NAME1 FROM BUSINESS_PARTNER_RELATIONS JOIN ORGANIZATIONS"
                + " ON ORG_BUSINESS_PARTNER=BPR_PARENT JOIN BUSINESS_PARTNERS ON BUP_ID=BPR_PARENT AND BUP_PROSPECT WHERE BPR_TYPE=2 AND BPR_ROLE=1"
                + " AND BPR_CHILD=" + person));

        Lead alone = newLead("");
        // Only leid and lastname are posted, so the organization is empty and the person is made
        // with no relation.
        browser.get(URL + "SET_TO_QUALIFIED_PROSPECT", "leid", Integer.toString(alone.getId()), "lastname", tag + "-alone");
        int single = Tools.getIntValueQuery(session, "SELECT PER_BUSINESS_PARTNER FROM PERSONS WHERE PER_LAST_NAME='" + tag + "-alone'");
        assertTrue(single > 0);
        assertEquals(0, Tools.getCountQuery(session, "SELECT COUNT(*) FROM BUSINESS_PARTNER_RELATIONS WHERE BPR_CHILD=" + single));
    }

    @Test
    void aStateThatTheLeadCannotSaveMakesNoPartnerNorOpportunity() {
        String leid = Integer.toString(newLead("").getId());
        // A 60-character code makes the lead's save fail, so no person is made, no opportunity is
        // opened and the state stays 1.
        browser.get(URL + "SET_TO_QUALIFIED_PROSPECT", "leid", leid, "code", "C".repeat(60), "lastname", tag + "-kept");
        assertEquals(0, Tools.getCountQuery(session, "SELECT COUNT(*) FROM PERSONS WHERE PER_LAST_NAME='" + tag + "-kept'"));
        assertFalse(browser.get(URL + "SET_TO_NEW_OPPORTUNITY", "leid", leid, "code", "C".repeat(60)).contains("editSalesOpportunity("));
        assertEquals(1, new Lead(session, Integer.parseInt(leid)).getStateId());
    }

    @Test
    void aUserWithoutTheLeadsRightGetsTheNoAccessPage() {
        // A second browser logs in as a user made here with the rights text shown and password pw;
        // the user row is deleted at the end.
        int userId = TaskControllerTest.user(session, tag, "<3=0/>", 0);
        Browser plain = new Browser();
        plain.logIn(tag, "pw");
        assertTrue(plain.get(URL + "LIST").contains("You have no access to this page."));
        Tools.executeQuery(session, "DELETE FROM USERS WHERE USR_ID=" + userId);
    }
}
