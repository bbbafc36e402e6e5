/*
 * Drives Campaign and Coupon through save, reload, state change and delete against the test
 * database, plus one page render through a logged-in Browser. A per-instance tag from
 * System.nanoTime serves as both the name suffix and the external code. That lets a campaign be
 * found again by code without tests seeing each other's rows. Related rows such as budgets,
 * interaction records, orders and pixels are inserted with plain SQL under the session's
 * partition. They are then counted through the campaign's own accessors to show which queries and
 * cascades it performs.
 */
package com.lanvinix.crm.Campaign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.crm.Attachment.Attachment;
import com.lanvinix.crm.Coupon.Coupon;
import com.lanvinix.crm.ObjectTypes;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class CampaignTest {

    private final Session session = TestApp.session();
    /**
     * JUnit makes a new instance for each test method by default, so every test gets its own tag.
     */
    private final String tag = "C" + System.nanoTime();

    private Campaign newCampaign() {
        Campaign campaign = new Campaign(session);
        campaign.setName("Spring " + tag);
        campaign.setExternalCode(tag);
        // Passing the last error message makes a failed save report why.
        assertTrue(campaign.save(), campaign.getLastErrorMessage());
        return campaign;
    }

    @Test
    void aCampaignIsStoredLoadedByIdAndByExternalCodeChangedAndDeleted() {
        Campaign campaign = new Campaign(session);
        campaign.setName("Spring " + tag);
        campaign.setExternalCode(tag);
        campaign.getCustomDataManager().set("color", "green");
        // The budget id comes from RETURNING, so the campaign points at a real budget row in the
        // same partition.
        int budget = Tools.getIntValueQuery(session, "INSERT INTO BUDGETS (BUD_NAME,PARTITION) VALUES ('" + tag + "',"
                + session.getPartitionIdString() + ") RETURNING BUD_ID");
        campaign.setBudgetId(budget);
        campaign.setDueDate(new XDate("2030-01-02"));
        assertTrue(campaign.save());

        Campaign stored = new Campaign(session, campaign.getId());
        // toString is expected as "CAM", the id passed through zeroStringResize to 7 characters, a
        // space and the name.
        assertEquals("CAM" + Tools.zeroStringResize(Integer.toString(campaign.getId()), 7) + " Spring " + tag, stored.toString());
        assertEquals("green", stored.getCustomDataManager().getString("color"));
        assertEquals(budget, stored.getBudgetId());
        // A new campaign starts in design, belongs to the session user and, with a due date in
        // 2030, still has time left.
        assertTrue(stored.isOnDesign() && stored.isMine() && stored.getTimeLeft() > 0);
        assertTrue(stored.getAudit().getAudit().contains("Created."));

        Campaign byCode = new Campaign(session);
        // The same object is reused for the second lookup below, so the load has to fill it in
        // place.
        byCode.loadActiveUsingExternalCode(tag);
        assertTrue(byCode.isNew(), "only a running (active) campaign is found by its external code");
        assertTrue(stored.setToRunning());
        byCode.loadActiveUsingExternalCode(tag);
        assertEquals(campaign.getId(), byCode.getId());
        assertTrue(new Campaign(session, campaign.getId()).isRunning());

        assertTrue(stored.delete());
        assertTrue(new Campaign(session, campaign.getId()).isNew());
        // Deleting also removes the campaign's audit rows, counted by object type and id.
        assertEquals(0, Tools.getCountQuery(session, "SELECT COUNT(*) FROM AUDIT WHERE AUD_OBJECT_TYPE=" + ObjectTypes.CAMPAIGN
                + " AND AUD_OBJECT_ID=" + campaign.getId()));
    }

    @Test
    void aCampaignWhoseInsertFailedIsStoredByTheNextSave() {
        // A failed insert must leave the campaign new, so the next save inserts it instead of
        // updating a row that does not exist.
        Campaign campaign = new Campaign(session);
        campaign.setName("x".repeat(300));
        assertFalse(campaign.save(), "the name is longer than its column");
        campaign.setName("Spring " + tag);
        assertTrue(campaign.save());
        assertEquals("Spring " + tag, new Campaign(session, campaign.getId()).getName());
        campaign.delete();
    }

    @Test
    void aCampaignKeepsItsPicturesCouponsRecordsOrdersAndPixelsAndDeletesItsOwn() throws Exception {
        Campaign campaign = newCampaign();
        Path file = Files.createTempFile("picture", ".png");
        Attachment picture = new Attachment(session);
        picture.setFileName("picture.png");
        assertTrue(picture.store(file.toString()));
        // Only slot 3 is given a picture, and the test expects it first in getPictures.
        campaign.setPictureId(3, picture.getId());
        assertTrue(campaign.save());
        assertEquals(picture.getId(), ((Attachment) new Campaign(session, campaign.getId()).getPictures().elementAt(0)).getId());

        // The three coupons from generateCoupons plus the customer coupon give the 4 counted
        // below; cancelling the customer's coupon as 77 moves it from active to used, hence 3 and
        // 1.
        assertTrue(campaign.generateCoupons(3, 8, 0));
        Coupon given = campaign.generateCustomerCoupon(12, 0, 77);
        assertEquals(12, given.getCode().length());
        assertEquals(given.getCode(), campaign.getBeneficiaryCoupons(77).getItem(0).getCode());
        given.cancel(77);
        assertEquals(4, campaign.getTotalCouponsCount());
        assertEquals(3, campaign.getTotalActiveCouponsCount());
        assertEquals(1, campaign.getTotalUsedCouponsCount());

        // Closes the VALUES list shared by the three inserts, each ending with the campaign id and
        // the partition.
        String values = campaign.getId() + "," + session.getPartitionIdString() + ")";
        for (String rows : new String[] { "INTERACTION_RECORDS WHERE INR", "SALES_ORDERS WHERE SAO", "PIXELS WHERE PIX" }) {
            // campaign ids are reused once deleted: rows that an earlier run left go first
            Tools.executeQuery(session, "DELETE FROM " + rows + "_CAMPAIGN=" + campaign.getId());
        }
        Tools.executeQuery(session, "INSERT INTO INTERACTION_RECORDS (INR_CAMPAIGN,PARTITION) VALUES (" + values);
        Tools.executeQuery(session, "INSERT INTO SALES_ORDERS (SAO_CAMPAIGN,PARTITION) VALUES (" + values);
        Tools.executeQuery(session, "INSERT INTO PIXELS (PIX_OPERATION_TYPE,PIX_CAMPAIGN,PARTITION) VALUES (2," + values);
        assertEquals(1, campaign.getInteractionRecords().getCount());
        assertEquals(1, campaign.getSalesOrders().getCount());
        // getPixelCount filters by operation type, so the row inserted with type 2 is the one
        // counted.
        assertEquals(1, campaign.getPixelCount(2));

        campaign.delete();
        // After delete the campaign's coupons are gone and so is its picture, whose attachment now
        // loads with id 0.
        assertEquals(0, campaign.getTotalCouponsCount());
        assertEquals(0, new Attachment(session, picture.getId()).getId());
    }

    @Test
    void aCouponIsCreatedFoundByCodeUsedAndDeleted() {
        Coupon coupon = new Coupon(session);
        coupon.generate(tag);
        coupon.setConditions("One per person");
        // The test expects isNew to be false straight after generate, and create to succeed
        // afterwards.
        assertTrue(coupon.isNew() == false && coupon.create());
        Coupon found = new Coupon(session, coupon.getCode());
        assertEquals(coupon.getId(), found.getId());
        assertTrue(found.isActive() && found.isReady() && found.getUsed().isEmptyDate());
        found.setConditions("Two per person");
        // cancel must also store the pending conditions change, as the reload by id shows, along
        // with 5 as the user and a used date.
        found.cancel(5);
        found = new Coupon(session, coupon.getId());
        assertEquals("Two per person", found.getConditions());
        assertTrue(!found.isActive() && found.getUsedById() == 5 && !found.getUsed().isEmptyDate());
        assertTrue(found.delete());
        assertTrue(new Coupon(session, coupon.getCode()).isNew());
    }

    @Test
    void aCouponThatCannotBeStoredGivesItsConnectionBack() {
        Coupon coupon = new Coupon(session);
        coupon.setCode(tag + "-too-long-for-a-coupon");
        // connectionsLeftOpenBy runs the create and counts connections it did not give back; the
        // code is longer than its column, so create fails.
        assertEquals(0, TestApp.connectionsLeftOpenBy(() -> assertFalse(coupon.create())));
    }

    @Test
    void theCampaignFieldIsReadOnlyWithoutTheMarketingFeature() {
        Campaign campaign = newCampaign();
        // Renders campaign_tag.jsp over HTTP; the marketing parameter switches the field between a
        // campaign picker and a read-only input.
        Browser browser = new Browser().logIn();
        String page = "campaign_tag.jsp?id=" + campaign.getId() + "&marketing=";
        String editable = browser.get(page + "true");
        assertTrue(editable.contains("value='" + campaign.getCode() + " Spring " + tag + "'") && editable.contains("selectCampaign(\"campaign\""), editable);
        assertTrue(browser.get(page + "false").contains("' readonly "));
        assertEquals(editable, browser.get(page + "true"), "the tag, reused, is editable again");
        campaign.delete();
    }
}
