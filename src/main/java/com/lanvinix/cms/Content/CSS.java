/*
 * Holds the id and name of one style sheet row, read from the row the result set is on when
 * constructed and not changeable afterwards.
 */
package com.lanvinix.cms.Content;

import com.lanvinix.dao.Record;

import java.sql.ResultSet;

/**
 * A style sheet of the partition (a row of CMS_CSS).
 */
public class CSS {

    private int id = 0;
    private String name = "";

    public CSS(ResultSet rs) {
        Record r = new Record(rs);
        this.id = r.getInt("CSS_ID");
        this.name = r.getString("CSS_NAME");
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
