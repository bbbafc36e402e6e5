/*
 * Loads and writes the two name lines of an organization partner, keyed by partition and partner
 * id. The id constructor reads the row at once; create inserts and save updates, both through
 * execute, which binds the same four values in the same order, so either SQL text must keep its
 * columns in that order.
 */
package com.lanvinix.crm.BusinessPartner;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The data of a business partner that is an organization, stored in ORGANIZATIONS under the
 * partner's id.
 */
public class Organization {

    private Session session;
    private int businessPartnerId = 0;
    private String name1 = "";
    private String name2 = "";

    public Organization(Session session) {
        this.session = session;
    }

    /**
     * The data of that partner; empty when it has none.
     */
    public Organization(Session session, int businessPartnerId) {
        // The id is kept even when no row is found, so a later create inserts under it.
        this.session = session;
        this.businessPartnerId = businessPartnerId;
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("Organization.load").prepareStatement("SELECT * FROM ORGANIZATIONS WHERE PARTITION=? AND ORG_BUSINESS_PARTNER=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, businessPartnerId);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                Record r = new Record(rs);
                this.name1 = r.getString("ORG_NAME1");
                this.name2 = r.getString("ORG_NAME2");
            }
            rs.close();
        } catch (Exception e) {
            // Errors are only logged; the names then keep their empty defaults.
            session.errorLog(e);
        } finally {
            // Runs in finally, so the connection goes back even when the query throws.
            session.returnConnection("Organization.load", ps);
        }
    }

    public void setBusinessPartnerId(int businessPartnerId) { this.businessPartnerId = businessPartnerId; }
    public String getName1() { return this.name1; }
    public void setName1(String name1) { this.name1 = name1; }
    public void setName2(String name2) { this.name2 = name2; }

    public boolean create() {
        return execute("INSERT INTO ORGANIZATIONS (ORG_NAME1, ORG_NAME2, PARTITION, ORG_BUSINESS_PARTNER) VALUES (?,?,?,?)");
    }

    public boolean save() {
        return execute("UPDATE ORGANIZATIONS SET ORG_NAME1=?, ORG_NAME2=? WHERE PARTITION=? AND ORG_BUSINESS_PARTNER=?");
    }

    /**
     * True means the statement ran without an exception; how many rows it changed is not looked
     * at, so save on a partner without a row also gives true.
     */
    private boolean execute(String sql) {
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("Organization.save").prepareStatement(sql);
            ps.setString(1, this.name1);
            ps.setString(2, this.name2);
            ps.setInt(3, this.session.getPartitionId());
            ps.setInt(4, this.businessPartnerId);
            ps.executeUpdate();
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("Organization.save", ps);
        }
    }
}
