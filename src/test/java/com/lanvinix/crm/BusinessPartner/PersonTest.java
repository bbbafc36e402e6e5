/*
 * Exercises Person, the personal data of a BusinessPartner flagged as a person, against the test
 * session's database. Each test first saves a partner through the person helper, which ties a
 * Person row to that partner's id. It then reloads by that id to show what save and delete
 * actually persisted. Pictures are real Attachments stored from throwaway temp files, compared
 * through their ids joined in order, which checks both membership and sequence. Last names carry
 * System.nanoTime so runs do not collide on shared data.
 */
package com.lanvinix.crm.BusinessPartner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.crm.Attachment.Attachment;
import com.lanvinix.crm.User.User;
import com.lanvinix.session.Session;
import com.lanvinix.util.XDate;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

class PersonTest {

    private final Session session = TestApp.session();

    /**
     * Saving the partner is what gives it an id; the tests build Person instances from that id, so
     * this save must come first.
     */
    private BusinessPartner person(String lastName) {
        BusinessPartner bp = new BusinessPartner(session);
        bp.setPerson(true);
        bp.getPersonsData().setLongName("Jane " + lastName);
        bp.save();
        return bp;
    }

    /**
     * The temp file is only a source for store, which must succeed for the returned Attachment to
     * have an id; the file is removed once stored, so later checks read only what store kept.
     */
    private Attachment picture(String name) throws Exception {
        File file = File.createTempFile("picture", ".png");
        Files.write(file.toPath(), new byte[] { 1, 2, 3 });
        Attachment attachment = new Attachment(session);
        attachment.setFileName(name);
        assertTrue(attachment.store(file.getPath()));
        file.delete();
        return attachment;
    }

    /**
     * Appends each id with a trailing ';', e.g. ids 5 and 9 give "5;9;", so an empty Vector gives
     * "" and a change of order fails the comparison.
     */
    private static String ids(java.util.Vector pictures) {
        StringBuilder ids = new StringBuilder();
        for (Object picture : pictures) {
            ids.append(((Attachment) picture).getId()).append(';');
        }
        return ids.toString();
    }

    @Test
    void aPersonIsCreatedWithItsPartnerLoadedByItAndSaved() {
        String lastName = "Doe " + System.nanoTime();
        BusinessPartner bp = person(lastName);
        Person person = new Person(session, bp.getId());
        assertEquals(bp.getId(), person.getBusinessPartnerId());
        assertEquals("Jane " + lastName, person.getLongName());
        // Reloading the partner shows that the long name set through its person data was saved
        // with the partner.
        assertEquals("Jane " + lastName, new BusinessPartner(session, bp.getId()).getLongName());

        person.setJobTitle("Buyer");
        person.setBirthday(new XDate("1980-05-17"));
        person.setGenderId(1);
        assertTrue(person.save());
        // Passes a boxed id to cover that constructor path; it must read the same row as the int
        // id.
        Person read = new Person(session, Integer.valueOf(bp.getId()));
        assertEquals("Buyer", read.getJobTitle());
        assertEquals("1980-05-17", read.getBirthday().toShortString());
        // The anniversary was never set, so it has to come back as an empty date.
        assertTrue(read.getAnniversary().isEmptyDate());
        assertEquals("Female", read.getGender().toString());
        // The partner's JSON must embed the person object, with "Jane" taken from the long name as
        // its firstName.
        assertTrue(new BusinessPartner(session, bp.getId()).toJSON().contains("\"person\":{\"firstName\":\"Jane\""));
    }

    @Test
    void publicAndPrivatePicturesAreKeptThroughTheCustomData() throws Exception {
        BusinessPartner bp = person("Pictures " + System.nanoTime());
        Attachment first = picture("first.png");
        Attachment second = picture("second.png");
        Attachment third = picture("third.png");
        Person person = bp.getPersonsData();
        // Three ways of adding are mixed: by Attachment and by id for public pictures, by id for
        // the private one; one save must keep all of them in their lists.
        person.addPublicPicture(first);
        person.addPublicPicture(second.getId());
        person.addPrivatePicture(third.getId());
        assertTrue(person.save());

        person = new Person(session, bp.getId());
        assertEquals(first.getId() + ";" + second.getId() + ";", ids(person.getPublicPictures()));
        assertEquals(third.getId() + ";", ids(person.getPrivatePictures()));

        // No save follows these two calls, yet the reload below shows both changes, so they
        // persist on their own.
        person.removePublicPicture(first.getId());
        person.deletePrivatePicture(third.getId());
        person = new Person(session, bp.getId());
        assertEquals(second.getId() + ";", ids(person.getPublicPictures()));
        assertEquals("", ids(person.getPrivatePictures()));
        // Removing a public picture only unlinks it, so the attachment still loads; deleting a
        // private one removes it, and a missing attachment loads with id 0.
        assertEquals("first.png", new Attachment(session, first.getId()).getFileName(), "removed, still stored");
        assertEquals(0, new Attachment(session, third.getId()).getId(), "deleted");
    }

    @Test
    void deleteRemovesThePersonItsUserAndItsPictures() throws Exception {
        BusinessPartner bp = person("Leaving " + System.nanoTime());
        Attachment picture = picture("face.png");
        bp.getPersonsData().addPrivatePicture(picture);
        bp.save();
        // Inserts a login tied to the partner with plain SQL; try-with-resources gives the
        // connection back.
        try (Connection connection = session.getConnection("PersonTest")) {
            connection.createStatement().executeUpdate("INSERT INTO USERS (USR_LOGIN, USR_BUSINESS_PARTNER, PARTITION) VALUES ('jane"
                    + bp.getId() + "', " + bp.getId() + ", " + session.getPartitionId() + ")");
        }
        assertFalse(bp.getUser().isNew());

        // A Person with no partner must delete nothing, which the session's own user surviving
        // shows.
        new Person(session).delete();
        assertFalse(new User(session, session.getUserId()).isNew(), "a person without a partner deletes no user");

        new Person(session, bp.getId()).delete();
        // After delete, loading by the old id finds no row, so the partner id reads 0; the linked
        // user and the private picture are gone as well.
        assertEquals(0, new Person(session, bp.getId()).getBusinessPartnerId());
        assertTrue(bp.getUser().isNew());
        assertEquals(0, new Attachment(session, picture.getId()).getId());
    }
}
