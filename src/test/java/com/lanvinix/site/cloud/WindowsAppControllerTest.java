/*
 * Exercises wac through call. Op 1 answers OK or KO for a plain partition name, and op 2 builds a
 * company only once from an encrypted "first;last;email;company;password" text. Op 3 checks a
 * login from an encrypted "user;password;partition" text, and op 4 answers empty. After each op 2
 * call the test logs in with a new session and checks the new company's modules.
 */
package com.lanvinix.site.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.session.Modules;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;

/**
 * The calls of the desktop application at /wac: op, and data (encrypted for ops 2 and 3).
 */
class WindowsAppControllerTest {

    private static String call(int op, String data) {
        // data goes into the query unencoded. This works because Tools.encrypt gives only
        // lower-case hex and the op 1 names are plain letters and digits.
        return new Browser().get("wac?op=" + op + "&data=" + data);
    }

    @Test
    void op1TellsWhetherTheCompanyExists() {
        assertEquals("OK", call(1, "ftrack"));
        assertEquals("KO", call(1, "none" + System.nanoTime()));
        assertEquals("", call(4, ""));
    }

    @Test
    void op2BuildsTheAccountOnce() {
        // Up to nine digits, for example "Wa 123456789". The login below uses the name without its
        // space as the partition.
        String company = "Wa " + System.nanoTime() % 1000000000L;
        String data = Tools.encrypt("Bo;Ray;bo@example.org;" + company + ";secret1");
        assertEquals("OK", call(2, data));
        Session session = TestApp.application().newSession();
        assertTrue(session.logIn("bo@example.org", "secret1", company.replace(" ", "")), "its first user logs in");
        Modules modules = session.getParameters().getModules();
        assertFalse(modules.features.isMarketing() || modules.mails.active);
        assertEquals("true", modules.features.get("css"));
        // Sending the same data a second time answers KO, because the company already exists.
        assertEquals("KO", call(2, data));
    }

    @Test
    void twoAccountsBuiltAtOnceEachGetTheirOwnSettings() {
        String[] companies = { "Wx " + System.nanoTime() % 1000000000L, "Wy " + System.nanoTime() % 1000000000L };
        CompletableFuture<?>[] calls = new CompletableFuture<?>[2];
        ExecutorService twoAtOnce = Executors.newFixedThreadPool(2);
        for (int i = 0; i < 2; i++) {
            // Each thread gets its own address, bo0 or bo1, so the logins below tell the two first
            // users apart.
            String data = Tools.encrypt("Bo;Ray;bo" + i + "@example.org;" + companies[i] + ";secret1");
            calls[i] = CompletableFuture.supplyAsync(() -> call(2, data), twoAtOnce);
        }
        twoAtOnce.shutdown();
        for (int i = 0; i < 2; i++) {
            assertEquals("OK", calls[i].join(), companies[i]);
            Session session = TestApp.application().newSession();
            assertTrue(session.logIn("bo" + i + "@example.org", "secret1", companies[i].replace(" ", "")), companies[i]);
            Modules modules = session.getParameters().getModules();
            assertFalse(modules.features.isMarketing() || modules.mails.active, companies[i]);
            assertEquals("true", modules.features.get("css"), companies[i]);
            assertEquals(companies[i], session.getParameters().getBaseBusinessPartner(0).getLongName());
        }
    }

    @Test
    void op3LogsInWithTheRightPasswordOnly() {
        // Only the password differs between these two calls.
        assertEquals("OK", call(3, Tools.encrypt("admin;admin;ftrack")));
        assertEquals("KO", call(3, Tools.encrypt("admin;wrong;ftrack")));
    }
}
