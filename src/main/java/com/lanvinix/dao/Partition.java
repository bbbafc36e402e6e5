/*
 * Works with the PARTITIONS table and the per-partition setup around it. generatePartition inserts
 * a row and keeps the generated id, and getPartitions reads all rows into Partition objects.
 * generateXRefs copies the XREFS_MASTER rows into XREFS for one partition, and generateSubdomain
 * writes a directory with an index page named after a partition. The session supplies connections
 * and the current partition id, which generateXRefs changes while it copies.
 */
package com.lanvinix.dao;

import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.session.Application;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class Partition {

    private Session session;
    private String lastErrorMessage = "";

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }
    private int id = 0;
    private String name = "";
    private String parameters = "";

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public Partition(Session pSession) {
        this.session = pSession;
        return;
    }

    /**
     * Deletes the partition's existing XREFS rows first, then switches the session's partition id
     * to the target before copying. The original id is restored after the try block, so it comes
     * back even when the copy throws and is caught. Returns true in every case, so callers must
     * read lastErrorMessage to learn of a failure.
     */
    public boolean generateXRefs(int partitionId) {
        int originalPartition = this.session.getPartitionId();
        Statement stmt = null;

        try {
            Tools.executeQuery(this.session, "DELETE FROM XREFS WHERE PARTITION=" + Integer.toString(partitionId));
            this.session.setPartitionId(partitionId);

            ResultSet rs;
            XRef xrf;
            Connection conn = this.session.getConnection("Partition.generateXRefs");
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT * FROM XREFS_MASTER");
            while (rs.next()) {
                xrf = new XRef(this.session);
                xrf.loadRecord(rs);
                xrf.setId(0);
                xrf.save();
            }
            // Only reached on success; after an exception the result set is closed when
            // returnConnection closes its statement.
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
            this.lastErrorMessage = e.toString();
        } finally {
            this.session.returnConnection("Partition.generateXRefs", stmt);
        }
        this.session.setPartitionId(originalPartition);
        return true;
    }

    /**
     * The name is stored upper-cased with empty parameters, so "sales" becomes SALES. The result
     * is the generated PAR_ID, or 0 on any failure; a null key result set also ends at 0 because
     * its close throws into the catch. Only id is set here, not name.
     */
    public int generatePartition(String partitionName) {
        String QUERY_INSERT;
        PreparedStatement insertSt = null;
        ResultSet tKeys;

        try {
            Connection conn = this.session.getConnection("Partition.generatePartition");
            QUERY_INSERT = "INSERT INTO PARTITIONS "
                    + "(PAR_PARAMETERS,PAR_NAME ) "
                    + "VALUES (?,?)";
            insertSt = conn.prepareStatement(QUERY_INSERT, Statement.RETURN_GENERATED_KEYS);
            insertSt.setString(1, "");
            insertSt.setString(2, partitionName.toUpperCase());
            insertSt.executeUpdate();
            tKeys = insertSt.getGeneratedKeys();
            if (tKeys != null && tKeys.next()) {
                this.id = Tools.getGeneratedKey(tKeys, "PAR_ID");
            }
            tKeys.close();
        } catch (Exception e) {
            e.printStackTrace();
            this.lastErrorMessage = e.getLocalizedMessage();
            this.id = 0;
        } finally {
            this.session.returnConnection("Partition.generatePartition", insertSt);
        }
        return this.id;
    }

    public Vector getPartitions() {
        Statement stmt = null;
        ResultSet rs;
        Vector partitions = new Vector();
        try {
            Connection conn = this.session.getConnection("Partition.getPartitions");
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT * FROM PARTITIONS ORDER BY PAR_ID");
            Partition partition;
            Record r;
            while (rs.next()) {
                partition = new Partition(this.session);
                r = new Record(rs);
                // The new object's private fields are set directly, which code may do on instances
                // of its own class; after an exception the rows read so far are still returned.
                partition.id = r.getInt("PAR_ID");
                partition.name = r.getString("PAR_NAME");
                partition.parameters = r.getMemo("PAR_PARAMETERS");
                partitions.addElement(partition);
            }
            rs.close();
        } catch (Exception e) {
            this.session.errorLog(e);
            this.lastErrorMessage = e.toString();
        } finally {
            this.session.returnConnection("Partition.getPartitions", stmt);
        }
        return partitions;
    }

    public boolean isNewInstallation() {
        String sql = "SELECT COUNT(*) FROM PARTITIONS";
        int i = Tools.getCountQuery(this.session, sql);
        if (i == 0) {
            return true;
        }
        return false;
    }

    /**
     * The path is the application path with the lower-cased name appended without a separator, so
     * getAbsolutePath must end with one. Every {PARTITION} in index_base.html is replaced, so name
     * SALES gives directory sales and file sales/index.html. Name is filled only by getPartitions,
     * so a Partition from generatePartition has an empty name here.
     */
    public void generateSubdomain(Application pApplication) {
        String newDirectory = pApplication.getAbsolutePath() + this.getName().toLowerCase();

        Tools.mkdir(newDirectory);
        String original = Tools.readFile(pApplication.getAbsolutePath() + "index_base.html");
        original = original.replace("{PARTITION}", this.getName().toLowerCase());
        Tools.writeToFile(newDirectory + "/index.html", original);
        System.out.println("[FTRACK][Directory " + newDirectory + " created.]");
        return;
    }
}
