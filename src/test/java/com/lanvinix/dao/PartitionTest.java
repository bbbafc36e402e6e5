/*
 * Checks partition set-up and table export. A new partition is created, given a copy of every
 * master cross-reference, listed and selected by name. The session returns to its own partition
 * after the cross-references are generated. Exporting a table gives its name, column count, column
 * names and JDBC type codes.
 */
package com.lanvinix.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.session.Session;
import com.lanvinix.util.Tools;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class PartitionTest {

    @Test
    void aNewPartitionGetsTheMasterCrossReferences() {
        Session session = TestApp.session();
        Partition partition = new Partition(session);
        String name = "tenant" + System.nanoTime();
        int id = partition.generatePartition(name);
        assertTrue(id > 0, partition.getLastErrorMessage());

        assertTrue(partition.generateXRefs(id));
        assertEquals(Tools.getCountQuery(session, "SELECT COUNT(*) FROM XREFS_MASTER"),
                Tools.getCountQuery(session, "SELECT COUNT(*) FROM XREFS WHERE PARTITION=" + id));
        // generateXRefs must switch the session back to partition 1 after writing the other
        // partition's rows.
        assertEquals(1, session.getPartitionId(), "the session is back on its own partition");

        Vector partitions = partition.getPartitions();
        Partition created = (Partition) partitions.stream().filter(p -> ((Partition) p).getId() == id).findFirst().get();
        // Names are stored in upper case, so setPartition finds the lower-case name. A failed
        // setPartition leaves the session where it was, on the new partition.
        assertEquals(name.toUpperCase(), created.getName());
        assertFalse(partition.isNewInstallation());
        assertTrue(session.setPartition(name), "found by its name in any case");
        assertFalse(session.setPartition("no such " + name));
        assertEquals(id, session.getPartitionId());
    }

    @Test
    void exportTableDescribesTheColumnsOfATable() {
        Session session = TestApp.session();
        // Lines end in CRLF, and every name and type is followed by ';'. The types are
        // java.sql.Types codes: 4 is INTEGER, 12 is VARCHAR and -7 is BIT. A missing table exports
        // as an empty string.
        assertEquals("TABLE=FORMS\r\nCOLUMNS=8\r\n"
                + "FIELD_NAMES=for_id;for_code;for_name;for_description;for_definition;for_active;for_object_type;partition;\r\n"
                + "FIELD_TYPES=4;12;12;12;12;-7;4;4;\r\n", new ExportTable(session, "FORMS").export());
        assertEquals("", new ExportTable(session, "NO_SUCH_TABLE").export());
    }
}
