/*
 * Drives the supplied-product controller through a logged-in Browser, one service per test (NEW,
 * NEW_EXPRESS, SAVE, DUPLICATE, DELETE, LIST, SELECT, AUTOCOMPLETE, the purchase-order line list
 * and both spreadsheet imports), then reloads the rows through SuppliedProduct to check what each
 * request stored. The helpers insert products and suppliers with plain SQL and save supplied
 * products through the model, so each test builds its own starting rows. Every code and name
 * carries the per-instance key, which keeps other rows out of filtered lists and limits the
 * duplicate checks to this test's own rows.
 */
package com.lanvinix.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.Product.SuppliedProduct;
import com.lanvinix.crm.PurchaseOrder.PurchaseOrder;
import com.lanvinix.crm.PurchaseOrder.PurchaseOrderDetail;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

class SuppliedProductControllerTest {

    /**
     * Each request appends the service name and that service's own query parameters to this
     * prefix.
     */
    private static final String URL = "ftrack?action=SuppliedProductController&service=";

    private final Session session = TestApp.session();
    private final Browser browser = new Browser().logIn();
    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh nanoTime-based
     * key for its codes and names.
     */
    private final String key = "K" + System.nanoTime();
    /**
     * The tests call these two ids euro and dollar: the first and second items the session returns
     * for getXRefs(100). They are read on every instance.
     */
    private final int euro = session.getXRefs(100).getItem(0).getId();
    private final int dollar = session.getXRefs(100).getItem(1).getId();

    /**
     * Inserts a product and returns its PRO_ID through RETURNING. The selling currency is always
     * dollar and the measuring type is always 607. The external code is "X-" plus the code and the
     * alias is "Alias of " plus the name. Tests pass 0 as the purchase currency to leave it unset,
     * so the supplier's currency gets chosen instead.
     */
    private int product(String code, String name, int purchaseCurrency) {
        return Tools.getIntValueQuery(session, "INSERT INTO PRODUCTS (PRO_CODE, PRO_EXTERNAL_CODE_1, PRO_NAME, PRO_ALIAS, PRO_MEASURING_TYPE, PRO_SELLING_CURRENCY,"
                + " PRO_PURCHASE_CURRENCY, PARTITION) VALUES ('" + code + "', 'X-" + code + "', '" + name + "', 'Alias of " + name + "', 607, " + dollar + ", "
                + purchaseCurrency + ", 1) RETURNING PRO_ID");
    }

    /**
     * Creates the organization through SelectBusinessPartnerTest's helper, named "Supplier " plus
     * the key, and sets its currency with SQL. The returned object is not reloaded after that
     * update.
     */
    private BusinessPartner supplier(int currency) {
        BusinessPartner supplier = SelectBusinessPartnerTest.organization(session, "Supplier " + key);
        Tools.executeQuery(session, "UPDATE BUSINESS_PARTNERS SET BUP_CURRENCY=" + currency + " WHERE BUP_ID=" + supplier.getId());
        return supplier;
    }

    /**
     * Saves through the model with territory 3 and the name "Name of " plus the code. The
     * assertion stops the test here if setup fails. Tests pass 0 for productId or supplierId to
     * get a row tied to no product or supplier.
     */
    private SuppliedProduct suppliedProduct(int productId, int supplierId, String code, double price) {
        SuppliedProduct sp = new SuppliedProduct(session);
        sp.setProductId(productId);
        sp.setSupplierId(supplierId);
        sp.setTerritoryId(3);
        sp.setCode(code);
        sp.setName("Name of " + code);
        sp.setPrice(price);
        assertTrue(sp.save());
        return sp;
    }

    /**
     * Reads the new or affected id from a JSON answer. The pattern is anchored, so the answer must
     * begin exactly with {"result":true,"object":{"id":. Any error answer, or a different field
     * order, fails the assertion, and the answer is shown as the message.
     */
    private int id(String answer) {
        Matcher id = Pattern.compile("^\\{\"result\":true,\"object\":\\{\"id\":(\\d+),").matcher(answer);
        assertTrue(id.find(), answer);
        return Integer.parseInt(id.group(1));
    }

    /**
     * Builds a legacy .xls workbook in memory, one sheet row per array row. Rows may differ in
     * length. Numbers become numeric cells (20 is stored as 20.0). Every other value is cast to
     * String, so any other type throws ClassCastException.
     */
    private static byte[] spreadsheet(Object[][] rows) throws Exception {
        try (HSSFWorkbook workbook = new HSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet();
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    if (rows[r][c] instanceof Number) {
                        row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
                    } else {
                        row.createCell(c).setCellValue((String) rows[r][c]);
                    }
                }
            }
            // The workbook must be written out before the bytes are taken; otherwise the array
            // would be empty.
            workbook.write(out);
            return out.toByteArray();
        }
    }

    /**
     * Checks three things. The wizard posts to step 1 with the save button enabled. A posted form
     * copies the product's name and alias and, because the drill has purchase currency 0, takes
     * the supplier's dollar. A second supplied product for the same supplier, product and
     * territory is refused with SP01.
     */
    @Test
    void newTakesTheProductsNamesAndPurchaseCurrencyElseTheSuppliersAndRefusesASecondOneInTheTerritory() {
        BusinessPartner supplier = supplier(dollar);
        int drill = product("D-" + key, "Drill", 0);
        String wizard = browser.get(URL + "NEW&bpid=" + supplier.getId() + "&prid=" + drill);
        // The "save()" followed by a space and ">" means the button has no disabled attribute;
        // compare the viewer test at the end.
        assertTrue(wizard.contains("action=\"ftrack?action=SuppliedProductController&amp;service=NEW&amp;step=1\"") && wizard.contains("onclick=\"save()\" >")
                && wizard.contains("name='product' value='" + drill + "'"), wizard);

        // Name/value pairs in order. Index 9 is the value after "product", which is replaced
        // further down.
        String[] form = { "company", "4", "infonode", "0", "code", "S-" + key, "supplier", Integer.toString(supplier.getId()), "product", Integer.toString(drill),
            "territory", "3", "price", "9.5" };
        SuppliedProduct sp = new SuppliedProduct(session, id(browser.get(URL + "NEW&step=1", form)));
        // Traced: code S-key, then name Drill and alias "Alias of Drill" from the product,
        // currency dollar from the supplier, measuring type 607 from the product, price 9.5 and
        // territory 3.
        assertEquals("S-" + key + ";Drill;Alias of Drill;" + dollar + ";607;9.5;3", sp.getCode() + ";" + sp.getName() + ";" + sp.getName2() + ";"
                + sp.getCurrencyId() + ";" + sp.getMeasuringTypeId() + ";" + sp.getPrice() + ";" + sp.getTerritoryId());
        assertTrue(browser.get(URL + "NEW&step=1", form).startsWith("{\"result\":false,\"error\":{\"code\":\"SP01\",\n\"description\":\"The supplier already has"));

        // Only the product changes; the code S-key stays the same, and the saw's purchase currency
        // euro is expected to win over the supplier's dollar.
        form[9] = Integer.toString(product("E-" + key, "Saw", euro));
        assertEquals(euro, new SuppliedProduct(session, id(browser.get(URL + "NEW&step=1", form))).getCurrencyId());
    }

    /**
     * The express dialog posts no supplier or territory, so the row is looked up with both set to
     * 0. It comes back active, with the product's name and the posted price and currency.
     */
    @Test
    void expressAddsAnActiveSuppliedProductAndClosesTheDialog() {
        int saw = product("X-" + key, "Saw", 0);
        assertTrue(browser.get(URL + "NEW_EXPRESS").contains("name='measuringtype'"));
        assertTrue(browser.get(URL + "NEW_EXPRESS&step=1", "product", Integer.toString(saw), "price", "4", "currency", Integer.toString(euro), "measuringtype", "607")
                .contains("window.top.closeWindow('DIALOG')"));
        SuppliedProduct sp = new SuppliedProduct(session);
        sp.loadUsingProductAndTerritoryAndSupplier(saw, 0, 0);
        assertEquals("Saw;4.0;" + euro + ";true", sp.getName() + ";" + sp.getPrice() + ";" + sp.getCurrencyId() + ";" + sp.isActive());
        // A second post for the same product is refused even without a currency. The error reaches
        // the page as a JavaScript alert with an escaped newline.
        assertTrue(browser.get(URL + "NEW_EXPRESS&step=1", "product", Integer.toString(saw), "price", "5").contains("alert('Error\\nThe supplier already has this product"),
                "a second one is refused");
    }

    /**
     * SAVE stores every posted field and answers with the stored object's JSON. EDIT shows the
     * values HTML-escaped. DUPLICATE stores the posted fields as a new row in another territory
     * and leaves the original as it was.
     */
    @Test
    void saveStoresTheFormEditShowsItAndDuplicateStoresItAsANewOne() {
        SuppliedProduct sp = suppliedProduct(product("S-" + key, "Saw", 0), 0, "C-" + key, 2);
        // "Saw <big>" is there to show on the EDIT page whether the name is escaped.
        String answer = browser.get(URL + "SAVE", "spid", Integer.toString(sp.getId()), "product", Integer.toString(sp.getProductId()), "code", "C2-" + key,
                "name", "Saw <big>", "price", "7.25", "minimunquantity", "10", "lotunits", "6", "deliverytime", "5", "currency", Integer.toString(euro),
                "territory", "3", "priority", "2", "conversionrate", "1.5", "description", "Blades");
        SuppliedProduct saved = new SuppliedProduct(session, sp.getId());
        assertEquals("{\"result\":true,\"object\":" + saved.toJSON() + "}", answer);
        // Traced: minimum quantity 10 and units per lot 6 come back as doubles, delivery time 5
        // stays an int, conversion rate is 1.5. Active is expected false after this form, which
        // posts no active field.
        assertEquals("C2-" + key + ";7.25;10.0;6.0;5;1.5;Blades;false", saved.getCode() + ";" + saved.getPrice() + ";" + saved.getMinimunOrderQuantity() + ";"
                + saved.getUnitsPerLot() + ";" + saved.getDeliveryTime() + ";" + saved.getConversionRate() + ";" + saved.getDescription() + ";" + saved.isActive());
        assertEquals(session.getUserId(), saved.getAudit().getUpdatedByUserId());
        String page = browser.get(URL + "EDIT&spid=" + sp.getId());
        assertTrue(page.contains("var URL = 'ftrack?action=SuppliedProductController&spid=" + sp.getId() + "&service=';") && page.contains("value='Saw &lt;big&gt;'")
                && page.contains(">Blades</textarea>"), page);

        int copy = id(browser.get(URL + "DUPLICATE", "spid", Integer.toString(sp.getId()), "product", Integer.toString(sp.getProductId()), "code", "C3-" + key,
                "name", "Copy", "price", "8", "territory", "4"));
        assertTrue(copy != sp.getId());
        assertEquals("C3-" + key + ";4;1.5", new SuppliedProduct(session, copy).getCode() + ";" + new SuppliedProduct(session, copy).getTerritoryId() + ";"
                + new SuppliedProduct(session, copy).getConversionRate(), "the fields that the form leaves out are copied");
        assertEquals("C2-" + key, new SuppliedProduct(session, sp.getId()).getCode());
        // A 101-character code is expected to make the insert fail in the database, and the
        // failure comes back under code SQL01.
        assertTrue(browser.get(URL + "DUPLICATE", "spid", Integer.toString(sp.getId()), "code", "C".repeat(101), "territory", "5")
                .startsWith("{\"result\":false,\"error\":{\"code\":\"SQL01\","));
    }

    @Test
    void deleteRemovesIt() {
        SuppliedProduct sp = suppliedProduct(0, 0, "D-" + key, 1);
        // DELETE answers with the deleted row's id. Reloading that id afterwards yields a new,
        // unsaved object.
        assertEquals(sp.getId(), id(browser.get(URL + "DELETE&spid=" + sp.getId())));
        assertTrue(new SuppliedProduct(session, sp.getId()).isNew());
    }

    /**
     * Two rows share the key: one linked to the supplier and the lathe, one linked to neither. The
     * supplier filter finds only the first, while a name wildcard in SELECT finds both.
     */
    @Test
    void listAndSelectFindByTheFiltersAndSelectHandsTheOneChosenBack() {
        BusinessPartner supplier = supplier(0);
        SuppliedProduct sp = suppliedProduct(product("L-" + key, "Lathe " + key, 0), supplier.getId(), "L-" + key, 3);
        suppliedProduct(0, 0, "M-" + key, 3);
        assertTrue(browser.get(URL + "LIST").contains("['code','name','supplier','product','price','currency','base_measuring_unit','active'], 'editSuppliedProduct')"));
        // The filter value is the lowercase "supplier " plus the key, yet it matches "Supplier "
        // plus the key. ff-b-active=1 keeps active rows, and each row also reports partition 1.
        assertEquals("{\"total\":1,\"rows\":[{\"id\":" + sp.getId() + ",\"code\":\"L-" + key + "\",\"name\":\"Name of L-" + key + "\",\"supplier\":\"Supplier " + key
                + "\",\"product\":\"Lathe " + key + "\",\"price\":3.0,\"currency\":\"\",\"base_measuring_unit\":\"\",\"active\":true,\"partition\":1}]}",
                browser.get(URL + "LIST&step=1&ff-s-supplier=supplier+" + key + "&ff-b-active=1"));

        // The q parameter is copied into the name filter of the SELECT page, and label is echoed
        // back in a hidden field.
        String page = browser.get(URL + "SELECT&q=Name+of+L-" + key + "&label=item");
        assertTrue(page.contains("name=\"ff-s-name\" value=\"Name of L-" + key + "\"") && page.contains("'sendBack')") && page.contains("id=\"label\" value=\"item\""), page);
        // The "*" in "Name of *-" matches both the L- and the M- codes, so total is 2.
        assertTrue(browser.get(URL + "SELECT&step=1&ff-s-name=Name+of+*-" + key).startsWith("{\"total\":2,"));
        // The label's apostrophe comes back escaped inside the JavaScript string. The chosen row
        // is handed to the top window as its JSON, and the select_supplied_product window is
        // closed.
        assertTrue(browser.get(URL + "SELECT&step=2&spid=" + sp.getId() + "&label=it's").contains("window.top.object_label='it\\'s';\nwindow.top.object_value="
                + sp.toJSON() + ";\nwindow.top.closeWindow('select_supplied_product');"));
    }

    /**
     * q=a matches the code "A-" plus the key. The inactive A2 row and the B row of supplier 0 are
     * left out. In this answer the id is quoted as a string.
     */
    @Test
    void autocompleteFindsTheActiveOnesOfTheSupplierByCodeOrName() {
        BusinessPartner supplier = supplier(0);
        SuppliedProduct sp = suppliedProduct(0, supplier.getId(), "A-" + key, 3);
        suppliedProduct(0, 0, "B-" + key, 3);
        SuppliedProduct inactive = suppliedProduct(0, supplier.getId(), "A2-" + key, 3);
        inactive.setActive(false);
        inactive.save();
        assertEquals("{\"total\":1,\"rows\":[{\"id\":\"" + sp.getId() + "\",\"code\":\"A-" + key + "\",\"name\":\"Name of A-" + key + "\",\"price\":3.0}]}",
                browser.get(URL + "AUTOCOMPLETE&bpid=" + supplier.getId() + "&q=a"));
        // bpid=0 limits the search to rows with no supplier. The lowercase query matches the name
        // "Name of B-" plus the key.
        assertTrue(browser.get(URL + "AUTOCOMPLETE&bpid=0&q=name+of+b-" + key).startsWith("{\"total\":1,"));
    }

    /**
     * The order is inserted with SQL in euro, and its line is saved through the model. The row
     * shows the order code and the date without time. Units and price use the session's number
     * format, so the expected text is built with Tools.formatNumber, and the price carries the
     * &euro; entity.
     */
    @Test
    void listPurchaseOrderDetailsShowsTheOrdersOfItsLines() {
        SuppliedProduct sp = suppliedProduct(0, 0, "P-" + key, 3);
        PurchaseOrderDetail line = new PurchaseOrderDetail(new PurchaseOrder(session, Tools.getIntValueQuery(session, "INSERT INTO PURCHASE_ORDERS (PUO_CODE, PUO_CURRENCY,"
                + " PUO_CREATED, PARTITION) VALUES ('PO-" + key + "', " + euro + ", '2026-03-04 10:00', 1) RETURNING PUO_ID")));
        line.setSuppliedProductId(sp.getId());
        line.setUnits(4);
        line.setUnitPrice(2.5);
        line.save();
        assertEquals("{\"total\":1,\"rows\":[{\"id\":\"" + line.getPurchaseOrderId() + "\",\"purchaseOrder\":\"PO-" + key + "\",\"date\":\"2026-03-04\","
                + "\"units\":\"" + Tools.formatNumber(session, 4) + "\",\"unitPrice\":\"" + Tools.formatNumber(session, 2.5) + "&euro;\",\"icon\":\"icon-purchaseorder\"}]}", browser.get(URL + "LIST_PURCHASE_ORDER_DETAILS&spid=" + sp.getId()));
    }

    /**
     * Step 1 turns the chosen supplier and territory into the step 2 upload URL. In the report,
     * lines count sheet rows from 0 with the header as row 0, and Total:5 includes the header. Row
     * 1 finds the drill's supplied product by product code and sets price 20. Row 3 has price 0
     * and is rejected. Row 4's code is unknown and is echoed escaped.
     */
    @Test
    void importBySupplierUpdatesThePricesCreatesTheMissingOnesAndReportsTheRest() throws Exception {
        BusinessPartner supplier = supplier(0);
        int drill = product("ID-" + key, "Drill", 0);
        int saw = product("IS-" + key, "Saw", 0);
        SuppliedProduct sp = suppliedProduct(drill, supplier.getId(), "I-" + key, 3);
        assertTrue(browser.get(URL + "IMPORT_BY_SUPPLIER").contains("service=IMPORT_BY_SUPPLIER&amp;step=1"));
        String next = "ftrack?action=SuppliedProductController&service=IMPORT_BY_SUPPLIER&step=2&bpid=" + supplier.getId() + "&teid=3";
        assertTrue(browser.get(URL + "IMPORT_BY_SUPPLIER&step=1", "supplier", Integer.toString(supplier.getId()), "territory", "3")
                .contains("action=\"" + next.replace("&", "&amp;") + "\""));

        // Row 2 names the saw by its external code "X-IS-" plus the key and has no supplied
        // product yet. The report lists it as not found, while the assertions below expect a row
        // built from its extra columns: name2, code, minimum quantity, delivery time and units per
        // lot.
        String report = browser.upload(next, "prices.xls", spreadsheet(new Object[][] { { "Code", "Price" }, { "ID-" + key, 20 },
            { "X-IS-" + key, 4.5, "Saw blade", "SB-" + key, 10, 5, 6 }, { "ID-" + key, 0 }, { "NO<" + key + ">", 1 } }));
        assertTrue(report.contains("Done.<br>Total:5<br>Rechazados:3<br>Line 2:Supplied Product not found<br>Line 3:Invalid price<br>Line 4:Product not found (NO&lt;"
                + key + "&gt;)<br>"), report);
        assertEquals(20.0, new SuppliedProduct(session, sp.getId()).getPrice());
        SuppliedProduct made = new SuppliedProduct(session);
        made.loadUsingProductAndTerritoryAndSupplier(saw, 3, supplier.getId());
        // Expected for the created row: price 4.5, currency dollar (the product's selling
        // currency; the supplier and the purchase currency are both 0), measuring type 607,
        // delivery time unit 1075.
        assertEquals("SB-" + key + ";Saw blade;4.5;" + dollar + ";607;10.0;5;1075;6.0", made.getCode() + ";" + made.getName2() + ";" + made.getPrice() + ";"
                + made.getCurrencyId() + ";" + made.getMeasuringTypeId() + ";" + made.getMinimunOrderQuantity() + ";" + made.getDeliveryTime() + ";"
                + made.getDeliveryTimeUnitId() + ";" + made.getUnitsPerLot());
    }

    /**
     * Each row gives the code, price, two text columns, three numbers, the supplier id and the
     * territory. Row 1 updates the drill's existing row to 20. Row 2 finds the drill by external
     * code and creates "JS" in territory 4. Row 3 names supplier "0" and is rejected. Unlike
     * IMPORT_BY_SUPPLIER, Total counts only the 3 data rows.
     */
    @Test
    void importMakesOrUpdatesTheSuppliedProductOfEachRowAndReportsTheRejectedOnes() throws Exception {
        BusinessPartner supplier = supplier(euro);
        int drill = product("JD-" + key, "Drill", 0);
        SuppliedProduct sp = suppliedProduct(drill, supplier.getId(), "J-" + key, 3);
        assertTrue(browser.get(URL + "IMPORT").contains("action=\"ftrack?action=SuppliedProductController&amp;service=IMPORT&amp;step=1\""));
        String id = Integer.toString(supplier.getId());
        String report = browser.upload("ftrack?action=SuppliedProductController&service=IMPORT&step=1", "prices.xls", spreadsheet(new Object[][] { { "Code" },
            { "JD-" + key, 20, "", "", 0, 0, 0, id, 3 }, { "X-JD-" + key, 7, "Drill", "JS", 2, 1, 1, id, 4 }, { "JD-" + key, 5, "", "", 0, 0, 0, "0", 3 } }));
        assertTrue(report.contains("<p>Total: 3 &middot; Rejected: 1</p>\n<ul><li>Line 3: Supplier not found (JD-" + key + ")</li>"), report);
        assertEquals(20.0, new SuppliedProduct(session, sp.getId()).getPrice());
        SuppliedProduct made = new SuppliedProduct(session);
        made.loadUsingProductAndTerritoryAndSupplier(drill, 4, supplier.getId());
        // Neither the form nor the product gives a purchase currency here, so the supplier's euro
        // is expected.
        assertEquals("JS;7.0;" + euro, made.getCode() + ";" + made.getPrice() + ";" + made.getCurrencyId(), "in the supplier's currency");
    }

    /**
     * The user is inserted with rights '<8=1/>'. Logged in as that user, the NEW wizard shows its
     * save button disabled.
     */
    @Test
    void aUserWithoutTheRightToAddCannotSaveANewOne() {
        Tools.executeQuery(session, "INSERT INTO USERS (USR_LOGIN, USR_PASSWORD, USR_FIRST_NAME, USR_RIGHTS, PARTITION) VALUES ('view" + key + "', 'pw', 'Viewer', '<8=1/>', 1)");
        Browser viewer = new Browser();
        viewer.logIn("view" + key, "pw");
        assertTrue(viewer.get(URL + "NEW").contains("onclick=\"save()\" disabled>"));
    }
}
