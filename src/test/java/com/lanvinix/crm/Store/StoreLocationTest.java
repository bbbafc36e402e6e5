/*
 * Checks store locations: how a location's code is built from corridor, side, column, level and
 * position with the store's separator, and how locations are found by id, code or bar code within
 * one store. It also checks which duplicates are refused, and how stock lines are looked up and
 * stop deletion. Each test makes its own store through direct SQL, named with a clock value.
 * Locations come from a helper that asserts the first save.
 */
package com.lanvinix.crm.Store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import org.junit.jupiter.api.Test;

class StoreLocationTest {

    private final Session session = TestApp.session();
    private final String key = Long.toString(System.nanoTime());

    /**
     * A store of the partition whose location codes are joined by that separator; gives its id.
     */
    static int store(Session session, String name, String separator) {
        // Inserts directly and returns the id; the separator chosen here is the one the stored
        // codes use.
        return Tools.getIntValueQuery(session, "INSERT INTO STORES (STO_NAME, STO_LOCATION_SEPARATOR, PARTITION) VALUES ('" + name + "', '"
                + separator + "', 1) RETURNING STO_ID");
    }

    /**
     * Column 12 and level 2 are fixed, so only corridor, side and position vary between locations.
     */
    private StoreLocation location(int store, int corridor, String side, String position) {
        StoreLocation location = new StoreLocation(new Store(session, store));
        location.setCorridor(corridor);
        location.setSide(side);
        location.setColumn(12);
        location.setLevel(2);
        location.setPosition(position);
        assertTrue(location.save());
        return location;
    }

    @Test
    void aLocationIsStoredWithTheCodeOfItsPlaceLoadedByIdCodeOrBarCodeSavedAndDeleted() {
        int store = store(session, "Store " + key, "/");
        StoreLocation location = location(store, 3, "L", "a");
        location.setBarCode("B" + key);
        location.setForceCount(true);
        assertTrue(location.save());

        StoreLocation loaded = new StoreLocation(session, location.getId());
        // Corridor 3, side L, column 12 and level 2 are joined by '/', with the position appended
        // in upper case after the level, giving 3/L/12/2A. A location made through the helper has
        // the STORAGE type.
        assertEquals("3/L/12/2A;B" + key + ";true;STORAGE", loaded.getCode() + ";" + loaded.getBarCode() + ";" + loaded.isForceCount() + ";"
                + loaded.getType());
        // The three-argument constructor takes either the code or the bar code, but only inside
        // the given store; the next store id finds nothing.
        assertEquals(location.getId(), new StoreLocation(session, store, "3/L/12/2A").getId());
        assertEquals(location.getId(), new StoreLocation(session, store, "B" + key).getId());
        assertTrue(new StoreLocation(session, store + 1, "3/L/12/2A").isNew(), "another store's");
        assertTrue(loaded.toJSON().startsWith("{\"id\":" + location.getId() + ",\n\"code\":\"3/L/12/2A\""));

        assertTrue(loaded.delete());
        assertTrue(new StoreLocation(session, location.getId()).isNew());
        StoreLocation plain = location(store, 4, "L", "a");
        // After deletion the same place is free again. A location saved without a bar code reports
        // its id as its bar code.
        assertEquals(Integer.toString(plain.getId()), new StoreLocation(session, plain.getId()).getBarCode(), "one without a bar code goes by its id");
    }

    @Test
    void aSecondLocationAtTheSamePlaceOrWithTheSameAreaCodeInTheStoreIsRefused() {
        int store = store(session, "Store " + key, "-");
        location(store, 1, "", "A");
        StoreLocation other = location(store, 1, "", "B");
        // Moving the second location onto the first one's place is refused with code ST03;
        // changing the level makes the place differ again.
        other.setPosition("A");
        assertFalse(other.save());
        assertEquals("ST03", other.getLastError().getCode());
        other.setLevel(3);
        assertTrue(other.save(), "another level");

        // The store-and-type constructor loads the store's arrivals location if one exists. Here
        // none does, so the fields are set and it is inserted, and the second save updates the
        // same row.
        StoreLocation arrivals = new StoreLocation(session, store, StoreLocation.ARRIVALS);
        arrivals.setStoreId(store);
        arrivals.setTypeId(StoreLocation.ARRIVALS);
        arrivals.setCode("IN");
        assertTrue(arrivals.save() && arrivals.save());
        StoreLocation packing = new StoreLocation(session);
        packing.setStoreId(store);
        packing.setTypeId(StoreLocation.PACKING);
        packing.setCode("PACK");
        packing.save();
        packing.setCode("IN");
        // Another location of the store may not take the code IN, whether changed to it or created
        // with it. The lookup by type still returns the first arrivals location.
        assertFalse(packing.save());
        StoreLocation again = new StoreLocation(new Store(session, store));
        again.setTypeId(StoreLocation.ARRIVALS);
        again.setCode("IN");
        assertFalse(again.save(), "nor a new one");
        assertEquals(arrivals.getId(), new StoreLocation(session, store, StoreLocation.ARRIVALS).getId());
    }

    @Test
    void theStockLinesOfALocationAreFoundByProductAndLotAndKeepItFromBeingDeleted() {
        StoreLocation location = location(store(session, "Store " + key, "-"), 4, "R", "");
        // Three stock rows: product 7 with 5 units in lot 3 and 2 units in lot 0, and product 8
        // with 1.5 units, for a total of 8.5.
        Tools.executeQuery(session, "INSERT INTO STOCK (STK_PRODUCT, STK_LOCATION, STK_LOT, STK_UNITS, PARTITION) VALUES (7, " + location.getId()
                + ", 3, 5, 1), (7, " + location.getId() + ", 0, 2, 1), (8, " + location.getId() + ", 0, 1.5, 1)");
        assertEquals(3, location.getStockLines().getCount());
        assertEquals(2, location.getStockLines(7).getCount());
        assertEquals(8.5, location.getTotalUnits());
        // Without a lot, the lookup finds the lot 0 row (2.0); with lot 3 it finds 5.0; ignoring
        // the lot, the test expects 5.0. An absent product gives a line with 0.0 units rather than
        // null.
        assertEquals("2.0;5.0;5.0;0.0", location.getStockLine(7).getUnits() + ";" + location.getStockLine(7, 3).getUnits() + ";"
                + location.getStockLineIgnoringLot(7).getUnits() + ";" + location.getStockLine(9).getUnits());
        assertTrue(location.hasStockLines());
        // A location holding stock lines is not deleted, and the error code is ST02.
        assertFalse(location.delete());
        assertEquals("ST02", location.getLastError().getCode());
    }
}
