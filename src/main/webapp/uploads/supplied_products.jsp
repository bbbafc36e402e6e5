<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../templates/init.jspf" %><%@ page import="com.lanvinix.crm.BusinessPartner.BusinessPartner,com.lanvinix.crm.Product.Product,com.lanvinix.crm.Product.SuppliedProduct,com.lanvinix.site.beans.html.FileUploader,com.lanvinix.util.SimpleExcelSheetReader" %><%
    // IMPORT step 1: the spreadsheet uploaded (.xls; its first sheet, a row of titles first), a
    // supplied product a row: A the product's code or external code 1, B price, C name, D the
    // supplier's code for it, E minimum units, F delivery days, G units per lot, H the supplier's id,
    // I the territory's id. The supplied product that the supplier has of the product in the
    // territory gets the price; a missing one is made (in the product's purchase currency, else the
    // supplier's, else the default one). A row with no price or a code of 3 characters or fewer, or
    // whose product or supplier is not found, is rejected.
    FileUploader upload = new FileUploader(s, request);
    StringBuffer report = new StringBuffer();
    int rows = 0, rejected = 0;
    if (upload.doUpload()) {
        SimpleExcelSheetReader reader = new SimpleExcelSheetReader(upload.getTempFileName());
        rows = Math.max(reader.getRowsCount(0) - 1, 0);
        for (int i = 1; i <= rows; i++) {
            String code = reader.read(0, i, 0);
            double price = Tools.stringToDouble(reader.read(0, i, 1));
            Product p = new Product(s, code);
            if (p.isNew()) {
                p.loadUsingExternalCode1(code);
            }
            BusinessPartner supplier = new BusinessPartner(s, Tools.stringToInt(reader.read(0, i, 7)));
            SuppliedProduct sp = new SuppliedProduct(s);
            sp.loadUsingProductAndTerritoryAndSupplier(p.getId(), Tools.stringToInt(reader.read(0, i, 8)), supplier.getId());
            String error = price <= 0 || code.length() <= 3 ? "MSG_INVALID_PRICE" : p.isNew() ? "MSG_PRODUCT_NOT_FOUND"
                    : supplier.isNew() ? "MSG_SUPPLIER_NOT_FOUND" : "";
            if (error.isEmpty() && sp.isNew()) {
                sp.setCompanyId(s.getParameters().getBaseBusinessPartner(0).getId());
                sp.setProductId(p.getId());
                sp.setSupplierId(supplier.getId());
                sp.setTerritoryId(Tools.stringToInt(reader.read(0, i, 8)));
                int currency = p.getMaterialsData().getPurchaseCurrencyId();
                currency = currency != 0 ? currency : supplier.getCurrencyId() != 0 ? supplier.getCurrencyId() : s.getParameters().getDefaultCurrencyId();
                sp.setCurrencyId(currency);
                sp.setMeasuringTypeId(p.getMeasuringTypeId());
                sp.setName(reader.read(0, i, 2));
                sp.setName2(reader.read(0, i, 2));
                sp.setCode(reader.read(0, i, 3));
                sp.setMinimunOrderQuantity(Tools.stringToDouble(reader.read(0, i, 4)));
                sp.setDeliveryTime(Tools.stringToInt(reader.read(0, i, 5)));
                sp.setDeliveryTimeUnitId(s.getXRef(104, 86400).getId());
                sp.setUnitsPerLot(Tools.stringToDouble(reader.read(0, i, 6)));
            }
            sp.setPrice(price);
            if (error.isEmpty() && !sp.save()) {
                error = sp.getLastError().getMessage();
            }
            if (!error.isEmpty()) {
                rejected++;
                report.append("<li>" + app.translate(s, "LINE") + " " + i + ": " + Tools.stringToXMLString(app.translate(s, error) + " (" + code + ")") + "</li>\n");
            }
        }
    } else {
        report.append("<li>" + Tools.stringToXMLString(upload.getLastErrorMessage()) + "</li>\n");
    }
%>
<h1><%= app.translate(s, "IMPORT") %></h1>
<p><%= app.translate(s, "TOTAL") %>: <%= rows %> &middot; <%= app.translate(s, "REJECTED") %>: <%= rejected %></p>
<ul><%= report %></ul>
<script>window.top.refreshWindow('SUPPLIED_PRODUCTS');</script>
