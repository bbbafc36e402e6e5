/*
 * Exercises Content against the shared test session's database. A content definition is inserted
 * as CMS_CONTENT_ITEMS rows, a content built from it is saved, then read back by id, by code and
 * by key, made active and deleted along with its picture attachment. Other tests check that family
 * tags merge into a content's tags, that a save that fails gives back its connection, and that
 * css_tag.jsp lists only the partition's style sheets.
 */
package com.lanvinix.cms.Content;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.crm.Attachment.Attachment;
import com.lanvinix.session.Audit;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ContentTest {

    private final Session session = TestApp.session();

    @Test
    void aContentIsCreatedWithItsCodeFoundByIdCodeAndKeySavedAndDeleted() throws Exception {
        String partition = session.getPartitionIdString();
        // The image item keyed picture is inserted first; its id becomes its own CNI_DEFINITION,
        // and the title text item then points at it.
        int type = Tools.getIntValueQuery(session, "INSERT INTO CMS_CONTENT_ITEMS (CNI_KEY,CNI_TYPE,PARTITION) VALUES ('picture',"
                + StandardContent.TYPE_IMAGE + "," + partition + ") RETURNING CNI_ID");
        Tools.executeQuery(session, "UPDATE CMS_CONTENT_ITEMS SET CNI_DEFINITION=CNI_ID WHERE CNI_ID=" + type);
        Tools.executeQuery(session, "INSERT INTO CMS_CONTENT_ITEMS (CNI_DEFINITION,CNI_KEY,CNI_TYPE,PARTITION) VALUES (" + type + ",'title',"
                + StandardContent.TYPE_TEXT + "," + partition + ")");
        Path picture = Files.createTempFile("picture", ".png");
        // A 4x4 PNG in a temp file is the picture to store.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture.toFile());

        Content content = new Content(session);
        content.setContentDefinitionId(type);
        content.setName("News");
        // The title goes in with HTML markup and is read back as plain "Hello".
        content.setContentElement("title", "<html>Hello</html>");
        // An image element takes a file path, and the call says whether it was accepted.
        assertTrue(content.setContentElement("picture", picture.toString()));
        assertTrue(content.save(), content.getLastErrorMessage());
        // The code is CNT plus the id run through zeroStringResize to seven characters.
        String code = "CNT" + Tools.zeroStringResize(Integer.toString(content.getId()), 7);
        assertEquals(code, content.getCode());
        // The audit line must sit under the id the save assigned.
        assertTrue(new Audit(session, content).getAudit().contains("] Created."), "audited under its new id");

        // The lookup by code also works with the code in lower case.
        Content read = new Content(session, code.toLowerCase());
        assertEquals(content.getId(), read.getId());
        assertEquals("Hello", read.getContentElement("title"));
        // Asking for the picture at 2x2 gives a path relative to the session's absolute path,
        // pointing at an image 2 pixels wide.
        String web = read.getContentElement("picture", 2, 2);
        assertEquals(2, ImageIO.read(Paths.get(session.getAbsolutePath(), web).toFile()).getWidth(), web);
        // The three-argument lookup is limited by the active flag; the new content is still
        // inactive, so it is found with false.
        assertEquals(content.getId(), new Content(session, code, false).getId(), "found by key among the inactive ones");
        read.setActive(true);
        assertTrue(read.save());
        // Once active it no longer turns up in the inactive lookup, which yields a new content,
        // but the active one finds it.
        assertTrue(new Content(session, code, false).isNew());
        assertTrue(new Content(session, code, true).isActive());

        new Content(session, content.getId()).delete();
        assertTrue(new Content(session, content.getId()).isNew());
        // Deleting the content also removes its stored picture, whose id now loads as 0.
        assertEquals(0, new Attachment(session, content.getImageId("picture")).getId(), "its picture goes with it");
    }

    @Test
    void aContentTakesInTheTagsOfItsFamilies() {
        // An XREFS row of type 999 stands as the family, with tags " sport;news", leading space
        // included.
        int family = Tools.getIntValueQuery(session, "INSERT INTO XREFS (XRF_TYPE,XRF_SVALUE,XRF_TAGS,PARTITION) VALUES (999,'Sports',' sport;news',"
                + session.getPartitionIdString() + ") RETURNING XRF_ID");
        Session fresh = TestApp.session();
        Content content = new Content(fresh);
        content.setFamily3Id(family);
        content.setTags("local;news;");
        // The family's tags come back without the leading space.
        assertEquals("sport;news", content.getFamilyTagsToString());
        // Own and family tags merge sorted, with the second "news" and the empty piece after the
        // trailing semicolon dropped: local, news, sport.
        assertArrayEquals(new String[] { "local", "news", "sport" }, content.getTags());
        assertTrue(content.save());
        // The merged tags survive the save and a reload.
        assertArrayEquals(new String[] { "local", "news", "sport" }, new Content(fresh, content.getId()).getTags());
        content.delete();
        Tools.executeQuery(session, "DELETE FROM XREFS WHERE XRF_ID=" + family);
    }

    @Test
    void aContentThatCannotBeSavedGivesItsConnectionBack() {
        Content content = new Content(session);
        // The first save inserts, so the save that fails below is an update.
        assertTrue(content.save(), content.getLastErrorMessage());
        content.setName("x".repeat(300));
        // connectionsLeftOpenBy counts the connections the lambda leaves open; the 300-character
        // name makes the save fail, and none may stay open.
        assertEquals(0, TestApp.connectionsLeftOpenBy(() -> assertFalse(content.save())));
        content.delete();
    }

    @Test
    void theStyleSheetTagListsThoseOfThePartition() {
        // The & in the name means the option text must come out HTML-escaped.
        String name = "Dark & light " + System.nanoTime();
        int css = Tools.getIntValueQuery(session, "INSERT INTO CMS_CSS (CSS_NAME,PARTITION) VALUES ('" + name + "'," + session.getPartitionIdString()
                + ") RETURNING CSS_ID");
        // A sheet with a similar name in partition -1 must not show up.
        Tools.executeQuery(session, "INSERT INTO CMS_CSS (CSS_NAME,PARTITION) VALUES ('" + name + " elsewhere',-1)");
        String page = new Browser().logIn().get("css_tag.jsp?css=" + css);
        // The chosen sheet is marked selected, with the two spaces the page writes.
        assertTrue(page.contains("<option value='" + css + "'  selected >" + Tools.stringToHtmlString(name) + "</option>"), page);
        assertFalse(page.contains("elsewhere"), page);
        // The LIKE pattern removes both inserted rows.
        Tools.executeQuery(session, "DELETE FROM CMS_CSS WHERE CSS_NAME LIKE '" + name + "%'");
    }
}
