/*
 * Checks two answers of la: a request without parameters gets an empty reply, and an unknown
 * serial is refused.
 */
package com.lanvinix.site.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvinix.TestApp.Browser;
import com.lanvinix.util.Tools;

import org.junit.jupiter.api.Test;

/**
 * The activation of a licence at /la. No serial number exists (none is made), so every code is
 * refused.
 */
class LicenseActivationTest {

    @Test
    void withoutACodeTheAnswerIsEmptyAndAnUnknownSerialIsRefused() {
        Browser browser = new Browser();
        assertEquals("", browser.get("la"));
        // The CRM- serial built from nanoTime matches no serial; the other fields, o, f, l and e,
        // are hex-encoded.
        assertEquals("KO;Invalid Serial Number(err=901)", browser.get("la?c=CRM-" + System.nanoTime() + "&o=" + Tools.stringToHexString("Acme")
                + "&f=" + Tools.stringToHexString("Ann") + "&l=" + Tools.stringToHexString("Lee") + "&e=" + Tools.stringToHexString("ann@example.org")));
    }
}
