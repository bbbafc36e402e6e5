/*
 * Creates or updates one row that links a child partner to a parent partner, with a type, a role
 * and an email, in the session's partition. Callers fill the fields through the setters and then
 * call save. After the first save the object holds the generated id, so a further save updates the
 * same row.
 */
package com.lanvinix.crm.BusinessPartner;

import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A person (the child partner) in an organization (the parent partner), with the type and role
 * of the relation, stored in BUSINESS_PARTNER_RELATIONS.
 */
public class BusinessPartnerRelation {

    private Session session;
    /**
     * Stays 0 until save inserts the row; nothing here loads an existing relation, so every
     * instance starts as an insert.
     */
    private int id = 0;
    private int parentBusinessPartnerId = 0;
    private int childBusinessPartnerId = 0;
    private int typeId = 0;
    private int roleId = 0;
    private String email = "";

    public BusinessPartnerRelation(Session session) {
        this.session = session;
    }

    public void setParentBusinessPartnerId(int id) { this.parentBusinessPartnerId = id; }
    public void setChildBusinessPartnerId(int id) { this.childBusinessPartnerId = id; }
    public void setTypeId(int typeId) { this.typeId = typeId; }
    public void setRoleId(int roleId) { this.roleId = roleId; }
    public void setEmail(String email) { this.email = email; }

    /**
     * Inserts the relation when it is new, else updates it.
     */
    public boolean save() {
        PreparedStatement ps = null;
        try {
            if (this.id == 0) {
                ps = this.session.getConnection("BusinessPartnerRelation.save").prepareStatement("INSERT INTO BUSINESS_PARTNER_RELATIONS"
                        + " (BPR_PARENT, BPR_CHILD, BPR_TYPE, BPR_ROLE, BPR_EMAIL, PARTITION) VALUES (?,?,?,?,?,?)", new String[] { "bpr_id" });
            } else {
                ps = this.session.getConnection("BusinessPartnerRelation.save").prepareStatement("UPDATE BUSINESS_PARTNER_RELATIONS"
                        + " SET BPR_PARENT=?, BPR_CHILD=?, BPR_TYPE=?, BPR_ROLE=?, BPR_EMAIL=? WHERE PARTITION=? AND BPR_ID=?");
                // Parameters 1 to 6 are bound the same way in both statements: 6 is the PARTITION
                // value in the INSERT and the WHERE test in the UPDATE, and 7 is the id.
                ps.setInt(7, this.id);
            }
            ps.setInt(1, this.parentBusinessPartnerId);
            ps.setInt(2, this.childBusinessPartnerId);
            ps.setInt(3, this.typeId);
            ps.setInt(4, this.roleId);
            ps.setString(5, Tools.chkString(this.email));
            ps.setInt(6, this.session.getPartitionId());
            ps.executeUpdate();
            if (this.id == 0) {
                ResultSet keys = ps.getGeneratedKeys();
                keys.next();
                // Keeps the generated key so that a second save updates rather than inserts.
                this.id = Tools.getGeneratedKey(keys, "BPR_ID");
                keys.close();
            }
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            // The failure is only logged, and the caller sees false.
            return false;
        } finally {
            this.session.returnConnection("BusinessPartnerRelation.save", ps);
        }
    }
}
