package com.lanvinix.crm.Attachment;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A stored file: its row in ATTACHMENTS (name, size, date) and its contents, kept in the row.
 */
public class Attachment {

    private Session session;
    private int id = 0;
    private String fileName = "";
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
            ps = session.getConnection("Attachment.load").prepareStatement("SELECT ATT_ID, ATT_FILENAME FROM ATTACHMENTS WHERE PARTITION=? AND ATT_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                Record r = new Record(rs);
                this.id = r.getInt("ATT_ID");
                this.fileName = r.getString("ATT_FILENAME");
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("Attachment.load", ps);
        }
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
            byte[] data = Files.readAllBytes(Paths.get(path));
            if (this.id == 0) {
                ps = this.session.getConnection("Attachment.store").prepareStatement("INSERT INTO ATTACHMENTS"
                        + " (ATT_FILENAME, ATT_SIZE, ATT_DATA, ATT_CREATION, PARTITION) VALUES (?,?,?,?,?)", new String[] { "att_id" });
                ps.setTimestamp(4, new XDate().getTimestamp());
                ps.setInt(5, this.session.getPartitionId());
            } else {
                ps = this.session.getConnection("Attachment.store").prepareStatement("UPDATE ATTACHMENTS"
                        + " SET ATT_FILENAME=?, ATT_SIZE=?, ATT_DATA=? WHERE ATT_ID=? AND PARTITION=?");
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
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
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
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("Attachment.delete", ps);
        }
    }
}
