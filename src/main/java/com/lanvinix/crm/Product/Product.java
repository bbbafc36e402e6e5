package com.lanvinix.crm.Product;

import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A product of the partition, stored in PRODUCTS.
 */
public class Product {

    private int id = 0;

    /**
     * The product with that id; a new one when there is none.
     */
    public Product(Session session, int id) {
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("Product.load").prepareStatement("SELECT * FROM PRODUCTS WHERE PARTITION=? AND PRO_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                this.id = rs.getInt("PRO_ID");
                this.code = rs.getString("PRO_CODE");
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("Product.load", ps);
        }
    }

    private String code = "";

    public String getCode() {
        return this.code;
    }
}
