/*
 * Wraps a cross reference as a currency and reads its symbol from sValue2.
 */
package com.lanvinix.crm.XRef;

/**
 * A currency (XRef type 100): its ISO code is sValue1 and its symbol sValue2.
 */
public class Currency {

    private XRef xref;

    public Currency(XRef xref) {
        this.xref = xref;
    }

    public String getSymbol() {
        return this.xref.getSValue2();
    }
}
