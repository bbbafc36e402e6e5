/*
 * Checks the server-drawn form tags and the JSON services they load their choices from. tags.jsp
 * is fetched with a gender and owner value and must draw each field with that value, escaping
 * quotes for script; the page frame must reference the jQuery EasyUI files, each served with
 * status 200, and the site script must set the datebox formatter and parser. The XRef and user
 * services must answer arrays of id and text entries, with the chosen entry marked selected.
 */
package com.lanvinix.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvinix.TestApp;
import com.lanvinix.TestApp.Browser;
import com.lanvinix.crm.XRef.XRef;
import com.lanvinix.session.Session;

import org.junit.jupiter.api.Test;

class CustomTagsTest {

    @Test
    void eachTagDrawsItsFieldWithTheValueGiven() {
        Session session = TestApp.session();
        // Value 2 of type 28 is the one the XRef service below lists as Male.
        XRef male = session.getXRef(28, 2);
        String page = new Browser().logIn().get("tags.jsp?gender=" + male.getId() + "&owner=" + session.getUserId());
        // The apostrophe of the name is backslash-escaped because the value sits inside a
        // single-quoted script string.
        assertTrue(page.contains("name='name'") && page.contains("value:'O\\'Brien'"), page);
        assertTrue(page.contains("name='notes'") && page.contains("first line"), page);
        assertTrue(page.contains("name='day'") && page.contains("value='2026-03-04'"), page);
        assertTrue(page.contains("type=28") && page.contains("value=" + male.getId()), page);
        // The owner list is preloaded with the logged-in user, marked selected.
        assertTrue(page.contains("text: 'Administrator',id: '" + session.getUserId() + "',selected:true"), page);
        assertTrue(page.contains("if (this.varowner) ownerChanged(a);") && page.contains("this.varowner='ff'"), "the first load sets the flag that lets onChange run");
    }

    @Test
    void thePageFrameLoadsJQueryEasyUIForTheTags() {
        Browser browser = new Browser();
        // The frame is fetched without logging in, and every file it references must be served
        // too.
        String page = browser.get("");
        for (String file : new String[] { "js/jquery.min.js", "js/jquery.easyui.min.js", "css/easyui.css" }) {
            assertTrue(page.contains("\"webjars/jquery-easyui/1.5.21/" + file + "\""), page);
            assertEquals(200, browser.request("webjars/jquery-easyui/1.5.21/" + file).statusCode(), file);
        }
        String script = browser.get("js/ftrack.js");
        assertTrue(script.contains("datebox.defaults.formatter =") && script.contains("datebox.defaults.parser ="), script);
    }

    @Test
    void getXRefsAnswersTheValuesOfATypeWithTheChosenOneSelected() {
        Session session = TestApp.session();
        int male = session.getXRef(28, 2).getId();
        int female = session.getXRef(28, 1).getId();
        Browser browser = new Browser().logIn();
        // With a value given, an empty entry with id 0 comes first and the entry matching the
        // value is marked selected.
        assertEquals("[{\"id\":0,\"text\":\"\"},{\"id\":" + male + ",\"text\":\"Male\",\"selected\":true},{\"id\":" + female
                + ",\"text\":\"Female\"}]", browser.get("ftrack?action=XRefController&service=GET_XREFS&type=28&value=" + male));
        // required=true drops the empty entry, and with no value nothing is selected.
        assertEquals("[{\"id\":" + male + ",\"text\":\"Male\"},{\"id\":" + female + ",\"text\":\"Female\"}]",
                browser.get("ftrack?action=XRefController&service=GET_XREFS&type=28&required=true"));
        // With tree and empty the list still comes flat, since these values have no parents, and
        // the empty entry is the selected one.
        assertEquals("[{\"id\":0,\"text\":\"\",\"selected\":true},{\"id\":" + male + ",\"text\":\"Male\"},{\"id\":" + female + ",\"text\":\"Female\"}]",
                browser.get("ftrack?action=XRefController&service=GET_XREFS&type=28&tree=true&empty=true"), "a tree without parents");
        // A required list of type 13 answers an empty array.
        assertEquals("[]", browser.get("ftrack?action=XRefController&service=GET_XREFS&type=13&required=true"));
    }

    @Test
    void autocompleteAnswersTheUsersWhoseNameMatches() {
        Browser browser = new Browser().logIn();
        // The query matches part of the name regardless of case: nIsTr finds Administrator.
        assertEquals("[{\"id\":" + TestApp.session().getUserId() + ",\"text\":\"Administrator\"}]",
                browser.get("ftrack?action=UserController&service=AUTOCOMPLETE&q=nIsTr"));
        assertEquals("[]", browser.get("ftrack?action=UserController&service=AUTOCOMPLETE&q=nobody"));
    }
}
