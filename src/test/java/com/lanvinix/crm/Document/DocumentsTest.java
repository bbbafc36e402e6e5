/*
 * Checks how Documents lists the documents related to an object, and how a Version of a Document
 * is numbered, saved and deleted. Documents are inserted with SQL under the session user, and
 * relations go straight into DOCUMENT_RELATIONS. Both are then read back through the classes so
 * their JSON can be compared. Version strings read major.sub.review, and the tests trace how each
 * increment resets the lower parts.
 */
package com.lanvinix.crm.Document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.crm.Attachment.Attachment;
import com.lanvinix.crm.ObjectTypes;
import com.lanvinix.crm.User.User;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class DocumentsTest {

    private final Session session = TestApp.session();

    private Document newDocument() {
        // Inserts straight into DOCUMENTS and loads the row by the id RETURNING gives; the
        // nanoTime suffix keeps names unique.
        return new Document(session, Tools.getIntValueQuery(session, "INSERT INTO DOCUMENTS (DOC_NAME,DOC_USER,PARTITION) VALUES ('Manual "
                + System.nanoTime() + "'," + session.getUserId() + "," + session.getPartitionIdString() + ") RETURNING DOC_ID"));
    }

    @Test
    void theDocumentsOfAnObjectAreLoadedByItsTypeAndIdOrByTheObject() {
        Document manual = newDocument();
        User user = new User(session, session.getUserId());
        Tools.executeQuery(session, "INSERT INTO DOCUMENT_RELATIONS (DOR_DOCUMENT,DOR_OBJECT_TYPE,DOR_OBJECT_ID,PARTITION) VALUES (" + manual.getId()
                + "," + ObjectTypes.USER + "," + user.getId() + "," + session.getPartitionIdString() + ")");
        String documents = new Documents(session, ObjectTypes.USER, user.getId()).toJSON();
        assertTrue(documents.contains(manual.toJSON()), documents);
        // Loading by the User object must give the same JSON as loading by its type and id.
        assertEquals(documents, new Documents(session, user).toJSON());
        assertEquals(0, new Documents(session, new User(session)).getCount(), "an object without an id has none");

        // A Documents instance with no object is enough for removeRelation, which drops the link
        // for the given document and object.
        new Documents(session).removeRelation(manual, user);
        assertFalse(new Documents(session, user).toJSON().contains(manual.toJSON()));
    }

    @Test
    void aVersionIsNumberedStoredAndDeletedWithItsFile() throws Exception {
        Document manual = newDocument();
        Attachment file = new Attachment(session);
        file.setFileName("manual.txt");
        assertTrue(file.store(Files.writeString(Files.createTempFile("manual", ".txt"), "v1").toString()));
        Version version = new Version(manual);
        version.setAttachmentId(file.getId());
        version.setSubVersion(2);
        // Three review increments on top of sub-version 2 give the "1.2.3" read back below, the
        // major part starting at 1.
        for (int i = 0; i < 3; i++) {
            version.incrementReview();
        }
        assertTrue(version.save());

        Version read = new Version(session, version.getId());
        assertEquals("1.2.3", read.getVersionString());
        assertEquals(manual.getId(), read.getDocument().getId());
        // The download URL carries the partition, user, document and file ids joined by ';',
        // hex-encoded by stringToHexString.
        assertEquals("dd?doc=" + Tools.stringToHexString(session.getPartitionId() + ";" + session.getUserId() + ";" + manual.getId() + ";"
                + file.getId()), read.getDownloadURL());
        // Raising the sub-version resets the review, 1.2.3 to 1.3.0; raising the version then
        // resets both, to 2.0.0.
        read.incrementSubVersion();
        assertEquals("1.3.0", read.getVersionString());
        read.incrementVersion();
        assertTrue(read.save());
        assertEquals("2.0.0", new Version(session, version.getId()).getVersionString());

        assertTrue(read.delete());
        assertEquals(0, Tools.getCountQuery(session, "SELECT COUNT(*) FROM DOCUMENT_VERSIONS WHERE DOV_ID=" + version.getId()));
        assertEquals(0, new Attachment(session, file.getId()).getId(), "its file goes with it");
    }
}
