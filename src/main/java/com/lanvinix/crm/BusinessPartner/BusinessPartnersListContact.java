/*
 * Wraps one row of the list-contacts view as a read-only value: the constructor copies the ID,
 * TYPE, NAME, EMAIL, PHONE and ROBINSON columns from a Record once, and the getters only hand them
 * back.
 */
package com.lanvinix.crm.BusinessPartner;

import com.lanvinix.dao.Record;

/**
 * A contact of a BusinessPartnersList, as the view V_BUSINESS_PARTNERS_LISTS_CONTACTS gives it:
 * the id and type that the list stores it under, with the person's name, e-mail and phone.
 */
public class BusinessPartnersListContact {

    private int id;
    private int type;
    private String longName;
    private String email;
    private String phone;
    private boolean robinson;

    /**
     * Package-private, so only classes of this package build contacts; the NAME column is kept as
     * longName.
     */
    BusinessPartnersListContact(Record r) {
        this.id = r.getInt("ID");
        this.type = r.getInt("TYPE");
        this.longName = r.getString("NAME");
        this.email = r.getString("EMAIL");
        this.phone = r.getString("PHONE");
        this.robinson = r.getBoolean("ROBINSON");
    }

    public int getId() { return this.id; }
    public int getType() { return this.type; }
    public String getLongName() { return this.longName; }
    public String getEmail() { return this.email; }
    public String getPhone() { return this.phone; }

    /**
     * Whether the person asked to get no mailings.
     */
    public boolean isRobinson() { return this.robinson; }
}
