/*
 * Drives the configuration pages of partition 1 through a logged-in browser and checks after each
 * save that a session reads the posted values back from the stored parameters. The parameters text
 * of PARTITIONS row 1 is read once before any test and written back after all of them, so each
 * test may change it freely; the single shared browser logs in during the same setup. A save is
 * checked three ways: by the closing script or JSON result of the answer, by the Parameters a
 * session reports, and sometimes by a freshly logged-in browser that must show the saved value in
 * its form.
 */
package com.lanvinix.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.crm.Attachment.Attachment;
import com.lanvinix.session.Modules;
import com.lanvinix.session.Parameters;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The configuration of the seeded partition; what it was is put back after.
 */
class ConfigurationTest {

    /**
     * Every service page is this prefix plus a service name; an added &step=1 or &step=2 selects
     * the submit step of that same service.
     */
    private static final String URL = "ftrack?action=ConfigurationController&service=";
    /**
     * Dialog pages answer a successful save with this script, so finding it in the answer is taken
     * as the save having gone through.
     */
    private static final String CLOSE = "window.top.closeWindow('dialog')";
    /**
     * Parameters text of partition 1 from before the tests, written back by putTheSettingsBack.
     */
    private static String saved;
    /**
     * One logged-in browser shared by every test of the class, so the login runs only once.
     */
    private static Browser browser;

    @BeforeAll
    static void keepTheSettings() {
        // Read before the browser logs in and before any test runs, so it holds the state from
        // before anything here changed it.
        saved = Tools.getStringValueQuery(TestApp.session(), "SELECT PAR_PARAMETERS FROM PARTITIONS WHERE PAR_ID=1");
        browser = new Browser().logIn();
    }

    @AfterAll
    static void putTheSettingsBack() {
        // Single quotes are doubled because the text is spliced into a SQL string literal; a value
        // such as a'b is written as a''b.
        Tools.executeQuery(TestApp.session(), "UPDATE PARTITIONS SET PAR_PARAMETERS='" + saved.replace("'", "''") + "' WHERE PAR_ID=1");
    }

    /**
     * The settings as a new session reads them.
     */
    private static Parameters stored() {
        // Called after each save, so the asserts check what was stored rather than what the posted
        // page echoed.
        return TestApp.session().getParameters();
    }

    @Test
    void theMainPageLinksEveryService() {
        String page = browser.get("ftrack?action=ConfigurationController");
        // All three service links must be on the page; the page itself is the failure message, so
        // a missing link can be seen in it.
        assertTrue(page.contains(URL + "PARAMETERS'") && page.contains(URL + "TICKET_PARAMETERS'") && page.contains(URL + "INSTALL&step=1"), page);
    }

    @Test
    void theGeneralParametersAreSavedAndShownAgain() {
        assertTrue(browser.get(URL + "PARAMETERS").contains("name='decimalplaces'"));
        // The submit step takes the form's own field names as name-value pairs, and the closing
        // script in the answer shows they were accepted.
        assertTrue(browser.get(URL + "PARAMETERS&step=1", "currency", "7", "decimalplaces", "3", "maxqueryrecords", "500", "maxautocompleterecords",
                "30", "sqldateformat", "yyyy-MM-dd", "decimalseparator", ",", "thousandsseparator", ".", "translatexrefs", "true").contains(CLOSE));
        Parameters parameters = stored();
        // Form names and setting names differ: decimalplaces is read back as the precision and
        // translatexrefs as the translate-xrefs setting.
        assertEquals(7, parameters.getDefaultCurrencyId());
        assertEquals(3, parameters.getPrecision());
        assertEquals(30, parameters.getMaxAutocompleteRecords());
        assertEquals("true", parameters.get("translate-xrefs"));
        // use-lock-control was not among the posted fields, yet it must read false after the save.
        assertEquals("false", parameters.get("use-lock-control"));
        // A second browser with its own login must see the form filled from storage, not from
        // anything the shared browser holds.
        assertTrue(new Browser().logIn().get(URL + "PARAMETERS").contains("name='thousandsseparator' value='.'"));
    }

    @Test
    void eachModulesParametersAreSavedAndShownAgain() {
        // service, module field, a parameter, the setting it is kept under, a value
        String[][] pages = { { "PURCHASE_ORDER_PARAMETERS", "purchaseOrders", "incometaxescount", "income-taxes-count", "2" },
                { "DELIVERY_NOTE_PARAMETERS", "deliveryNotes", "precision", "precision", "3" },
                { "INVOICE_PARAMETERS", "invoices", "precision", "precision", "4" },
                { "PRODUCT_PARAMETERS", "products", "autocompleteminchars", "autocomplete-min-chars", "5" },
                { "STORE_PARAMETERS", "stocks", "batchtracking", "batch-tracking", "true" },
                { "SUPPLIED_PRODUCTS_PARAMETERS", "suppliedProducts", "expiry", "life-time-in-days", "6" },
                { "BUSINESS_PARTNERS_PARAMETERS", "businessPartners", "autocompletebyname", "autocomplete-by-name", "true" },
                { "DOCUMENT_PARAMETERS", "documents", "filesizelimit", "max-document-size", "7" },
                { "TICKET_PARAMETERS", "troubleTickets", "filterinfonode", "filter-by-info-node", "true" },
                { "QUOTE_PARAMETERS", "quotes", "ofe", "oficial-from-email", "sales@example.org" },
                { "SALES_ORDER_PARAMETERS", "salesOrders", "scd", "supports-crossdocking", "true" } };
        // Each row is posted on its own: the form must carry its step=1 action and the field, then
        // the value is read from the Modules field named in the row under the setting key, which
        // can differ from the form name, as expiry kept under life-time-in-days.
        for (String[] page : pages) {
            String form = browser.get(URL + page[0]);
            assertTrue(form.contains("service=" + page[0] + "&step=1") && form.contains("name='" + page[2] + "'"), form);
            assertTrue(browser.get(URL + page[0] + "&step=1", page[2], page[4]).contains(CLOSE));
            // The service name is the failure message, so a failing row can be told apart from the
            // others.
            assertEquals(page[4], module(stored().getModules(), page[1]).get(page[3]), page[0]);
        }
        // The ticket page received only filterinfonode, and filter-by-company must read false
        // afterwards.
        assertEquals("false", stored().getModules().troubleTickets.get("filter-by-company"));
        assertTrue(new Browser().logIn().get(URL + "QUOTE_PARAMETERS").contains("name='ofe' value='sales@example.org'"));
    }

    private static Modules.Module module(Modules modules, String field) {
        // Reads the public Modules field whose name the table gives; an unknown name or a field
        // that is not a Module raises an exception that is rethrown as IllegalStateException and
        // fails the test.
        try {
            return (Modules.Module) Modules.class.getField(field).get(modules);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void switchingOffMarketingAndInvoicesSwitchesOffCouponsAndPayments() {
        assertTrue(browser.get(URL + "MODULES").contains("name='manufacturing'"));
        // Only budgets and sales are posted, and this service answers with JSON instead of a
        // closing script.
        assertEquals("{\"result\":true}", browser.get(URL + "MODULES&step=1", "budgets", "true", "sales", "true"));
        Modules modules = stored().getModules();
        // Marketing and invoices were left out, and coupons and payments must then be inactive as
        // well.
        assertFalse(modules.features.isMarketing());
        assertFalse(modules.coupons.active);
        assertFalse(modules.payments.active);
        assertEquals("true", modules.features.get("sales"));
        assertFalse(modules.features.isManufacturing());
        // Marketing, invoices, manufacturing and stores are switched back on; the class restore
        // still puts the original text back at the end.
        assertEquals("{\"result\":true}", browser.get(URL + "MODULES&step=1", "marketing", "true", "invoices", "true", "manufacturing", "true",
                "stores", "true"));
        assertTrue(stored().getModules().features.isMarketing());
    }

    @Test
    void theMailServerIsSavedForTheWholePartition() {
        assertTrue(browser.get(URL + "MAIL_SERVER").contains("name='ohost'"));
        // The password is posted as plain text and must be read back unchanged below.
        assertTrue(browser.get(URL + "MAIL_SERVER&step=1", "ihost", "pop.example.org", "iport", "110", "ohost", "localhost", "oport", "2525",
                "ouser", "ann", "opassword", "secret").contains(CLOSE));
        com.lanvinix.session.MailConfiguration mail = stored().getMailConfiguration();
        assertEquals("localhost", mail.getOutgoingServer());
        assertEquals(2525, mail.getOutgoingServerPort());
        assertEquals("secret", mail.getOutgoingServerPassword());
        // No incoming server type field was posted, yet the stored type must be 1.
        assertEquals(1, mail.getIncomingServerType());
    }

    @Test
    void theShopKeepsItsHomePage() {
        // The shop service runs in three steps: the bare page links to step 1, step 1 shows the
        // home field, and step 2 saves it and answers with an onload notice instead of a closing
        // script.
        assertTrue(browser.get(URL + "SHOP").contains(URL + "SHOP&step=1"));
        assertTrue(browser.get(URL + "SHOP&step=1").contains("name='home'"));
        assertTrue(browser.get(URL + "SHOP&step=2", "home", "42").contains("onload=\"ok('Warning','The information was saved.')\""));
        assertEquals("42", stored().getModules().onlineShop.get("home"));
    }

    @Test
    void theInstallationSetsTheFeaturesThenTheCompany() {
        // Step 1 stores the posted features and answers with the step 2 company form; budgets was
        // not posted and must read false.
        String page = browser.get(URL + "INSTALL&step=1", "marketing", "true", "invoicing", "true", "sales", "true");
        assertTrue(page.contains("service=INSTALL&step=2") && page.contains("name='company'"), page);
        Modules modules = stored().getModules();
        assertTrue(modules.features.isMarketing());
        assertEquals("false", modules.features.get("budgets"));

        // nanoTime makes the name differ on every run, so the name read back by id can only come
        // from this run.
        String company = "Acme " + System.nanoTime();
        assertTrue(browser.get(URL + "INSTALL&step=2", "company", company, "city", "Springfield", "currency", "9", "active", "true")
                .contains("location.href='ftrack'"));
        Session session = TestApp.session();
        // Base business partner 0 is the company that step 2 made; its id is read through a
        // session taken after the save.
        int id = session.getParameters().getBaseBusinessPartner(0).getId();
        // Name and city are joined with | so one query checks both.
        assertEquals(company + "|Springfield", Tools.getStringValueQuery(session, "SELECT NAME || '|' || CITY FROM V_BUSINESS_PARTNERS WHERE ID=" + id));
        assertEquals(9, session.getParameters().getDefaultCurrencyId());
        assertEquals("true", session.getParameters().get("installed"));
        // Posting step 2 again with another name must not make a second company, so the base
        // partner id stays the same.
        browser.get(URL + "INSTALL&step=2", "company", company + " Ltd");
        assertEquals(id, TestApp.session().getParameters().getBaseBusinessPartner(0).getId(), "the same company again");
    }

    @Test
    void theLogoIsUploadedAndKept() throws Exception {
        assertTrue(browser.get(URL + "UPLOAD_LOGO").contains("action=\"ftrack?action=ConfigurationController&service=UPLOAD_LOGO&step=1\""));
        // A 4x4 image is built and encoded as PNG in memory, so real image bytes are sent without
        // any file on disk.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // The file name is sent with a Windows-style path, and the stored attachment must keep
        // only logo.png.
        assertTrue(browser.upload(URL + "UPLOAD_LOGO&step=1", "C:\\pictures\\logo.png", png.toByteArray())
                .contains("window.top.closeWindow('UPLOAD_LOGO')"));
        Session session = TestApp.session();
        Attachment logo = new Attachment(session, session.getParameters().getLogoId());
        assertEquals("logo.png", logo.getFileName());
        // An empty name with no bytes counts as no file sent and is answered with an error script.
        assertTrue(browser.upload(URL + "UPLOAD_LOGO&step=1", "", new byte[0]).contains("error('ERROR','Operation Canceled:No file was sent.')"));
    }
}
