package com.lanvinix.crm.User;

import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Look-ups over the users of the session's partition.
 */
public class Users {

    private Session session;

    public Users(Session session) {
        this.session = session;
    }

    /**
     * The active users whose name contains the text, in any case, as a JSON array of {id,text}.
     */
    public String autocomplete(String text) {
        StringBuffer json = new StringBuffer("[");
        PreparedStatement ps = null;
        try {
            ps = this.session.getConnection("Users.autocomplete").prepareStatement("SELECT * FROM USERS WHERE PARTITION=? AND USR_ACTIVE"
                    + " AND (USR_FIRST_NAME || ' ' || USR_LAST_NAME) ILIKE ? ORDER BY USR_FIRST_NAME, USR_LAST_NAME LIMIT ?");
            ps.setInt(1, this.session.getPartitionId());
            ps.setString(2, "%" + Tools.chkNull(text) + "%");
            ps.setInt(3, this.session.getParameters().getMaxAutocompleteRecords());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                User user = new User(this.session);
                user.loadRecord(rs);
                if (json.length() > 1) {
                    json.append(",");
                }
                json.append("{\"id\":" + user.getId() + ",\"text\":\"" + Tools.stringToJSONString(user.getLongName()) + "\"}");
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
        } finally {
            this.session.returnConnection("Users.autocomplete", ps);
        }
        return json.append("]").toString();
    }

    /**
     * The field operators of the partition, for a dao.Query: the columns of V_FIELD_OPERATORS (ID,
     * NAME, LOGIN, EMAIL), the active users who may work on service requests.
     */
    public String loadFieldOperatorsQuery() {
        return "SELECT * FROM V_FIELD_OPERATORS WHERE PARTITION=" + this.session.getPartitionIdString();
    }
}
