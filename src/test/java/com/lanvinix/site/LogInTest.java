/*
 * Drives the log-in through a Browser against the running application: the seeded user reaching
 * its desktop, the remembered log-in cookie written by the Check action, and the refusal of a
 * wrong or empty log-in. Each test builds its own Browser, so no log-in carries over from one test
 * to another.
 */
package com.lanvinix.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp.Browser;
import com.lanvinix.util.Tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class LogInTest {

    @Test
    void theSeededUserLogsInAndReachesTheDesktop() {
        Browser browser = new Browser();
        assertTrue(browser.get("").contains("onsubmit=\"logIn(this)"), "the log-in page");
        // The log-in answer only redirects the top window; the desktop is fetched next with the
        // same Browser, which now carries the log-in.
        assertTrue(browser.logIn("ADMIN", "admin").contains("top.location.href='ftrack?action=DesktopController'"));
        assertTrue(browser.get("ftrack").contains("<h1>Administrator</h1>"));
    }

    @Test
    void theRememberedLogInKeepsNoPassword() {
        // All four parameters are sent hex-encoded.
        String answer = new Browser().get("ftrack?action=Check&a=" + Tools.stringToHexString("admin") + "&b=" + Tools.stringToHexString("admin")
                + "&d=" + Tools.stringToHexString("0") + "&e=" + Tools.stringToHexString("true"));
        Matcher cookie = Pattern.compile("document.cookie ='ftrackcrm=(\\w+);").matcher(answer);
        assertTrue(cookie.find(), answer);
        // The cookie value decrypts to plain text whose second field is empty, so the password
        // given in b is not kept in it.
        assertEquals("admin;;FTRACK;0", Tools.decrypt(cookie.group(1)));
    }

    @Test
    void aWrongPasswordOrAnEmptyFieldGivesTheLogInError() {
        Browser browser = new Browser();
        assertTrue(browser.logIn("admin", "wrong").contains("Wrong log-in or password."));
        assertTrue(browser.logIn("", "admin").contains("Wrong log-in or password."));
        // The desktop answers with a redirect to index.jsp, which shows that neither failed
        // attempt logged the Browser in.
        assertTrue(browser.get("ftrack?action=DesktopController").contains("location.href='index.jsp'"), "still not logged in");
    }
}
