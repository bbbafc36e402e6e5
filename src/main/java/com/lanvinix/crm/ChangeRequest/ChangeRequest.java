/*
 * Reads one change request's code and subject once, at construction, for display through toString;
 * it keeps no session and writes nothing back.
 */
package com.lanvinix.crm.ChangeRequest;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A change request of the partition, stored in CHANGE_REQUESTS.
 */
public class ChangeRequest {

    private int id = 0;
    private String code = "";
    private String subject = "";

    /**
     * The change request with that id; an empty one when there is none.
     */
    public ChangeRequest(Session session, int id) {
        // Errors are only logged, and a missing row leaves id 0 and both texts empty.
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("ChangeRequest.load").prepareStatement("SELECT * FROM CHANGE_REQUESTS WHERE PARTITION=? AND CHR_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                Record r = new Record(rs);
                this.id = r.getInt("CHR_ID");
                this.code = r.getString("CHR_CODE");
                this.subject = r.getString("CHR_SUBJECT");
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("ChangeRequest.load", ps);
        }
    }

    /**
     * "code subject", trimmed.
     */
    @Override
    public String toString() {
        // Code "A7" and subject "Lamp" give "A7 Lamp"; with an empty code only "Lamp" remains, as
        // trim drops the leading space.
        return (this.code + " " + this.subject).trim();
    }
}
