/*
 * Wraps a cross reference as an income tax, reusing every Tax computation unchanged.
 */
package com.lanvinix.crm.XRef;

/**
 * An income tax withheld from a line (XRef type 61), worked out as a Tax is.
 */
public class IncomeTax extends Tax {

    public IncomeTax(XRef xref) {
        super(xref);
    }
}
