/*
 * Searches a settings text with plain indexOf, not a full XML parser. parseValue looks for the
 * "<key=value/>" form first and falls back to the inner text of "<key>value</key>". The typed
 * readers convert that text through Tools. getTags lists the top-level tag names, and
 * parseInt(tag, key) reads a value one level down by running a new XMLparser over the tag's inner
 * text.
 */
package com.lanvinix.util;

import java.util.Vector;

/**
 * Reads the two forms of settings text that the application writes: "&lt;key=value/&gt;" lines and
 * "&lt;key&gt;value&lt;/key&gt;" tags. A missing key reads as "", 0 or false.
 */
public class XMLparser {

    private String text;

    public XMLparser(String text) {
        this.text = Tools.chkNull(text);
    }

    /**
     * The inner text of &lt;tag&gt;...&lt;/tag&gt;, as written; "" when absent.
     */
    public String parseTag(String tag) {
        String open = "<" + tag + ">";
        // Only the first opening tag counts, and only in exactly this form, so "<name x=1>" is not
        // found. The end is the first closing tag after it, so when the same tag is nested inside,
        // the inner text is cut at the inner closing tag.
        int start = this.text.indexOf(open);
        if (start < 0) {
            return "";
        }
        start += open.length();
        int end = this.text.indexOf("</" + tag + ">", start);
        if (end < 0) {
            return "";
        }
        return this.text.substring(start, end);
    }

    /**
     * The value of &lt;key=value/&gt;, or else the unescaped inner text of &lt;key&gt;value&lt;/key&gt;.
     */
    public String parseValue(String key) {
        String open = "<" + key + "=";
        int start = this.text.indexOf(open);
        if (start >= 0) {
            start += open.length();
            int end = this.text.indexOf("/>", start);
            if (end >= 0) {
                // This form is returned as written, without unescaping: "<port=25/>" gives "25". A
                // "<key=" with no "/>" after it falls through to the tag form.
                return this.text.substring(start, end);
            }
        }
        return Tools.xmlStringToString(parseTag(key));
    }

    public int parseInt(String key) {
        return Tools.stringToInt(parseValue(key));
    }

    public long parseLong(String key) {
        // Read as a double and cast, so "12.9" gives 12.
        return (long) Tools.stringToDouble(parseValue(key));
    }

    public double parseDouble(String key) {
        return Tools.stringToDouble(parseValue(key));
    }

    public boolean parseBoolean(String key) {
        return Tools.stringToBoolean(parseValue(key));
    }

    /**
     * The names of the &lt;key&gt;value&lt;/key&gt; tags at the top level, in order.
     */
    public Vector getTags() {
        Vector tags = new Vector();
        int position = 0;
        while ((position = this.text.indexOf('<', position)) >= 0) {
            int close = this.text.indexOf('>', position);
            if (close < 0) {
                break;
            }
            String name = this.text.substring(position + 1, close);
            position = close + 1;
            if (name.isEmpty() || name.startsWith("/") || name.contains("=") || name.endsWith("/")) {
                continue;
            }
            int end = this.text.indexOf("</" + name + ">", position);
            if (end >= 0) {
                tags.addElement(name);
                // Skips past the closing tag, whose length is the name plus 3 for "</" and ">", so
                // tags nested in a listed tag are not listed. A tag with no closing tag is
                // skipped, but the scan goes on inside it.
                position = end + name.length() + 3;
            }
        }
        return tags;
    }

    /**
     * The int value of key inside the tag's inner text.
     */
    public int parseInt(String tag, String key) {
        return new XMLparser(parseTag(tag)).parseInt(key);
    }
}
