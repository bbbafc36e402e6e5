/*
 * Checks that a purchase order line works out its gross, tax, income tax and final amounts from
 * price, units, expenses and discount. It also checks that the line is stored with its order's
 * store and that each tax is kept only once through a reload. The helpers insert an order row
 * directly and build a line of four units at 12.5, with two distinct taxes (one added twice) and
 * one income tax. The tests read the stored amounts back as one joined string, so a change to any
 * amount rule shows in a single assertion.
 */
package com.lanvinix.crm.PurchaseOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.crm.XRef.IncomeTax;
import com.lanvinix.crm.XRef.Tax;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import org.junit.jupiter.api.Test;

class PurchaseOrderDetailTest {

    private final Session session = TestApp.session();

    /**
     * A purchase order (stored as its handler would), taxed or tax free; gives its id.
     */
    static int order(Session session, String code, boolean taxFree) {
        // Inserts straight into the table and returns the generated id through RETURNING. The
        // currency is the first item of that cross-reference list, and the target store is 7,
        // which the tests later expect on each line. The code is put into the SQL as given, so
        // callers pass a unique value built from System.nanoTime.
        return Tools.getIntValueQuery(session, "INSERT INTO PURCHASE_ORDERS (PUO_CODE, PUO_TARGET_STORE, PUO_TAX_FREE, PUO_CURRENCY, PUO_CREATED, PARTITION)"
                + " VALUES ('" + code + "', 7, " + taxFree + ", " + session.getXRefs(100).getItem(0).getId() + ", '2026-03-04 10:00', 1) RETURNING PUO_ID");
    }

    private PurchaseOrderDetail line(boolean taxFree) {
        PurchaseOrderDetail line = new PurchaseOrderDetail(new PurchaseOrder(session, order(session, "PO" + System.nanoTime(), taxFree)));
        line.setUnitPrice(12.5);
        line.setUnits(4);
        line.setExpensesAmount(3);
        line.setDiscountAmount(5);
        line.add(new Tax(session.getXRefs(60).getItem(0)));
        line.add(new Tax(session.getXRefs(60).getItem(1)));
        // The first tax is added a second time; the reload asserts two taxes, so the line keeps
        // each tax only once.
        line.add(new Tax(session.getXRefs(60).getItem(0)));
        line.add(new IncomeTax(session.getXRefs(61).getItem(0)));
        return line;
    }

    private String stored(PurchaseOrderDetail line) {
        // Joins the five stored values with ';' in one row, so a whole line is compared as one
        // string.
        return Tools.getStringValueQuery(session, "SELECT POD_GROSS_AMOUNT||';'||POD_TAXES_AMOUNT||';'||POD_INCOME_TAXES_AMOUNT||';'||POD_FINAL_PRICE||';'||POD_STORE"
                + " FROM PURCHASE_ORDER_DETAILS WHERE POD_ID=" + line.getId());
    }

    @Test
    void aLineIsStoredWithItsAmountsAndKeepsItsTaxesAndIncomeTaxesThroughAReload() {
        PurchaseOrderDetail line = line(false);
        assertTrue(line.save() && line.getId() > 0);
        // Worked: 12.5 x 4 = 50, plus 3 expenses and minus 5 discount gives 48 gross. Taxes are 48
        // x 31% = 14.88, income tax is 48 x 15% = 7.2, and the final price is 48 + 14.88 - 7.2 =
        // 55.68.
        assertEquals("48;14.88;7.2;55.68;7", stored(line), "21% + 10% and 15% of 12.5 x 4 + 3 - 5; the order's store");

        PurchaseOrderDetail loaded = new PurchaseOrderDetail(session, line.getId());
        assertEquals(2, loaded.getTaxesCount(), "each tax once");
        assertEquals(1, loaded.getIncomeTaxesCount());
        assertEquals(55.68, loaded.getFinalPrice());
        loaded.setUnits(2);
        // With two units the gross is 25 + 3 - 5 = 23. Removing the first tax leaves the 10% one,
        // so taxes are 2.3, income tax is 3.45 and the final price is 21.85. setUnits is not saved
        // on its own, so the stored row shows it only because removeTax saves the line.
        loaded.removeTax(0);
        assertEquals("23;2.3;3.45;21.85;7", stored(loaded), "removeTax saves at once");
        loaded.delete();
        assertTrue(Tools.getStringValueQuery(session, "SELECT POD_ID FROM PURCHASE_ORDER_DETAILS WHERE POD_ID=" + line.getId()).isEmpty());
    }

    @Test
    void theLinesOfATaxFreeOrderCarryNoTaxes() {
        PurchaseOrderDetail line = line(true);
        line.save();
        // The same line on a tax-free order: both tax amounts are zero, so the final price equals
        // the 48 gross.
        assertEquals("48;0;0;48;7", stored(line));
    }

    @Test
    void aLineFindsTheDeliveryNoteAndReceptionLinesThatBringItAndTheSalesOrderLineItServes() {
        PurchaseOrderDetail line = line(false);
        line.setSalesOrderDetailId(Tools.getIntValueQuery(session, "INSERT INTO SALES_ORDER_DETAILS (SOD_UNITS, PARTITION) VALUES (4, 1) RETURNING SOD_ID"));
        line.save();
        // The low 24 bits of the clock plus one, so always between 1 and 16777216. The same number
        // serves as the variant group and as the delivery note id, which keeps runs apart.
        int variant = (int) (System.nanoTime() & 0xFFFFFF) + 1;
        int red = Tools.getIntValueQuery(session, "INSERT INTO PRODUCT_VARIANT_COMBINATIONS (PVC_VARIANT, PVC_NAME, PARTITION) VALUES (" + variant + ", 'Red XL', 1) RETURNING PVC_ID");
        int product = Tools.getIntValueQuery(session, "INSERT INTO PRODUCTS (PRO_VARIANT, PARTITION) VALUES (" + variant + ", 1) RETURNING PRO_ID");
        int deliveryNote = variant;
        Tools.executeQuery(session, "UPDATE PURCHASE_ORDER_DETAILS SET POD_DELIVERY_NOTE=" + deliveryNote + ", POD_PRODUCT=" + product + ", POD_VARIANT=" + red
                + " WHERE POD_ID=" + line.getId());
        // Two delivery note rows point at the line, so loadDeliveryNoteDetails must count 2. Only
        // one reception row is made, and getReceptionOrderDetail must return it.
        Tools.executeQuery(session, "INSERT INTO DELIVERY_NOTE_DETAILS (DND_PURCHASE_ORDER_DETAIL, PARTITION) VALUES (" + line.getId() + ", 1), (" + line.getId() + ", 1)");
        int reception = Tools.getIntValueQuery(session, "INSERT INTO RECEPTION_ORDER_DETAILS (ROE_PURCHASE_ORDER_DETAIL, PARTITION) VALUES (" + line.getId() + ", 1) RETURNING ROE_ID");

        assertEquals(2, line.loadDeliveryNoteDetails().getCount());
        assertEquals(reception, line.getReceptionOrderDetail().getId());
        PurchaseOrderDetail found = new PurchaseOrderDetail(session);
        found.loadBySalesOrderDetailId(line.getSalesOrderDetailId());
        assertEquals(line.getId(), found.getId());
        assertEquals(line.getSalesOrderDetailId(), found.getSalesOrderDetail().getId());
        // loadDetails finds lines by delivery note id, and the variant string comes from the
        // combination row that POD_VARIANT points to.
        assertEquals("Red XL", ((PurchaseOrderDetail) found.loadDetails(deliveryNote).firstElement()).getVariantString());
    }
}
