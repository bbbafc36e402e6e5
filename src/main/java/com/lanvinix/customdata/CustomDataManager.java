/*
 * Stores named fields in a Hashtable and turns the whole set into one tag-per-field text block and
 * back. Numbers and booleans are converted to strings on the way in, and the typed getters parse
 * them back. decode feeds the parser's tags into the same table that set fills, while encode and
 * toXMLString walk it in the Hashtable's own key order, which is not the order fields were added.
 * A missing field reads as an empty string rather than null.
 */
package com.lanvinix.customdata;

import com.lanvinix.util.Tools;
import com.lanvinix.util.XMLparser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CustomDataManager {

    /**
     * Hashtable rejects null keys and values, so a null field name or a null String passed to set
     * throws NullPointerException.
     */
    private Hashtable data = new Hashtable();

    public CustomDataManager() {
        return;
    }

    public CustomDataManager(String xmlDecription) {
        this.decode(xmlDecription);
        return;
    }

    public boolean isEmpty() {
        return this.data.isEmpty();
    }

    public void set(String field, String value) {
        this.data.put(field, value);
    }

    public void set(String field, int value) {
        this.data.put(field, Integer.toString(value));
    }

    public void set(String field, long value) {
        this.data.put(field, Long.toString(value));
    }

    public void set(String field, double value) {
        this.data.put(field, Double.valueOf(value).toString());
    }

    public void set(String field, boolean value) {
        this.data.put(field, Tools.booleanToString(value));
    }

    public void set(String field, Object obj) {
        this.data.put(field, obj);
    }

    /**
     * Missing keys return "" instead of null, so getInt, getDouble and getBoolean hand an empty
     * string to the Tools parsers for an absent field.
     */
    public Object get(String field) {
        if (this.data.containsKey(field) == false) {
            return "";
        }
        return this.data.get(field);
    }

    public void remove(String field) {
        if (this.data.containsKey(field)) {
            this.data.remove(field);
        }
    }

    public boolean containsKey(String key) {
        return this.data.containsKey(key);
    }

    public int getCount() {
        return this.data.size();
    }

    public Vector getKeys() {
        return Tools.hashtableKeysToVector(this.data);
    }

    public String encode() {
        String key = "";
        StringBuffer sb = new StringBuffer();
        Enumeration keys = this.data.keys();
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            sb.append("<" + key + ">");
            sb.append(this.data.get(key));
            sb.append("</" + key + ">\n");
        }
        return sb.toString();
    }

    /**
     * Adds to the existing table without clearing it: a tag already present has its value
     * overwritten, and every other field stays.
     */
    public void decode(String xmlDecription) {
        XMLparser xml = new XMLparser(xmlDecription);
        String key = "";
        String value = "";
        Vector keys = xml.getTags();
        for (int i = 0; i < keys.size(); i++) {
            key = (String) keys.elementAt(i);
            value = xml.parseValue(key);
            this.data.put(key, value);
        }
    }

    /**
     * Unlike encode, each value is cast to String and passed through Tools.stringToXMLString, so a
     * value stored with set(String, Object) that is not a String throws ClassCastException here.
     */
    public String toXMLString() {
        String key = "";
        StringBuffer sb = new StringBuffer();
        Enumeration keys = this.data.keys();
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            sb.append("<" + key + ">");
            sb.append(Tools.stringToXMLString((String) this.data.get(key)));
            sb.append("</" + key + ">\n");
        }
        return sb.toString();
    }

    public String getString(String field) {
        return (String) this.get(field);
    }

    public double getDouble(String field) {
        String value = (String) this.get(field);
        return Tools.stringToDouble(value);
    }

    public int getInt(String field) {
        String value = (String) this.get(field);
        return Tools.stringToInt(value);
    }

    public boolean getBoolean(String field) {
        String value = (String) this.get(field);
        return Tools.stringToBoolean(value);
    }
};
