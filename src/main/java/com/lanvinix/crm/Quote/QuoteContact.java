package com.lanvinix.crm.Quote;

import com.lanvinix.crm.BusinessPartner.BusinessPartner;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.customdata.CustomDataManager;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 *
 * Bu sınıf CRM sürecinde mevcut teklifler içerisinde yer alan iş ortaklarını ve bu iş ortaklarının rol durumlarını
 * yöneten sınıftır. Bu sınıf aracılığı ile teklif üzerindeki iş ortakları ve rolleri yönetilmektedir.
 *
 */
public class QuoteContact
{
    /**
     * Zero means the record has not been stored yet. isNew() tests this, and save() uses it to
     * choose between INSERT and UPDATE.
     */
    private int id                                = 0;
    private int quoteId                           = 0;
    private int businessPartnerId                 = 0;
    private int roleId                            = 0;
    private String note                           = "";
    private Session session                       = null;
    private String lastErrorMessage               = "";
    private BusinessPartner businessPartner       = null;
    private Quote quote                           = null;
    private CustomDataManager customData          = new CustomDataManager();

    /**
     * Bu sınıfın kurucu fonksiyonudur. Bu fonksiyon yeni teklif iş ortağı oluşturmak için kullanılmaktadır.
     *
     * @param session Geçerli oturum bilgisini taşır.
     */
    public QuoteContact(Session session)
    {
        this.session=session;
    }

    /**
     * Bu sınıfın kurucu fonksiyonudur. Bu fonksiyon mevcut teklif iş ortağını yüklemek için kullanılmaktadır.
     *
     * @param session Geçerli oturum bilgisini taşır.
     * @param id Teklif iş ortağı kayıt numarasını taşır.
     */
    public QuoteContact(Session session,int id)
    {
        this.session=session;
        // The partition filter means only rows of the session's partition can load. If no row
        // matches, every field keeps its default and the object still reports isNew().
        String sql=new StringBuilder()
                .append("SELECT * FROM QUOTATION_CONTACTS WHERE PARTITION=")
                .append(this.session.getPartitionIdString()).append(" AND  QOC_ID=").append(Integer.toString(id)).toString();
        if (this.session.getParameters().debugSQL()) {
            System.out.println("QuoteContact.load()");
        }
        java.sql.Statement s=null;
        try {
            s=this.session.getConnection("QuoteContact.load").createStatement();
            ResultSet rs=s.executeQuery(sql);
            if (rs.next()){
                loadRecord(rs);
            }
            rs.close();
            this.session.returnConnection("QuoteContact.load", s);
        }
        catch (Exception e) {

            this.session.errorLog(e);
            // A failed load leaves the fields at their defaults, so callers should check
            // getLastErrorMessage() rather than trusting the id.
            lastErrorMessage=e.toString();
            return;
        }finally {
            this.session.returnConnection("QuoteContact.load", s);
        }
    }

    /**
     * Verilen teklife bağlı yeni bir iş ortağı oluşturan fonksiyondur.
     *
     * @param quote Bağlı olunan teklifi taşır.
     */
    public QuoteContact(Quote quote){
        // Only the quote id is kept here. The quote object is not cached, so getQuote() loads it
        // again on first use.
        this.session=quote.getSession();
        setQuoteId(quote.getId());
    }

    /**
     * Teklifi döndürür.
     */
    public Quote getQuote()
    {
        // A cached quote that is still new is reloaded on every call, so a quote stored later is
        // picked up by id.
        if(quote==null || quote.isNew()){
            quote=new Quote(session,quoteId);
        }
        return quote;
    }

    /**
     * Teklif iş ortağı kayıt id bilgisini döndürür.
     */
    public int getId(){
        return id;
    }

    /**
     * Teklif id bilgisini döndürür.
     */
    public int getQuoteId(){
        return quoteId;
    }

    /**
     * İş ortağı id bilgisini döndürür.
     */
    public int getBusinessPartnerId(){
        return businessPartnerId;
    }

    /**
     * İş ortağı bilgisini döndürür.
     */
    public BusinessPartner getBusinessPartner()
    {
        // The partner is loaded lazily on first access. setBusinessPartnerId() clears this cache,
        // so a changed id is never answered with the old partner.
        if(businessPartner==null){
            businessPartner=new BusinessPartner(session, businessPartnerId);
        }
        return businessPartner;
    }

    /**
     * Rol id bilgisini döndürür.
     */
    public int getRoleId(){
        return roleId;
    }

    /**
     * Rol bilgisini döndürür.
     */
    public XRef getRole(){
        // The role is resolved through the session on every call and is not cached here, so it
        // always follows the current roleId.
        return session.getXRef(62, roleId);
    }

    /**
     * Bu fonksiyon üzerindeki notu döndürür.
     */
    public String getNote(){
        return note;
    }

    /**
     * Bu fonksiyon session bilgisini döndürür.
     */
    public Session getSession(){
        return session;
    }

    /**
     * Bu fonksiyon son hata mesajını döndürür.
     */
    public String getLastErrorMessage(){
        return lastErrorMessage;
    }

    /**
     * Bu fonksiyon yeni bir kayıt olup olmadığını döndürür.
     */
    public boolean isNew(){
        if(id==0)
            return true;
        else
            return false;
    }

    /**
     * Kayıt id bilgisini atar.
     *
     * @param id Teklif iş ortağı kayıt id bilgisidir.
     */
    public void setId(int id) {
        this.id=id;
    }

    /**
     * Teklif id bilgisini atar.
     *
     * @param quoteId Teklif id bilgisidir.
     */
    public void setQuoteId(int quoteId) {
        this.quoteId=quoteId;
    }


    /**
     * İş ortağı id bilgisini atar.
     *
     * @param businessPartnerId İş ortağı id bilgisidir.
     */
    public void setBusinessPartnerId(int businessPartnerId) {
        this.businessPartnerId=businessPartnerId;
        // Clearing the cache forces getBusinessPartner() to load the partner for the new id.
        businessPartner=null;
    }

    /**
     * Rol id bilgisini atar.
     *
     * @param roleId Rol id bilgisidir.
     */
    public void setRoleId(int roleId) {
        this.roleId=roleId;
    }

    /**
     * Notu atar.
     *
     * @param note Not bilgisidir.
     */
    public void setNote(String note) {
        this.note=note;
    }

    /**
     * Özelleştirilmiş veri nesnesini döndürür.
     * */
    public CustomDataManager getCustomData(){
        return customData;
    }

    /**
     * Veritabanı kaydındaki değerleri sınıf değişkenlerine yükleyen fonksiyondur.
     *
     * @param rs Gönderilen veri tabanı kaydıdır.
     */
    public void loadRecord(ResultSet rs)
    {
        Record record=new Record(rs);
        setId(record.getInt("QOC_ID"));
        setQuoteId(record.getInt("QOC_QUOTATION"));
        setBusinessPartnerId(record.getInt("QOC_BUSINESS_PARTNER"));
        setRoleId(record.getInt("QOC_ROLE"));
        setNote(record.getMemo("QOC_NOTE"));
        // Custom data is decoded from QOC_CUSTOM here and encoded again by create() and save(), so
        // both directions must stay in step.
        customData.decode(record.getMemo("QOC_CUSTOM"));
    }

    /**
     * Kayıt gelen bilgileri göre yeni kayıt oluşturan fonksiyondur.
     */
    private synchronized boolean create()
    {
        if (session.getParameters().debugSQL()) {
            System.out.println("QuoteContact.create()");
        }
        PreparedStatement ps=null;
        try {
            ps=session.getConnection("QuoteContact.create").prepareStatement(
                    "INSERT INTO QUOTATION_CONTACTS (QOC_BUSINESS_PARTNER,QOC_ROLE,QOC_NOTE,QOC_QUOTATION,PARTITION,QOC_CUSTOM) VALUES (?,?,?,?,?,?)",
                    Statement.RETURN_GENERATED_KEYS);
            ps.setInt(1, getBusinessPartnerId());
            ps.setInt(2, getRoleId());
            ps.setObject(3, Tools.chkString(getNote()));
            ps.setInt(4, getQuoteId());
            ps.setInt(5, session.getPartitionId());
            ps.setObject(6, customData.encode());
            ps.executeUpdate();
            ResultSet rs=null;
            rs=ps.getGeneratedKeys();
            if (rs != null && rs.next()){
                // The id is set only when the driver returns a generated key. Without one, id
                // stays 0 and the next save() inserts another row.
                id=Tools.getGeneratedKey(rs, "QOC_ID");
            }
            rs.close();
            session.returnConnection("QuoteContact.create", ps);
            return true;
        }catch (Exception e) {
            session.errorLog(e);
            lastErrorMessage=e.toString();
            return false;
        }finally {
            session.returnConnection("QuoteContact.create", ps);
        }
    }

    /**
     * Sınıf değişkenlerine göre persist edilmiş nesneyi güncelleyen, yeni kayıtta ise oluşturan fonksiyondur.
     */
    public boolean save()
    {
        // New records are inserted and existing ones updated. The choice rests only on id being 0.
        if (isNew())
            return create();
        if (session.getParameters().debugSQL())
            System.out.println("QuoteContact.save()");
        PreparedStatement ps=null;
        try {
            ps=session.getConnection("QuoteContact.save").prepareStatement(
                    "UPDATE QUOTATION_CONTACTS SET QOC_BUSINESS_PARTNER=?,QOC_ROLE=?,QOC_NOTE=?,QOC_QUOTATION=?,QOC_CUSTOM=? WHERE QOC_ID=? AND PARTITION=?");
            ps.setInt(1, getBusinessPartnerId());
            ps.setInt(2, getRoleId());
            ps.setObject(3, Tools.chkString(getNote()));
            ps.setInt(4, getQuoteId());
            ps.setObject(5, customData.encode());
            ps.setInt(6, getId());
            ps.setInt(7, session.getPartitionId());
            ps.executeUpdate();
            session.returnConnection("QuoteContact.save", ps);
        }
        catch (Exception e) {
            session.errorLog(e);
            lastErrorMessage=e.toString();
            return false;
        }
        finally{
            session.returnConnection("QuoteContact.save", ps);
        }
        return true;
    }

    /**
     * Sınıf değişkenlerini valide eden fonksiyondur.
     */
    public boolean validate()
    {
        // This clears the last error message and accepts every state.
        lastErrorMessage="";
        return true;
    }

    /**
     * Sınıf değişkenlerine göre persist edilmiş nesneyi silen fonksiyondur.
     */
    public void delete()
    {
        lastErrorMessage="";
        if (session.getParameters().debugSQL()) {
            System.out.println("QuoteContact.delete()");
        }
        // The delete is limited to the session partition. The id is not reset afterwards, so the
        // object still reports itself as stored.
        Tools.executeQuery(session, new StringBuilder()
                .append("DELETE FROM QUOTATION_CONTACTS WHERE PARTITION=")
                .append(session.getPartitionIdString()).append(" AND QOC_ID=")
                .append(Integer.toString(getId())).toString());
    }

    @Override
    public String toString()
    {
        // This may load the business partner from the database on first call.
        return getBusinessPartner().toString();
    }
}
