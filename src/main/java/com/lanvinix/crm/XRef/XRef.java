/*
 * Holds one cross reference value, read from an XREFS row by loadRecord or set through the
 * setters, and stores it in the session's partition with save. The same fields serve every type of
 * list, and which of sValue, iValue, rValue, bValue, sValue1 and sValue2 matter depends on the
 * type: Tax reads rValue and Currency reads sValue2. isInternal checks a type id against the fixed
 * list of types that the program reads by iValue.
 */
package com.lanvinix.crm.XRef;

import com.lanvinix.cms.Content.Tags;
import com.lanvinix.dao.Record;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * A cross reference: one value of a list of choices (states, types, units...) of one partition,
 * stored in XREFS. Rows of XREFS_MASTER have the same columns and are the template copied into
 * each new partition.
 */
public class XRef {

    /**
     * Supplies the partition and the connection that save uses.
     */
    private Session session;
    private int id = 0;
    private int typeId = 0;
    private String sValue = "";
    private int iValue = 0;
    private double rValue = 0;
    private boolean bValue = false;
    private String sValue1 = "";
    private String sValue2 = "";
    private String code = "";
    private int sequence = 0;
    private int parentId = 0;
    /**
     * The raw text of XRF_TAGS, which getTags parses with Tags.
     */
    private String tags = "";

    /**
     * The types whose values the program itself reads by iValue (states, kinds, genders...).
     */
    private static final int[] INTERNAL_TYPES = { 26, 28, 34, 37, 49, 50, 62, 94, 97, 103, 108, 120 };

    public XRef(Session session) {
        this.session = session;
    }

    public void loadRecord(ResultSet rs) {
        Record r = new Record(rs);
        this.id = r.getInt("XRF_ID");
        this.typeId = r.getInt("XRF_TYPE");
        this.sValue = r.getString("XRF_SVALUE");
        this.iValue = r.getInt("XRF_IVALUE");
        this.rValue = r.getDouble("XRF_RVALUE");
        this.bValue = r.getBoolean("XRF_BVALUE");
        this.sValue1 = r.getString("XRF_SVALUE1");
        this.sValue2 = r.getString("XRF_SVALUE2");
        this.code = r.getString("XRF_CODE");
        this.sequence = r.getInt("XRF_SEQUENCE");
        this.parentId = r.getInt("XRF_PARENT");
        this.tags = r.getString("XRF_TAGS");
    }

    /**
     * Inserts the row into the session's partition when the id is 0, else updates it.
     */
    public boolean save() {
        String sql;
        // An id of 0 means the row is not stored yet. A non-zero id, including one set through
        // setId, turns the save into an update of that row.
        if (this.id == 0) {
            sql = "INSERT INTO XREFS (XRF_TYPE,XRF_SVALUE,XRF_IVALUE,XRF_RVALUE,XRF_BVALUE,XRF_SVALUE1,XRF_SVALUE2,XRF_CODE,XRF_SEQUENCE,XRF_PARENT,PARTITION) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        } else {
            sql = "UPDATE XREFS SET XRF_TYPE=?,XRF_SVALUE=?,XRF_IVALUE=?,XRF_RVALUE=?,XRF_BVALUE=?,XRF_SVALUE1=?,XRF_SVALUE2=?,XRF_CODE=?,XRF_SEQUENCE=?,XRF_PARENT=? WHERE PARTITION=? AND XRF_ID=?";
        }
        PreparedStatement ps = null;
        try {
            // Generated keys are requested for both statements but are read only after an insert.
            ps = this.session.getConnection("XRef.save").prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            // The counter keeps the binding order equal to the column order of both statements:
            // ten columns, then the partition, and then the id for an update only, which makes 11
            // or 12 parameters.
            int i = 0;
            ps.setInt(++i, this.typeId);
            ps.setString(++i, this.sValue);
            ps.setInt(++i, this.iValue);
            ps.setDouble(++i, this.rValue);
            ps.setBoolean(++i, this.bValue);
            ps.setString(++i, this.sValue1);
            ps.setString(++i, this.sValue2);
            ps.setString(++i, this.code);
            ps.setInt(++i, this.sequence);
            ps.setInt(++i, this.parentId);
            ps.setInt(++i, this.session.getPartitionId());
            if (this.id != 0) {
                ps.setInt(++i, this.id);
            }
            ps.executeUpdate();
            ResultSet keys = ps.getGeneratedKeys();
            // The id is taken from the returned key only for an insert; an update keeps its id.
            if (this.id == 0 && keys.next()) {
                this.id = keys.getInt("XRF_ID");
            }
            return true;
        } catch (Exception e) {
            this.session.errorLog(e);
            return false;
        } finally {
            this.session.returnConnection("XRef.save", ps);
        }
    }

    public int getId() { return this.id; }
    public void setId(int id) { this.id = id; }
    public int getTypeId() { return this.typeId; }
    public void setTypeId(int typeId) { this.typeId = typeId; }
    public String getSValue() { return this.sValue; }
    public void setSValue(String sValue) { this.sValue = sValue; }
    public int getIValue() { return this.iValue; }
    public void setIValue(int iValue) { this.iValue = iValue; }
    public double getRValue() { return this.rValue; }
    public void setRValue(double rValue) { this.rValue = rValue; }
    public boolean getBValue() { return this.bValue; }
    public void setBValue(boolean bValue) { this.bValue = bValue; }
    public String getSValue1() { return this.sValue1; }
    public void setSValue1(String sValue1) { this.sValue1 = sValue1; }
    public String getSValue2() { return this.sValue2; }
    public void setSValue2(String sValue2) { this.sValue2 = sValue2; }
    public String getCode() { return this.code; }
    public void setCode(String code) { this.code = code; }
    public int getSequence() { return this.sequence; }
    public void setSequence(int sequence) { this.sequence = sequence; }
    public int getParentId() { return this.parentId; }

    /**
     * The tags of the value (such as a family of contents), kept in XRF_TAGS.
     */
    public String[] getTags() { return new Tags(this.tags).getTags(); }

    /**
     * Whether the values of the type are fixed by the program, so that they are always a plain list.
     */
    public static boolean isInternal(int typeId) {
        // A linear scan of the twelve listed types. Any other type id, 0 included, is not
        // internal.
        for (int internal : INTERNAL_TYPES) {
            if (internal == typeId) {
                return true;
            }
        }
        return false;
    }

    public String toJSON() {
        // Holds only the id and sValue, with sValue passed through stringToJSONString before it is
        // put between quotes.
        return "{\"id\":" + this.id + ",\"text\":\"" + Tools.stringToJSONString(this.sValue) + "\"}";
    }

    /**
     * The label, sValue.
     */
    @Override
    public String toString() {
        return this.sValue;
    }
}
