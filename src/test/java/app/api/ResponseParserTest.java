/*
 * The rules by which stream entries of the server's JSON become display fields: the name falls
 * back to the device id, a subtitle is kept only when it differs from the name, the source is
 * "studio" or "mobile", and topics drop blanks.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResponseParserTest {

    @Test
    public void theNameFallsBackToTheDeviceId() throws Exception {
        JSONObject named = new JSONObject("{\"displayName\":\" Harbour \"}");
        JSONObject unnamed = new JSONObject("{\"displayName\":\"cam-7\"}");
        assertEquals("Harbour", ResponseParser.orDefault("cam-7", ResponseParser.pickDisplayName(named, "cam-7")));
        assertEquals("cam-7", ResponseParser.orDefault("cam-7", ResponseParser.pickDisplayName(unnamed, "cam-7")));
        assertEquals("cam-7", ResponseParser.firstNonPlaceholder("  ", "cam-7"));
    }

    @Test
    public void aSubtitleIsKeptOnlyWhenItDiffersFromTheName() {
        assertEquals("Sunset", ResponseParser.cleanDistinct("Harbour", " Sunset "));
        assertEquals("", ResponseParser.cleanDistinct("Harbour", "harbour"));
        assertEquals("", ResponseParser.cleanDistinct("Harbour", ""));
    }

    @Test
    public void sourcePinAndTopicsAreRead() throws Exception {
        JSONObject studio = new JSONObject("{\"source\":\"Studio\",\"pinRequired\":true,\"topics\":[\"music\",\" \",\"news\"]}");
        assertEquals("studio", ResponseParser.resolveSource(studio));
        assertEquals("mobile", ResponseParser.resolveSource(new JSONObject("{}")));
        assertTrue(ResponseParser.isPinRequired(studio));
        assertFalse(ResponseParser.isPinRequired(new JSONObject("{}")));
        assertEquals(Arrays.asList("music", "news"), ResponseParser.readTopics(studio));
    }

    @Test
    public void viewerCountsComeFromEitherField() throws Exception {
        ApiService api = new ApiService();
        assertEquals(3, (int) ApiService.parseViewers(api, new JSONObject("{\"viewers\":3,\"viewerCount\":7}")).getFirst());
        assertEquals(7, (int) ApiService.parseViewers(api, new JSONObject("{\"viewerCount\":7}")).getFirst());
        assertFalse(ApiService.parseViewers(api, new JSONObject("{}")).getSecond());
    }
}
