/*
 * Builds a parameterized SELECT from a base SQL string plus an ordered list of conditions, all
 * joined with AND, and prepares it with the values bound in the same order. addHTTPParameters
 * turns request parameters named ff-<type>-<field> into conditions and reads sort and order.
 * getPreparedStatement assembles WHERE, GROUP BY, ORDER BY and an optional limit. getRecordsCount
 * reuses it with a COUNT(*) form of the base SQL, and toString renders the conditions with their
 * values written inline.
 */
package com.lanvinix.dao;

import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;
import com.lanvinix.util.XDate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class Query {

    /**
     * Order matters: each condition's position here is also the index of its ? in the prepared
     * statement.
     */
    private Vector criteria = new Vector();
    private String baseSql = "";
    private Session session;
    private String sortField = "";
    /**
     * Stays ASC until setSortField(field, order) replaces it, possibly with an empty string.
     */
    private String sortOrder = "ASC";
    private String groupField = "";
    /**
     * 0 means no limit clause.
     */
    private int limit = 0;

    /**
     * One WHERE term: a column, a value whose runtime type picks the JDBC setter, and an operator
     * between them; the operator defaults to = with no surrounding spaces.
     */
    final class Condition {

        public String field = "";
        public Object value;
        public String operator = "=";

        /**
         * Text values use the operator held in Application.SQLLike. Literal % characters are
         * removed, * becomes %, and then the value is trimmed, so "  jo* " becomes "jo%".
         */
        public Condition(String pField, String pValue) {
            this.field = pField;
            value = Tools.stripChar(pValue, '%');
            value = ((String) value).replace('*', '%');
            value = ((String) value).trim();
            operator = " " + Application.SQLLike + " ";
        }

        /**
         * The operator is padded with spaces so it sits apart from the field and the ?.
         */
        public Condition(String pField, String pOperator, int pValue) {
            this.field = pField;
            value = new Integer(pValue);
            operator = " " + pOperator + " ";
        }

        public Condition(String pField, int pValue) {
            this.field = pField;
            value = new Integer(pValue);
        }

        public Condition(String pField, double pValue) {
            this.field = pField;
            value = new Double(pValue);
        }

        public Condition(String pField, boolean pBooleanValue) {
            this.field = pField;
            value = new Boolean(pBooleanValue);
        }

        public Condition(String pField, XDate pXDate) {
            this.field = pField;
            value = pXDate;
        }

        /**
         * Unlike the int form, the operator is stored without padding; both builders put a space
         * before it, giving (CREATED >=?).
         */
        public Condition(String pField, String pOp, XDate pXDate) {
            this.field = pField;
            value = pXDate;
            operator = pOp;
        }
    }; // class Condition

    public Query(Session pSession) {
        this.session = pSession;
        return;
    }

    public Query(Session pSession, String query) {
        this.session = pSession;
        this.baseSql = query;
        return;
    }

    // Column names taken from the request are pasted into the SQL text, so only plain identifiers are accepted.
    private static boolean isSafeIdentifier(String pName) {
        return pName.matches("[A-Za-z0-9_.,]+");
    }

    /**
     * Each parameter named ff-<type>-<field> with a non-empty value becomes a condition. The name
     * is split on '-', so "ff-s-NAME" gives type s and field NAME. Fields that fail the identifier
     * check and unknown types are ignored.
     */
    public void addHTTPParameters(HttpServletRequest request) {
        Enumeration<String> parameters = request.getParameterNames();
        while (parameters.hasMoreElements()) {
            String varName = parameters.nextElement();
            String varValue = Tools.chkNull(request.getParameter(varName));

            if (varName.startsWith("ff-") && varValue.isEmpty() == false) {
                String[] components = varName.split("-");
                if (components.length >= 3) {
                    if (!isSafeIdentifier(components[2])) {
                        continue;
                    }
                    if (components[1].equalsIgnoreCase("s")) {
                        this.add(components[2], varValue);
                        continue;
                    }
                    // 1 adds field = true and 2 adds field = false; any other number adds nothing.
                    if (components[1].equalsIgnoreCase("b")) {
                        int value = Tools.stringToInt(varValue);
                        if (value == 1) {
                            this.add(components[2], true);
                        } else if (value == 2) {
                            this.add(components[2], false);
                        }
                        continue;
                    }
                    // Type i is accepted but adds no condition.
                    if (components[1].equalsIgnoreCase("i")) {
                        continue;
                    }
                    // Date ranges need a fourth part: ff-dd-CREATED-1 adds CREATED >= the start of
                    // that day, and ff-dd-CREATED-2 adds CREATED <= its end, so a pair of fields
                    // covers whole days at both ends.
                    if (components[1].equalsIgnoreCase("dd") && components.length > 3) {
                        if (components[3].equalsIgnoreCase("1")) {
                            XDate xdate = new XDate(varValue);
                            xdate.moveToBeguiningOfTheDay();
                            this.add(components[2], ">=", xdate);
                            continue;
                        } else if (components[3].equalsIgnoreCase("2")) {
                            XDate xdate = new XDate(varValue);
                            xdate.moveToEndOfTheDay();
                            this.add(components[2], "<=", xdate);
                            continue;
                        }
                    }
                }
            }
        }
        String sortField = Tools.chkNull(request.getParameter("sort"));
        String sortOrder = Tools.chkNull(request.getParameter("order"));
        // Anything other than ASC or DESC, in any case, becomes empty, so only those two words
        // reach the ORDER BY text. The field is set only when it passes the identifier check,
        // which allows dots and commas, so T.NAME,T.ID is accepted.
        if (!sortOrder.equalsIgnoreCase("ASC") && !sortOrder.equalsIgnoreCase("DESC")) {
            sortOrder = "";
        }
        if (sortField.isEmpty() == false && isSafeIdentifier(sortField)) {
            this.setSortField(sortField, sortOrder);
        }
    }

    public Session getSession() {
        return this.session;
    }

    public void setLimit(int n) {
        this.limit = n;
        return;
    }

    public void add(String pField, String pValue) {
        criteria.addElement(new Condition(pField, pValue));
        return;
    }

    public void add(String pField, int pValue) {
        criteria.addElement(new Condition(pField, pValue));
        return;
    }

    public void add(String pField, String pOperator, int pValue) {
        criteria.addElement(new Condition(pField, pOperator, pValue));
        return;
    }

    public void add(String pField, double pValue) {
        criteria.addElement(new Condition(pField, pValue));
        return;
    }

    public void add(String pField, boolean pBooleanValue) {
        criteria.addElement(new Condition(pField, pBooleanValue));
        return;
    }

    public void add(String pField, XDate pXDate) {
        criteria.addElement(new Condition(pField, pXDate));
        return;
    }

    public void add(String pField, String pOperator, XDate pXDate) {
        criteria.addElement(new Condition(pField, pOperator, pXDate));
    }

    public void setSortField(String pSortField) {
        this.sortField = pSortField;
        return;
    }

    public void setSortField(String pSortField, String pSortOrder) {
        this.sortField = pSortField;
        this.sortOrder = pSortOrder;
        return;
    }

    public void setGroupField(String pGroupField) {
        this.groupField = pGroupField;
        return;
    }

    public PreparedStatement getPreparedStatement(Connection conn) {
        return this.getPreparedStatement(conn, false, false);
    }

    public PreparedStatement getScrollablePreparedStatement(Connection conn) {
        return this.getPreparedStatement(conn, false, true);
    }

    public PreparedStatement getPreparedStatement(Connection conn, boolean pComesFromCount) {
        return this.getPreparedStatement(conn, pComesFromCount, false);
    }

    /**
     * Builds the text, then binds one ? per condition at index i + 1 by the value's type. For base
     * "SELECT * FROM T", add("ACTIVE", true) and setSortField("NAME", "DESC"), the text is "SELECT
     * * FROM T WHERE (ACTIVE =?) ORDER BY NAME DESC". Any error while preparing or binding is
     * logged and null is returned.
     */
    public PreparedStatement getPreparedStatement(Connection conn, boolean pComesFromCount, boolean pScrollable) {
        int i;
        String query = this.baseSql;
        if (criteria.size() > 0) {
            // The test is a case-insensitive text search, so WHERE anywhere after the first
            // character, even inside a name, switches to appending AND.
            if (query.toUpperCase().indexOf("WHERE") <= 0) {
                query = query + " WHERE ";
            } else {
                query = query + " AND ";
            }
            Condition cond;
            for (i = 0; i < criteria.size(); i++) {
                cond = (Condition) criteria.elementAt(i);
                if (i > 0) {
                    query = query + " AND ";
                }
                // A string value of "-" produces "((field = ?) IS NOT FALSE)" bound to "". That
                // matches rows whose field is "" and rows where the comparison is NULL. The value
                // stays "-" on the condition, so the count and the list build the same test.
                if (cond.value.equals("-")) {
                    query = query + "((" + cond.field + " = ?) IS NOT FALSE)";
                } else {
                    query = query + "(" + cond.field;
                    query = query + " " + cond.operator + "?)";
                }
            }
        } // if (criteria.size() > 0)
        // A count leaves out GROUP BY, which would turn the single COUNT(*) into one row per
        // group, and ORDER BY, which does not change a count.
        if (!pComesFromCount && groupField.trim().length() != 0) {
            query = query + " GROUP BY " + groupField + " ";
        }
        if (!pComesFromCount && sortField.trim().length() != 0) {
            query = query + " ORDER BY " + sortField + " " + sortOrder;
        }

        // Unlike grouping and sorting, the limit is also added to counts, and only when
        // Application.useSQLLimit is on.
        if (this.limit > 0 && Application.useSQLLimit) {
            query = query + " limit " + Integer.toString(this.limit);
        }
        
        PreparedStatement retValue = null;
        Condition cond;
        try {
            if (pScrollable) {
                retValue = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            } else {
                retValue = conn.prepareStatement(query);
            }
            for (i = 0; i < criteria.size(); i++) {
                cond = (Condition) criteria.elementAt(i);
                if (cond.value instanceof String) {
                    retValue.setString(i + 1, cond.value.equals("-") ? "" : (String) cond.value);
                } else if (cond.value instanceof Integer) {
                    retValue.setInt(i + 1, (Integer) cond.value);
                } else if (cond.value instanceof Double) {
                    retValue.setDouble(i + 1, (Double) cond.value);
                } else if (cond.value instanceof Boolean) {
                    retValue.setBoolean(i + 1, (Boolean) cond.value);
                } else if (cond.value instanceof XDate) {
                    retValue.setTimestamp(i + 1, ((XDate) cond.value).getTimestamp());
                }
            } // (for i)
        } catch (Exception e) {
            this.session.errorLog(e);
            retValue = null;
        }
        return retValue;
    }

    /**
     * Counts by swapping baseSql for a COUNT(*) form and restoring it afterwards, so nothing else
     * may use this object in the meantime. Everything before the first FROM, in any case, is
     * replaced, so "SELECT A, B FROM T" becomes " SELECT COUNT(*) FROM T". Base SQL without FROM
     * gives index -1, and substring throws before the try. Failures inside the try are logged and
     * 0 is returned.
     */
    public int getRecordsCount() {
        int retValue = 0;
        int i;
        String query = this.baseSql;
        i = this.baseSql.toUpperCase().indexOf("FROM");
        this.baseSql = " SELECT COUNT(*) " + this.baseSql.substring(i);
        Connection conn = null;
        PreparedStatement pst = null;
        try {
            conn = session.getConnection("Query.getRecordsCount");
            pst = this.getPreparedStatement(conn, true);
            ResultSet rs = pst.executeQuery();
            if (rs.next()) {
                retValue = rs.getInt(1);
            }
        } catch (Exception exception) {
            this.session.errorLog(exception);
        } finally {
            // Closes the statement and the connection, also when the statement could not be made.
            this.session.returnConnection("Query.getRecordsCount", conn, pst, null);
        }
        // Restored after the finally block so later statements use the original select list.
        this.baseSql = query;

        return retValue;
    }

    /**
     * Renders the query for reading, not for running. Values are written inline without quotes, a
     * "-" value appears as plain text instead of the IS NOT FALSE test, and the limit is left out,
     * so the result can differ from what getPreparedStatement runs.
     */
    @Override
    public String toString() {
        String retValue = this.baseSql;
        try {
            Condition cond;
            if (criteria.size() > 0) {
                if (retValue.toUpperCase().indexOf("WHERE") <= 0) {
                    retValue = retValue + " WHERE ";
                } else {
                    retValue = retValue + " AND ";
                }
                for (int i = 0; i < criteria.size(); i++) {
                    cond = (Condition) criteria.elementAt(i);
                    if (i == 0) {
                        retValue = retValue + "(" + cond.field;
                    } else {
                        retValue = retValue + " AND (" + cond.field;
                    }
                    retValue = retValue + " " + cond.operator;
                    if (cond.value instanceof String) {
                        retValue = retValue + (String) cond.value;
                    } else if (cond.value instanceof Integer) {
                        Integer temp = (Integer) cond.value;
                        retValue = retValue + temp.toString();
                    } else if (cond.value instanceof Double) {
                        Double temp = (Double) cond.value;
                        retValue = retValue + temp.toString();
                    } else if (cond.value instanceof Boolean) {
                        Boolean temp = (Boolean) cond.value;
                        retValue = retValue + temp.toString();
                    } else if (cond.value instanceof XDate) {
                        XDate temp = (XDate) cond.value;
                        retValue = retValue + temp.toLongString();
                    }
                    retValue = retValue + ")";
                } // (for i)
            }
            if (groupField.trim().length() != 0) {
                retValue = retValue + " GROUP BY " + groupField;
            }
            if (sortField.trim().length() != 0) {
                retValue = retValue + " ORDER BY " + sortField;
                if (sortOrder.trim().length() != 0) {
                    retValue = retValue + " " + sortOrder;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }
}
