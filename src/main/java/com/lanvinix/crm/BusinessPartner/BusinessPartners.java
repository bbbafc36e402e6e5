/*
 * Builds SQL for the partner lists and answers autocomplete look-ups, all limited to the session's
 * partition. The two query methods only return SQL text with the partition id written into it, for
 * the caller to run. autocomplete builds its statement clause by clause, binds the parameters in
 * the same order, and turns the rows into a JSON string.
 */
package com.lanvinix.crm.BusinessPartner;

import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Lists and look-ups over the business partners of the session's partition (the views
 * V_BUSINESS_PARTNERS and V_BUSINESS_PARTNER_RELATIONS).
 */
public class BusinessPartners {

    private Session session;

    public BusinessPartners(Session session) {
        this.session = session;
    }

    /**
     * The persons, for a dao.Query: ID, CODE, ACTIVE, NAME, the roles (CUSTOMER, SUPPLIER...),
     * TERRITORY and the main address (CITY, REGION, POSTAL_CODE, COUNTRY).
     */
    public String loadAllPersonsQuery() {
        // The partition id and the PERSON constant are joined into the text rather than bound,
        // since the caller runs the string as it stands.
        return "SELECT * FROM V_BUSINESS_PARTNERS WHERE PARTITION=" + this.session.getPartitionIdString()
                + " AND TYPE=" + BusinessPartner.PERSON;
    }

    /**
     * The persons of organizations, for a dao.Query: ID (of the relation), ACTIVE, NAME,
     * ORGANIZATION and the person's CITY, REGION, POSTAL_CODE, COUNTRY.
     */
    public String loadAllRelationsQuery() {
        return "SELECT * FROM V_BUSINESS_PARTNER_RELATIONS WHERE PARTITION=" + this.session.getPartitionIdString();
    }

    /**
     * The active partners whose name or code contains the text, in any case, as a JSON array of
     * {id,name,code,government_id_number,mobile,phone,mail}: only those of that type (unless 0),
     * those related to that parent partner (unless 0), and those that have each of the roles
     * (columns of V_BUSINESS_PARTNERS such as CUSTOMER) given.
     */
    public String autocomplete(String text, int type, int parentId, Vector roles) {
        // Clauses and their parameters must be added in the same order, because index below counts
        // the placeholders: the partition, the text twice, then the type, then the partition and
        // the parent, then the limit.
        StringBuffer sql = new StringBuffer("SELECT * FROM V_BUSINESS_PARTNERS WHERE PARTITION=? AND ACTIVE AND (NAME ILIKE ? OR CODE ILIKE ?)");
        if (type != 0) {
            sql.append(" AND TYPE=?");
        }
        if (parentId != 0) {
            sql.append(" AND ID IN (SELECT BPR_CHILD FROM BUSINESS_PARTNER_RELATIONS WHERE PARTITION=? AND BPR_PARENT=?)");
        }
        for (int i = 0; i < roles.size(); i++) {
            // Each role is appended as a bare condition, so it must name a boolean column of
            // V_BUSINESS_PARTNERS.
            sql.append(" AND " + roles.elementAt(i));
        }
        sql.append(" ORDER BY NAME LIMIT ?");
        StringBuffer json = new StringBuffer("[");
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("BusinessPartners.autocomplete").prepareStatement(sql.toString());
            int index = 1;
            ps.setInt(index++, this.session.getPartitionId());
            // Wraps the text in % so that it matches anywhere in the name or code; for example,
            // text ab becomes %ab%.
            ps.setString(index++, "%" + Tools.chkNull(text) + "%");
            ps.setString(index++, "%" + Tools.chkNull(text) + "%");
            if (type != 0) {
                ps.setInt(index++, type);
            }
            if (parentId != 0) {
                ps.setInt(index++, this.session.getPartitionId());
                ps.setInt(index++, parentId);
            }
            // The limit is always the last placeholder, whatever filters came before it.
            ps.setInt(index, this.session.getParameters().getMaxAutocompleteRecords());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // A comma goes before every object but the first, because the buffer holds only
                // "[" until one is written.
                if (json.length() > 1) {
                    json.append(",");
                }
                json.append("{\"id\":" + rs.getInt("ID"));
                String[] fields = { "name", "code", "government_id_number", "mobile", "phone", "mail" };
                for (String field : fields) {
                    json.append(",\"" + field + "\":\"" + Tools.stringToJSONString(rs.getString(field)) + "\"");
                }
                json.append("}");
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("BusinessPartners.autocomplete", ps);
        }
        // When no row matches the result is [], and on error the objects read so far are still
        // closed with ].
        return json.append("]").toString();
    }
}
