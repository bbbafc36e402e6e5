/*
 * Produces a text header that describes a table's columns. It runs SELECT * on the table and reads
 * only the result set metadata, writing TABLE, COLUMNS, FIELD_NAMES and FIELD_TYPES lines
 * separated by Tools.CRLF. No row data is read.
 */
package com.lanvinix.dao;

import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

public class ExportTable {

    private Session session;
    private String tableName = "";
    private String[] fieldNames;
    private int[] fieldTypes;

    public ExportTable(Session pSession, String pTableName) {
        this.session = pSession;
        this.tableName = pTableName;
        return;
    }

    public String export() {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsMetaData;
        int i = 0;
        String queryString = "SELECT * FROM " + this.tableName;
        StringBuffer sb = new StringBuffer();

        try {
            conn = this.session.getConnection("ExportTable.export");
            stmt = conn.createStatement();
            rs = stmt.executeQuery(queryString);
            rsMetaData = rs.getMetaData();
            int numberOfColumns = rsMetaData.getColumnCount();
            fieldNames = new String[numberOfColumns];
            fieldTypes = new int[numberOfColumns];
            sb.append("TABLE=" + this.tableName + Tools.CRLF);
            sb.append("COLUMNS=" + Integer.toString(numberOfColumns) + Tools.CRLF);
            // Metadata columns are numbered from 1 while the arrays start at 0, hence i + 1.
            for (i = 0; i < numberOfColumns; i++) {
                fieldNames[i] = rsMetaData.getColumnLabel(i + 1);
                fieldTypes[i] = rsMetaData.getColumnType(i + 1);
            }
            sb.append("FIELD_NAMES=");
            for (i = 0; i < numberOfColumns; i++) {
                sb.append(fieldNames[i] + ";");
            }
            sb.append(Tools.CRLF);
            sb.append("FIELD_TYPES=");
            // Types are java.sql.Types codes, each followed by a semicolon, so columns ID INTEGER
            // and NAME VARCHAR give FIELD_TYPES=4;12;
            for (i = 0; i < numberOfColumns; i++) {
                sb.append(Integer.toString(fieldTypes[i]) + ";");
            }
            sb.append(Tools.CRLF);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.session.returnConnection("ExportTable.export", conn, stmt, rs);
        }
        return sb.toString();
    }
}
