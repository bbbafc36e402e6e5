/*
 * Exercises Asset and Assets on rows made by each test: products, stores and departments come in
 * by SQL, partners and assets through their classes. Assets made by the asset helper share one
 * serial number built from the instance's nanoTime key, so counts over that serial find only this
 * test's assets and their parts. The first test covers codes, loading, saving, validation and
 * deleting a whole tree of parts. The second moves a desk through store, person, department,
 * organization and out of service, checking that the drawer part follows, then exercises each
 * Assets loader and deleteAll.
 */
package com.lanvinix.crm.Asset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.BusinessPartner.BusinessPartnerRelation;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import org.junit.jupiter.api.Test;

class AssetTest {

    private final Session session = TestApp.session();
    /**
     * Unique per test instance; every serial number below is "SN" plus this key.
     */
    private final String key = Long.toString(System.nanoTime());

    private int insert(String sql, String id) {
        // The insert's RETURNING clause gives back the new row's id.
        return Tools.getIntValueQuery(session, sql + " RETURNING " + id);
    }

    private Asset asset(int product, int parent) {
        // parent 0 makes a top-level asset; any other value makes it a part of that asset.
        Asset asset = new Asset(session);
        asset.setProductId(product);
        asset.setParentId(parent);
        asset.setSerialNumber("SN" + key);
        asset.setWarrantyExpires(new XDate("2030-01-31"));
        assertTrue(asset.save());
        return asset;
    }

    @Test
    void anAssetIsStoredUnderACodeOfItsIdLoadedByIdOrCodeSavedAndDeletedWithItsParts() {
        // The product goes into partition 1.
        int product = insert("INSERT INTO PRODUCTS (PRO_NAME, PARTITION) VALUES ('Laptop', 1)", "PRO_ID");
        Asset laptop = asset(product, 0);
        Asset battery = asset(product, laptop.getId());
        // A part of the part, kept only so the delete below can be seen to reach it.
        asset(product, battery.getId());
        // The code is AST followed by the id.
        assertEquals("AST" + laptop.getId(), laptop.getCode());
        // Found by code, the full name is the code in brackets, then the product's name.
        assertEquals("(AST" + laptop.getId() + ") Laptop", new Asset(session, laptop.getCode()).getFullName());

        Asset loaded = new Asset(session, laptop.getId());
        // Serial number, warranty date and creator are joined so one assertion shows all three.
        assertEquals("SN" + key + ";2030-01-31;" + session.getUserId(), loaded.getSerialNumber() + ";" + loaded.getWarrantyExpires().toShortString() + ";"
                + loaded.getAudit().getCreatedByUserId());
        loaded.setNotes("Dented");
        loaded.setPrice(800);
        assertTrue(loaded.save());
        // The price reads back as the double 800.0.
        assertEquals("Dented;800.0", new Asset(session, laptop.getId()).getNotes() + ";" + new Asset(session, laptop.getId()).getPrice());
        // getAssets holds only direct parts, so the battery is counted but not its own part.
        assertEquals(1, loaded.getAssets().getCount());

        // A sales-order detail row naming the laptop is what gives it a sales order id; the
        // battery has none and gets 0.
        Tools.executeQuery(session, "INSERT INTO SALES_ORDER_DETAILS (SOD_SALES_ORDER, SOD_ASSET, PARTITION) VALUES (42, " + laptop.getId() + ", 1)");
        assertEquals(42, loaded.getSalesOrderId());
        assertEquals(0, battery.getSalesOrderId());

        battery.setCode(laptop.getCode());
        // A second asset holding the laptop's code fails validation with ERR03, while the laptop
        // itself still passes.
        assertFalse(battery.validate());
        assertEquals("ERR03", battery.getLastError().getCode());
        assertTrue(laptop.validate(), "its own code");

        assertTrue(loaded.delete());
        // All three assets shared the serial, so none left means the delete went down two levels
        // of parts.
        assertEquals(0, Tools.getCountQuery(session, "SELECT COUNT(*) FROM ASSETS WHERE ASS_SERIAL_NUMBER='SN" + key + "'"), "with its parts' parts");
    }

    @Test
    void movingAnAssetSetsTheStateAndHolderOfItAndItsPartsAndTracesIt() {
        int store = insert("INSERT INTO STORES (STO_NAME, PARTITION) VALUES ('Depot " + key + "', 1)", "STO_ID");
        int department = insert("INSERT INTO DEPARTMENTS (DEP_NAME, PARTITION) VALUES ('IT " + key + "', 1)", "DEP_ID");
        BusinessPartner company = new BusinessPartner(session);
        company.setOrganization(true);
        company.save();
        BusinessPartner employee = new BusinessPartner(session);
        employee.setPerson(true);
        employee.getPersonsData().setFirstName("Ann");
        employee.save();
        BusinessPartnerRelation relation = new BusinessPartnerRelation(session);
        relation.setParentBusinessPartnerId(company.getId());
        relation.setChildBusinessPartnerId(employee.getId());
        relation.save();
        // Product 0: the desk and drawer need no product.
        Asset desk = asset(0, 0);
        Asset drawer = asset(0, desk.getId());

        // A move both sets the state and adds a history line naming the store.
        assertTrue(desk.moveToStore(store) && desk.isInStock());
        assertTrue(desk.getHistory().endsWith("] Assigned to store Depot " + key));
        assertTrue(desk.moveToPerson(employee.getId()) && desk.isAssignedToPerson());
        // Moving to a person sets the organization to the company linked by the relation, on the
        // parts as well.
        assertEquals(company.getId(), new Asset(session, drawer.getId()).getOrganizationId(), "the person's employer, for the parts too");
        assertTrue(desk.moveToDepartment(department) && desk.isAssignedToDepartment());
        // A department move sets the organization to the first base business partner of the
        // parameters.
        assertEquals(session.getParameters().getBaseBusinessPartner(0).getId(), desk.getOrganizationId());
        assertTrue(desk.moveToOrganization(company.getId()) && desk.isAssignedToOrganization());
        assertTrue(desk.setOutOfService() && desk.isOutOfService());
        Asset part = new Asset(session, drawer.getId());
        // Out of service leaves the part "Out of Order" with no organization.
        assertEquals("Out of Order;0", part.getState() + ";" + part.getOrganizationId());
        // The drawer's history holds an entry for each of the desk's five moves.
        assertEquals(5, part.getHistory().split(Tools.CRLF).length - 1);

        Assets assets = new Assets(session);
        part.setStoreId(store);
        part.setPersonId(employee.getId());
        part.setDepartmentId(department);
        part.setOrganizationId(company.getId());
        part.setProductionOrderId(department);
        part.save();
        // ASS_PART takes the store's id only as a value to look it up by.
        Tools.executeQuery(session, "UPDATE ASSETS SET ASS_PART=" + store + " WHERE ASS_ID=" + part.getId());
        // Each loader returns its count, and each finds the part alone.
        assertEquals("1 1 1 1 1 1 1", assets.loadByStoreId(store) + " " + assets.loadByPersonId(employee.getId()) + " " + assets.loadByDepartmentId(department)
                + " " + assets.loadByOrganizationId(company.getId()) + " " + assets.loadByProductionOrderId(department) + " "
                + assets.loadByParentAssetId(desk.getId()) + " " + assets.loadByPartId(store));
        // A row with the same serial in partition 0 must not be loaded.
        Tools.executeQuery(session, "INSERT INTO ASSETS (ASS_SERIAL_NUMBER, PARTITION) VALUES ('SN" + key + "', 0)");
        int mine = 0;
        // loadAll returns the count, so the loop walks the items from last to first.
        for (int i = assets.loadAll() - 1; i >= 0; i--) {
            mine += assets.getItem(i).getSerialNumber().equals("SN" + key) ? 1 : 0;
        }
        assertEquals(2, mine, "all of the session's partition alone");
        // loadAllQuery gives loadAll's SQL, with the serial column named SERIAL_NUMBER, so the
        // count runs on the same rows.
        assertEquals(2, Tools.getCountQuery(session, "SELECT COUNT(*) FROM (" + assets.loadAllQuery() + ") A WHERE SERIAL_NUMBER='SN" + key + "'"));
        // Loading the desk's parts before deleteAll makes the drawer the only item removed.
        assets.loadByParentAssetId(desk.getId());
        assets.deleteAll();
        assertTrue(new Asset(session, drawer.getId()).isNew());
    }
}
