/*
 * Wraps a cross reference as a tax whose rate is the cross reference's rValue, and computes,
 * encodes and writes the tax for a given base.
 */
package com.lanvinix.crm.XRef;

import com.lanvinix.util.Tools;

/**
 * A tax (XRef type 60) applied to a line: its percentage is the cross reference's rValue.
 */
public class Tax {

    private XRef xref;

    public Tax(XRef xref) {
        this.xref = xref;
    }

    public int getId() {
        return this.xref.getId();
    }

    /**
     * The tax on that base: base × percentage / 100.
     */
    public double getTaxAmount(double base) {
        // For a base of 200 and an rValue of 21 this gives 200 × 21 / 100 = 42. The result is not
        // rounded.
        return base * this.xref.getRValue() / 100;
    }

    /**
     * The body of the tax in a line's configuration: the id of its cross reference as "type".
     */
    public String encode() {
        return "<type>" + getId() + "</type>";
    }

    public String toJSON(double base) {
        // rate and amount are written with Java's double formatting, so an amount of 42 appears as
        // 42.0.
        return "{\"id\":" + getId() + ",\"name\":\"" + Tools.stringToJSONString(this.xref.getSValue()) + "\",\"rate\":" + this.xref.getRValue()
                + ",\"amount\":" + getTaxAmount(base) + "}";
    }
}
