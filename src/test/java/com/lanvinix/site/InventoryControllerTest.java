/*
 * Drives the inventory service through opening, listing, showing, saving, deleting and finishing
 * counts of one store. Each test instance inserts its own store named after a nanoTime key, so
 * list filters on that key see only this instance's rows. Inventory lines and stock rows are
 * inserted by SQL, and the stock a location holds after FINISH is read back as one text to
 * compare.
 */
package com.lanvinix.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class InventoryControllerTest {

    private static final String URL = "ftrack?action=InventoryController&service=";

    private final Session session = TestApp.session();
    private final Browser browser = new Browser().logIn();
    /**
     * Unique per instance, so store names and list filters do not meet rows left by other runs.
     */
    private final String key = Long.toString(System.nanoTime());
    /**
     * Field initializers run in order, so session is already set when this insert uses it.
     */
    private final int store = Tools.getIntValueQuery(session, "INSERT INTO STORES (STO_NAME, PARTITION) VALUES ('Store " + key + "', 1) RETURNING STO_ID");

    private int newInventory() {
        // The answer must start with result true and an object whose id is followed by this store;
        // the id is taken from the first group.
        Matcher id = Pattern.compile("^\\{\"result\":true,\"object\":\\{\"id\":(\\d+),\"store\":" + store + ",").matcher(browser.get(URL + "NEW&step=1",
                "store", Integer.toString(store)));
        assertTrue(id.find());
        return Integer.parseInt(id.group(1));
    }

    private String stock(int location) {
        // Joins the location's stock into product:lot:units entries separated by spaces, sorted by
        // product then lot, so rows 7/0/5 and 8/4/1.5 read 7:0:5 8:4:1.5.
        return Tools.getStringValueQuery(session, "SELECT STRING_AGG(STK_PRODUCT || ':' || STK_LOT || ':' || STK_UNITS, ' ' ORDER BY STK_PRODUCT, STK_LOT)"
                + " FROM STOCK WHERE STK_LOCATION=" + location);
    }

    @Test
    void anInventoryOfAStoreIsOpenedOnlyOnceListedShownSavedAndDeleted() {
        assertTrue(browser.get(URL + "NEW").contains("action=\"ftrack?action=InventoryController&amp;service=NEW&amp;step=1\""));
        int inventory = newInventory();
        // A second NEW for the same store while the first is still open is refused with error
        // IN02.
        assertTrue(browser.get(URL + "NEW&step=1", "store", Integer.toString(store)).startsWith("{\"result\":false,\"error\":{\"code\":\"IN02\""));

        assertTrue(browser.get(URL + "LIST").contains("['id','store','started','finished'], 'editInventory')"));
        // Filtering on the store name with the key finds exactly this inventory.
        assertTrue(browser.get(URL + "LIST&step=1&ff-s-store=*" + key).startsWith("{\"total\":1,\"rows\":[{\"id\":" + inventory + ",\"store\":\"Store " + key));
        assertTrue(browser.get(URL + "EDIT&inid=" + inventory).contains("Store: Store " + key + " (" + store + ")"));
        assertTrue(browser.get(URL + "SAVE&inid=" + inventory).startsWith("{\"result\":true,\"object\":{\"id\":" + inventory));

        // This line is inserted by SQL so that DELETE can be seen removing the inventory's lines
        // too.
        Tools.executeQuery(session, "INSERT INTO INVENTORY_DETAILS (IND_INVENTORY, PARTITION) VALUES (" + inventory + ", 1)");
        assertEquals("{\"result\":true}", browser.get(URL + "DELETE&inid=" + inventory));
        assertEquals(0, Tools.getCountQuery(session, "SELECT COUNT(*) FROM INVENTORY_DETAILS WHERE IND_INVENTORY=" + inventory));
        assertTrue(browser.get(URL + "LIST&step=1&ff-s-store=*" + key).startsWith("{\"total\":0,"));
    }

    @Test
    void theLinesOfAnInventoryAreListedDeletedOneByOneAndOnFinishBecomeTheStockOnce() {
        int inventory = newInventory();
        int location = Tools.getIntValueQuery(session, "INSERT INTO STORE_LOCATIONS (STL_STORE, STL_CODE, PARTITION) VALUES (" + store + ", 'A1', 1) RETURNING STL_ID");
        // Worked data: the location holds 9 units of product 7, lot 0; the lines count product 7
        // lot 0 as 2 and 3 and product 8 lot 4 as 1.5, plus a line of 99 with no lot that is
        // deleted below.
        Tools.executeQuery(session, "INSERT INTO STOCK (STK_PRODUCT, STK_LOCATION, STK_LOT, STK_UNITS, PARTITION) VALUES (7, " + location + ", 0, 9, 1)");
        int wrong = Tools.getIntValueQuery(session, "INSERT INTO INVENTORY_DETAILS (IND_INVENTORY, IND_LOCATION, IND_PRODUCT, IND_UNITS, PARTITION) VALUES ("
                + inventory + ", " + location + ", 7, 99, 1) RETURNING IND_ID");
        Tools.executeQuery(session, "INSERT INTO INVENTORY_DETAILS (IND_INVENTORY, IND_LOCATION, IND_PRODUCT, IND_LOT, IND_UNITS, PARTITION) VALUES ("
                + inventory + ", " + location + ", 7, 0, 2, 1), (" + inventory + ", " + location + ", 7, 0, 3, 1), (" + inventory + ", " + location + ", 8, 4, 1.5, 1)");

        assertTrue(browser.get(URL + "LIST_DETAILS&inid=" + inventory).contains("fetch('ftrack?action=InventoryController&service=DELETE_DETAIL&deid=' + id"));
        // The location filter A1 matches all four lines.
        assertTrue(browser.get(URL + "LIST_DETAILS&step=1&inid=" + inventory + "&ff-s-location=A1").startsWith("{\"total\":4,"));
        // Deleting a line answers with the inventory the line belonged to, not with the line.
        assertTrue(browser.get(URL + "DELETE_DETAIL&deid=" + wrong).startsWith("{\"result\":true,\"object\":{\"id\":" + inventory + ",\"store\":" + store),
                "the inventory of the line");
        assertTrue(browser.get(URL + "LIST_DETAILS&step=1&inid=" + inventory).startsWith("{\"total\":3,"));

        // The finished stamp must start with a four-digit year beginning with 2.
        assertTrue(browser.get(URL + "FINISH&inid=" + inventory).matches("\\{\"result\":true,.*\"finished\":\"2\\d{3}-.*"));
        // The counted lines replace the stock: 2+3=5 for product 7 lot 0 instead of the 9 held
        // before, 1.5 for product 8 lot 4, and the deleted 99 line counts for nothing.
        assertEquals("7:0:5 8:4:1.5", stock(location));
        // A second FINISH of the same inventory is refused with ERR07.
        assertTrue(browser.get(URL + "FINISH&inid=" + inventory).startsWith("{\"result\":false,\"error\":{\"code\":\"ERR07\""));
        // Once the inventory is finished, the same store may open a new one, unlike the refusal
        // while one was open.
        newInventory();
    }
}
