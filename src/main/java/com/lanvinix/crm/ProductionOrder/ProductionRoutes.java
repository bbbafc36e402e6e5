/*
 * Holds a list of ProductionRoute objects for a session and answers route lookups within the
 * session's partition. loadAllQuery only returns SQL for the caller to run. autocomplete runs its
 * own prepared query and turns the matching routes into a JSON page for a suggestion list.
 */
package com.lanvinix.crm.ProductionOrder;

import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class ProductionRoutes {
    private Session session;
    private String lastErrorMessage = "";
    /**
     * Raw Vector of ProductionRoute; getItem casts each element on read.
     */
    private Vector routes = new Vector();

    /** Creates a new instance of ProductionRoutes */
    public ProductionRoutes(Session session) {
        this.session = session;
    }
    
    public Session getSession() { return this.session; }
    public String getLastErrorMessage() { return this.lastErrorMessage; }
    public int getCount() { return this.routes.size(); }
    public ProductionRoute getItem(int Index) { return (ProductionRoute)this.routes.elementAt(Index); }
    
    /**
     * Uses the given Vector as the list.
     */
    public ProductionRoutes(Session session, Vector routes) {
        this.session = session;
        this.routes = routes;
    }
    
    public String loadAllQuery() {
        return "SELECT * FROM V_PRODUCTION_ROUTES WHERE PARTITION=" + Integer.toString(this.session.getPartitionId());
    }        
    
    /**
     * Returns active routes with ROU_STATE 2, ordered by name, as {"total":n,"rows":[...]}, with
     * at most getMaxAutocompleteRecords rows. Single quotes in the input become double quotes
     * before use.
     */
    public String autocomplete(String querystring) {
        StringBuffer buffer = new StringBuffer();
        Connection conn = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        String sql;
        ProductionRoute route;
        int count = 0;

        querystring = querystring.replace("'","\"");
        
        sql = "SELECT * FROM PRODUCTION_ROUTES WHERE PARTITION=" + Integer.toString(this.session.getPartitionId()) + " AND " +
              "ROU_ACTIVE=true AND ROU_STATE=" + Integer.toString(2);

        // The prefix filter applies only to input of two or more characters: "ab" binds "ab%" to
        // both code and name, while shorter input lists all matching routes.
        if (querystring.length() > 1) {
            sql += " AND (ROU_CODE ILIKE ? OR ROU_NAME ILIKE ?) ";
        }

        sql += " ORDER BY ROU_NAME";

        try {
            if (this.session.getParameters().debugSQL()) {
                this.session.log(sql);
            }
            
            conn = this.session.getConnection("ProductionRoutes.loadVector");
            statement = conn.prepareStatement(sql);
            if (querystring.length() > 1) {
                statement.setString(1, querystring + "%");
                statement.setString(2, querystring + "%");
            }
            rs = statement.executeQuery();
                    
            while (rs.next() == true && count < this.session.getParameters().getMaxAutocompleteRecords()) {
                route = new ProductionRoute(this.session);
                route.loadRecord(rs);
                // A comma goes before every row but the first.
                if (count > 0) {
                    buffer.append(",");
                }
                
                buffer.append("{\"id\":\"" + Integer.toString(route.getId()) + "\",");
                buffer.append("\"code\":\"" + Tools.stringToJSONString(route.getCode()) + "\",");
                buffer.append("\"name\":\"" + Tools.stringToJSONString(route.getName()) + "\",\n");
                buffer.append("\"fullName\":\"" + Tools.stringToJSONString(route.toString()) + "\"}\n");
                count++;
            }
            rs.close();
        } catch (Exception ex) {
            this.session.errorLog(ex);
        } finally {
            this.session.returnConnection("ProductionRoutes.loadVector", conn, statement, rs);
        }

        // The total is known only after the loop, so the header is inserted at the front
        // afterwards; after an exception, the rows built so far are still returned.
        buffer.insert(0, "{\"total\":" + Integer.toString(count) + ",\"rows\":[");
        buffer.append("]}");
        return buffer.toString();
    }    
}
