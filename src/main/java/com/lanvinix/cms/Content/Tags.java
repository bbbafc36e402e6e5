/*
 * Keeps tags as an ordered list with no repeats, and turns them to and from one stored text.
 */
package com.lanvinix.cms.Content;

import com.lanvinix.util.Tools;

import java.util.Vector;

/**
 * A set of tags, each kept once, stored as one text with the tags parted by ";".
 */
public class Tags {

    private Vector tags = new Vector();

    public Tags() {
    }

    /**
     * The tags of a stored text.
     */
    public Tags(String stored) {
        setTags(stored);
    }

    /**
     * Replaces the tags with those of the text, parted by ";".
     */
    public void setTags(String tags) {
        // The old tags are dropped first, so this replaces rather than merges.
        this.tags = new Vector();
        addTags(Tools.stringToStringArray(tags, ';'));
    }

    /**
     * Adds each tag, trimmed, that is not empty and not there yet.
     */
    public void addTags(String[] tags) {
        for (String tag : tags) {
            tag = Tools.chkNull(tag).trim();
            // Matching is exact after trimming, so case still tells tags apart.
            if (!tag.isEmpty() && !this.tags.contains(tag)) {
                this.tags.addElement(tag);
            }
        }
    }

    public String[] getTags() {
        return Tools.vectorToStringArray(this.tags);
    }

    public String getTagsToStore() {
        // Tags are rejoined with no spaces: a and b give "a;b".
        return String.join(";", getTags());
    }
}
