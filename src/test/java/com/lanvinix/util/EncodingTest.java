/*
 * Checks that encoded forms read back unchanged: both CustomDataManager classes,
 * MailConfiguration, IPList, and Tools.encrypt with decrypt. Each value is encoded and then
 * rebuilt from the text. The tests also cover what empty, null and broken input give.
 */
package com.lanvinix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.customdata.CustomDataManager;
import com.lanvinix.session.IPList;
import com.lanvinix.session.MailConfiguration;

import org.junit.jupiter.api.Test;

class EncodingTest {

    @Test
    void customDataComesBackFromItsEncoding() {
        CustomDataManager data = new CustomDataManager();
        data.set("name", "Ann & <Co>");
        data.set("units", 12);
        data.set("price", 2.5);
        data.set("vip", true);
        // The same constructor reads both encode and toXMLString. The "&" and "<" in the name test
        // the escaping, and the count of 4 shows nothing is added on reading.
        for (String text : new String[] { data.encode(), data.toXMLString() }) {
            CustomDataManager read = new CustomDataManager(text);
            assertEquals("Ann & <Co>", read.getString("name"));
            assertEquals(12, read.getInt("units"));
            assertEquals(2.5, read.getDouble("price"));
            assertTrue(read.getBoolean("vip"));
            assertEquals(4, read.getCount());
        }
        // A missing key in empty data gives "" in this class, while the form class gives null.
        assertEquals("", new CustomDataManager("").get("name"));

        com.lanvinix.form.CustomDataManager form = new com.lanvinix.form.CustomDataManager();
        form.set("answer", "yes & no");
        form.set("count", 3L);
        com.lanvinix.form.CustomDataManager read = new com.lanvinix.form.CustomDataManager(form.toXMLString());
        assertEquals("yes & no", read.get("answer"));
        // The long 3 comes back as the text "3".
        assertEquals("3", new com.lanvinix.form.CustomDataManager(form.encode()).get("count"));
        assertNull(read.get("missing"));
    }

    @Test
    void aMailConfigurationComesBackFromItsEncoding() {
        MailConfiguration mail = new MailConfiguration(MailConfiguration.POP);
        mail.setOutgoingServer("smtp.example.org");
        mail.setOutgoingServerPort(587);
        mail.setOutgoingServerUser("ann");
        // The '=' in the password tests that the encoding does not split on it.
        mail.setOutgoingServerPassword("s=cr3t");
        mail.setAuthenticationRequired(true);
        MailConfiguration read = new MailConfiguration(mail.encode());
        assertEquals(MailConfiguration.POP, read.getIncomingServerType());
        assertEquals("smtp.example.org", read.getOutgoingServer());
        assertEquals(587, read.getOutgoingServerPort());
        assertEquals("s=cr3t", read.getOutgoingServerPassword());
        assertTrue(read.isAuthenticationRequired());
        assertFalse(read.isDebug());
        assertNull(read.chkConfiguration());
        // An empty text and the no-argument constructor fail the check with different codes.
        assertEquals("MAI05", new MailConfiguration("").chkConfiguration().getCode());
        assertEquals("MAI01", new MailConfiguration().chkConfiguration().getCode());
    }

    @Test
    void anIPListParsesEncodesAndMatchesByPrefix() {
        IPList list = new IPList(" 10.0.0.1; 192.168.1.;\r\n");
        assertEquals(2, list.getCount());
        assertTrue(list.contains("192.168.1.7"));
        assertFalse(list.contains("10.0.0.2"));
        assertEquals("10.0.0.1;\r\n192.168.1.;\r\n", list.encode());
        assertEquals(2, new IPList(list.encode()).getCount());
        assertFalse(new IPList("").contains("10.0.0.1"));
        assertEquals(0, new IPList(null).getCount());
    }

    @Test
    void encryptedTextComesBackAndPassesThroughAURLACookieOrAScript() {
        // Accents, '+', '&', quotes, '%', spaces and '=' would all need escaping in a URL, a
        // cookie or a script, but the token is lower-case hex only.
        String text = "José;Núñez;ann+co@example.org;Café & 'Co';p\"a%s w=rd;";
        String token = Tools.encrypt(text);
        assertTrue(token.matches("[0-9a-f]+"), token);
        assertFalse(token.contains(Tools.stringToHexString("Café")), "not readable");
        assertEquals(text, Tools.decrypt(token));
        // Text that is not a valid token, and null, both give "" rather than an exception.
        assertEquals("", Tools.decrypt("zz" + token));
        assertEquals("", Tools.decrypt(null));
    }
}
