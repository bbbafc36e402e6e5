/*
 * Collects a window's tabs in the order they are added, plus an optional height, for a view to
 * read back by index.
 */
package com.lanvinix.site.beans.html;

import java.util.Vector;

/**
 * The tabs of a wizard window (request attribute topforms): each one an id, a label key and the
 * JSP drawn in it.
 */
public class HTMLWindow {

    private int height = 0;
    private Vector tabs = new Vector();

    public HTMLWindow() {
    }

    /**
     * Height in pixels of the tabs' area; 0 leaves it to the page.
     */
    public HTMLWindow(int height) {
        this.height = height;
    }

    public void addTab(String id, String label, String jsp) {
        // Each tab is kept as a three-element array, which getTab returns as it is.
        this.tabs.addElement(new String[] { id, label, jsp });
    }

    public int getHeight() {
        return this.height;
    }

    public int getTabsCount() {
        return this.tabs.size();
    }

    /**
     * { id, label, jsp }.
     */
    public String[] getTab(int index) {
        return (String[]) this.tabs.elementAt(index);
    }
}
