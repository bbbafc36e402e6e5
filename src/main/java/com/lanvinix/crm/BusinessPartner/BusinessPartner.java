/*
 * Loads, edits and saves a business partner row, and reaches the records tied to it: the person or
 * organization data kept under its id, its main address, the user it logs in as, its bank accounts
 * and, through relations, the organization it belongs to. typeId decides whether the person or the
 * organization data applies. save writes the partner first, so a new partner has its generated id
 * before that data is created under it. The person and organization objects are cached once read,
 * while the address, user, bank accounts and employer are queried again on every call, and every
 * query is limited to the session's partition.
 */
package com.lanvinix.crm.BusinessPartner;

import com.lanvinix.crm.Address.Address;
import com.lanvinix.crm.BankAccount.BankAccount;
import com.lanvinix.crm.User.User;
import com.lanvinix.customdata.CustomDataManager;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * A business partner, stored in BUSINESS_PARTNERS: an organization or a person, whose own data
 * (Organization, Person) is kept under the partner's id.
 */
public class BusinessPartner {

    /**
     * The kinds of partner, as XRef type 47 numbers them; 0 is neither.
     */
    public static final int ORGANIZATION = 1;
    public static final int PERSON = 2;

    private Session session;
    private int id = 0;
    private String code = "";
    /**
     * Holds 1 for ORGANIZATION, 2 for PERSON and 0 for neither; setOrganization and setPerson only
     * move it between these values.
     */
    private int typeId = 0;
    private boolean active = true;
    private String primaryEmail = "";
    private String primaryTelephoneNumber = "";
    private String primaryMobileNumber = "";
    private String primaryFaxNumber = "";
    private boolean prospect = false;
    /**
     * Id of the main address row, where 0 means the partner has none.
     */
    private int mainAddressId = 0;
    /**
     * Caches for getPersonsData and getOrganizationsData: null until first asked for, and kept
     * even if typeId changes later.
     */
    private Person person = null;
    private Organization organization = null;

    public BusinessPartner(Session session) {
        this.session = session;
    }

    /**
     * The partner with that id; a new one when there is none.
     */
    public BusinessPartner(Session session, int id) {
        this.session = session;
        PreparedStatement ps = null;
        try {
            // A partner of another partition finds no row here, so the object stays new.
            ps = session.getConnection("BusinessPartner.load").prepareStatement("SELECT * FROM BUSINESS_PARTNERS WHERE PARTITION=? AND BUP_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                Record r = new Record(rs);
                this.id = r.getInt("BUP_ID");
                this.code = r.getString("BUP_CODE");
                this.typeId = r.getInt("BUP_TYPE");
                this.active = r.getBoolean("BUP_ACTIVE");
                this.primaryEmail = r.getString("BUP_EMAIL");
                this.primaryTelephoneNumber = r.getString("BUP_PHONE");
                this.primaryMobileNumber = r.getString("BUP_MOBILE");
                this.primaryFaxNumber = r.getString("BUP_FAX");
                this.prospect = r.getBoolean("BUP_PROSPECT");
                this.mainAddressId = r.getInt("BUP_MAIN_ADDRESS");
                // currencyId and customDataManager are declared further down; the manager is
                // replaced by one decoded from BUP_CUSTOM, while a partner with no row keeps the
                // empty default.
                this.currencyId = r.getInt("BUP_CURRENCY");
                this.customDataManager = new CustomDataManager(r.getMemo("BUP_CUSTOM"));
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            session.returnConnection("BusinessPartner.load", ps);
        }
    }

    public Session getSession() { return this.session; }
    public int getId() { return this.id; }
    public boolean isNew() { return this.id == 0; }
    public String getCode() { return this.code; }
    public void setPrimaryEmail(String email) { this.primaryEmail = email; }
    public void setPrimaryTelephoneNumber(String number) { this.primaryTelephoneNumber = number; }
    public void setPrimaryMobileNumber(String number) { this.primaryMobileNumber = number; }
    public void setPrimaryFaxNumber(String number) { this.primaryFaxNumber = number; }
    public void setProspect(boolean prospect) { this.prospect = prospect; }
    public void setMainAddressId(int addressId) { this.mainAddressId = addressId; }

    public boolean isOrganization() {
        return this.typeId == ORGANIZATION;
    }

    /**
     * false clears the type only when it is ORGANIZATION, so setOrganization(false) on a person
     * leaves it a person, and true overwrites PERSON.
     */
    public void setOrganization(boolean organization) {
        if (organization) {
            this.typeId = ORGANIZATION;
        } else if (isOrganization()) {
            this.typeId = 0;
        }
    }

    /**
     * Follows the same rule as setOrganization: false clears only a PERSON type, and true replaces
     * whatever type was set.
     */
    public void setPerson(boolean person) {
        if (person) {
            this.typeId = PERSON;
        } else if (this.typeId == PERSON) {
            this.typeId = 0;
        }
    }

    /**
     * The person's data, read once.
     */
    public Person getPersonsData() {
        if (this.person == null) {
            // A new partner has no id to read by, so it gets an empty Person, which save later
            // links through setBusinessPartnerId.
            this.person = isNew() ? new Person(this.session) : new Person(this.session, this.id);
        }
        return this.person;
    }

    /**
     * The organization's data, read once.
     */
    public Organization getOrganizationsData() {
        if (this.organization == null) {
            // Reads by the partner's id even when the partner is new and its id is 0.
            this.organization = new Organization(this.session, this.id);
        }
        return this.organization;
    }

    /**
     * The main address; a new one when it has none.
     */
    public Address getMainAddress() {
        // Builds a fresh Address on every call from the stored id, so the partner keeps no
        // reference to it.
        return new Address(this.session, this.mainAddressId);
    }

    /**
     * The user that the partner logs in as; a new one when there is none.
     */
    public User getUser() {
        // Starts empty and is filled by loadUsingBusinessPartner from the partner's id, giving a
        // new object on every call.
        User user = new User(this.session);
        user.loadUsingBusinessPartner(this.id);
        return user;
    }

    /**
     * The partner's bank accounts, in the order they were made.
     */
    public Vector getBankAccounts() {
        Vector accounts = new Vector();
        PreparedStatement ps = null;
        try {
            // Each row fills a fresh BankAccount through its public loadRecord, so one query
            // serves the whole list; on error the accounts read so far are returned.
            ps = this.session.getConnection("BusinessPartner.getBankAccounts").prepareStatement("SELECT * FROM BANK_ACCOUNTS"
                    + " WHERE PARTITION=? AND BAC_BUSINESS_PARTNER=? ORDER BY BAC_ID");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, this.id);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                BankAccount account = new BankAccount(this.session);
                account.loadRecord(rs);
                accounts.addElement(account);
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("BusinessPartner.getBankAccounts", ps);
        }
        return accounts;
    }

    /**
     * The person's "first last", or the organization's name.
     */
    public String getLongName() {
        if (this.typeId == PERSON) {
            return getPersonsData().getLongName();
        }
        // A partner of type 0 falls through to an empty name.
        if (isOrganization()) {
            return getOrganizationsData().getName1();
        }
        return "";
    }

    @Override
    public String toString() {
        return getLongName();
    }

    public String toJSON() {
        // The nested person object appears only for PERSON partners, and building it may query the
        // database once through getPersonsData.
        return "{\"id\":" + this.id + ",\"code\":\"" + Tools.stringToJSONString(this.code) + "\",\"name\":\""
                + Tools.stringToJSONString(getLongName()) + "\",\"email\":\"" + Tools.stringToJSONString(this.primaryEmail)
                + "\",\"organization\":" + isOrganization() + (this.typeId == PERSON ? ",\"person\":" + getPersonsData().toJSON() : "") + "}";
    }

    /**
     * Inserts the partner when it is new (a blank code becomes its id, 7 digits long), else
     * updates it; then the data of the person or the organization.
     */
    public boolean save() {
        // Taken before write(), because write gives a new partner its id and isNew then turns
        // false.
        boolean created = isNew();
        if (!write()) {
            return false;
        }
        if (created && this.code.isEmpty()) {
            // Turns the new id into the 7-character code through Tools.zeroStringResize; as id is
            // now set, this second write runs as an UPDATE that stores the code.
            this.code = Tools.zeroStringResize(Integer.toString(this.id), 7);
            write();
        }
        if (this.typeId == PERSON) {
            // The person row is keyed by the partner's id, so it can only be linked after write
            // has produced that id; it is created on the first save and saved after that.
            getPersonsData().setBusinessPartnerId(this.id);
            // this.person is not null here, because getPersonsData on the line above filled the
            // cache.
            return created ? this.person.create() : this.person.save();
        }
        if (isOrganization()) {
            getOrganizationsData().setBusinessPartnerId(this.id);
            // The organization follows the same order: linked to the id first, then created on the
            // first save or saved after.
            return created ? this.organization.create() : this.organization.save();
        }
        return true;
    }

    /**
     * Writes only the BUSINESS_PARTNERS row. Parameters 1 to 11 mean the same in both statements,
     * and parameter 12 is the id in the UPDATE's WHERE.
     */
    private boolean write() {
        PreparedStatement ps = null;
        try {
            if (isNew()) {
                ps = this.session.getConnection("BusinessPartner.save").prepareStatement("INSERT INTO BUSINESS_PARTNERS (BUP_CODE, BUP_TYPE,"
                        + " BUP_ACTIVE, BUP_EMAIL, BUP_MAIN_ADDRESS, BUP_PHONE, BUP_MOBILE, BUP_FAX, BUP_PROSPECT, BUP_CUSTOM, PARTITION)"
                        + " VALUES (?,?,?,?,?,?,?,?,?,?,?)", new String[] { "bup_id" });
            } else {
                ps = this.session.getConnection("BusinessPartner.save").prepareStatement("UPDATE BUSINESS_PARTNERS SET BUP_CODE=?, BUP_TYPE=?,"
                        + " BUP_ACTIVE=?, BUP_EMAIL=?, BUP_MAIN_ADDRESS=?, BUP_PHONE=?, BUP_MOBILE=?, BUP_FAX=?,"
                        + " BUP_PROSPECT=?, BUP_CUSTOM=? WHERE PARTITION=? AND BUP_ID=?");
                ps.setInt(12, this.id);
            }
            // code is bound as it stands, without the chkString call the text columns below go
            // through.
            ps.setString(1, this.code);
            ps.setInt(2, this.typeId);
            ps.setBoolean(3, this.active);
            ps.setString(4, Tools.chkString(this.primaryEmail));
            ps.setInt(5, this.mainAddressId);
            ps.setString(6, Tools.chkString(this.primaryTelephoneNumber));
            ps.setString(7, Tools.chkString(this.primaryMobileNumber));
            ps.setString(8, Tools.chkString(this.primaryFaxNumber));
            ps.setBoolean(9, this.prospect);
            // Stores the custom fields in encoded form in BUP_CUSTOM, the column the loading
            // constructor decodes.
            ps.setString(10, this.customDataManager.encode());
            ps.setInt(11, this.session.getPartitionId());
            ps.executeUpdate();
            if (isNew()) {
                ResultSet keys = ps.getGeneratedKeys();
                keys.next();
                // Setting id turns isNew false for the rest of save.
                this.id = Tools.getGeneratedKey(keys, "BUP_ID");
                keys.close();
            }
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            // Only the log records the failure; the caller sees false and no message is kept.
            return false;
        } finally {
            this.session.returnConnection("BusinessPartner.save", ps);
        }
    }

    /**
     * Filled only from BUP_CURRENCY when the partner is loaded.
     */
    private int currencyId = 0;

    /**
     * The currency (XRef type 100) that the partner trades in; 0 when none is set.
     */
    public int getCurrencyId() { return this.currencyId; }

    /**
     * Starts empty so that write can always encode it for a new partner; loading a row replaces
     * it.
     */
    private CustomDataManager customDataManager = new CustomDataManager();

    /**
     * The fields that users add to the partner, kept in BUP_CUSTOM.
     */
    public CustomDataManager getCustomDataManager() { return this.customDataManager; }

    /**
     * The organization that the person works for: the parent of its first relation; a new partner
     * when it has none.
     */
    public BusinessPartner employeeOf() {
        // Stays 0 when the person has no relation or the query fails, and then the result is a new
        // partner.
        int organizationId = 0;
        PreparedStatement ps = null;
        try {
            // Only the first relation by BPR_ID counts; any later ones are ignored.
            ps = this.session.getConnection("BusinessPartner.employeeOf").prepareStatement("SELECT BPR_PARENT FROM BUSINESS_PARTNER_RELATIONS"
                    + " WHERE PARTITION=? AND BPR_CHILD=? ORDER BY BPR_ID");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, this.id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                organizationId = rs.getInt(1);
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("BusinessPartner.employeeOf", ps);
        }
        // Loads the parent as a full partner without checking its type.
        return new BusinessPartner(this.session, organizationId);
    }
}
