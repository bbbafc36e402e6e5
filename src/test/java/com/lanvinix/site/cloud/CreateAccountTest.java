/*
 * Runs the company sign-up at ca end to end: signUp posts the form, the activation mail lands in
 * an in-process GreenMail server, and the link in that mail is opened. The test then checks the
 * new partition, its modules and first business partner, and a login through the form that the
 * activation page returns. Before each test the mail host, port and cloud URL properties point at
 * that server and at TestApp, and after each test they are cleared. Other tests cover two links
 * opened at once, refused fields and an unreachable mail server.
 */
package com.lanvinix.site.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.session.Application;
import com.lanvinix.session.Modules;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The sign-up of a new company at /ca: the activation mail goes to an SMTP server on this machine
 * (the settings lanvinix.smtp.host and lanvinix.smtp.port).
 */
class CreateAccountTest {

    /**
     * Runs on a free port with authentication off, so the application can send without a user. The
     * first test reads message 0 and the refusal test expects no mail at all, so each test needs
     * to find only its own mails here.
     */
    @RegisterExtension
    static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

    @BeforeEach
    void sendTheMailHere() {
        System.setProperty("lanvinix.smtp.host", "127.0.0.1");
        // JavaMail.send reads these properties on every send, in place of its configured host and
        // port.
        System.setProperty("lanvinix.smtp.port", Integer.toString(smtp.getSmtp().getPort()));
        System.setProperty("lanvinix.cloud.url", TestApp.url());
    }

    @AfterEach
    void forgetTheMailServer() {
        // Cleared so that later tests in the same JVM do not inherit them, including the closed
        // port that the last test sets.
        System.clearProperty("lanvinix.smtp.host");
        System.clearProperty("lanvinix.smtp.port");
        System.clearProperty("lanvinix.cloud.url");
    }

    /**
     * The sign-up form's fields, hex-encoded as the page sends them.
     */
    private static String signUp(String email, String company, String password) {
        // The names are always Ann Lee, which the first test later expects as the logged-in
        // heading. The arguments after the path are name and value pairs.
        return new Browser().get("ca", "fn", Tools.stringToHexString("Ann"), "ln", Tools.stringToHexString("Lee"), "e",
                Tools.stringToHexString(email), "c", Tools.stringToHexString(company), "p", Tools.stringToHexString(password));
    }

    private static String find(String pattern, String text) {
        Matcher matcher = Pattern.compile(pattern).matcher(text);
        // When nothing matches, the assertion fails with the whole text as its message; otherwise
        // the method gives group 1 of the first match.
        assertTrue(matcher.find(), text);
        return matcher.group(1);
    }

    @Test
    void aSignUpMailsTheActivationLinkThatBuildsTheCompanyAndLogsIn() throws Exception {
        String company = "Co " + System.nanoTime() % 1000000000L;
        String partition = company.toLowerCase().replace(" ", "");
        String email = partition + "@example.org";
        Session session = TestApp.session();
        // Read before the sign-up so that a later check can show partition 1's settings were left
        // as they were.
        String firstPartitionSettings = Tools.getStringValueQuery(session, "SELECT PAR_PARAMETERS FROM PARTITIONS WHERE PAR_ID=1");

        assertEquals("{\"result\":true}", signUp(email, company, "secret1"));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals(email, mail.getAllRecipients()[0].toString());
        // Pattern.quote keeps the URL literal, and the group captures the hex token after cmd=.
        String link = find("href=\"" + Pattern.quote(TestApp.url()) + "ca\\?cmd=([0-9a-f]+)\"", (String) mail.getContent());

        String page = new Browser().get("ca?cmd=" + link);
        assertTrue(page.contains("Account created"), page);
        assertTrue(session.setPartition(partition));
        Modules modules = session.getParameters().getModules();
        assertFalse(modules.features.isMarketing());
        assertFalse(modules.coupons.active || modules.onlineShop.active || modules.services.active);
        assertEquals("true", modules.features.get("css"), "CSS on again outside Sideratta");
        assertEquals(company, session.getParameters().getBaseBusinessPartner(0).getLongName());
        assertEquals(firstPartitionSettings, Tools.getStringValueQuery(session, "SELECT PAR_PARAMETERS FROM PARTITIONS WHERE PAR_ID=1"));

        assertFalse(page.contains("URL="), "the password stays out of the address");
        // Collects name and value pairs in the order Browser.get takes them. Only one-character
        // names with word-character values match, so any other field is left out.
        Matcher field = Pattern.compile("name=\"(\\w)\" value=\"(\\w+)\"").matcher(page);
        List<String> form = new ArrayList<>();
        while (field.find()) {
            form.addAll(List.of(field.group(1), field.group(2)));
        }
        Browser browser = new Browser();
        // Reset in finally so that a failed assertion cannot leave it true for later tests.
        Application.isASP = true;
        try {
            assertTrue(browser.get(find("form method=\"post\" action=\"([^\"]+)\"", page), form.toArray(new String[0]))
                    .contains("ftrack?action=DesktopController"), page);
        } finally {
            Application.isASP = false;
        }
        // Uses the same Browser that posted the form, because the check is that this browser is
        // now logged in.
        assertTrue(browser.get("ftrack").contains("<h1>Ann Lee</h1>"), "logged in as the company's first user");

        assertEquals("ERROR: Company already registered.", new Browser().get("ca?cmd=" + link));
    }

    @Test
    void twoActivationLinksOpenedAtOnceEachSetUpTheirOwnCompany() {
        String[] companies = { "Cx " + System.nanoTime() % 1000000000L, "Cy " + System.nanoTime() % 1000000000L };
        List<CompletableFuture<String>> pages = new ArrayList<>();
        ExecutorService twoAtOnce = Executors.newFixedThreadPool(2);
        for (String company : companies) {
            // The token is made with Tools.encrypt rather than taken from a mail. It holds the
            // first and last names, address, company and password, joined by ';' with a trailing
            // ';'.
            String link = Tools.encrypt("Ann;Lee;" + company.replace(" ", "") + "@example.org;" + company + ";secret1;");
            pages.add(CompletableFuture.supplyAsync(() -> new Browser().get("ca?cmd=" + link), twoAtOnce));
        }
        // Shutting down only refuses new tasks; both requests already submitted still run.
        twoAtOnce.shutdown();
        for (int i = 0; i < 2; i++) {
            assertTrue(pages.get(i).join().contains("Account created"), companies[i]);
            Session session = TestApp.session();
            assertTrue(session.setPartition(companies[i].toLowerCase().replace(" ", "")), companies[i]);
            Modules modules = session.getParameters().getModules();
            assertFalse(modules.features.isMarketing(), companies[i]);
            assertEquals("true", modules.features.get("css"), companies[i]);
            assertEquals(companies[i], session.getParameters().getBaseBusinessPartner(0).getLongName());
        }
    }

    @Test
    void eachFieldAndAnExistingCompanyIsRefusedWithoutMail() {
        assertEquals("{\"result\":false,\"error\":\"Company name must be greather than 2 letters and less than 13\"}",
                signUp("ann@example.org", "AB", "secret1"));
        assertEquals("{\"result\":false,\"error\":\"Invalid email\"}", signUp("a@b", "Acme", "secret1"));
        assertEquals("{\"result\":false,\"error\":\"Invalid passowrd\"}", signUp("ann@example.org", "Acme", "12345"));
        assertEquals("{\"result\":false,\"error\":\"There is already a company in the system called Ftrack\"}",
                signUp("ann@example.org", "Ftrack", "secret1"));
        // None of the four refusals sent a mail.
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    void aMailThatCannotBeSentAnswersTryAgainLater() throws Exception {
        // Port 0 takes any free port. Closing the socket at the end of the block most likely
        // leaves nothing listening there, so the send fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("lanvinix.smtp.port", Integer.toString(closed.getLocalPort()));
        }
        // "Fresh " plus up to five digits is most likely a name not yet used, so it is not refused
        // as taken before the mail is tried.
        assertEquals("{\"result\":false,\"error\":\"Try again later\"}", signUp("ann@example.org", "Fresh " + System.nanoTime() % 100000, "secret1"));
    }
}
