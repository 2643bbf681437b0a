/*
 * Shows the welcome screen either as the Swing WelcomePage or as a web page fed with JSON cards.
 * cardsJson asks SharkScopeController for the three permissions on every call and builds one card
 * per permission through card. Both the reply to the page's "ready" and the resend after a filter
 * change therefore reflect the permissions as they are at that moment.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.WelcomePage;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.sharkscope.FullHandTrackerAccess;
import com.ixmemex.evlador.sharkscope.FullHudAccess;
import com.ixmemex.evlador.sharkscope.FullSyncPermission;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.BrowserUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import javax.swing.SwingUtilities;

/**
 * The SharkScope welcome screen as a web page: the HUD, hand tracker and sync cards, each with
 * its purchase button or, once bought, the "already purchased" state. The page asks for the cards
 * with "ready" and opens the purchase page with "purchase".
 */
public final class SharkScopeWelcomeScreen extends WebScreenHost {

    public SharkScopeWelcomeScreen(String id) {
        // The id is passed through unchanged, and the title comes from the translations.
        super(id, Translations.get("sharkscopedesktop.welcome"), "sharkscope-welcome.html");
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new WelcomePage();
    }

    @Override
    public void applyFilter(FilterSet filter) {
        // When the Swing screen exists, it takes the filter and the page is sent nothing.
        // Otherwise the filter itself is ignored and only the cards are resent.
        AbstractTabPanel swingScreen = getSwingScreen();
        if (swingScreen != null) {
            swingScreen.applyFilter(filter);
            return;
        }
        // The permissions may have changed since the cards were sent.
        sendToBrowser(cardsJson().toString());
    }

    @Override
    protected String handleMessage(String message) {
        try {
            JsonObject request = JsonParser.parseString(message).getAsJsonObject();
            String type = request.has("type") ? request.get("type").getAsString() : "";
            switch (type) {
                case "ready":
                    return cardsJson().toString();
                case "purchase":
                    // invokeLater hands the opening to the Swing event thread, so the reply
                    // returns at once without waiting for the browser.
                    SwingUtilities.invokeLater(() -> BrowserUtil.openUrl(AppConstants.getPurchaseUrl()));
                    return "{\"status\":\"ok\"}";
                default:
                    // Any other type, including a message without one, gets an unknown status
                    // rather than an error.
                    return "{\"status\":\"unknown\"}";
            }
        } catch (RuntimeException e) {
            // Malformed JSON, or a message that is not a JSON object, is logged and answered with
            // null.
            Log.error("Bad request from the SharkScope welcome page: " + message, e);
            return null;
        }
    }

    /** The three cards, with the texts the Swing welcome page shows for the same permissions. */
    private JsonObject cardsJson() {
        // Permissions are queried on every call and never cached, so each card list reflects
        // purchases made since the last one.
        SharkScopeController controller = SharkScopeController.getInstance();
        boolean allowHud = controller.hasPermission(new FullHudAccess());
        boolean allowHandTracker = controller.hasPermission(new FullHandTrackerAccess());
        boolean allowSync = controller.hasPermission(new FullSyncPermission());
        // The HUD and hand tracker cards share this requirement text. A card's requirement is
        // empty once it is bought.
        String handTrackerRequirement = Translations.get("sharkscopedesktop.handtracker.requirement");
        JsonArray cards = new JsonArray();
        cards.add(card("hud", "sharkscopedesktop.sharkscopehud", Translations.get("sharkscopedesktop.sharkscopehud.description"),
                allowHud ? "" : handTrackerRequirement, allowHud));
        // The trial note is added only while the hand tracker is not bought. When the note is
        // empty, the description ends in a space, which card trims.
        String freeText = allowHandTracker ? "" : Translations.get("sharkscopedesktop.handtracker.100handfreetrial");
        cards.add(card("handTracker", "sharkscopedesktop.handtracker",
                Translations.get("sharkscopedesktop.handtracker.description") + " " + freeText,
                allowHandTracker ? "" : handTrackerRequirement, allowHandTracker));
        cards.add(card("sync", "sharkscopedesktop.sharkscopesync", Translations.get("sharkscopedesktop.sharkscopesync.description"),
                allowSync ? "" : Translations.get("sharkscopedesktop.sharkscopesync.requirement"), allowSync));
        JsonObject json = new JsonObject();
        json.addProperty("title", Translations.get("sharkscopedesktop.title"));
        json.add("cards", cards);
        return json;
    }

    /**
     * Builds one card. The title key is keyPrefix plus ".title", and purchased chooses the button
     * text between the already-purchased and purchase-now translations.
     */
    private static JsonObject card(String id, String keyPrefix, String description, String requirement, boolean purchased) {
        JsonObject card = new JsonObject();
        card.addProperty("id", id);
        card.addProperty("title", Translations.get(keyPrefix + ".title"));
        // Trimmed so the space left by an empty trial note is not sent.
        card.addProperty("description", description.trim());
        card.addProperty("requirement", requirement);
        card.addProperty("purchased", purchased);
        card.addProperty("button", Translations.get(purchased ? "sharkscopedesktop.alreadypurchased" : "sharkscopedesktop.purchasenow"));
        return card;
    }
}
