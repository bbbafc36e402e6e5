/*
 * Counts, deletes, generates and lists the coupons of one campaign within the session's partition.
 * The three count methods share count, which adds a fixed condition to a COUNT(*) query; generate
 * repeats generateCustomerCoupon, which builds a Coupon, cuts its code and inserts it.
 * loadUsingCampaignIdAndBeneficiaryId fills the in-memory list that getCount and getItem then
 * read.
 */
package com.lanvinix.crm.Coupon;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * The coupons of the campaigns: counts, generation and lists. A coupon is used once it has been
 * cancelled (COU_USED stamped); its owner is the partner that it was given to (the beneficiary).
 */
public class Coupons {

    private Session session;
    /**
     * Raw Vector of Coupon objects; replaced on each load, so it holds only the last load's
     * coupons.
     */
    private Vector coupons = new Vector();

    public Coupons(Session session) {
        this.session = session;
    }

    public int getCount() {
        return this.coupons.size();
    }

    public Coupon getItem(int index) {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0 to getCount()-1.
        return (Coupon) this.coupons.elementAt(index);
    }

    public int getCampaignCouponsCount(int campaignId) {
        return count("", campaignId);
    }

    public int getActiveCampaignCouponsCount(int campaignId) {
        return count(" AND COU_ACTIVE", campaignId);
    }

    public int getUsedCampaignCouponsCount(int campaignId) {
        return count(" AND COU_USED IS NOT NULL", campaignId);
    }

    /**
     * The condition is appended right after the campaign test, so it must begin with " AND";
     * callers pass only the fixed strings above. Gives 0 when the query fails or returns no row.
     */
    private int count(String condition, int campaignId) {
        int count = 0;
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("Coupons.count").prepareStatement("SELECT COUNT(*) FROM COUPONS WHERE PARTITION=? AND COU_CAMPAIGN=?"
                    + condition);
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, campaignId);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("Coupons.count", ps);
        }
        return count;
    }

    public void deleteByCampaignId(int campaignId) {
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("Coupons.deleteByCampaignId").prepareStatement("DELETE FROM COUPONS WHERE PARTITION=? AND COU_CAMPAIGN=?");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, campaignId);
            // Errors are only logged; the caller is not told whether any rows were deleted.
            ps.executeUpdate();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("Coupons.deleteByCampaignId", ps);
        }
    }

    /**
     * Stores that many new coupons of the campaign for the product (item), given to the
     * beneficiary (0 for none), each with a code of size characters (25 at most). False when one
     * of them cannot be stored.
     */
    public boolean generate(int campaignId, int quantity, int size, int itemId, int beneficiaryId) {
        boolean done = true;
        for (int i = 0; i < quantity; i++) {
            // The call stands before && done so it runs on every pass; with done first, the first
            // failure would skip the rest. With quantity 3 and the second failing, all three are
            // tried and false is returned; a quantity of 0 or less gives true.
            done = generateCustomerCoupon(campaignId, size, itemId, beneficiaryId).getLastErrorMessage().isEmpty() && done;
        }
        return done;
    }

    /**
     * Stores one new coupon, as generate does, and gives it; its getLastErrorMessage tells why it
     * was not stored.
     */
    public Coupon generateCustomerCoupon(int campaignId, int size, int itemId, int beneficiaryId) {
        Coupon coupon = new Coupon(this.session);
        coupon.setCampaignId(campaignId);
        coupon.setProductId(itemId);
        coupon.setOwnerId(beneficiaryId);
        // generate gets the campaign and beneficiary ids joined by ";", so campaign 7 with no
        // beneficiary gives "7;0".
        coupon.generate(campaignId + ";" + beneficiaryId);
        // Keeps the first size characters: a 20-character code with size 8 keeps 8, with size 30
        // stays whole; a negative size makes substring throw.
        coupon.setCode(coupon.getCode().substring(0, Math.min(size, coupon.getCode().length())));
        coupon.create();
        return coupon;
    }

    /**
     * Loads the coupons of the campaign given to the beneficiary, in the order they were made.
     */
    public void loadUsingCampaignIdAndBeneficiaryId(int campaignId, int beneficiaryId) {
        this.coupons = new Vector();
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("Coupons.load").prepareStatement("SELECT * FROM COUPONS WHERE PARTITION=? AND COU_CAMPAIGN=?"
                    + " AND COU_OWNER=? ORDER BY COU_ID");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, campaignId);
            ps.setInt(3, beneficiaryId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // On a failure the list keeps the coupons read before it.
                this.coupons.addElement(new Coupon(this.session, new Record(rs)));
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("Coupons.load", ps);
        }
    }
}
