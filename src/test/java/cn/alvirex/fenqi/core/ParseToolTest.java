/*
 * Checks how ParseTool turns reply text into models. parseBase reads the status, data and
 * status_text envelope and passes data on as JSON text, which payload parsers such as
 * parseAddressList then read. The tests also cover the fallbacks: an envelope with a bad or
 * missing status, a list parser that stops at the first element it cannot read, and single-object
 * parsers that give null on empty input.
 */
package cn.alvirex.fenqi.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.alvirex.fenqi.http.parse.ParseTool;
import cn.alvirex.fenqi.model.AddressModel;
import cn.alvirex.fenqi.model.BaseModel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseToolTest {

    @Test
    public void envelopeOfGoodMissingAndBrokenReplies() {
        // Status 200 counts as success. The data array is kept as text, so the next assertions can
        // hand it to parseAddressList.
        BaseModel good = ParseTool.parseBase("{\"status\":200,\"data\":[{\"name\":\"a\"}],\"status_text\":\"ok\"}");
        assertTrue(good.isSuccess());
        assertEquals("ok", good.getStatusText());
        // data comes back as JSON text that the payload parsers read
        assertEquals("a", ParseTool.parseAddressList(good.getData()).get(0).getName());

        // Only the status is present. The missing fields come back null, not empty, and 515 is
        // kept even though it is not a success.
        BaseModel missing = ParseTool.parseBase("{\"status\":515}");
        assertFalse(missing.isSuccess());
        assertEquals(515, missing.getStatus());
        assertNull(missing.getData());
        assertNull(missing.getStatusText());

        // A status that is not a number leaves the envelope unreadable, so data is dropped even
        // though the reply has it.
        BaseModel badStatus = ParseTool.parseBase("{\"status\":\"ok\",\"data\":{}}");
        assertFalse(badStatus.isSuccess());
        assertNull(badStatus.getData());

        // Null, empty and non-JSON text each give a model with status 0 rather than null or an
        // exception, so callers can read it without a null check.
        for (String empty : new String[] {null, "", "not json"}) {
            BaseModel model = ParseTool.parseBase(empty);
            assertEquals(0, model.getStatus());
            assertNull(model.getData());
        }
    }

    @Test
    public void listKeepsElementsBeforeABadOneAndIsNeverNull() {
        // The second element has the string "x" as its id, so parsing stops there. Only the first
        // element is kept, and the valid third one is lost with it.
        List<AddressModel> partial = ParseTool.parseAddressList(
                "[{\"id\":1,\"name\":\"a\"},{\"id\":\"x\",\"name\":\"b\"},{\"id\":3,\"name\":\"c\"}]");
        assertEquals(1, partial.size());
        assertEquals("a", partial.get(0).getName());

        assertTrue(ParseTool.parseAddressList(null).isEmpty());
        assertTrue(ParseTool.parseAddressList("").isEmpty());
        // An object where a list is expected gives an empty list, not null.
        assertTrue(ParseTool.parseBankList("{\"id\":1}").isEmpty());
    }

    @Test
    public void singleObjectOfEmptyInputIsNull() {
        assertNull(ParseTool.parseLoginModel(null));
        assertNull(ParseTool.parseLoginModel(""));
        // parseUpdateModel takes a parsed envelope; one without data gives null.
        assertNull(ParseTool.parseUpdateModel(ParseTool.parseBase("{\"status\":200}")));
    }
}
