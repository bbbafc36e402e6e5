/*
 * Queries the calendars of the session's partition. loadAllQuery hands back list SQL for other
 * code to run. autocomplete runs its own search, reading each row through Calendar.loadRecord and
 * writing the JSON itself.
 */
package com.lanvinix.calendar;

import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The calendars of the session's partition: the list's query and the look-up of the SelectCalendar
 * tag.
 */
public class Calendars {

    private Session session;

    public Calendars(Session session) {
        this.session = session;
    }

    /**
     * Only returns the SQL text of the list; nothing is run here.
     */
    public String loadAllQuery() {
        // The partition id is joined into the text, not bound as a parameter.
        return "SELECT * FROM V_CALENDARS WHERE PARTITION=" + this.session.getPartitionIdString();
    }

    /**
     * The active calendars whose code or name starts with the text (any, when it is shorter than
     * two characters), as {"total":n,"rows":[{id,code,name,fullName}]}.
     */
    public String autocomplete(String text) {
        StringBuffer buffer = new StringBuffer();
        int count = 0;
        PreparedStatement ps = null;
        try {
            // A text of one character or none lists every active calendar up to the limit; a null
            // text throws here and is logged, giving total 0.
            boolean filter = text.length() > 1;
            ps = this.session.getConnection("Calendars.autocomplete").prepareStatement("SELECT * FROM CALENDARS WHERE PARTITION=? AND CAL_ACTIVE"
                    + (filter ? " AND (CAL_CODE ILIKE ? OR CAL_NAME ILIKE ?)" : "") + " ORDER BY CAL_NAME LIMIT ?");
            ps.setInt(1, this.session.getPartitionId());
            if (filter) {
                ps.setString(2, text + "%");
                ps.setString(3, text + "%");
            }
            // The limit's placeholder is 4 after the two patterns, else 2.
            ps.setInt(filter ? 4 : 2, this.session.getParameters().getMaxAutocompleteRecords());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Calendar calendar = new Calendar(this.session);
                calendar.loadRecord(rs);
                // The comma goes before every row but the first; the id is written as a JSON
                // string here, unlike Calendar.toJSON.
                buffer.append(count++ > 0 ? "," : "").append("{\"id\":\"" + calendar.getId() + "\",\"code\":\""
                        + Tools.stringToJSONString(calendar.getCode()) + "\",\"name\":\"" + Tools.stringToJSONString(calendar.getName())
                        + "\",\"fullName\":\"" + Tools.stringToJSONString(calendar.toString()) + "\"}");
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("Calendars.autocomplete", ps);
        }
        // After a failure the rows read so far are still returned, with total counting just those.
        return "{\"total\":" + count + ",\"rows\":[" + buffer + "]}";
    }
}
