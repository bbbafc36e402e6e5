/*
 * Checks that Attachments moves stored contents out of the ATTACHMENTS table into a partition's
 * disk folder and back, and that attachments load by object and by folder and are deleted
 * together. The first test makes a partition whose parameters name a temp folder as disk storage
 * and switches the session to it, so only its own attachment moves. contents reads a row's data
 * straight from the database to show where the bytes live.
 */
package com.lanvinix.crm.Attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.crm.ObjectTypes;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class AttachmentsTest {

    private static String contents(Session session, Attachment attachment) {
        // CONVERT_FROM turns the stored bytes into UTF-8 text; it reads as empty once the data has
        // moved to disk.
        return Tools.getStringValueQuery(session, "SELECT CONVERT_FROM(ATT_DATA,'UTF8') FROM ATTACHMENTS WHERE ATT_ID=" + attachment.getId());
    }

    /**
     * In a partition of its own, whose attachments are kept in a folder of their own.
     */
    @Test
    void theContentsMoveToTheDiskFolderAndBackToTheDatabase() throws Exception {
        Session session = TestApp.session();
        Path folder = Files.createTempDirectory("attachments");
        // The partition's parameters name the temp folder as the disk-storage path for
        // attachments.
        int partition = Tools.getIntValueQuery(session, "INSERT INTO PARTITIONS (PAR_NAME,PAR_PARAMETERS) VALUES ('ATT" + System.nanoTime()
                + "','<modules><module-attachments><disk-storage-path>" + folder + "</disk-storage-path></module-attachments></modules>') RETURNING PAR_ID");
        // From here on, attachments are stored and moved in the new partition.
        session.setPartitionId(partition);
        Path file = Files.createTempFile("note", ".txt");
        Files.writeString(file, "first note");
        Attachment attachment = new Attachment(session);
        attachment.setFileName("note.txt");
        attachment.store(file.toString());

        new Attachments(session).moveContentsToDisk();
        // The file sits under the partition id, then a subfolder numbered by integer division of
        // the id by MAX_FILES_IN_DISK_FOLDER, then the id: ids below that constant share subfolder
        // 0.
        Path onDisk = folder.resolve(partition + "/" + attachment.getId() / Attachments.MAX_FILES_IN_DISK_FOLDER + "/" + attachment.getId());
        assertEquals("first note", Files.readString(onDisk));
        assertEquals("", contents(session, attachment));
        // loadData returns false once the data lives only on disk.
        assertFalse(new Attachment(session, attachment.getId()).loadData());

        new Attachments(session).moveContentsToDataBase();
        assertEquals("first note", contents(session, attachment));
        // Moving back to the database also removes the disk file.
        assertFalse(Files.exists(onDisk));
        assertTrue(new Attachment(session, attachment.getId()).delete());
        Tools.executeQuery(session, "DELETE FROM PARTITIONS WHERE PAR_ID=" + partition);
    }

    @Test
    void attachmentsAreLoadedByObjectAndByFolderAndDeletedAll() throws Exception {
        Session session = TestApp.session();
        Attachment attachment = new Attachment(session);
        attachment.setFileName("plan.txt");
        attachment.store(Files.createTempFile("plan", ".txt").toString());
        // The attachment's own id also serves as the folder id and the object id.
        int folder = attachment.getId();
        Tools.executeQuery(session, "UPDATE ATTACHMENTS SET ATT_FOLDER=" + folder + ", ATT_OBJECT_TYPE=" + ObjectTypes.DOCUMENT + ", ATT_OBJECT_ID="
                + folder + " WHERE ATT_ID=" + folder);
        // The constructor with a type and id loads the attachments of that object.
        assertEquals(1, new Attachments(session, ObjectTypes.DOCUMENT, folder).getCount());
        Attachments inFolder = new Attachments(session);
        inFolder.loadByFolderId(folder);
        assertEquals(1, inFolder.getCount());
        assertEquals("plan.txt", inFolder.getItem(0).getFileName());

        // deleteAll removes the loaded items, so the object has none left.
        inFolder.deleteAll();
        assertEquals(0, new Attachments(session, ObjectTypes.DOCUMENT, folder).getCount());
    }
}
