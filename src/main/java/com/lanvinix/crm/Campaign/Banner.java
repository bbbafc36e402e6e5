/*
 * Loads, saves and deletes one banner row, keyed by BAN_ID within the session's partition, and
 * keeps its log in step. The id constructor fills the fields from the row, setters change them in
 * memory only, and save writes them all back: it inserts under a new key when id is 0, else it
 * updates. delete removes the row, then the non-zero picture attachments, then the log. Failures
 * are logged through the session, and save and delete also keep a cleaned message in
 * lastErrorMessage.
 */
package com.lanvinix.crm.Campaign;

import com.lanvinix.crm.Attachment.Attachment;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Audit;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * An advertising banner sold to a customer (a business partner) for a time, with the address
 * that it leads to, its prices per click (CPC) and per view (CPV) and its pictures (attachments),
 * stored in BANNERS. Its log is kept in AUDIT.
 */
public class Banner {

    /**
     * The number of picture slots, one BAN_PICTURE_n column each.
     */
    public static final int PICTURES = 10;

    private Session session;
    /**
     * 0 means not yet stored; save picks insert or update by it, and sets it only after a write
     * succeeds.
     */
    private int id = 0;
    private String code = "";
    private String name = "";
    private int businessPartnerId = 0;
    private String description = "";
    private boolean active = false;
    /**
     * Starts as an XDate of null rather than a null reference, so save can always call
     * getTimestamp on it.
     */
    private XDate from = new XDate(null);
    private XDate to = new XDate(null);
    private String url = "";
    private boolean externalURL = false;
    private double cpc = 0;
    private double cpv = 0;
    /**
     * One entry per BAN_PICTURE column, slot c holding column c+1; 0 marks an empty slot, which
     * delete skips.
     */
    private int[] pictureIds = new int[PICTURES];
    private String lastErrorMessage = "";

    public Banner(Session session) {
        this.session = session;
    }

    /**
     * The banner with that id; a new one when there is none.
     */
    public Banner(Session session, int id) {
        // When no row matches, id stays 0, so a later save inserts a new banner instead of
        // updating.
        this.session = session;
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("Banner.load").prepareStatement("SELECT * FROM BANNERS WHERE PARTITION=? AND BAN_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                Record r = new Record(rs);
                this.id = r.getInt("BAN_ID");
                this.code = r.getString("BAN_CODE");
                this.name = r.getString("BAN_NAME");
                this.businessPartnerId = r.getInt("BAN_BUSINESS_PARTNER");
                this.description = r.getMemo("BAN_DESCRIPTION");
                this.active = r.getBoolean("BAN_ACTIVE");
                this.from = r.getXDate("BAN_FROM");
                this.to = r.getXDate("BAN_TO");
                this.url = r.getString("BAN_URL");
                this.externalURL = r.getBoolean("BAN_EXTERNAL_URL");
                this.cpc = r.getDouble("BAN_CPC");
                this.cpv = r.getDouble("BAN_CPV");
                for (int c = 0; c < PICTURES; c++) {
                    // Slot 0 reads BAN_PICTURE_1 and slot 9 reads BAN_PICTURE_10.
                    this.pictureIds[c] = r.getInt("BAN_PICTURE_" + (c + 1));
                }
            }
            rs.close();
        } catch (Exception e) {
            // A failure is only logged; fields read before it keep their values, the rest keep
            // their defaults.
            session.errorLog(e);
        } finally {
            session.returnConnection("Banner.load", ps);
        }
    }

    public int getId() { return this.id; }
    public String getCode() { return this.code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return this.name; }
    public void setName(String name) { this.name = name; }
    public int getBusinessPartnerId() { return this.businessPartnerId; }
    public void setBusinessPartnerId(int businessPartnerId) { this.businessPartnerId = businessPartnerId; }
    public String getDescription() { return this.description; }
    public void setDescription(String description) { this.description = description; }
    public boolean isActive() { return this.active; }
    public void setActive(boolean active) { this.active = active; }
    public XDate getFrom() { return this.from; }
    public void setFrom(XDate from) { this.from = from; }
    public XDate getTo() { return this.to; }
    public void setTo(XDate to) { this.to = to; }
    public String getURL() { return this.url; }
    public void setURL(String url) { this.url = url; }
    public boolean isExternalURL() { return this.externalURL; }
    public void setExternalURL(boolean externalURL) { this.externalURL = externalURL; }
    public double getCPC() { return this.cpc; }
    public void setCPC(double cpc) { this.cpc = cpc; }
    public double getCPV() { return this.cpv; }
    public void setCPV(double cpv) { this.cpv = cpv; }
    public String getLastErrorMessage() { return this.lastErrorMessage; }

    /**
     * The attachment id of the picture in that slot (0 to PICTURES-1); 0 when the slot is empty.
     */
    public int getPictureId(int index) {
        return this.pictureIds[index];
    }

    public void setPictureId(int index, int pictureId) {
        // The index must be 0 to PICTURES-1, else the array access throws
        // ArrayIndexOutOfBoundsException; passing 0 as pictureId empties the slot.
        this.pictureIds[index] = pictureId;
    }

    public Audit getAudit() {
        // A new Audit over this banner on each call; save and delete use it only after the row is
        // written.
        return new Audit(this.session, this);
    }

    /**
     * "code name", without the space when one of them is empty.
     */
    @Override
    public String toString() {
        return (this.code + " " + this.name).trim();
    }

    /**
     * Inserts the banner when it is new (its id is then given), else updates it, and notes it in
     * its log. False, with the reason in getLastErrorMessage, when the row cannot be written.
     */
    public boolean save() {
        // For an insert the text is ",BAN_PICTURE_1,...,BAN_PICTURE_10" as plain column names; for
        // an update each name gets "=?". Both put the pictures right after BAN_CPV, so the same
        // parameter numbers serve both statements.
        String pictures = "";
        for (int c = 1; c <= PICTURES; c++) {
            pictures += ",BAN_PICTURE_" + c + (this.id == 0 ? "" : "=?");
        }
        boolean isNew = this.id == 0;
        // The new key is only fetched here; it becomes the banner's id after the insert succeeds.
        int id = isNew ? Tools.findNextPrimaryKey(this.session, "BAN_ID", "BANNERS") : this.id;
        PreparedStatement ps = null;
        try {
            if (isNew) {
                // 11 fixed placeholders, one per picture and two for BAN_ID and PARTITION: 11+10+2
                // = 23, matching the 23 columns listed.
                ps = this.session.getConnection("Banner.save").prepareStatement("INSERT INTO BANNERS (BAN_CODE,BAN_NAME,BAN_BUSINESS_PARTNER,"
                        + "BAN_DESCRIPTION,BAN_ACTIVE,BAN_FROM,BAN_TO,BAN_URL,BAN_EXTERNAL_URL,BAN_CPC,BAN_CPV" + pictures + ",BAN_ID,PARTITION)"
                        + " VALUES (?,?,?,?,?,?,?,?,?,?,?" + ",?".repeat(PICTURES) + ",?,?)");
            } else {
                // The WHERE part puts BAN_ID before PARTITION, the same order as the insert's last
                // two columns, so parameters 22 and 23 fit both.
                ps = this.session.getConnection("Banner.save").prepareStatement("UPDATE BANNERS SET BAN_CODE=?,BAN_NAME=?,BAN_BUSINESS_PARTNER=?,"
                        + "BAN_DESCRIPTION=?,BAN_ACTIVE=?,BAN_FROM=?,BAN_TO=?,BAN_URL=?,BAN_EXTERNAL_URL=?,BAN_CPC=?,BAN_CPV=?" + pictures
                        + " WHERE BAN_ID=? AND PARTITION=?");
            }
            ps.setString(1, this.code);
            ps.setString(2, this.name);
            ps.setInt(3, this.businessPartnerId);
            ps.setString(4, this.description);
            ps.setBoolean(5, this.active);
            ps.setTimestamp(6, this.from.getTimestamp());
            ps.setTimestamp(7, this.to.getTimestamp());
            ps.setString(8, this.url);
            ps.setBoolean(9, this.externalURL);
            ps.setDouble(10, this.cpc);
            ps.setDouble(11, this.cpv);
            for (int c = 0; c < PICTURES; c++) {
                // Pictures take parameters 12 to 11+PICTURES, here 12 to 21, so the id lands on 22
                // and the partition on 23.
                ps.setInt(12 + c, this.pictureIds[c]);
            }
            ps.setInt(12 + PICTURES, id);
            ps.setInt(13 + PICTURES, this.session.getPartitionId());
            ps.executeUpdate();
            // Set only after executeUpdate returned, so a failed insert leaves id at 0 and the
            // next save tries an insert again.
            this.id = id;
        } catch (Exception e) {
            this.session.errorLog(e);
            // getMessage can be null, so it passes through Tools.chkNull first; apostrophes are
            // dropped and line breaks become spaces, leaving a one-line message without them.
            this.lastErrorMessage = Tools.chkNull(e.getMessage()).replace("'", "").replace('\n', ' ');
            return false;
        } finally {
            this.session.returnConnection("Banner.save", ps);
        }
        // Runs after the connection is handed back and only when the write succeeded.
        getAudit().save();
        return true;
    }

    /**
     * Deletes the banner, its pictures and its log. False, with the reason in
     * getLastErrorMessage, when the row cannot be deleted.
     */
    public boolean delete() {
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("Banner.delete").prepareStatement("DELETE FROM BANNERS WHERE BAN_ID=? AND PARTITION=?");
            ps.setInt(1, this.id);
            ps.setInt(2, this.session.getPartitionId());
            ps.executeUpdate();
        } catch (Exception e) {
            this.session.errorLog(e);
            this.lastErrorMessage = Tools.chkNull(e.getMessage()).replace("'", "").replace('\n', ' ');
            return false;
        } finally {
            this.session.returnConnection("Banner.delete", ps);
        }
        // Reached only when the row delete did not throw, so attachments are never removed for a
        // banner whose row is still there; the result reflects the row delete alone.
        for (int c = 0; c < PICTURES; c++) {
            if (this.pictureIds[c] != 0) {
                new Attachment(this.session, this.pictureIds[c]).delete();
            }
        }
        getAudit().delete();
        return true;
    }
}
