/*
 * Checks web pages' Java request handlers against the requests their own page scripts declare,
 * read straight from the bundled JavaScript assets. declaration pulls out the object a script
 * passes to pcpPage, and request picks a control's request from it by label. A change in a
 * script's requests therefore shows up here. Each test feeds those requests to a page handler and
 * checks the JSON it answers, including null for text that is not JSON.
 */
package com.ixmemex.evlador.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixmemex.evlador.chart.AllInEquityUnit;
import com.ixmemex.evlador.features.Feature;
import com.ixmemex.evlador.model.AllInPosition;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.model.Position;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Drives pages' request handlers with the requests their page scripts send. */
class PageRequestsTest {

    @BeforeAll
    static void privatePreferences() throws Exception {
        // Points Java's user preferences at a temporary folder, so preferences written during the
        // tests land there.
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
    }

    /** The declaration a page's script passes to pcpPage: its opening request and its controls. */
    private static JsonObject declaration(String page) throws IOException {
        // Loads the page script from the same assets root the host serves pages from.
        try (InputStream in = WebScreenHost.class.getResourceAsStream(WebScreenHost.ASSETS_ROOT + page + ".js")) {
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Parsing starts just after the first "pcpPage(". The reader stops after one complete
            // value, so the closing parenthesis and any code after it are never read. Lenient mode
            // accepts script-style object literals that strict JSON rejects.
            JsonReader reader = new JsonReader(new StringReader(script.substring(script.indexOf("pcpPage(") + "pcpPage(".length())));
            reader.setLenient(true);
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** The request the control with this label sends. */
    private static String request(JsonObject declaration, String label) {
        for (JsonElement action : declaration.getAsJsonArray("actions")) {
            if (label.equals(action.getAsJsonObject().get("label").getAsString())) {
                // toString turns the request object back into JSON text, the form handleMessage
                // receives.
                return action.getAsJsonObject().get("request").toString();
            }
        }
        // A label missing from the script fails the test rather than letting it send nothing.
        throw new AssertionError("no control " + label);
    }

    @Test
    void lockedPageTellsWhatUnlocksTheFeature() throws IOException {
        JsonObject page = declaration("locked");
        LockedPage locked = new LockedPage("combinedBankroll", "Combined bankroll", Feature.COMBINED_BANKROLL);

        // Sends the page's own opening request.
        JsonObject state = JsonParser.parseString(locked.handleMessage(page.get("open").toString())).getAsJsonObject();

        assertEquals("Combined bankroll", state.get("title").getAsString());
        // The expected action comes from the same actionFor call with the current offline setting,
        // so the test holds in either mode.
        assertEquals(LockedPage.actionFor(Feature.COMBINED_BANKROLL, AppConstants.offline), state.get("action").getAsString());
        assertTrue(state.has("nightView"));
        // An unknown request type gets an unknown status, while text that is not JSON gets null.
        assertEquals("{\"status\":\"unknown\"}", locked.handleMessage("{\"type\":\"nothing\"}"));
        assertNull(locked.handleMessage("not json"));
    }

    @Test
    void newsPageAnswersWithTheFeedState() throws IOException {
        JsonObject page = declaration("news");
        NewsPage news = new NewsPage();

        JsonObject state = JsonParser.parseString(news.handleMessage(page.get("open").toString())).getAsJsonObject();
        JsonObject afterMarking = JsonParser.parseString(news.handleMessage(request(page, "Mark all read"))).getAsJsonObject();

        // No feed is configured here, so the page lists no items but still gets its labels.
        assertEquals(0, state.getAsJsonArray("items").size());
        assertTrue(state.getAsJsonObject("labels").has("markAllRead"));
        // With no items, marking all read leaves the answered state unchanged.
        assertEquals(state, afterMarking);
        // Dropping the first character breaks the JSON, so the handler answers null rather than
        // the open state.
        assertNull(news.handleMessage("{\"type\":\"open\"}".substring(1)));
    }

    @Test
    void leakDetectorStartsForEitherTableType() throws IOException {
        JsonObject page = declaration("leak-detector");
        BlindStealLeakPage leaks = new BlindStealLeakPage("blindStealingLeakDetector", "Blind stealing");

        // The page's start controls name the table type the Java side reads; without it the run is refused.
        assertEquals("{\"status\":\"ok\"}", leaks.handleMessage(request(page, "Start tournaments")));
        assertEquals("{\"status\":\"ok\"}", leaks.handleMessage(request(page, "Start ring games")));
    }

    @Test
    void allInTableByPositionShowsTheEquityUnderItsColumnAndTheLuckUnderLuck() {
        // 5 big blinds won against 3 expected: 2 big blinds of luck
        JsonObject table = AllInByPositionJson.buildByPosition(
                List.of(new AllInPosition(Position.BUTTON, 4, 2, 500, 300, 5.0, 3.0)), AllInEquityUnit.BIG_BLINDS);
        // The only row, the button's.
        JsonArray row = table.getAsJsonArray("rows").get(0).getAsJsonArray();

        // Column 3 holds the expected equity, 3.00 BB, and column 4 the luck, 5.0 - 3.0 = 2.00 BB.
        // The expected text is built with String.format in the default locale, so grouping and
        // decimal marks match that locale.
        assertEquals(String.format("%,.2f BB", 3.0), row.get(3).getAsString());
        assertEquals(String.format("%,.2f BB", 2.0), row.get(4).getAsString());
    }
}
