/*
 * Checks ZipManager's byte and text compression and its ZIP and GZIP file handling. The first test
 * round-trips bytes and text and makes sure truncated input ends within a time limit. The second
 * builds an archive in a temp folder, lists it, adds entries, tries a duplicate and a missing
 * file, writes a stored archive, and unpacks a GZIP file made with the JDK's stream.
 */
package com.lanvinix.crm.Attachment;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

class ZipManagerTest {

    @Test
    void bytesAndTextAreCompressedAndRestored() {
        ZipManager zip = new ZipManager();
        // Repeated words make the compressed form sure to be shorter.
        byte[] data = "one two one two one two one two one two one two one two".getBytes();
        byte[] compressed = zip.compress(data);
        assertTrue(compressed.length < data.length);
        assertArrayEquals(data, zip.decompress(compressed));
        byte[] truncated = Arrays.copyOf(compressed, compressed.length / 2);
        // Half the compressed bytes; decompress must return within five seconds, whatever it gives
        // back.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> zip.decompress(truncated), "truncated data ends");
        String text = "Tom's \"notes\"\n-1, 2; {3}";
        String zipped = zip.zip(text);
        // Upper-case hex with a length divisible by four: two digits per byte and an even byte
        // count.
        assertTrue(zipped.matches("[0-9A-F]+") && zipped.length() % 4 == 0, zipped);
        assertEquals(text, zip.unZip(zipped));
    }

    @Test
    void filesAreZippedListedAndUngzipped() throws Exception {
        Path folder = Files.createTempDirectory("zip");
        Path first = Files.writeString(folder.resolve("first.txt"), "first");
        String archive = folder.resolve("files.zip").toString();
        ZipManager zip = new ZipManager();
        assertTrue(zip.createZIPFile(new String[] { first.toString(), Files.writeString(folder.resolve("second.txt"), "2").toString() }, archive));
        // The file name must be set before the archive can be listed or added to.
        zip.setZipFileName(archive);
        // Entries are named by file name alone, with no folder, in the order given.
        assertEquals(List.of("first.txt", "second.txt"), zip.getZIPFileContents());
        zip.addZIPFileEntry(Files.writeString(folder.resolve("third.txt"), "3").toString());
        assertEquals(List.of("first.txt", "second.txt", "third.txt"), zip.getZIPFileContents());
        assertEquals("", zip.getLastErrorMessage());
        zip.addZIPFileEntry(first.toString());
        // Adding a name already present is refused with a "duplicate entry" message, and the
        // archive keeps three entries.
        assertTrue(zip.getLastErrorMessage().contains("duplicate entry"), zip.getLastErrorMessage());
        assertEquals(3, zip.getZIPFileContents().size());
        String stored = folder.resolve("stored.zip").toString();
        // STORED mode keeps the 300 bytes unpacked, which the JDK's ZipFile confirms below.
        new ZipManager(ZipManager.STORED).createZIPFile(Files.writeString(folder.resolve("long.txt"), "a".repeat(300)).toString(), stored);
        try (ZipFile file = new ZipFile(stored)) {
            assertTrue(file.getEntry("long.txt").getCompressedSize() >= 300, "stored entries stay uncompressed");
        }
        // A missing input file makes createZIPFile return false and leaves an error message.
        assertFalse(zip.createZIPFile(new String[] { folder.resolve("missing.txt").toString() }, archive));
        assertFalse(zip.getLastErrorMessage().isEmpty());

        Path gzip = folder.resolve("first.gz");
        // The GZIP file is written with the JDK's stream, so deCompressGZIPFile reads a standard
        // format.
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(gzip))) {
            out.write(Files.readAllBytes(first));
        }
        zip.deCompressGZIPFile(gzip.toString(), folder.resolve("again.txt").toString());
        assertEquals("first", Files.readString(folder.resolve("again.txt")));
    }
}
