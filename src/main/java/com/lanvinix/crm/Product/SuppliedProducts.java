/*
 * Gives the SQL that lists the partition's supplied products, and answers autocomplete requests
 * with a JSON string built by hand.
 */
package com.lanvinix.crm.Product;

import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The supplied products of the partition, as lists and look-ups find them.
 */
public class SuppliedProducts {

    private Session session;

    public SuppliedProducts(Session session) {
        this.session = session;
    }

    /**
     * The list's SQL: the view V_SUPPLIED_PRODUCTS of the partition (no values to bind).
     */
    public String loadAllQuery() {
        return "SELECT * FROM V_SUPPLIED_PRODUCTS WHERE PARTITION=" + this.session.getPartitionIdString();
    }

    /**
     * The active ones of the supplier (any supplier when 0) whose code or name starts with the
     * text (every one for a text shorter than two characters), by name, up to the partition's
     * maximum of autocomplete records, as {"total":n,"rows":[{"id","code","name","price"}]}.
     */
    public String autocomplete(int supplierId, String text) {
        StringBuffer rows = new StringBuffer();
        int count = 0;
        // When supplierId is 0, ?=0 is true and the supplier test is skipped. The text filter is
        // added only for two or more characters. Its pattern is the text plus %, so "ab" matches
        // codes or names starting with ab in any case, and % or _ in the text act as wildcards.
        // text.length() is called before the try, so a null text throws.
        String sql = "SELECT * FROM SUPPLIED_PRODUCTS WHERE PARTITION=? AND SPR_ACTIVE=TRUE AND (?=0 OR SPR_SUPPLIER=?)"
                + (text.length() > 1 ? " AND (SPR_CODE ILIKE ? OR SPR_NAME ILIKE ?)" : "") + " ORDER BY SPR_NAME LIMIT ?";
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("SuppliedProducts.autocomplete").prepareStatement(sql);
            // Placeholders are counted as they are bound, so LIMIT takes index 4 without the text
            // filter and index 6 with it.
            int i = 0;
            ps.setInt(++i, this.session.getPartitionId());
            ps.setInt(++i, supplierId);
            ps.setInt(++i, supplierId);
            if (text.length() > 1) {
                ps.setString(++i, text + "%");
                ps.setString(++i, text + "%");
            }
            ps.setInt(++i, this.session.getParameters().getMaxAutocompleteRecords());
            ResultSet rs = ps.executeQuery();
            // count ends as the number of rows written, which total reports. The id is written as
            // a quoted string and the price as a bare number.
            for (; rs.next(); count++) {
                rows.append((count > 0 ? "," : "") + "{\"id\":\"" + rs.getInt("SPR_ID") + "\",\"code\":\"" + Tools.stringToJSONString(rs.getString("SPR_CODE"))
                        + "\",\"name\":\"" + Tools.stringToJSONString(rs.getString("SPR_NAME")) + "\",\"price\":" + rs.getDouble("SPR_PRICE") + "}");
            }
            rs.close();
        } catch (Exception e) {
            // On a failure, the rows read so far are still returned with their count.
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("SuppliedProducts.autocomplete", ps);
        }
        return "{\"total\":" + count + ",\"rows\":[" + rows + "]}";
    }
}
