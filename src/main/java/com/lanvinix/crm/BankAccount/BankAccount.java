/*
 * Holds one bank account row of a business partner in memory. The constructor with an id reads the
 * row through loadRecord, the setters change the fields, and save writes them back as an INSERT or
 * an UPDATE depending on whether id is still 0. Every statement is limited to the session's
 * partition, and each connection is borrowed under a label and handed back with that same label in
 * a finally block. Failures are logged through the session, and save and delete also keep the
 * exception text for getLastErrorMessage.
 */
package com.lanvinix.crm.BankAccount;

import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A bank account of a business partner, stored in BANK_ACCOUNTS.
 */
public class BankAccount {

    private Session session;
    /**
     * 0 marks an account not yet in the database; isNew tests it, and save replaces it with the
     * generated key after an insert.
     */
    private int id = 0;
    private int businessPartnerId = 0;
    private boolean active = true;
    private String bankName = "";
    private String account = "";
    private String holder = "";
    private String country = "";
    private String iban = "";
    private String swift = "";
    /**
     * Reset to empty at the start of save, and set to the exception text when save or delete
     * fails.
     */
    private String lastErrorMessage = "";

    /**
     * Builds an unsaved account with every field at its default, to be filled through the setters
     * or loadRecord.
     */
    public BankAccount(Session session) {
        this.session = session;
    }

    /**
     * The account with that id; a new one when there is none.
     */
    public BankAccount(Session session, int id) {
        this.session = session;
        PreparedStatement ps = null;
        try {
            // Because the query filters on PARTITION as well as BAC_ID, an id from another
            // partition finds no row and leaves the account new.
            ps = session.getConnection("BankAccount.load").prepareStatement("SELECT * FROM BANK_ACCOUNTS WHERE PARTITION=? AND BAC_ID=?");
            ps.setInt(1, session.getPartitionId());
            ps.setInt(2, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                loadRecord(rs);
            }
            rs.close();
        } catch (Exception e) {
            session.errorLog(e);
        } finally {
            // Runs after success and failure alike, so the borrowed connection is always handed
            // back; ps is still null here when preparing failed.
            session.returnConnection("BankAccount.load", ps);
        }
    }

    /**
     * Copies the current row of rs into the fields without moving the cursor, so the caller
     * positions it with next() first and one result set can fill many accounts.
     */
    public void loadRecord(ResultSet rs) {
        Record r = new Record(rs);
        this.id = r.getInt("BAC_ID");
        this.businessPartnerId = r.getInt("BAC_BUSINESS_PARTNER");
        this.active = r.getBoolean("BAC_ACTIVE");
        this.bankName = r.getString("BAC_BANK_NAME");
        this.account = r.getString("BAC_ACCOUNT");
        this.holder = r.getString("BAC_HOLDER");
        this.country = r.getString("BAC_COUNTRY");
        this.iban = r.getString("BAC_IBAN");
        this.swift = r.getString("BAC_SWIFT");
    }

    public int getId() { return this.id; }
    public boolean isNew() { return this.id == 0; }
    public int getBusinessPartnerId() { return this.businessPartnerId; }
    public void setBusinessPartnerId(int businessPartnerId) { this.businessPartnerId = businessPartnerId; }
    public boolean isActive() { return this.active; }
    /**
     * Sets the active flag, although it has the same name as the getter.
     */
    public void isActive(boolean active) { this.active = active; }
    public String getBankName() { return this.bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public String getAccount() { return this.account; }
    public void setAccount(String account) { this.account = account; }
    public String getHolder() { return this.holder; }
    public void setHolder(String holder) { this.holder = holder; }
    public String getCountry() { return this.country; }
    public void setCountry(String country) { this.country = country; }
    public String getIban() { return this.iban; }
    public void setIban(String iban) { this.iban = iban; }
    public String getSwift() { return this.swift; }
    public void setSwift(String swift) { this.swift = swift; }
    public String getLastErrorMessage() { return this.lastErrorMessage; }

    /**
     * Inserts the account when it is new, else updates it. False, with the error as the last error
     * message, when the database refuses it.
     */
    public boolean save() {
        this.lastErrorMessage = "";
        PreparedStatement ps = null;
        try {
            if (isNew()) {
                // Asks the driver to return bac_id, so the new key can be read after
                // executeUpdate.
                ps = this.session.getConnection("BankAccount.save").prepareStatement("INSERT INTO BANK_ACCOUNTS (BAC_BUSINESS_PARTNER,"
                        + " BAC_ACTIVE, BAC_BANK_NAME, BAC_ACCOUNT, BAC_HOLDER, BAC_COUNTRY, BAC_IBAN, BAC_SWIFT, PARTITION)"
                        + " VALUES (?,?,?,?,?,?,?,?,?)", new String[] { "bac_id" });
            } else {
                ps = this.session.getConnection("BankAccount.save").prepareStatement("UPDATE BANK_ACCOUNTS SET BAC_BUSINESS_PARTNER=?,"
                        + " BAC_ACTIVE=?, BAC_BANK_NAME=?, BAC_ACCOUNT=?, BAC_HOLDER=?, BAC_COUNTRY=?, BAC_IBAN=?, BAC_SWIFT=?"
                        + " WHERE PARTITION=? AND BAC_ID=?");
                // Parameter 10 exists only in the UPDATE; parameters 1 to 9 line up the same way
                // in both statements, which is why they are bound after the branch.
                ps.setInt(10, this.id);
            }
            ps.setInt(1, this.businessPartnerId);
            ps.setBoolean(2, this.active);
            ps.setString(3, Tools.chkString(this.bankName));
            ps.setString(4, Tools.chkString(this.account));
            ps.setString(5, Tools.chkString(this.holder));
            ps.setString(6, Tools.chkString(this.country));
            ps.setString(7, Tools.chkString(this.iban));
            ps.setString(8, Tools.chkString(this.swift));
            // In the INSERT this fills the PARTITION column, and in the UPDATE it feeds the WHERE
            // PARTITION test.
            ps.setInt(9, this.session.getPartitionId());
            ps.executeUpdate();
            // id is still 0 after an insert at this point, so isNew still tells which statement
            // ran.
            if (isNew()) {
                ResultSet keys = ps.getGeneratedKeys();
                keys.next();
                // From here on isNew is false, and a second save updates the row instead of
                // inserting it again.
                this.id = Tools.getGeneratedKey(keys, "BAC_ID");
                keys.close();
            }
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            this.lastErrorMessage = e.toString();
            return false;
        } finally {
            this.session.returnConnection("BankAccount.save", ps);
        }
    }

    /**
     * Returns true once the statement runs, even when no row matched, as for a new account with id
     * 0; the object keeps its fields and id afterwards.
     */
    public boolean delete() {
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("BankAccount.delete").prepareStatement("DELETE FROM BANK_ACCOUNTS WHERE PARTITION=? AND BAC_ID=?");
            ps.setInt(1, this.session.getPartitionId());
            ps.setInt(2, this.id);
            ps.executeUpdate();
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            this.lastErrorMessage = e.toString();
            return false;
        } finally {
            this.session.returnConnection("BankAccount.delete", ps);
        }
    }

    /**
     * Builds the JSON by hand: the numbers and the boolean go in bare, and every string goes
     * through Tools.stringToJSONString inside quotes.
     */
    public String toJSON() {
        return "{\"id\":" + this.id + ",\"businessPartnerId\":" + this.businessPartnerId + ",\"active\":" + this.active
                + ",\"bankName\":\"" + Tools.stringToJSONString(this.bankName) + "\",\"account\":\"" + Tools.stringToJSONString(this.account)
                + "\",\"holder\":\"" + Tools.stringToJSONString(this.holder) + "\",\"country\":\"" + Tools.stringToJSONString(this.country)
                + "\",\"iban\":\"" + Tools.stringToJSONString(this.iban) + "\",\"swift\":\"" + Tools.stringToJSONString(this.swift) + "\"}";
    }
}
