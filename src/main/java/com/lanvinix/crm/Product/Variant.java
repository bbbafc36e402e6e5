/*
 * Looks up the name of one combination of a variant in the session's partition, once per call;
 * nothing is cached.
 */
package com.lanvinix.crm.Product;

import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A product's variant: the combinations (such as "Red XL") that its units come in, kept in
 * PRODUCT_VARIANT_COMBINATIONS (PVC_ columns) under the variant's id.
 */
public class Variant {

    private Session session;
    private int id;

    public Variant(Session session, int id) {
        this.session = session;
        this.id = id;
    }

    /**
     * The name of that combination of the variant; "" when it is not one of its combinations.
     */
    public String getVariantConbination(int combinationId) {
        String name = "";
        PreparedStatement ps = null;
        try {
            // The variant id is bound as well, so a combination id that belongs to another variant
            // finds no row and gives "".
            ps = this.session.getConnection("Variant.getVariantConbination").prepareStatement("SELECT PVC_NAME FROM PRODUCT_VARIANT_COMBINATIONS"
                    + " WHERE PARTITION=? AND PVC_VARIANT=? AND PVC_ID=?");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, this.id);
            ps.setInt(3, combinationId);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                name = Tools.chkNull(rs.getString(1));
            }
            rs.close();
        } catch (Exception e) {
            // A query error is logged and the name stays "", so to the caller a failure looks the
            // same as a missing combination.
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("Variant.getVariantConbination", ps);
        }
        return name;
    }
}
