/*
 * Checks reference data in the test database and fixed lookups: DefaultValues rows by type,
 * CountryCodes by constant and by index, an Error's code, description and JSON, and the object
 * type name of a UserDefinedFunction.
 */
package com.lanvinix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.crm.ObjectTypes;
import com.lanvinix.crm.XRef.DefaultValues;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.extensions.UserDefinedFunction;
import com.lanvinix.session.Session;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class ReferenceDataTest {

    @Test
    void defaultValuesOfATypeComeInTableOrder() {
        Session session = TestApp.session();
        Vector stages = DefaultValues.extractByType(session, 8);
        assertEquals(8, stages.size());
        XRef win = (XRef) stages.firstElement();
        assertEquals("Win", win.getSValue());
        assertEquals(1.0, win.getRValue());
        // The first row has sequence 8, so rows come in table order rather than sorted by
        // sequence.
        assertEquals(8, win.getSequence());
        XRef hood = (XRef) DefaultValues.extractByType(session, 130).lastElement();
        assertEquals("W/H", hood.getCode());
        assertEquals(0, hood.getSequence(), "a row without a sequence");
        // A type with no rows gives an empty Vector, not null.
        assertTrue(DefaultValues.extractByType(session, 13).isEmpty());
        Vector volumes = DefaultValues.extractByType(session, 90);
        assertEquals("1000 1000000000", ((XRef) volumes.get(1)).getIValue() + " " + ((XRef) volumes.get(2)).getIValue(), "cubic millimetres");
        assertEquals(5, DefaultValues.extractByType(session, 125).stream().mapToInt(x -> ((XRef) x).getIValue()).distinct().count());
    }

    @Test
    void countryCodesAreLookedUpBothWays() {
        assertEquals("SPAIN", CountryCodes.getCountry(CountryCodes.SPAIN));
        // Lower-case "es" finds nothing and gives "".
        assertEquals("", CountryCodes.getCountry("es"));
        assertEquals("AFGHANISTAN", CountryCodes.getCountryName(0));
        assertEquals("AF", CountryCodes.getCountryCode(0));
        assertTrue(CountryCodes.getCount() > 200);
    }

    @Test
    void anErrorGivesItsCodeDescriptionAndJSON() {
        Error error = new Error(Error.GENERAL_INVALID_DATE, "31/02");
        assertEquals("ERR06", error.getCode());
        assertEquals("MSG_INVALID_DATE", error.getDescription());
        assertEquals("MSG_INVALID_DATE", error.toString());
        Session session = TestApp.session();
        // longMessage is the code, a colon, the description and then the message in parentheses.
        // The fields are separated by a comma and a line break.
        assertEquals("{\"code\":\"ERR06\",\n\"description\":\"MSG_INVALID_DATE\",\n\"message\":\"31/02\",\n"
                + "\"longMessage\":\"ERR06:MSG_INVALID_DATE (31/02)\"}", error.toJSON(TestApp.application(), session));
        // The one-text constructor splits the code and the description at ';'. With no message,
        // the long message has no parentheses.
        assertEquals("MAI05:MSG_X", new Error("MAI05;MSG_X").getLongMessage(TestApp.application(), session));
    }

    @Test
    void aUserDefinedFunctionNamesItsObjectType() {
        UserDefinedFunction function = new UserDefinedFunction("Report", "report()", "", ObjectTypes.USER, UserDefinedFunction.TARGET_NEW_WINDOW);
        assertEquals("USER", function.getObjectType());
        // Object type id 0 has no name and gives "".
        function.setObjectTypeId(0);
        assertEquals("", function.getObjectType());
    }
}
