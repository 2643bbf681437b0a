/*
 * Feeds a browser page with the live session overview and relays the page's actions back to the
 * application. The SessionView setters store the latest totals, clock and inactivity text, then
 * queue a push of a complete state snapshot. The page receives the same snapshot when it sends
 * "ready". Its "playMoney" and "reset" messages are handed to the Swing event thread. The
 * constructor passes the page itself to SessionTracking.startTracking.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.SessionOverviewPanel;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.actions.ResetSessionAction;
import com.ixmemex.evlador.database.customformulas.SessionTracking;
import com.ixmemex.evlador.session.SessionView;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * Web screen for the poker session overview: elapsed time, session totals, the inactivity
 * text, the Play Money toggle and the Reset Session button.
 */
public final class SessionOverviewPage extends WebScreenHost implements SessionView {

    /**
     * Volatile so that the event-thread task queued by sendState reads the most recent values,
     * whichever thread the setters run on.
     */
    private volatile String totalsJson;
    private volatile String elapsedJson;
    private volatile String inactivityText = "";
    /**
     * Set only by the page's playMoney message; until that arrives, the page is told false.
     */
    private volatile boolean playMoney;
    private volatile Consumer<Boolean> playMoneyListener;

    public SessionOverviewPage(String id) {
        super(id, Translations.translate("sessionoverview.title"), "session.html");
        SessionTracking.startTracking(this);
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new SessionOverviewPanel();
    }

    @Override
    public void applyFilter(FilterSet filter) {
        // Forwarded to the backing Swing panel, if it exists.
        AbstractTabPanel glue = getSwingScreen();
        if (glue != null) {
            glue.applyFilter(filter);
        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void setSessionStats(String handsPlayed, String tournamentsPlayed, String handsPerHour, String dollarsWon, String dollarsWonPerHour) {
        JsonObject totals = new JsonObject();
        totals.addProperty("hands", handsPlayed);
        totals.addProperty("tournaments", tournamentsPlayed);
        totals.addProperty("handsPerHour", handsPerHour);
        totals.addProperty("won", dollarsWon);
        totals.addProperty("wonPerHour", dollarsWonPerHour);
        // Kept as a string and parsed again in buildState, so each snapshot gets a new JSON tree.
        this.totalsJson = totals.toString();
        sendState();
    }

    @Override
    public void setClock(int hours, int minutes, int seconds, boolean stopped) {
        JsonObject clock = new JsonObject();
        clock.addProperty("hours", hours);
        clock.addProperty("minutes", minutes);
        clock.addProperty("seconds", seconds);
        clock.addProperty("stopped", stopped);
        // The stopped label is translated on every clock update, so each push carries the current
        // translation.
        clock.addProperty("stoppedLabel", Translations.translate("sessionoverview.stopped"));
        this.elapsedJson = clock.toString();
        sendState();
    }

    @Override
    public void setStatus(String inactivity) {
        this.inactivityText = inactivity;
        sendState();
    }

    @Override
    public void onPlayMoneyToggled(Consumer<Boolean> listener) {
        // Only one listener is held; registering another replaces the previous one.
        this.playMoneyListener = listener;
    }

    private String buildState() {
        JsonObject state = new JsonObject();
        state.addProperty("title", getTitle());
        // Totals and elapsed time are sent as JSON null until their setters have run at least
        // once.
        state.add("totals", totalsJson == null ? null : JsonParser.parseString(totalsJson));
        state.add("elapsed", elapsedJson == null ? null : JsonParser.parseString(elapsedJson));
        state.addProperty("inactivity", inactivityText);
        state.addProperty("playMoney", playMoney);

        JsonObject labels = new JsonObject();
        labels.addProperty("elapsed", Translations.translate("sessionoverview.elapsedtime"));
        labels.addProperty("hands", Translations.translate("sessionoverview.handsplayed"));
        labels.addProperty("tournaments", Translations.translate("sessionoverview.tournamentsplayed"));
        labels.addProperty("handsPerHour", Translations.translate("sessionoverview.handsplayedperhour"));
        // Labels for money amounts swap in the configured currency symbol.
        labels.addProperty("won", currencyLabel("sessionoverview.dollarswon"));
        labels.addProperty("wonPerHour", currencyLabel("sessionoverview.dollarswonperhour"));
        labels.addProperty("playMoney", Translations.translate("chiptype.playmoney"));
        labels.addProperty("reset", Translations.translate("resetsession.title"));
        state.add("labels", labels);
        // The theme is read each time a snapshot is built, so every push reflects the current
        // night view setting.
        state.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return state.toString();
    }

    /** Currency localisation for browser labels. */
    private static String currencyLabel(String key) {
        return replaceCurrencySymbol(Translations.translate(key),
                Preferences.getString(UserDefaults.CURRENCY_SYMBOL));
    }

    /** Swaps the hardcoded {@code $} for the configured currency symbol. */
    static String replaceCurrencySymbol(String text, String currencySymbol) {
        // Example: with the symbol "€", a label "$ won" becomes "€ won"; every "$" in the text is
        // replaced. An absent, empty or "$" symbol leaves the text as it is.
        if (text == null || currencySymbol == null || currencySymbol.isEmpty() || "$".equals(currencySymbol)) {
            return text;
        }
        return text.replace("$", currencySymbol);
    }

    private void sendState() {
        // The snapshot is built when the queued task runs, so it carries whatever values are
        // stored at that moment.
        SwingUtilities.invokeLater(() -> sendToBrowser(buildState()));
    }

    @Override
    protected String handleMessage(String json) {
        try {
            JsonObject message = JsonParser.parseString(json).getAsJsonObject();
            // A message with no type falls through to the unknown status.
            String kind = message.has("type") ? message.get("type").getAsString() : "";
            switch (kind) {
                case "ready":
                    return buildState();
                case "playMoney":
                    playMoney = message.get("value").getAsBoolean();
                    Consumer<Boolean> listener = playMoneyListener;
                    if (listener != null) {
                        // The task reads the playMoney field when it runs, so a later toggle that
                        // arrives first wins.
                        SwingUtilities.invokeLater(() -> listener.accept(playMoney));
                    }
                    return "{\"status\":\"ok\"}";
                case "reset":
                    SwingUtilities.invokeLater(ResetSessionAction::resetSession);
                    return "{\"status\":\"ok\"}";
                default:
                    return "{\"status\":\"unknown\"}";
            }
        } catch (RuntimeException ex) {
            Log.error("Bad request from the session overview page: " + json, ex);
            return null;
        }
    }
}
