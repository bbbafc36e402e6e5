/*
 * Exercises the banner controller through a logged-in browser. Each test instance inserts a
 * business partner directly in SQL and takes a nanoTime tag as the banner name, so name filters
 * match only that instance's banners. newBanner posts the NEW wizard and takes the new id from the
 * redirect script it answers. save posts a complete SAVE form in which only the code and the
 * active flag vary. The tests then cover listing, picture upload and serving, the interactions
 * view, and how users with fewer rights are answered.
 */
package com.lanvinix.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.crm.Attachment.Attachment;
import com.lanvinix.crm.Campaign.Banner;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class BannerControllerTest {

    private static final String URL = "ftrack?action=BannerController&service=";

    private final Session session = TestApp.session();
    private final Browser browser = new Browser().logIn();
    private final String tag = "B" + System.nanoTime();
    /**
     * RETURNING hands back the new partner's id. The session's partition is used so the controller
     * sees the partner under the logged-in user.
     */
    private final int customer = Tools.getIntValueQuery(session, "INSERT INTO BUSINESS_PARTNERS (BUP_TYPE,PARTITION) VALUES (1,"
            + session.getPartitionIdString() + ") RETURNING BUP_ID");

    /**
     * A banner made through NEW as its wizard posts it, as stored.
     */
    private Banner newBanner(String from) {
        String script = browser.get(URL + "NEW&step=1", "name", tag, "businesspartner", Integer.toString(customer), "note", "Top", "from", from,
                "to", "2030-12-31");
        // Parentheses and the question mark are escaped so they match literally. Group 1 is the id
        // in the EDIT redirect that follows creation.
        Matcher created = Pattern.compile("window.top.refreshWindow\\(''\\);\nlocation.href='ftrack\\?action=BannerController&service=EDIT&baid=(\\d+)'")
                .matcher(script);
        assertTrue(created.find(), script);
        // The banner is reloaded by that id, so callers check what was stored.
        return new Banner(session, Integer.parseInt(created.group(1)));
    }

    /**
     * Besides code and active, every field is fixed: external is true, with fixed CPC and CPV
     * values.
     */
    private String save(Banner banner, String code, String active) {
        return browser.get(URL + "SAVE", "baid", Integer.toString(banner.getId()), "code", code, "name", tag, "businesspartner",
                Integer.toString(customer), "note", "Top", "active", active, "from", "2030-01-01", "to", "2030-02-01", "url", "http://shop.example/",
                "external", "true", "cpc", "0.25", "cpv", "0.01");
    }

    @Test
    void newMakesABannerThatEditShowsSaveChangesAndDeleteRemoves() {
        assertTrue(browser.get(URL + "NEW").contains("action=\"ftrack?action=BannerController&amp;service=NEW&amp;step=1\""));
        Banner banner = newBanner("2030-01-01");
        assertEquals(customer, banner.getBusinessPartnerId());
        assertEquals("2030-12-31", banner.getTo().toShortString());
        assertTrue(browser.get(URL + "EDIT&baid=" + banner.getId()).contains("<input name=\"name\" value=\"" + tag + "\">"));

        // A successful save redirects back to the editor of the same banner.
        assertTrue(save(banner, "C-" + tag, "true").contains("location.href='ftrack?action=BannerController&service=EDIT&baid=" + banner.getId() + "'"));
        Banner saved = new Banner(session, banner.getId());
        // toString joins the code and the name with one space.
        assertEquals("C-" + tag + " " + tag, saved.toString());
        assertTrue(saved.isActive() && saved.isExternalURL());
        assertEquals("http://shop.example/ 0.25", saved.getURL() + " " + saved.getCPC());
        assertTrue(saved.getAudit().getAudit().contains("Updated."));
        // A 60-character code is too long for its column. The database error text reaches the page
        // in an alert.
        assertTrue(save(banner, "C".repeat(60), "true").contains("onload=\"alert('MSG_OPERATION_CANCELED: ERROR: value too long"));
        // The same column-length refusal happens on create when a 300-character name is posted.
        assertTrue(browser.get(URL + "NEW&step=1", "name", "N".repeat(300)).contains("onload=\"alert('MSG_OPERATION_CANCELED: ERROR: value too long"));

        assertTrue(browser.get(URL + "DELETE&baid=" + banner.getId()).contains("window.top.closeWindow('BANNER" + banner.getId() + "')"));
        // Loading a deleted id gives id 0.
        assertEquals(0, new Banner(session, banner.getId()).getId());
    }

    @Test
    void listFindsTheBannersByTheFilters() {
        assertTrue(browser.get(URL + "LIST").contains("<input type=\"hidden\" name=\"step\" value=\"1\">"));
        Banner first = newBanner("2030-01-01");
        Banner later = newBanner("2030-06-01");
        save(first, "A-" + tag, "true");
        // The sortfield asks for ordering by start date, so the earlier banner's row must come
        // first.
        String list = URL + "LIST&step=1&name=" + tag + "&customer=*&sortfield=FROM_DATE";
        String both = browser.get(list);
        assertTrue(both.indexOf("editBanner(" + first.getId() + ")") < both.indexOf("editBanner(" + later.getId() + ")"), both);
        // A row holds the code, the name, an empty cell, a check mark for active and the start
        // time.
        assertTrue(both.contains("<td>A-" + tag + "</td><td>" + tag + "</td><td></td><td>&#10003;</td><td>2030-01-01 00:00:00</td>"), both);
        // Only the first banner was saved with active true, so the active filter keeps it and
        // drops the later one.
        assertTrue(browser.get(list + "&active=true").contains("editBanner(" + first.getId() + ")"));
        assertTrue(!browser.get(list + "&active=true").contains("editBanner(" + later.getId() + ")"));
        // The date range brackets only the later banner's start.
        String june = browser.get(list + "&from=2030-05-01&to=2030-07-01");
        assertTrue(june.contains("editBanner(" + later.getId() + ")") && !june.contains("editBanner(" + first.getId() + ")"), june);
        // Adding a trailing x to an existing code matches nothing, so no edit links appear.
        assertTrue(!browser.get(URL + "LIST&step=1&code=A-" + tag + "x").contains("editBanner("));
    }

    @Test
    void anUploadedPictureIsStoredAndShown() throws Exception {
        Banner banner = newBanner("2030-01-01");
        // index picks which of the banner's picture slots the upload fills.
        String upload = URL + "UPLOAD_PICTURE&step=1&index=2&baid=" + banner.getId();
        assertTrue(browser.get(URL + "UPLOAD_PICTURE&index=2&baid=" + banner.getId()).contains("action=\"" + upload + "\""));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3x2 PNG is built in memory so its byte count can be compared with what is served
        // later.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        assertTrue(browser.upload(upload, "red.png", png.toByteArray()).contains("window.top.closeWindow('UPLOAD_PICTURE')"));
        Attachment picture = new Attachment(session, new Banner(session, banner.getId()).getPictureId(2));
        assertEquals("red.png", picture.getFileName());
        // An upload with no file name and no bytes is refused with an alert.
        assertTrue(browser.upload(upload, "", new byte[0]).contains("onload=\"alert('Operation Canceled:No file was sent.');\""));

        assertTrue(browser.get(URL + "VIEW_PICTURES&baid=" + banner.getId()).contains("VIEW_PICTURES&amp;step=1&amp;baid=" + banner.getId()));
        // Pictures are served under web/, then the partition, then the attachment id joined by an
        // underscore to the file name.
        String shown = "web/" + session.getPartitionIdString() + "/" + picture.getId() + "_red.png";
        assertTrue(browser.get(URL + "VIEW_PICTURES&step=1&baid=" + banner.getId()).contains("<img src=\"" + shown + "\""));
        // The served Content-Length equals the PNG's size, so the stored file has the uploaded
        // length.
        assertEquals(png.size(), browser.request(shown).headers().firstValueAsLong("Content-Length").getAsLong());

        browser.get(URL + "DELETE&baid=" + banner.getId());
        // Deleting the banner also removes its picture attachment.
        assertEquals(0, new Attachment(session, picture.getId()).getId());
    }

    @Test
    void listInteractionsShowsTheRecordsWithTheCustomer() {
        Banner banner = newBanner("2030-01-01");
        // An interaction is inserted for the banner's customer. The listing shows channel 2 as
        // Mail with the summary in the next row.
        Tools.executeQuery(session, "INSERT INTO INTERACTION_RECORDS (INR_CHANNEL,INR_SUMARY,INR_ORGANIZATION,INR_CREATED,PARTITION) VALUES (2,'"
                + tag + "'," + customer + ",'2030-01-05'," + session.getPartitionIdString() + ")");
        assertTrue(browser.get(URL + "LIST_INTERACTIONS&baid=" + banner.getId()).contains("<tr><td>2030-01-05 00:00:00</td><td>Mail</td>\n<td>" + tag + "</td></tr>"));
    }

    @Test
    void aUserWithoutTheBannersRightGetsTheNoAccessPageAndAReaderCannotChangeThem() {
        Banner banner = newBanner("2030-01-01");
        // The two users get different rights strings. One sees the no-access page and the other
        // sees the editor with save disabled.
        int none = TaskControllerTest.user(session, tag, "<1=0/>", 0);
        Browser plain = new Browser();
        plain.logIn(tag, "pw");
        assertTrue(plain.get(URL + "EDIT&baid=" + banner.getId()).contains("You have no access to this page."));
        int reader = TaskControllerTest.user(session, tag + "r", "<1=1/>", 0);
        Browser reading = new Browser();
        reading.logIn(tag + "r", "pw");
        assertTrue(reading.get(URL + "EDIT&baid=" + banner.getId()).contains("onclick=\"save()\" disabled"));
        // Removes both users so later runs start without them.
        Tools.executeQuery(session, "DELETE FROM USERS WHERE USR_ID IN (" + none + "," + reader + ")");
    }
}
