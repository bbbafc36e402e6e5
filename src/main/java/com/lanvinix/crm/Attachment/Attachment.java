/*
 * Keeps a file's contents either in the ATTACHMENTS row or in a disk file named by its id, and
 * moves them between the two. The fields data and diskFile carry that state from call to call. The
 * loading constructor sets diskFile but never data, loadData or loadDataFromDisk fill data, and
 * storeInDisk or save then write data out, so one of the loads must come first. store and save put
 * contents into the row and delete any disk file, storeInDisk moves them out, and the extract
 * methods copy them under the web folder.
 */
package com.lanvinix.crm.Attachment;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.imageio.ImageIO;

/**
 * A stored file: its row in ATTACHMENTS (name, size, date) and its contents, kept in the row
 * (ATT_DATA) or, once Attachments has moved them there, in a file on disk (ATT_DISK_FILE).
 */
public class Attachment {

    private Session session;
    private int id = 0;
    private String fileName = "";
    /**
     * Empty when the contents are in the row; else the path written by storeInDisk.
     */
    private String diskFile = "";
    /**
     * The contents, once read by loadData or loadDataFromDisk.
     */
    private byte[] data = null;
    private String lastErrorMessage = "";

    public Attachment(Session session) {
        this.session = session;
    }

    /**
     * The attachment with that id, without its contents; a new one when there is none.
     */
    public Attachment(Session session, int id) {
        this.session = session;
        PreparedStatement ps = null;
        try {
            // Only three columns are read, which are all that loadRecord needs.
            ps = session.getConnection("Attachment.load").prepareStatement("SELECT ATT_ID, ATT_FILENAME, ATT_DISK_FILE FROM ATTACHMENTS WHERE PARTITION=? AND ATT_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                loadRecord(rs);
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("Attachment.load", ps);
        }
    }

    /**
     * Reads the row that the result set is on, without the contents.
     */
    public void loadRecord(ResultSet rs) {
        Record r = new Record(rs);
        this.id = r.getInt("ATT_ID");
        this.fileName = r.getString("ATT_FILENAME");
        this.diskFile = r.getString("ATT_DISK_FILE");
    }

    public int getId() {
        return this.id;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Why the last store failed.
     */
    public String getLastErrorMessage() {
        return this.lastErrorMessage;
    }

    /**
     * Stores the contents of the file at that path, with the file name given: a new row when the
     * attachment is new, else its contents are replaced. False when the file cannot be read or
     * written.
     */
    public boolean store(String path) {
        PreparedStatement ps = null;
        try {
            // The file is read before any statement is prepared, so an unreadable path fails with
            // nothing written.
            byte[] data = Files.readAllBytes(Paths.get(path));
            if (this.id == 0) {
                ps = this.session.getConnection("Attachment.store").prepareStatement("INSERT INTO ATTACHMENTS"
                        + " (ATT_FILENAME, ATT_SIZE, ATT_DATA, ATT_CREATION, PARTITION) VALUES (?,?,?,?,?)", new String[] { "att_id" });
                // The creation time is set only for a new row; an update keeps the stored one.
                ps.setTimestamp(4, new XDate().getTimestamp());
                ps.setInt(5, this.session.getPartitionId());
            } else {
                ps = this.session.getConnection("Attachment.store").prepareStatement("UPDATE ATTACHMENTS"
                        + " SET ATT_FILENAME=?, ATT_SIZE=?, ATT_DATA=?, ATT_DISK_FILE='' WHERE ATT_ID=? AND PARTITION=?");
                // The UPDATE binds id at 4 and partition at 5, where the INSERT binds creation
                // time and partition, so 1 to 3 are bound the same way for both.
                ps.setInt(4, this.id);
                ps.setInt(5, this.session.getPartitionId());
            }
            ps.setString(1, this.fileName);
            ps.setInt(2, data.length);
            ps.setBytes(3, data);
            ps.executeUpdate();
            if (this.id == 0) {
                ResultSet keys = ps.getGeneratedKeys();
                keys.next();
                this.id = Tools.getGeneratedKey(keys, "ATT_ID");
                keys.close();
            }
            // The contents are now in the row, so any disk copy is deleted; a new attachment has
            // none.
            deleteDiskFile();
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            // Apostrophes are removed and each line break becomes a space, so a two-line message
            // is kept on one line.
            this.lastErrorMessage = Tools.chkNull(e.getMessage()).replace("'", "").replace('\n', ' ');
            return false;
        } finally {
            this.session.returnConnection("Attachment.store", ps);
        }
    }

    /**
     * Deletes the row and its contents.
     */
    public boolean delete() {
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("Attachment.delete").prepareStatement("DELETE FROM ATTACHMENTS WHERE ATT_ID=? AND PARTITION=?");
            ps.setInt(1, this.id);
            ps.setInt(2, this.session.getPartitionId());
            ps.executeUpdate();
            // The disk file goes only after the row is deleted; if the delete throws, both stay.
            deleteDiskFile();
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("Attachment.delete", ps);
        }
    }

    /**
     * Reads the contents kept in the row; false when the row holds none (they are on disk).
     */
    public boolean loadData() {
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("Attachment.loadData").prepareStatement("SELECT ATT_DATA FROM ATTACHMENTS WHERE ATT_ID=? AND PARTITION=?");
            ps.setInt(1, this.id);
            ps.setInt(2, this.session.getPartitionId());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                // A NULL ATT_DATA gives null here, which is what makes the method return false for
                // contents on disk.
                this.data = rs.getBytes(1);
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("Attachment.loadData", ps);
        }
        // Without a matching row, or after an error, data keeps what it held, so this can still be
        // true from an earlier read.
        return this.data != null;
    }

    /**
     * Writes the contents read to a file named by the id in that folder, and keeps them there
     * instead of in the row. False, with the row unchanged, when that fails.
     */
    public boolean storeInDisk(String folder) {
        // Example: folder /store and id 42 give /store/42.
        Path file = Paths.get(folder, Integer.toString(this.id));
        PreparedStatement ps = null;
        try {
            // Needs contents read first; with data null the write throws and false is returned.
            // The file is written before the row is changed, so the row never points to a file
            // that does not exist yet.
            Files.write(file, this.data);
            ps = this.session.getConnection("Attachment.storeInDisk").prepareStatement("UPDATE ATTACHMENTS SET ATT_DATA=NULL, ATT_DISK_FILE=? WHERE ATT_ID=? AND PARTITION=?");
            ps.setString(1, file.toString());
            ps.setInt(2, this.id);
            ps.setInt(3, this.session.getPartitionId());
            ps.executeUpdate();
            // The contents stay in data as well, so the object can still extract or save them.
            this.diskFile = file.toString();
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("Attachment.storeInDisk", ps);
        }
    }

    /**
     * Reads the contents from the file that they were moved to; false when they are not on disk
     * or the file cannot be read.
     */
    public boolean loadDataFromDisk() {
        if (this.diskFile.isEmpty()) {
            return false;
        }
        try {
            this.data = Files.readAllBytes(Paths.get(this.diskFile));
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        }
    }

    /**
     * Puts the contents read back in the row, which then holds them instead of the disk file
     * (deleted). Nothing is written when no contents were read.
     */
    public boolean save() {
        // True without touching the row, so call loadData or loadDataFromDisk first.
        if (this.data == null) {
            return true;
        }
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("Attachment.save").prepareStatement("UPDATE ATTACHMENTS"
                    + " SET ATT_FILENAME=?, ATT_SIZE=?, ATT_DATA=?, ATT_DISK_FILE='' WHERE ATT_ID=? AND PARTITION=?");
            ps.setString(1, this.fileName);
            ps.setInt(2, this.data.length);
            ps.setBytes(3, this.data);
            ps.setInt(4, this.id);
            ps.setInt(5, this.session.getPartitionId());
            ps.executeUpdate();
            deleteDiskFile();
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("Attachment.save", ps);
        }
    }

    private void deleteDiskFile() {
        if (!this.diskFile.isEmpty()) {
            // The result of the file delete is not checked; diskFile is cleared either way.
            Paths.get(this.diskFile).toFile().delete();
            this.diskFile = "";
        }
    }

    /**
     * Writes the contents to web/&lt;partition&gt;/&lt;id&gt;_&lt;file name&gt; in the application's folder,
     * which the web server serves, and gives that address; "" when there are no contents.
     */
    public String extractWebFile() {
        // The row is tried first; the disk file is read only when the row holds no contents.
        if (!loadData() && !loadDataFromDisk()) {
            return "";
        }
        // Example: partition 3, id 42 and file a.pdf give web/3/42_a.pdf; the same name is
        // rewritten on each call.
        String name = "web/" + this.session.getPartitionIdString() + "/" + this.id + "_" + this.fileName;
        try {
            Path file = Paths.get(this.session.getAbsolutePath(), name);
            Tools.createDirectory(file.getParent().toString());
            Files.write(file, this.data);
            return name;
        } catch (Exception e) {
            this.session.errorLog(e);
            return "";
        }
    }

    /**
     * Like extractWebFile, for the picture drawn at that width and height, in the format that its
     * file name ends with; "" when the contents are not a picture that can be read.
     */
    public String extractWebImage(int width, int height) {
        if (!loadData() && !loadDataFromDisk()) {
            return "";
        }
        // Example: Logo.PNG gives png; a name with no dot gives the whole name, since lastIndexOf
        // returns -1.
        String format = this.fileName.substring(this.fileName.lastIndexOf('.') + 1).toLowerCase();
        // Example: id 42 at 100 by 80 from a.png gives web/3/42_100x80_a.png for partition 3.
        String name = "web/" + this.session.getPartitionIdString() + "/" + this.id + "_" + width + "x" + height + "_" + this.fileName;
        try {
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(this.data));
            if (picture == null) {
                return "";
            }
            // JPEG formats get an RGB image since they hold no alpha; others keep it. The picture
            // is stretched to exactly width by height, without keeping its proportions; a width or
            // height of 0 or less throws and gives "".
            BufferedImage drawn = new BufferedImage(width, height, format.startsWith("jp") ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = drawn.createGraphics();
            graphics.drawImage(picture, 0, 0, width, height, null);
            graphics.dispose();
            Path file = Paths.get(this.session.getAbsolutePath(), name);
            Tools.createDirectory(file.getParent().toString());
            // ImageIO.write returns false when it has no writer for that format, giving "".
            return ImageIO.write(drawn, format, file.toFile()) ? name : "";
        } catch (Exception e) {
            this.session.errorLog(e);
            return "";
        }
    }
}
