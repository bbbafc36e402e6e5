/*
 * Collects toolbar buttons in the order they are added, for a view to read back by index from 0 to
 * getButtonsCount() minus 1.
 */
package com.lanvinix.site.beans.html;

import java.util.Vector;

/**
 * The buttons of a wizard window (request attribute toolBar): each one an icon, the script it
 * runs, whether it is enabled and its label key.
 */
public class HTMLToolBar {

    private Vector buttons = new Vector();

    public void addButton(String icon, String script, boolean enabled, String label) {
        // The boolean is autoboxed, so getButton returns it as a Boolean in slot 2.
        this.buttons.addElement(new Object[] { icon, script, enabled, label });
    }

    public int getButtonsCount() {
        return this.buttons.size();
    }

    /**
     * { icon, script, enabled (Boolean), label }.
     */
    public Object[] getButton(int index) {
        return (Object[]) this.buttons.elementAt(index);
    }
}
