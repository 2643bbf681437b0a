package com.ixmemex.evlador.web;

import com.ixmemex.evlador.PageComponent;
import com.ixmemex.evlador.features.Feature;
import com.ixmemex.evlador.features.Pack;
import com.ixmemex.evlador.AppSettings;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.gui.actions.ConnectActions;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Browser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shown in place of a feature that is not unlocked: it tells what the
 * feature does, what it would take to get it, and offers a button that
 * leads there. This page is never closable.
 */
public final class LockedPage extends WebPage {

    private final Feature feature;

    public LockedPage(String pageName, String title, Feature feature) {
        super(pageName, title, "locked.html");
        this.feature = feature;
    }

    @Override
    protected String handleMessage(String message) {
        try {
            // Malformed JSON or a non-object body throws here and is caught below. A message
            // without "type" falls through to the unknown reply.
            final JsonObject json = JsonParser.parseString(message).getAsJsonObject();
            final String type = json.has("type") ? json.get("type").getAsString() : "";
            switch (type) {
                case "ready":
                    return stateJson();
                case "get":
                    // The action is decided now but run later on the EDT, so the reply goes back
                    // before the browser opens or connecting starts.
                    String action = actionFor(feature, AppConstants.offline);
                    SwingUtilities.invokeLater(() -> runAction(action));
                    return "{\"status\":\"ok\"}";
                default:
                    return "{\"status\":\"unknown\"}";
            }
        } catch (RuntimeException e) {
            Log.error("Bad request from the locked page: " + message, e);
            // A bad request is logged with its raw text and answered with null.
            return null;
        }
    }

    private String stateJson() {
        JsonObject info = buildInfo(getTitle(), feature, AppConstants.offline);
        // buildInfo takes no settings, so the night-view flag is added here.
        info.addProperty("nightView", AppSettings.getInstance().isNightView());
        return info.toString();
    }

    /**
     * What sits behind the action button for this feature and state —
     * "plans" when {@code offline} is set, otherwise "connect" for
     * SharkScope features and "buy" for the rest.
     */
    static String actionFor(Feature feature, boolean offline) {
        // Being offline wins over the SharkScope check, so an offline SharkScope feature also gets
        // "plans".
        if (offline) {
            return "plans";
        }
        return feature.packs().contains(Pack.SHARKSCOPE) ? "connect" : "buy";
    }

    /**
     * Builds what the locked page shows as translated fields — the kicker,
     * the title, what the feature does, the sentence naming what it would
     * take, plus the action button's name and label.
     */
    static JsonObject buildInfo(String title, Feature feature, boolean offline) {
        String action = actionFor(feature, offline);
        // SharkScope features keep their own text even when offline, while the button then says
        // "plans". The subscription text is used only offline for other features.
        String includedKey = feature.packs().contains(Pack.SHARKSCOPE)
                ? "locked.included.sharkscope"
                : offline ? "locked.included.subscription" : "locked.included.evlador";
        JsonObject info = new JsonObject();
        info.addProperty("kicker", Translations.get("locked.kicker"));
        info.addProperty("title", title);
        // Features without an about text get an empty one.
        String aboutKey = aboutKeyFor(feature);
        info.addProperty("does", aboutKey == null ? "" : Translations.get(aboutKey));
        info.addProperty("text", Translations.get(includedKey));
        info.addProperty("action", action);
        // The label key follows the action, so "locked.action.buy", "locked.action.plans" and
        // "locked.action.connect" must all exist.
        info.addProperty("actionLabel", Translations.get("locked.action." + action));
        return info;
    }

    /**
     * The translation key naming what a feature does, or {@code null} when
     * there is none.
     */
    private static String aboutKeyFor(Feature feature) {
        switch (feature) {
            case PREFLOP_AGGRESSION_LEAK_DETECTOR:
            case POSITIONAL_AWARENESS_LEAK_DETECTOR:
            case BLIND_STEALING_LEAK_DETECTOR:
            case POCKET_PAIRS_LEAK_DETECTOR:
            case SUITED_CONNECTORS_LEAK_DETECTOR:
                // All five leak detectors share one text.
                return "locked.about.leak_detector";
            case COMBINED_BANKROLL:
                return "locked.about.bankroll";
            case TODAYS_SCHEDULE:
                // This feature reuses the home page's schedule text.
                return "home.schedule.body";
            case INSIGHTS:
            case DASHBOARD:
            case DETAILED_STATISTICS:
            case GLOBAL_COMPARISON:
            case BANKROLL:
            case SESSION_OVERVIEW:
            case SESSION_HISTORY:
            case SELF_COMPARISON:
            case RECENT_HANDS:
            case RECENT_TOURNAMENTS:
            case HAND_TYPES:
            case HAND_MATRIX:
            case PLAYERS:
            case POSITIONS:
            case STAKE_LEVELS:
            case BY_DATE:
            case TOURNAMENTS_BY_TYPE:
            case ALL_IN_EQUITY:
            case TOURNAMENT_FINISHES:
            case CUSTOM_CHART:
            case CUSTOM_STATISTICS:
            case STATISTICS_REFERENCE:
            case SHARKSCOPE_SYNC:
                // Locale.ROOT keeps the key independent of the default locale, for example
                // HAND_MATRIX gives "locked.about.hand_matrix". A feature added to this list needs
                // that key.
                return "locked.about." + feature.name().toLowerCase(Locale.ROOT);
            default:
                return null;
        }
    }

    /**
     * Runs a locked page's button — opens the buy page or the plans page
     * in the browser, or starts connecting. Unknown actions do nothing.
     */
    static void runAction(String action) {
        // The action comes from actionFor, which returns only "buy", "plans" or "connect".
        switch (action) {
            case "buy":
                Browser.open(AppConstants.buyUrl());
                break;
            case "plans":
                Browser.open(AppConstants.plansUrl());
                break;
            case "connect":
                ConnectActions.connect();
                break;
            default:
                break;
        }
    }

    @Override
    protected PageComponent createPanel() {
        final String kicker = Translations.get("locked.kicker");
        JPanel panel = new JPanel();
        panel.add(new JLabel(kicker));
        // The panel only shows the kicker, and refresh and visibility changes do nothing.
        return new PageComponent(getPageName(), getTitle()) {
            @Override
            public JComponent getContent() {
                return panel;
            }
        };
    }

    @Override
    public void applyFilter(TournamentFilter filter) {
    }

    @Override
    public boolean isFilterable() {
        return false;
    }

    @Override
    protected boolean isCloseable() {
        return false;
    }
}
