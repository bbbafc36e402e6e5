/*
 * Drives the bank account controller through a logged-in browser. Each test gets a new
 * organization whose name ends in nanoTime, so that partner starts with no accounts and the checks
 * see only what the test made. save posts the full SAVE form with a fixed holder, country and
 * IBAN. accounts reloads the partner so that reads come from the database. Successful saves and
 * deletes answer with the SAVED script, while a refused save answers with the wizard page and the
 * error.
 */
package com.lanvinix.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.crm.BankAccount.BankAccount;
import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.session.Session;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class BankAccountControllerTest {

    private static final String URL = "ftrack?action=BankAccountController&service=";
    /**
     * Script sent back by a successful SAVE or DELETE: it refreshes the accounts window and closes
     * the editor.
     */
    private static final String SAVED = "window.top.refreshWindow('BANK_ACCOUNTS');\nwindow.top.closeWindow('BANK_ACCOUNT')";

    private final Session session = TestApp.session();
    private final Browser browser = new Browser().logIn();
    /**
     * The nanoTime suffix keeps the partner unique across runs and instances.
     */
    private final BusinessPartner bp = SelectBusinessPartnerTest.organization(session, "Bank client " + System.nanoTime());

    /**
     * acid 0 creates an account and an existing id updates it. Active is always posted as true.
     */
    private String save(int acid, String bankName, String account, String swift) {
        return browser.get(URL + "SAVE", "acid", Integer.toString(acid), "bpid", Integer.toString(bp.getId()), "active", "true",
                "bankname", bankName, "bankaccount", account, "accountholder", "Holder", "country", "ES", "iban", "ES7620770024003102575766",
                "swift", swift);
    }

    /**
     * A fresh BusinessPartner is built on every call, so the Vector reflects the stored rows. Its
     * elements are raw and are cast to BankAccount by the callers.
     */
    private Vector accounts() {
        return new BusinessPartner(session, bp.getId()).getBankAccounts();
    }

    @Test
    void newOpensAnEmptyWizardForThePartner() {
        String page = browser.get(URL + "NEW&bpid=" + bp.getId());
        // An acid of 0 in the form marks a new account.
        assertTrue(page.contains("name=\"acid\" value=\"0\"") && page.contains("name=\"bpid\" value=\"" + bp.getId() + "\""), page);
        // A new account offers no delete button.
        assertTrue(page.contains("onclick=\"save()\"") && !page.contains("deleteBankAccount()"), page);
    }

    @Test
    void saveStoresANewAccountThenUpdatesItAndEditShowsIt() {
        assertTrue(save(0, "First Bank", "0001", "CAIXESBBXXX").contains(SAVED));
        BankAccount stored = (BankAccount) accounts().elementAt(0);
        assertEquals("0001", stored.getAccount());
        assertEquals("Holder", stored.getHolder());
        assertTrue(stored.isActive());

        // Posting the stored id updates the same row, so the count stays at 1.
        assertTrue(save(stored.getId(), "Second Bank", "0002", "CAIXESBBXXX").contains(SAVED));
        assertEquals(1, accounts().size());
        BankAccount updated = new BankAccount(session, stored.getId());
        assertEquals("Second Bank", updated.getBankName());
        assertEquals("0002", updated.getAccount());

        String page = browser.get(URL + "EDIT&acid=" + stored.getId());
        assertTrue(page.contains("name=\"bankname\" value=\"Second Bank\"") && page.contains("name=\"iban\" value=\"ES7620770024003102575766\""), page);
        assertTrue(page.contains("onclick=\"deleteBankAccount()\""), page);
    }

    @Test
    void saveWithAnEmptyAccountStoresIt() {
        assertTrue(save(0, "", "", "").contains(SAVED));
        assertEquals("", ((BankAccount) accounts().elementAt(0)).getAccount());
    }

    @Test
    void aSaveThatTheDatabaseRefusesShowsTheWizardWithTheError() {
        // The SWIFT value is longer than the column allows, so the database refuses the insert.
        // The wizard comes back with the posted values and nothing is stored.
        String page = save(0, "Bank", "0003", "TOO-LONG-FOR-A-SWIFT-CODE");
        assertTrue(page.contains("onload=\"error('ERROR','MSG_OPERATION_CANCELED: ") && page.contains("name=\"bankaccount\" value=\"0003\""), page);
        assertEquals(0, accounts().size());
    }

    @Test
    void deleteRemovesTheAccount() {
        save(0, "Bank", "0004", "");
        int acid = ((BankAccount) accounts().elementAt(0)).getId();
        assertTrue(browser.get(URL + "DELETE&acid=" + acid).contains(SAVED));
        assertEquals(0, accounts().size());
        // Loading a deleted id gives an object that reports itself as new.
        assertTrue(new BankAccount(session, acid).isNew());
    }

    @Test
    void listShowsThePartnersAccounts() {
        save(0, "Listed Bank", "0005", "");
        BusinessPartner other = SelectBusinessPartnerTest.organization(session, "Other client " + System.nanoTime());
        BankAccount elsewhere = new BankAccount(session);
        elsewhere.setBusinessPartnerId(other.getId());
        elsewhere.setBankName("Unlisted Bank");
        elsewhere.save();

        // LIST without a step answers a frame whose src is the step 1 URL. Inside the HTML
        // attribute each ampersand is written as &amp;.
        assertTrue(browser.get(URL + "LIST&bpid=" + bp.getId()).contains("src=\"" + (URL + "LIST&step=1&bpid=" + bp.getId()).replace("&", "&amp;") + "\""));
        String list = browser.get(URL + "LIST&step=1&bpid=" + bp.getId());
        // The account of the other partner must not appear in this partner's list.
        assertTrue(list.contains("Listed Bank") && list.contains("0005") && !list.contains("Unlisted Bank"), list);
    }

    @Test
    void selectHandsTheChosenAccountBackToTheOpener() {
        save(0, "Chosen Bank", "0006", "");
        BankAccount ac = (BankAccount) accounts().elementAt(0);
        // The label given to SELECT is carried into the link for each account.
        assertTrue(browser.get(URL + "SELECT&bpid=" + bp.getId() + "&label=payment").contains("acid=" + ac.getId() + "&amp;label=payment"));
        // The apostrophe in the label is escaped with a backslash so it stays inside the
        // JavaScript string. The account's JSON is handed to the opener before the window closes.
        String script = browser.get(URL + "SELECT&step=1&acid=" + ac.getId() + "&label=it's");
        assertTrue(script.contains("window.top.object_label='it\\'s';\nwindow.top.object_value=" + ac.toJSON() + ";\nwindow.top.closeWindow('BANK_ACCOUNTS');"), script);
        assertTrue(ac.toJSON().contains("\"bankName\":\"Chosen Bank\",\"account\":\"0006\""), ac.toJSON());
    }
}
