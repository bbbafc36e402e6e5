/*
 * Checks the SQL behind the BusinessPartners person and relation lists by running it through Query
 * with filters. The test makes an organization, a person with a main address in Lyon, and a
 * relation between them, then filters each query down to those rows by a name key. rows runs a
 * query on a named session connection and flattens the chosen columns into one string for a single
 * assertion.
 */
package com.lanvinix.crm.BusinessPartner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvinix.TestApp;
import com.lanvinix.crm.Address.Address;
import com.lanvinix.dao.Query;
import com.lanvinix.session.Session;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class BusinessPartnersTest {

    /**
     * The rows of the query, each as its columns' values joined by "|", then ";".
     */
    private static String rows(Session session, Query query, String... columns) throws Exception {
        StringBuilder rows = new StringBuilder();
        // The statement runs on a connection named for this class, which the finally block gives
        // back even when the query throws.
        java.sql.PreparedStatement ps = query.getPreparedStatement(session.getConnection("BusinessPartnersTest"));
        try {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                for (String column : columns) {
                    // A value ends its row with ";" only when its column name equals the last one
                    // given, so the names passed must differ from it.
                    rows.append(rs.getString(column)).append(column.equals(columns[columns.length - 1]) ? ";" : "|");
                }
            }
        } finally {
            session.returnConnection("BusinessPartnersTest", ps);
        }
        return rows.toString();
    }

    @Test
    void theListQueriesFindThePersonsAndThePersonsOfOrganizations() throws Exception {
        Session session = TestApp.session();
        String key = "L" + System.nanoTime();
        BusinessPartner company = new BusinessPartner(session);
        company.setOrganization(true);
        company.getOrganizationsData().setName1("Firm " + key);
        company.save();
        BusinessPartner person = new BusinessPartner(session);
        person.setPerson(true);
        person.getPersonsData().setLongName("Ann " + key);
        person.save();
        Address address = person.getMainAddress();
        address.setCity("Lyon");
        address.setBusinessPartnerId(person.getId());
        // The address is saved first, then made the main address, and the person saved again so
        // the list query sees its city.
        address.save();
        person.setMainAddressId(address.getId());
        person.save();
        BusinessPartnerRelation relation = new BusinessPartnerRelation(session);
        relation.setParentBusinessPartnerId(company.getId());
        relation.setChildBusinessPartnerId(person.getId());
        relation.save();

        Query persons = new Query(session, new BusinessPartners(session).loadAllPersonsQuery());
        // A leading * keeps names ending with the key; the city "lyon" matches "Lyon", so that
        // filter ignores case.
        persons.add("NAME", "*" + key);
        persons.add("ACTIVE", true);
        persons.add("CITY", "lyon");
        assertEquals(person.getId() + "|Ann " + key + "|Lyon;", rows(session, persons, "ID", "NAME", "CITY"));
        // The record count agrees with the single row read.
        assertEquals(1, persons.getRecordsCount());

        Query relations = new Query(session, new BusinessPartners(session).loadAllRelationsQuery());
        // The lower-case organization name still matches; each relation row carries the child
        // person's id and name with the organization and city.
        relations.add("ORGANIZATION", "firm " + key);
        relations.add("ACTIVE", true);
        assertEquals(person.getId() + "|Ann " + key + "|Firm " + key + "|Lyon;", rows(session, relations, "CHILD", "NAME", "ORGANIZATION", "CITY"));
    }
}
