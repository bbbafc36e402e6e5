/*
 * Describes one item of a content type, read from its row. It also holds the value a content gives
 * that item, which the row does not hold and which callers set through the setters.
 */
package com.lanvinix.cms.Content;

import com.lanvinix.dao.Record;

import java.sql.ResultSet;

/**
 * One item of a kind of content (a row of CMS_CONTENT_ITEMS): its key, type and place on the page,
 * and the value that a content gives it (a text, or the id of a picture or video attachment).
 */
public class StandardContent {

    /**
     * The type numbers stored in CNI_TYPE; 0, the default, belongs to none of them.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_HTML = 2;
    public static final int TYPE_LONG_TEXT = 3;
    public static final int TYPE_IMAGE = 4;
    public static final int TYPE_FILE = 5;
    public static final int TYPE_VIDEO = 6;
    public static final int TYPE_URL = 7;
    public static final int TYPE_CONTENT = 8;

    private String key = "";
    /**
     * 0 for an item built with the no-argument constructor.
     */
    private int typeId = 0;
    private int order = 0;
    /**
     * Empty until set; the constructors never fill this or the two ids below.
     */
    private String valueEntered = "";
    private int imageId = 0;
    private int videoId = 0;

    /**
     * An item that the kind of content does not have: no type, so no value is shown.
     */
    public StandardContent() {
    }

    /**
     * Reads only key, type and order from the row the result set is on.
     */
    public StandardContent(ResultSet rs) {
        Record r = new Record(rs);
        this.key = r.getString("CNI_KEY");
        this.typeId = r.getInt("CNI_TYPE");
        this.order = r.getInt("CNI_ORDER");
    }

    public String getKey() {
        return this.key;
    }

    public int getTypeId() {
        return this.typeId;
    }

    /**
     * Where the item is shown among the others: lower first.
     */
    public int getOrder() {
        return this.order;
    }

    public String getValueEntered() {
        return this.valueEntered;
    }

    public void setValueEntered(String valueEntered) {
        this.valueEntered = valueEntered;
    }

    public int getImageId() {
        return this.imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getVideoId() {
        return this.videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }
}
