/*
 * Keeps one postal address row and writes it back as a whole. The loading constructor reads every
 * column, the setters change fields in memory, and save either inserts the row, taking the
 * generated id, or rewrites every column of the stored one. The id decides which, through isNew,
 * so an address read with an id that matches no row in this partition stays new and is inserted as
 * another row on save. Every query is limited to the session's partition.
 */
package com.lanvinix.crm.Address;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A postal address of a business partner, stored in ADDRESSES.
 */
public class Address {

    private Session session;
    /**
     * 0 until the address is loaded or inserted; isNew tests this.
     */
    private int id = 0;
    private int businessPartnerId = 0;
    private boolean active = true;
    private int typeId = 0;
    private String street = "";
    private String city = "";
    private String state = "";
    private String region = "";
    private String postalCode = "";
    private String country = "";
    /**
     * Kept apart from the country text; both are written on save.
     */
    private int isoCountryId = 0;
    private String phoneNumber = "";
    private String faxNumber = "";

    /**
     * A new address, id 0, for the setters and save to fill.
     */
    public Address(Session session) {
        this.session = session;
    }

    /**
     * The address with that id; a new one when there is none.
     */
    public Address(Session session, int id) {
        this.session = session;
        PreparedStatement ps = null;
        try {
            ps = session.getConnection("Address.load").prepareStatement("SELECT * FROM ADDRESSES WHERE PARTITION=? AND ADR_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            // Every column is read here, so a save after load leaves untouched fields as they were
            // stored.
            if (rs.next()) {
                Record r = new Record(rs);
                this.id = r.getInt("ADR_ID");
                this.businessPartnerId = r.getInt("ADR_BUSINESS_PARTNER");
                this.active = r.getBoolean("ADR_ACTIVE");
                this.typeId = r.getInt("ADR_TYPE");
                this.street = r.getString("ADR_STREET");
                this.city = r.getString("ADR_CITY");
                this.state = r.getString("ADR_STATE");
                this.region = r.getString("ADR_REGION");
                this.postalCode = r.getString("ADR_POSTAL_CODE");
                this.country = r.getString("ADR_COUNTRY");
                this.isoCountryId = r.getInt("ADR_ISO_COUNTRY");
                this.phoneNumber = r.getString("ADR_PHONE");
                this.faxNumber = r.getString("ADR_FAX");
            }
            rs.close();
        } catch (Exception e) {
            // An error part way leaves the fields read before it, with id already set, since it is
            // read first.
            session.errorLog(e);
        } finally {
            session.returnConnection("Address.load", ps);
        }
    }

    public int getId() { return this.id; }
    public boolean isNew() { return this.id == 0; }
    public void setBusinessPartnerId(int businessPartnerId) { this.businessPartnerId = businessPartnerId; }
    /**
     * Sets the active flag written as ADR_ACTIVE.
     */
    public void isActive(boolean active) { this.active = active; }
    public void setTypeId(int typeId) { this.typeId = typeId; }
    public void setStreet(String street) { this.street = street; }
    public void setCity(String city) { this.city = city; }
    public void setState(String state) { this.state = state; }
    public void setRegion(String region) { this.region = region; }
    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
    public void setCountry(String country) { this.country = country; }
    public void setISOCountryId(int isoCountryId) { this.isoCountryId = isoCountryId; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public void setFaxNumber(String faxNumber) { this.faxNumber = faxNumber; }

    /**
     * Inserts the address when it is new, else updates it.
     */
    public boolean save() {
        PreparedStatement ps = null;
        try {
            // The choice is made before any binding, since the two statements place the partition
            // and id differently.
            if (isNew()) {
                ps = this.session.getConnection("Address.save").prepareStatement("INSERT INTO ADDRESSES (ADR_BUSINESS_PARTNER, ADR_ACTIVE,"
                        + " ADR_TYPE, ADR_STREET, ADR_CITY, ADR_STATE, ADR_REGION, ADR_POSTAL_CODE, ADR_COUNTRY, ADR_ISO_COUNTRY, ADR_PHONE,"
                        + " ADR_FAX, PARTITION) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)", new String[] { "adr_id" });
            } else {
                ps = this.session.getConnection("Address.save").prepareStatement("UPDATE ADDRESSES SET ADR_BUSINESS_PARTNER=?, ADR_ACTIVE=?,"
                        + " ADR_TYPE=?, ADR_STREET=?, ADR_CITY=?, ADR_STATE=?, ADR_REGION=?, ADR_POSTAL_CODE=?, ADR_COUNTRY=?, ADR_ISO_COUNTRY=?,"
                        + " ADR_PHONE=?, ADR_FAX=? WHERE PARTITION=? AND ADR_ID=?");
                // Only the UPDATE has a 14th placeholder; the 12 fields and the partition at 13
                // are bound the same way in both.
                ps.setInt(14, this.id);
            }
            ps.setInt(1, this.businessPartnerId);
            ps.setBoolean(2, this.active);
            ps.setInt(3, this.typeId);
            ps.setString(4, Tools.chkString(this.street));
            ps.setString(5, Tools.chkString(this.city));
            ps.setString(6, Tools.chkString(this.state));
            ps.setString(7, Tools.chkString(this.region));
            ps.setString(8, Tools.chkString(this.postalCode));
            ps.setString(9, Tools.chkString(this.country));
            ps.setInt(10, this.isoCountryId);
            ps.setString(11, Tools.chkString(this.phoneNumber));
            ps.setString(12, Tools.chkString(this.faxNumber));
            // The partition closes the column list of the INSERT and starts the WHERE of the
            // UPDATE, at 13 either way.
            ps.setInt(13, this.session.getPartitionId());
            ps.executeUpdate();
            // Still true here for a new address, as id changes only just below.
            if (isNew()) {
                ResultSet keys = ps.getGeneratedKeys();
                keys.next();
                this.id = Tools.getGeneratedKey(keys, "ADR_ID");
                keys.close();
            }
            // True whether the UPDATE matched a row or not, as the update count is not checked.
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            // The error is logged, not thrown; the object keeps its fields, so save can be called
            // again.
            return false;
        } finally {
            this.session.returnConnection("Address.save", ps);
        }
    }

    public String getStreet() { return this.street; }
    public String getCity() { return this.city; }
    public String getState() { return this.state; }
    public String getRegion() { return this.region; }
    public String getPostalCode() { return this.postalCode; }
    public int getISOCountryId() { return this.isoCountryId; }
    public String getPhoneNumber() { return this.phoneNumber; }
    public String getFaxNumber() { return this.faxNumber; }
}
