/*
 * Represents one payment against an invoice and moves it between memory and the PAYMENTS table,
 * always scoped by the session's partition. A payment is loaded by id through the constructor and
 * loadRecord, built fresh from an invoice's balance and currency, or filled through setters. save
 * then inserts it when id is 0 or updates it otherwise. Type-specific details for card, wire
 * transfer, bank draft and check live in public string fields that encodeCustomData packs into the
 * PAY_CUSTOM text and decodeCustomData unpacks, so typeId must be set before decoding. The invoice
 * is fetched lazily and cached until the invoice id changes.
 */
package com.lanvinix.crm.Invoice;

import com.lanvinix.crm.XRef.Currency;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.customdata.CustomDataManager;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Error;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;
import com.lanvinix.util.XMLparser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;

public class Payment
{
  /**
   * Payment type codes compared against typeId and stored in PAY_TYPE; they get their values in
   * the static block at the end of the class.
   */
  public static int PAYMENT_CASH;
  public static int PAYMENT_CREDIT_CARD;
  public static int PAYMENT_WIRE_TRANSFER;
  public static int PAYMENT_BANK_DRAFT;
  public static int PAYMENT_CHECK;
  public static int PAYMENT_OTHER;
  /**
   * Per-type detail fields, held in memory and in the encoded PAY_CUSTOM text; typeId decides
   * which group is written or read.
   */
  public String PAYMENT_CREDIT_CARD_mumber = "", PAYMENT_CREDIT_CARD_expiry = "", PAYMENT_CREDIT_CARD_ccv = "", PAYMENT_CREDIT_CARD_holder = "";
  public String PAYMENT_WIRE_TRANSFER_owner = "", PAYMENT_WIRE_TRANSFER_subject = "", PAYMENT_WIRE_TRANSFER_operation_code = "";
  public String PAYMENT_BANK_DRAFT_number = "", PAYMENT_BANK_DRAFT_subject = "";
  public String PAYMENT_CHECK_bank = "", PAYMENT_CHECK_number = "", PAYMENT_CHECK_date = "";
  private int id = 0;
  private Session session;
  /**
   * Starts as 1, because the static block has run before any instance is created.
   */
  private int typeId = PAYMENT_CASH;
  private int invoiceId = 0;
  private int currencyId = 0;
  private double amount = 0.0D;
  private XDate dueDate = new XDate((Calendar)null);
  private XDate date = new XDate((Calendar)null);
  private boolean done = false;
  private String description = "";
  /**
   * Set by save and create when a statement throws, and cleared when a save starts; callers read
   * it after a false return.
   */
  private Error lastError = null;
  private CustomDataManager customDataManager = new CustomDataManager();
  /**
   * Cache for getInvoice, cleared by setInvoiceId.
   */
  private Invoice invoice = null;
  
  public Payment(Session s)
  {
    this.session = s;
  }
  
  /**
   * Loads the payment with this id in the session's partition. If no row matches, the fields keep
   * their defaults and id stays 0, so isNew is true and a later save inserts a new row. Exceptions
   * are logged, not thrown.
   */
  public Payment(Session s, int paymentId)
  {
    this.session = s;
    if (this.session.getParameters().debugSQL()) {
      System.out.println("Payment.load()");
    }
    Statement stmt = null;
    try
    {
      ResultSet rs = null;
      
      String query = "SELECT * FROM PAYMENTS WHERE PARTITION=" + this.session.getPartitionIdString() + " AND PAY_ID = " + Integer.toString(paymentId);
      if (this.session.getParameters().debugSQL()) {
        this.session.log(query);
      }
      stmt = this.session.getConnection("Payment.load").createStatement();
      rs = stmt.executeQuery(query);
      if (rs.next()) {
        loadRecord(rs);
      }
      rs.close();
    }
    catch (Exception ex)
    {
      this.session.errorLog(ex);
    }
    finally
    {
      // Runs even after a failure, so the session always gets its statement back.
      this.session.returnConnection("Payment.load", stmt);
    }
  }
  
  /**
   * Prepares an unsaved payment for the invoice's outstanding balance in its currency; id stays 0,
   * so save inserts it. setInvoiceId clears the cache, so getInvoice later builds a new Invoice by
   * id instead of reusing inv.
   */
  public Payment(Invoice inv)
  {
    this.session = inv.getSession();
    
    setInvoiceId(inv.getId());
    setAmount(inv.getBalance());
    setCurrencyId(inv.getCurrencyId());
  }
  
  public void setId(int newId)
  {
    this.id = newId;
  }
  
  /**
   * An id of 0 marks a payment not yet inserted; create replaces it with the generated key.
   */
  public boolean isNew()
  {
    if (this.id == 0) {
      return true;
    }
    return false;
  }
  
  public Session getSession()
  {
    return this.session;
  }
  
  public int getId()
  {
    return this.id;
  }
  
  public void setInvoiceId(int newId)
  {
    this.invoiceId = newId;
    // Drop the cached invoice so getInvoice loads the one matching the new id.
    this.invoice = null;
  }
  
  public int getInvoiceId()
  {
    return this.invoiceId;
  }
  
  /**
   * Builds the Invoice from the session and invoiceId on the first call; later calls return the
   * same object until setInvoiceId resets it.
   */
  public Invoice getInvoice()
  {
    if (this.invoice == null) {
      this.invoice = new Invoice(this.session, this.invoiceId);
    }
    return this.invoice;
  }
  
  public Error getLastError()
  {
    return this.lastError;
  }
  
  public void setAmount(double d)
  {
    this.amount = d;
  }
  
  public double getAmount()
  {
    return this.amount;
  }
  
  public void setTypeId(int newId)
  {
    this.typeId = newId;
  }
  
  public int getTypeId()
  {
    return this.typeId;
  }
  
  /**
   * Resolved through the session's cross-reference list on every call, not cached.
   */
  public XRef getType()
  {
    return this.session.getXRefs().find(26, this.typeId);
  }
  
  public void setDescription(String newValue)
  {
    this.description = newValue;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public void setDate(XDate newValue)
  {
    this.date = newValue;
  }
  
  public void setDate(String date)
  {
    this.date = new XDate(date);
  }
  
  public XDate getDate()
  {
    return this.date;
  }
  
  public CustomDataManager getCustomDataManager()
  {
    return this.customDataManager;
  }
  
  public int getCurrencyId()
  {
    return this.currencyId;
  }
  
  public void setCurrencyId(int newValue)
  {
    this.currencyId = newValue;
  }
  
  /**
   * When currencyId is 0 it falls back first to the invoice's currency, then to its business
   * partner's, and keeps the result in currencyId, so getCurrencyId and later saves use it.
   * Example: a payment loaded with PAY_CURRENCY 0 on an invoice with currency 7 resolves to 7 and
   * keeps it.
   */
  public Currency getCurrency()
  {
    if (this.currencyId == 0) {
      this.currencyId = getInvoice().getCurrencyId();
    }
    if (this.currencyId == 0) {
      this.currencyId = getInvoice().getBusinessPartner().getCurrencyId();
    }
    return new Currency(this.session.getXRef(this.currencyId));
  }
  
  public XDate getDueDate()
  {
    return this.dueDate;
  }
  
  public void setDueDate(XDate newValue)
  {
    this.dueDate = newValue;
  }
  
  public boolean isDone()
  {
    return this.done;
  }
  
  public void setDone(boolean newValue)
  {
    this.done = newValue;
  }
  
  /**
   * Builds the PAY_CUSTOM text: one tag per detail field for the current type, then the
   * custom-data block. Only the card number, expiry and ccv go through seal; the other values go
   * through Tools.stringToJSONString. A cash or other payment writes only the custom-data block.
   */
  public String encodeCustomData()
  {
    String result = "";
    if (this.typeId == PAYMENT_CREDIT_CARD) {
      result = result + "<number=" + seal(this.PAYMENT_CREDIT_CARD_mumber) + "/>\n" + "<expiry=" + seal(this.PAYMENT_CREDIT_CARD_expiry) + "/>\n" + "<ccv=" + seal(this.PAYMENT_CREDIT_CARD_ccv) + "/>\n" + "<holder=" + Tools.stringToJSONString(this.PAYMENT_CREDIT_CARD_holder) + "/>\n";
    }
    if (this.typeId == PAYMENT_WIRE_TRANSFER) {
      result = result + "<owner=" + Tools.stringToJSONString(this.PAYMENT_WIRE_TRANSFER_owner) + "/>\n" + "<subject=" + Tools.stringToJSONString(this.PAYMENT_WIRE_TRANSFER_subject) + "/>\n" + "<operation-code=" + Tools.stringToJSONString(this.PAYMENT_WIRE_TRANSFER_operation_code) + "/>\n";
    }
    if (this.typeId == PAYMENT_BANK_DRAFT) {
      result = result + "<number=" + Tools.stringToJSONString(this.PAYMENT_BANK_DRAFT_number) + "/>\n" + "<subject=" + Tools.stringToJSONString(this.PAYMENT_BANK_DRAFT_subject) + "/>\n";
    }
    if (this.typeId == PAYMENT_CHECK) {
      result = result + "<bank=" + Tools.stringToJSONString(this.PAYMENT_CHECK_bank) + "/>\n" + "<number=" + Tools.stringToJSONString(this.PAYMENT_CHECK_number) + "/>\n" + "<date=" + Tools.stringToJSONString(this.PAYMENT_CHECK_date) + "/>\n";
    }
    result = result + "<custom-data>\n" + this.customDataManager.encode() + "</custom-data>\n";
    return result;
  }
  
  /**
   * The card's number, expiry and security code are stored encrypted (Tools.encrypt), an empty one as "".
   */
  private static String seal(String value)
  {
    return Tools.chkNull(value).length() == 0 ? "" : Tools.encrypt(value);
  }
  
  /**
   * Reverses seal; a value that seal did not make, as stored before, is read as it is.
   */
  private static String unseal(String value)
  {
    String plain = Tools.decrypt(value);
    return plain.length() == 0 ? value : plain;
  }
  
  /**
   * Reads back what encodeCustomData wrote, picking fields by the current typeId. Fields of the
   * other types keep their current values, while the custom data manager is always replaced with
   * one built from the custom-data tag.
   */
  public void decodeCustomData(String customData)
  {
    XMLparser parser = new XMLparser(customData);
    if (this.typeId == PAYMENT_CREDIT_CARD)
    {
      this.PAYMENT_CREDIT_CARD_mumber = unseal(parser.parseValue("number"));
      this.PAYMENT_CREDIT_CARD_expiry = unseal(parser.parseValue("expiry"));
      this.PAYMENT_CREDIT_CARD_ccv = unseal(parser.parseValue("ccv"));
      this.PAYMENT_CREDIT_CARD_holder = parser.parseValue("holder");
    }
    if (this.typeId == PAYMENT_WIRE_TRANSFER)
    {
      this.PAYMENT_WIRE_TRANSFER_owner = parser.parseValue("owner");
      this.PAYMENT_WIRE_TRANSFER_subject = parser.parseValue("subject");
      this.PAYMENT_WIRE_TRANSFER_operation_code = parser.parseValue("operation-code");
    }
    if (this.typeId == PAYMENT_BANK_DRAFT)
    {
      this.PAYMENT_BANK_DRAFT_number = parser.parseValue("number");
      this.PAYMENT_BANK_DRAFT_subject = parser.parseValue("subject");
    }
    if (this.typeId == PAYMENT_CHECK)
    {
      this.PAYMENT_CHECK_bank = parser.parseValue("bank");
      this.PAYMENT_CHECK_number = parser.parseValue("number");
      this.PAYMENT_CHECK_date = parser.parseValue("date");
    }
    this.customDataManager = new CustomDataManager(parser.parseTag("custom-data"));
  }
  
  /**
   * Copies one PAYMENTS row into this object. PAY_TYPE is set before PAY_CUSTOM is decoded because
   * decoding picks fields by type; swapping these steps would leave the type details unread.
   */
  public void loadRecord(ResultSet rs)
  {
    Record record = new Record(rs);
    
    setId(record.getInt("PAY_ID"));
    setInvoiceId(record.getInt("PAY_INVOICE"));
    setCurrencyId(record.getInt("PAY_CURRENCY"));
    setAmount(record.getDouble("PAY_AMOUNT"));
    setTypeId(record.getInt("PAY_TYPE"));
    setDescription(record.getMemo("PAY_DESCRIPTION"));
    decodeCustomData(record.getMemo("PAY_CUSTOM"));
    setDate(record.getXDate("PAY_DATE"));
    setDueDate(record.getXDate("PAY_DUE_DATE"));
    setDone(record.getBoolean("PAY_DONE"));
  }
  
  /**
   * Inserts a new row with every field plus the session partition and stores the generated PAY_ID
   * in id, so the next save updates instead of inserting again. Returns false and sets lastError
   * on any exception.
   */
  private boolean create()
  {
    boolean result = false;
    
    if (this.session.getParameters().debugSQL()) {
      System.out.println("Payment.create()");
    }
    PreparedStatement pstmt = null;
    
    String query = "INSERT INTO PAYMENTS (PAY_INVOICE,PAY_AMOUNT,PAY_TYPE,PAY_DESCRIPTION,PAY_CUSTOM,PAY_DATE,PARTITION,PAY_CURRENCY,PAY_DUE_DATE,PAY_DONE) ";
    
    // Ten placeholders, bound in column order below; the partition is seventh here but comes last
    // in the update.
    query = query + " VALUES" + "(?,?,?,?,?,?,?,?,?,?)";
    if (this.session.getParameters().debugSQL()) {
      this.session.log(query);
    }
    try
    {
      pstmt = this.session.getConnection("InvoiceDetail.create").prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
      
      pstmt.setInt(1, getInvoiceId());
      
      pstmt.setDouble(2, getAmount());
      
      pstmt.setInt(3, getTypeId());
      
      pstmt.setObject(4, getDescription());
      
      // The detail fields are encoded at save time, so any change made to them since loading is
      // written.
      pstmt.setObject(5, encodeCustomData());
      
      pstmt.setTimestamp(6, getDate().getTimestamp());
      
      pstmt.setInt(7, this.session.getPartitionId());
      
      pstmt.setInt(8, getCurrencyId());
      
      pstmt.setTimestamp(9, getDueDate().getTimestamp());
      
      pstmt.setBoolean(10, isDone());
      
      pstmt.executeUpdate();
      ResultSet rs = pstmt.getGeneratedKeys();
      // id changes only when a key comes back; otherwise it stays 0 and the payment still counts
      // as new.
      if ((rs != null) && (rs.next())) {
        this.id = Tools.getGeneratedKey(rs, "PAY_ID");
      }
      rs.close();
      
      result = true;
      this.lastError = null;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      result = false;
      this.lastError = new Error(Error.GENERAL_SQL_ERROR, ex.toString());
    }
    finally
    {
      this.session.returnConnection("InvoiceDetail.create", pstmt);
    }
    return result;
  }
  
  /**
   * Clears lastError, then inserts when id is 0 or updates the row matched by id and partition.
   * The update's row count is not checked, so true is returned even when no row matched.
   */
  public boolean save()
  {
    this.lastError = null;
    if (isNew()) {
      return create();
    }
    if (this.session.getParameters().debugSQL()) {
      System.out.println("Payment.save()");
    }
    PreparedStatement pstmt = null;
    try
    {
      String query = "UPDATE PAYMENTS SET ";
      query = query + "PAY_INVOICE=?,PAY_AMOUNT=?,PAY_TYPE=?,PAY_DESCRIPTION=?,PAY_CUSTOM=?,PAY_DATE=?,PAY_CURRENCY=?,PAY_DUE_DATE=?,PAY_DONE=? ";
      query = query + " WHERE PAY_ID=? AND PARTITION=?";
      if (this.session.getParameters().debugSQL()) {
        this.session.log(query);
      }
      pstmt = this.session.getConnection("Payment.save").prepareStatement(query);
      
      pstmt.setInt(1, getInvoiceId());
      
      pstmt.setDouble(2, getAmount());
      
      pstmt.setInt(3, getTypeId());
      
      pstmt.setObject(4, getDescription());
      
      pstmt.setObject(5, encodeCustomData());
      
      pstmt.setTimestamp(6, getDate().getTimestamp());
      
      pstmt.setInt(7, getCurrencyId());
      
      pstmt.setTimestamp(8, getDueDate().getTimestamp());
      
      pstmt.setBoolean(9, isDone());
      
      // The WHERE values follow the nine SET values, matching placeholder order in the query.
      pstmt.setInt(10, getId());
      pstmt.setInt(11, this.session.getPartitionId());
      pstmt.executeUpdate();
      return true;
    }
    catch (Exception ex)
    {
      this.session.errorLog(ex);
      this.lastError = new Error(Error.GENERAL_SQL_ERROR, ex.toString());
    }
    finally
    {
      this.session.returnConnection("Payment.save", pstmt);
    }
    return false;
  }
  
  public void delete()
  {
    delete(true);
  }
  
  /**
   * Removes this payment's row in the session's partition. With adjustInvoice the invoice is
   * loaded if not cached and recalculated after the delete, so the recalculation runs without this
   * row in the table.
   */
  public void delete(boolean adjustInvoice)
  {
    if (this.session.getParameters().debugSQL()) {
      System.out.println("Payment.delete()");
    }
    String query = "DELETE FROM  PAYMENTS WHERE PARTITION=" + this.session.getPartitionIdString() + " AND PAY_ID=" + Integer.toString(getId());
    
    Tools.executeQuery(this.session, query);
    if (adjustInvoice) {
      getInvoice().recalculate();
    }
  }
  
  /**
   * Emits only the id and the JSON of the type that getType resolves.
   */
  public String toJSON()
  {
    StringBuffer result = new StringBuffer();
    
    result.append("{");
    result.append("\"id\":" + Integer.toString(this.id) + ",\n");
    result.append("\"type\":" + getType().toJSON() + "\n");
    result.append("}");
    return result.toString();
  }
  
  /**
   * Runs once when the class loads. encodeCustomData and decodeCustomData compare typeId against
   * these values, so changing one changes how stored PAY_TYPE codes are read.
   */
  static
  {
    PAYMENT_CASH = 1;
    PAYMENT_CREDIT_CARD = 2;
    PAYMENT_WIRE_TRANSFER = 3;
    PAYMENT_BANK_DRAFT = 4;
    PAYMENT_CHECK = 5;
    PAYMENT_OTHER = 100;
  }
}
