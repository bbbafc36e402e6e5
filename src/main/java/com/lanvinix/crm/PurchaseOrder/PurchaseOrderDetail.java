/*
 * Represents one line of a purchase order (product or supplied product, quantity, unit price,
 * discount, expenses, tax lists and reception state) stored as a row of PURCHASE_ORDER_DETAILS
 * within the session's partition. Reads go through load or loadVector into loadRecord, which also
 * rebuilds the tax lists from the POD_config XML. Writes go through save, which inserts through
 * create while id is 0 and updates otherwise, storing both the raw fields and the derived gross,
 * tax and final amounts. Those amounts come from getGrossAmount, and taxes apply only when the
 * parent order is not tax-free. Related order, product, store and sales-order line are loaded
 * lazily and cached, and each id setter clears its cache.
 */
package com.lanvinix.crm.PurchaseOrder;

import com.lanvinix.crm.DeliveryNote.DeliveryNoteDetails;
import com.lanvinix.crm.Product.Product;
import com.lanvinix.crm.Product.SuppliedProduct;
import com.lanvinix.crm.SalesOrder.SalesOrderDetail;
import com.lanvinix.crm.Store.ReceptionOrderDetail;
import com.lanvinix.crm.Store.Store;
import com.lanvinix.crm.XRef.IncomeTax;
import com.lanvinix.crm.XRef.Tax;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;
import com.lanvinix.util.XMLparser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class PurchaseOrderDetail{

    /**
     * Zero means the line has not been stored yet; isNew and save rely on this, and create fills
     * it from the generated key.
     */
    private int id = 0;
    private String suppliedProductCode = "";
    private int purchaseOrderId = 0;
    private int storeId = 0;
    private int productId = 0;
    private double unitPrice = 0;
    private String description = "";
    private String description2 = "";
    /**
     * Defaults to one unit, so a fresh line has a nonzero quantity for the gross amount.
     */
    private double units = 1;
    private int variantId=0;
    private double discountAmount = 0;
    /**
     * Holds Tax objects. add rejects ids already present, and the list is persisted only through
     * the XML from encodeTaxes.
     */
    private Vector taxes = new Vector();
    /**
     * Holds IncomeTax objects, handled the same way as taxes but subtracted in getFinalPrice
     * instead of added.
     */
    private Vector incomeTaxes = new Vector();
    private double receivedUnits=0;
    private com.lanvinix.util.XDate estimatedReception = new com.lanvinix.util.XDate(null);
    private double expensesAmount = 0;
    private int measuringTypeId=0;
	private int suppliedProductId=0;
    private int salesOrderDetailId=0;

    /**
     * Lazy caches for related records. Each is built from its id field on first access and reset
     * to null when that id changes, so a stale object is never returned after a setter call.
     */
    private PurchaseOrder purchaseOrder;
    private SalesOrderDetail salesOrderDetail;
    private Product product;
    private Store store;

    public XDate getEstimatedReception() {
        return estimatedReception;
    }

    public void setEstimatedReception(XDate value) {
        estimatedReception = value;
    }

    /**
     * Set by create and save when the statement throws, and reset to null when a write succeeds;
     * callers read it after a false result.
     */
    private com.lanvinix.util.Error lastError = null;
    private Session session;

    public PurchaseOrderDetail(Session session) {
        this.session = session;
    }

    /**
     * Loads the row matching this id in the session's partition. If no row matches, the fields
     * keep their defaults but id stays as given, so isNew reports false.
     */
    public PurchaseOrderDetail(Session session, int id){
        this.session = session;
        this.id = id;
        String query = "SELECT * FROM PURCHASE_ORDER_DETAILS WHERE PARTITION=" + session.getPartitionIdString() + " AND POD_ID = " + Integer.toString(id);
        load(query);
    }

    /**
     * Links the new line to the given order's id and its target store. The order object itself is
     * not cached, because setPurchaseOrderId clears the cache, so getPurchaseOrder later rebuilds
     * it from the id.
     */
    public PurchaseOrderDetail(PurchaseOrder purchaseOrder){
        this.session = purchaseOrder.getSession();
        setPurchaseOrderId(purchaseOrder.getId());
        storeId = purchaseOrder.getTargetStoreId();
    }

    public String getSuppliedProductCode() {
        return suppliedProductCode;
    }

    public void setSuppliedProductCode(String value) {
        suppliedProductCode = value;
    }

    public int getStoreId() {
        return storeId;
    }

    public int getSuppliedProductId() {
		return suppliedProductId;
	}
	public void setSuppliedProductId(int value) {
		suppliedProductId=value;
	}

    /**
     * Builds a fresh SuppliedProduct on every call with no cache, so each getMeasuringTypeId call
     * on a line with a supplied product constructs one again.
     */
    public SuppliedProduct getSuppliedProduct(){
        return new SuppliedProduct(session,suppliedProductId);
    }

    /**
     * Clears the cached Store so getStore reloads it for the new id.
     */
    public void setStoreId(int value) {
        store = null;
        storeId = value;
    }

    public int getVariantId(){return variantId;}
    public void setVariantId(int value){variantId=value;}

    /**
     * Returns an empty string unless the product's materials data has a variant id. Otherwise it
     * formats the combination that the variant definition holds for this line's variantId.
     */
    public String getVariantString(){
        String ret="";
        if(getProduct().getMaterialsData().getVariantId()!=0){
            ret=getProduct().getMaterialsData().getVariant().getVariantConbination(variantId).toString();
        }
        return ret;
    }

    public XRef getMeasuringType(){
        return session.getXRef(getMeasuringTypeId());
    }

    /**
     * The stored value is overwritten on each call: the supplied product's measuring type wins
     * when suppliedProductId is set, then the product's when productId is set. The value from
     * setMeasuringTypeId survives only when both ids are 0. For example, with productId 12 and
     * suppliedProductId 0, the result is always product 12's type, whatever was stored.
     */
    public int getMeasuringTypeId() {
		if(suppliedProductId!=0)
			measuringTypeId = getSuppliedProduct().getMeasuringTypeId();
		else	if(productId!=0) 	measuringTypeId = getProduct().getMeasuringTypeId();			
		return measuringTypeId;
	}
	public void setMeasuringTypeId(int value) {
		measuringTypeId = value;
	}
	
	public int getSalesOrderDetailId() {
		return salesOrderDetailId;
	}
	public void setSalesOrderDetailId(int value) {
		salesOrderDetail = null;
		salesOrderDetailId = value;
	}

	/**
	 * Cached after the first call; with salesOrderDetailId 0 it still builds a SalesOrderDetail
	 * for id 0.
	 */
	public SalesOrderDetail getSalesOrderDetail(){
		if(salesOrderDetail==null) salesOrderDetail = new SalesOrderDetail(session,salesOrderDetailId);
		return salesOrderDetail;
	}

    public Store getStore() {
        if(store==null)store=new Store(session,storeId);
        return store;
    }

    /**
     * Like the other amount getters, this rounds to the session's precision on read while the
     * field keeps full precision. Values written to the database are therefore rounded.
     */
    public double getExpensesAmount() {
        return Tools.round(expensesAmount, session.getParameters().getPrecision());
    }

    public void setExpensesAmount(double value) {
        expensesAmount = value;
    }

    public double getReceivedUnits() {
        return Tools.round(receivedUnits, session.getParameters().getPrecision());
    }
    public void setReceivedUnits(double value) {
        receivedUnits = value;
    }
    /**
     * Compares the unrounded fields exactly, unlike isReceived, which compares the rounded values,
     * so the two can disagree when the values differ only beyond the precision.
     */
    public boolean isReceivedUnits(){
        if(receivedUnits==units) return true;
        return false;
    }

    public double getUnitPrice() {
        return Tools.round(unitPrice, session.getParameters().getPrecision());
    }
    public void setUnitPrice(double value){
        unitPrice = value;
    }

    public int getId() {
        return id;
    }

    public int getProductId() {
        return productId;
    }

    public void setUnits(double value) {
        units = value;
    }

    public double getUnits() {
        return Tools.round(units, session.getParameters().getPrecision());
    }

    public com.lanvinix.util.Error getLastError() {
        return lastError;
    }

    public Session getSession() {
        return session;
    }

    public Product getProduct(){
        if(product == null) product = new Product(session, productId);
        return product;
    }

    /**
     * A line counts as new only while id is 0. loadRecord and create set the id, and delete does
     * not reset it.
     */
    public boolean isNew(){
        if(id == 0) return true;
        return false;
    }

    public void setDescription(String value) {
        description = value;
    }

    public String getDescription2() {
        return description2;
    }

    public void setDescription2(String value) {
        description2 = value;
    }

    public String getDescription() {
        return description;
    }

    public void setProductId(int value) {
        productId = value;
        product = null;
    }

    /**
     * Caches the given object directly and takes its id, unlike setProductId, which forces a
     * reload.
     */
    public void setProduct(Product product) {
        productId = product.getId();
        this.product = product;
    }

    public void setPurchaseOrderId(int value) {
        purchaseOrderId = value;
        purchaseOrder = null;
    }

    public int getPurchaseOrderId() {
        return purchaseOrderId;
    }
    public PurchaseOrder getPurchaseOrder(){
        if(purchaseOrder==null){
            purchaseOrder=new PurchaseOrder(session, purchaseOrderId);
        }
        return purchaseOrder;
    }

    /**
     * Uses the raw fields, not the rounded getters. For example, a discount of 5 on 3 units at 10
     * gives 5*100/30 = 16.67 percent.
     */
    public double getDiscountRate() {
        return (discountAmount * 100) / (unitPrice * units);
    }

    /**
     * Reads only the first row of the result into this object. Any exception is logged through the
     * session and leaves the fields as they were, and the connection is always returned in the
     * finally block.
     */
    private void load(String query) {
        if(session.getParameters().debugSQL())System.out.println("PurchaseOrderDetail.load()");
        Statement statement = null;
        try {
            Connection connection=session.getConnection("PurchaseOrderDetail.load");
            statement = connection.createStatement();
            ResultSet rs = statement.executeQuery(query);
            if (rs.next()) loadRecord(rs);
            rs.close();
        }
        catch (Exception e) {
            session.errorLog(e);
        }
        finally {
            session.returnConnection("PurchaseOrderDetail.load",statement);
        }
    }

    /**
     * Copies one result row into this object. Ids go through their setters so cached related
     * objects are cleared, and the config memo is decoded into the tax and income-tax lists.
     * Because the caller owns the ResultSet, this method neither advances nor closes it.
     */
    public void loadRecord(ResultSet resultSet){
        Record r=new Record(resultSet);
        id = r.getInt("POD_ID");
        suppliedProductCode=r.getString("POD_SUPPLIED_PRODUCT_CODE");
        setPurchaseOrderId(r.getInt("POD_PURCHASE_ORDER"));
        setProductId(r.getInt("POD_PRODUCT"));
		setSuppliedProductId(r.getInt("POD_SUPPLIED_PRODUCT"));
        setStoreId(r.getInt("POD_STORE"));
        setSalesOrderDetailId(r.getInt("POD_SALES_ORDER_DETAIL"));
        setMeasuringTypeId(r.getInt("POD_MEASURING_TYPE"));
        units = r.getDouble("POD_UNITS");
        discountAmount = r.getDouble("POD_discount_amount");
        unitPrice = r.getDouble("POD_UNIT_PRICE");
        description = r.getMemo("POD_DESCRIPTION");
        description2 = r.getMemo("POD_DESCRIPTION_2");
        setDiscountAmount(r.getDouble("POD_discount_amount"));
        setExpensesAmount(r.getDouble("POD_expenses_amount"));
        setReceivedUnits(r.getDouble("pod_received_units"));
        String config = r.getMemo("POD_config");
        XMLparser parser = new XMLparser(config);
        decodeTaxes(config);
        setEstimatedReception(r.getXDate("POD_ESTIMATED_RECEPTION"));
        setVariantId(r.getInt("POD_VARIANT"));
    }

    /**
     * Inserts this line and stores the database-generated POD_ID in id. The amount columns are
     * computed at insert time from the rounded getters and the current tax lists, so
     * getPurchaseOrder is loaded to check tax-free status. On failure it returns false, prints the
     * stack trace and sets lastError, and id stays 0.
     */
    private boolean create() {
        if(session.getParameters().debugSQL())System.out.println("PurchaseOrderDetail.create()");
        boolean ret=false;
        PreparedStatement preparedStatement = null;
        try {
            String query = "INSERT INTO PURCHASE_ORDER_DETAILS (" +
                    "POD_PURCHASE_ORDER," +
                    "POD_PRODUCT," +
                    "POD_UNITS," +
                    "POD_CUSTOM," +
                    "POD_UNIT_PRICE," +
                    "POD_DESCRIPTION," +
                    "PARTITION," +
                    "POD_config," +
                    "POD_gross_amount," +
                    "POD_taxes_amount," +
                    "POD_income_taxes_amount," +
                    "POD_discount_amount," +
                    "POD_final_price," +
                    "pod_received_units," +
                    "POD_ESTIMATED_RECEPTION," +
                    "POD_STORE," +
                    "pod_expenses_amount," +
					"POD_MEASURING_TYPE," +
					"POD_SUPPLIED_PRODUCT_CODE," +
					"POD_SUPPLIED_PRODUCT," +
                    "POD_DESCRIPTION_2," +
                    "POD_SALES_ORDER_DETAIL," +
                    "POD_VARIANT" +
                    ") VALUES (" +
                    "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            Connection connection=session.getConnection("DeliveryNoteDetail.create");
            preparedStatement = connection.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
            preparedStatement.setInt(1,purchaseOrderId);
            preparedStatement.setInt(2,productId);
            preparedStatement.setDouble(3, getUnits());
            // POD_CUSTOM is always written as an empty string.
            preparedStatement.setObject(4,"");
            preparedStatement.setDouble(5, getUnitPrice());
            preparedStatement.setObject(6,description);
            preparedStatement.setInt(7,session.getPartitionId());
            preparedStatement.setObject(8,configXml());
            preparedStatement.setDouble(9,getGrossAmount());
            preparedStatement.setDouble(10,getTaxAmount());
            preparedStatement.setDouble(11,getIncomeTaxAmount());
            preparedStatement.setDouble(12,getDiscountAmount());
            preparedStatement.setDouble(13,getFinalPrice());
            preparedStatement.setDouble(14, getReceivedUnits());
            preparedStatement.setTimestamp(15, getEstimatedReception().getTimestamp());
            preparedStatement.setInt(16, storeId);
            preparedStatement.setDouble(17,getExpensesAmount());
            // Uses the getter, so the stored measuring type is the one derived from the supplied
            // product or product when either is set.
            preparedStatement.setInt(18,getMeasuringTypeId());
            preparedStatement.setString(19,suppliedProductCode);
            preparedStatement.setInt(20,suppliedProductId);
            preparedStatement.setObject(21, description2);
            preparedStatement.setInt(22,getSalesOrderDetailId());
            preparedStatement.setInt(23,variantId);

            preparedStatement.executeUpdate();
            ResultSet generatedKeys = preparedStatement.getGeneratedKeys();
            // The id is read from the key column by name through Tools.getGeneratedKey; if no key
            // row comes back, id stays 0 and the line still counts as new.
            if(generatedKeys != null && generatedKeys.next()) {
                id = Tools.getGeneratedKey(generatedKeys,"POD_ID");
            }
            generatedKeys.close();
            ret=true;
            lastError = null;
        }
        catch(Exception e){
            e.printStackTrace();
            lastError = new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR, e.toString());
        }
        finally {
            session.returnConnection("PurchaseOrderDetail.create", preparedStatement);
        }
        return ret;
    }

    /**
     * Delegates to create for new lines. Otherwise it rewrites every column of the row matching id
     * and partition, recomputing the stored amounts the same way create does. It returns true when
     * the statement runs, even if no row matched.
     */
    public boolean save() {
        if(isNew()) return create();

        PreparedStatement preparedStatement = null;
        boolean ret=false;
        try {
            Connection connection=session.getConnection("DeliveryNoteDetail.create");
            preparedStatement = connection.prepareStatement("UPDATE PURCHASE_ORDER_DETAILS set POD_PURCHASE_ORDER=?,POD_PRODUCT=?,POD_UNITS=?,POD_CUSTOM=?,POD_UNIT_PRICE=?,POD_DESCRIPTION=?,pod_CONFIG=?,pod_gross_amount=?,pod_taxes_amount=?,pod_income_taxes_amount=?,pod_discount_amount=?,pod_final_price=?,pod_received_units=?,pod_estimated_reception=?,pod_store=?,pod_expenses_amount=?,POD_MEASURING_TYPE=?,POD_SUPPLIED_PRODUCT_CODE=?,pod_supplied_product=?,POD_DESCRIPTION_2=?,POD_SALES_ORDER_DETAIL=?,POD_VARIANT=?  where pod_id=? and partition=?");
            preparedStatement.setInt(1,purchaseOrderId);
            preparedStatement.setInt(2,productId);
            preparedStatement.setDouble(3, getUnits());
            preparedStatement.setObject(4,"");
            preparedStatement.setDouble(5, getUnitPrice());
            preparedStatement.setObject(6,description);
            preparedStatement.setObject(7,configXml());
            preparedStatement.setDouble(8,getGrossAmount());
            preparedStatement.setDouble(9,getTaxAmount());
            preparedStatement.setDouble(10,getIncomeTaxAmount());
            preparedStatement.setDouble(11,getDiscountAmount());
            preparedStatement.setDouble(12,getFinalPrice());
            preparedStatement.setDouble(13, getReceivedUnits());
            preparedStatement.setTimestamp(14, getEstimatedReception().getTimestamp());
            preparedStatement.setInt(15, storeId);
            preparedStatement.setDouble(16,getExpensesAmount());
            preparedStatement.setInt(17,getMeasuringTypeId());
            preparedStatement.setString(18,suppliedProductCode);
            preparedStatement.setInt(19,suppliedProductId);
            preparedStatement.setObject(20, description2);
            preparedStatement.setInt(21,getSalesOrderDetailId());
            preparedStatement.setInt(22,variantId);
            // The WHERE clause also filters on partition, so a line can update only a row in the
            // session's own partition.
            preparedStatement.setInt(23,id);
            preparedStatement.setInt(24,session.getPartitionId());
            preparedStatement.executeUpdate();
            ret=true;
            lastError = null;
        }
        catch (Exception e) {
            session.errorLog(e);
            lastError = new com.lanvinix.util.Error(com.lanvinix.util.Error.GENERAL_SQL_ERROR, e.toString());
        }
        finally{
            session.returnConnection("InvoiceDetail.save", preparedStatement);
        }
        return ret;
    }

    /**
     * Does nothing for an unsaved line. After deleting, the in-memory object keeps its id, so a
     * later save issues an UPDATE rather than a new insert.
     */
    public void delete() {
        if(session.getParameters().debugSQL())System.out.println("PurchaseOrderDetail.delete()");
        if (id != 0) {
            String query = "DELETE FROM  PURCHASE_ORDER_DETAILS WHERE PARTITION=" + session.getPartitionIdString() + " AND POD_ID=" + Integer.toString(id);
            Tools.executeQuery(session, query);
        }
    }

    /**
     * Builds one detail per matching row in the session's partition, keyed by the delivery-note
     * column, and returns an empty Vector when none match or the query fails.
     */
    public Vector loadDetails(int deliveryNoteId){
        if(session.getParameters().debugSQL())System.out.println("PurchaseOrderDetail.loadDetails()");
        String query = "SELECT * FROM PURCHASE_ORDER_DETAILS WHERE PARTITION=" + session.getPartitionIdString() + " AND  POD_DELIVERY_NOTE=" + Integer.toString(deliveryNoteId);
        return loadVector(query);
    }

    /**
     * Each row gets its own PurchaseOrderDetail that shares this session. Errors are logged and
     * the rows read so far are returned.
     */
    private Vector loadVector(String query){
        Vector v = new Vector();
        Statement statement = null;
        try {
            Connection connection=session.getConnection("PurchaseOrderDetail.loadVector");
            statement = connection.createStatement();
            ResultSet rs = statement.executeQuery(query);
            while (rs.next()){
                PurchaseOrderDetail purchaseOrderDetail = new PurchaseOrderDetail(session);
                purchaseOrderDetail.loadRecord(rs);
                v.addElement(purchaseOrderDetail);
            }
            rs.close();
        }
        catch (Exception e) {
            session.errorLog(e);
        }
        finally {
            session.returnConnection("PurchaseOrderDetail.loadVector", statement);
        }
        return v;
    }

    public double getDiscountAmount() {
        return Tools.round(discountAmount, session.getParameters().getPrecision());
    }

    public void setDiscountAmount(double value) {
        discountAmount = value;
    }

    /**
     * The config column currently carries only the tax XML, so adding other settings here changes
     * what decodeTaxes must skip.
     */
    private String configXml(){
        String ret="";
        ret += encodeTaxes();
        return ret;
    }

    /**
     * Replaces both lists. For each of the items count under "taxes" and "income-taxes", it reads
     * the "type" attribute of itemN as an XRef id and wraps the session's XRef in a Tax or
     * IncomeTax. With a count of 0 or a missing tag, the list ends up empty.
     */
    public void decodeTaxes(String xml) {
        XMLparser parser = new XMLparser(xml);
        XMLparser des = new XMLparser(parser.parseTag("taxes"));
        taxes = new Vector();
        int count = des.parseInt("items");
        for (int i = 0; i < count; i++) {
            int idx = des.parseInt("item" + Integer.toString(i), "type");
            Tax t = new Tax(session.getXRef(idx));
            taxes.add(t);
        }
        XMLparser des2 = new XMLparser(parser.parseTag("income-taxes"));
        incomeTaxes = new Vector();
        count = des2.parseInt("items");
        for (int i = 0; i < count; i++) {
            int idx = des2.parseInt("item" + Integer.toString(i), "type");
            IncomeTax t = new IncomeTax(session.getXRef(idx));
            incomeTaxes.add(t);
        }
    }

    /**
     * Writes each list as an items count followed by item0, item1 and so on, each wrapping the
     * tax's own encode output. decodeTaxes reads the items count and the type attribute of each
     * item.
     */
    public String encodeTaxes() {
        StringBuffer xml = new StringBuffer();
        xml.append("<taxes>");
        xml.append("<items>" + Integer.toString(taxes.size()) + "</items>");
        for (int i = 0; i < taxes.size(); i++) {
            Tax tax = (Tax) taxes.elementAt(i);
            xml.append("<item" + Integer.toString(i) + ">\n");
            xml.append(tax.encode());
            xml.append("</item" + Integer.toString(i) + ">\n");
        }
        xml.append("</taxes>");
        xml.append("<income-taxes>");
        xml.append("<items=" + Integer.toString(incomeTaxes.size()) + "/>");
        for (int i = 0; i < incomeTaxes.size(); i++) {
            IncomeTax tax = (IncomeTax) incomeTaxes.elementAt(i);
            xml.append("<item" + Integer.toString(i) + ">\n");
            xml.append(tax.encode());
            xml.append("</item" + Integer.toString(i) + ">\n");
        }
        xml.append("</income-taxes>");
        return xml.toString();
    }

    /**
     * Adding a tax whose id is already in the list is ignored, so each tax id appears at most
     * once; the income-tax variant below follows the same rule.
     */
    public void add(Tax tax) {
        for (int i = 0; i < getTaxesCount(); i++) {
            if (getTax(i).getId() == tax.getId()) return;
        }
        taxes.add(tax);
    }

    public int getTaxesCount() {
        return taxes.size();
    }

    public Tax getTax(int index) {
        return (Tax)taxes.elementAt(index);
    }

    public void add(IncomeTax incomeTax) {
        for (int i = 0; i < getIncomeTaxesCount(); i++) {
            if (getIncomeTax(i).getId() == incomeTax.getId()) return;
        }
        incomeTaxes.add(incomeTax);
    }

    public int getIncomeTaxesCount() {
        return incomeTaxes.size();
    }

    public IncomeTax getIncomeTax(int index) {
        return (IncomeTax) incomeTaxes.elementAt(index);
    }

    /**
     * Expenses are added and the discount subtracted after multiplying, all from rounded values.
     * For example, price 10, units 3, expenses 2 and discount 5 give 10*3+2-5 = 27.
     */
    public double getGrossAmount() {
        double p=getUnitPrice();
        double u=getUnits();
        double t=getExpensesAmount();
        return (p * u + t)-getDiscountAmount();
    }

    /**
     * Only the in-memory list is cleared; the stored config changes on the next save.
     */
    public void clearTaxes() {
        taxes = new Vector();
    }

    public void clearIncomeTaxes() {
        incomeTaxes = new Vector();
    }

    /**
     * Each tax is applied to the same gross amount and the results are summed, not compounded. It
     * loads the parent order on first use, and returns 0 whenever that order is tax-free.
     */
    public double getTaxAmount() {
        double ret=0;
        if (!getPurchaseOrder().isTaxFree()) {
            double base = getGrossAmount();
            for (int i = 0; i < taxes.size(); i++) {
                Tax tax = (Tax) taxes.elementAt(i);
                ret += tax.getTaxAmount(base);
            }
        }
        return Tools.round(ret, session.getParameters().getPrecision());
    }

    public double getIncomeTaxAmount() {
        double ret=0;
        if (!getPurchaseOrder().isTaxFree()) {
            double base = getGrossAmount();
            for (int i = 0; i < incomeTaxes.size(); i++) {
                IncomeTax incomeTax = (IncomeTax) incomeTaxes.elementAt(i);
                ret += incomeTax.getTaxAmount(base);
            }
        }
        return Tools.round(ret, session.getParameters().getPrecision());
    }

    /**
     * Income tax is withheld and regular tax added. For example, with gross 27, tax 5.67 and
     * income tax 0.27, the result is 27-0.27+5.67 = 32.40, then rounded.
     */
    public double getFinalPrice() {
        return Tools.round(getGrossAmount() - getIncomeTaxAmount() + getTaxAmount(), session.getParameters().getPrecision());
    }

    /**
     * Serialises the line with its computed totals, and each tax entry is rendered against the
     * current gross amount. measuringTypeId is the stored field, so it can differ from what
     * getMeasuringTypeId would derive.
     */
    public String toJSON(){
        StringBuffer json=new StringBuffer();
    json.append("{");
    json.append("\"id\":"+Integer.toString(id)+",\n");
    json.append("\"purchaseOrderId\":"+Integer.toString(getPurchaseOrderId())+",\n");
    json.append("\"discountAmount\":"+Double.toString(getDiscountAmount())+",\n");
    json.append("\"unitPrice\":"+Double.toString(getUnitPrice())+",\n");
    json.append("\"units\":"+Double.toString(getUnits())+",\n");
    json.append("\"expensesAmount\":"+Double.toString(getExpensesAmount())+",\n");
    json.append("\"productId\":"+Integer.toString(this.productId)+",\n");
    json.append("\"measuringTypeId\":"+Integer.toString(this.measuringTypeId)+",\n");
    json.append("\"taxes\":[");
    for (int i=0;i<getTaxesCount();i++){
        if(i>0)json.append(",");
        json.append(getTax(i).toJSON(getGrossAmount()));
    }
    json.append("],\n");
    json.append("\"incomeTaxes\":[");
    for (int i=0;i<getIncomeTaxesCount();i++){
        if(i>0)json.append(",");
        json.append(getIncomeTax(i).toJSON(getGrossAmount()));
    }
    json.append("],\n");
    json.append("\"grossAmount\":"+Double.toString(getGrossAmount())+",\n");
    json.append("\"taxAmount\":"+Double.toString(getTaxAmount())+",\n");
    json.append("\"incomeTaxAmount\":"+Double.toString(getIncomeTaxAmount())+",\n");
    json.append("\"finalPrice\":"+Double.toString(getFinalPrice())+"\n");
    json.append("}");
            return json.toString();
    }

    public void removeTaxes(){
        taxes=new Vector();
    }
    public void removeIncomeTaxes(){
        incomeTaxes=new Vector();
    }
    /**
     * Removes the tax at that position and immediately saves the line. An out-of-range index
     * throws inside the try, so nothing is removed or saved and the caller gets no signal;
     * removeIncomeTax behaves the same way.
     */
    public void removeTax(int idx){
        try{
            taxes.remove(idx);
            save();
        }
        catch (Exception ex){
        }
    }
    public void removeIncomeTax(int idx){
        try{
            incomeTaxes.remove(idx);
            save();
        }
        catch (Exception ex){}
    }

    /**
     * Compares rounded values, so units and received units that differ only beyond the session
     * precision count as fully received. The two checks below split the remaining cases into short
     * and over receipt.
     */
    public boolean isReceived(){
        if(getUnits()==getReceivedUnits()) return true;
        return false;
    }
    public boolean isReceivedLessUnits(){
        if(getUnits()>getReceivedUnits()) return true;
        return false;
    }
    public boolean isReceivedMoreUnits(){
        if(getUnits()<getReceivedUnits()) return true;
        return false;
    }

    /**
     * Loads the first line linked to the given sales-order line into this object, overwriting its
     * fields including id. If none matches, the object is left unchanged.
     */
    public void loadBySalesOrderDetailId(int id){
		String query = "SELECT * FROM PURCHASE_ORDER_DETAILS WHERE PARTITION=" + session.getPartitionIdString() + " AND POD_SALES_ORDER_DETAIL = " + Integer.toString(id);
		load(query);
	}

	/**
	 * Looks up delivery-note lines by this line's id, so it should be called only after the line
	 * has been saved.
	 */
	public DeliveryNoteDetails loadDeliveryNoteDetails(){
        DeliveryNoteDetails dnd=new DeliveryNoteDetails(session);
        dnd.loadByPurchaseOrderDetails(id);
        return dnd;
    }

	/**
	 * Same lookup rule for the reception-order line; for an unsaved line it searches with id 0.
	 */
	public ReceptionOrderDetail getReceptionOrderDetail(){
        ReceptionOrderDetail rod=new ReceptionOrderDetail(session);
        rod.loadUsingPurchaseOrderDetailId(id);
        return rod;
    }

}
