package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.PromotionsClient;
import com.ixmemex.evlador.PromotionsPanel;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.campaigns.Campaign;
import com.ixmemex.evlador.campaigns.Campaigns;
import com.ixmemex.evlador.campaigns.Promotions;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/**
 * The Promotions screen.
 */
public final class PromotionsWebScreen extends WebScreenHost {

    /**
     * LOADING until the loader thread finishes; EMPTY only when there are no campaigns and no page
     * HTML could be fetched.
     */
    public enum State { LOADING, SHOWING, EMPTY }

    /**
     * Volatile because the loader thread writes these fields and the event dispatch thread reads
     * them in buildPayload.
     */
    private volatile State state = State.LOADING;
    private volatile String html;

    /**
     * The campaigns shown on the page.
     */
    private volatile List<Campaign> campaigns = List.of();

    /**
     * Guards loadCampaigns so that "ready" and onAttach together start one loader; only a retry
     * clears it.
     */
    private final AtomicBoolean loadStarted = new AtomicBoolean();

    public PromotionsWebScreen(String idPrefix) {
        super(idPrefix, Translations.get("sourcelist.promotions"), "promotions.html");
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new PromotionsPanel<>();
    }

    @Override
    public void applyFilter(FilterSet filterSet) {
        AbstractTabPanel panel = getSwingScreen();
        if (panel != null) {
            panel.applyFilter(filterSet);
        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * Loads the campaigns on a background thread and pushes them to the
     * page. Runs at most once until a retry resets it.
     */
    private void loadCampaigns() {
        // Only the first caller since the last reset gets past here; the rest return at once.
        if (!loadStarted.compareAndSet(false, true)) {
            return;
        }
        final Thread loader = new Thread(() -> {
            // The page HTML is only fetched when there are no campaigns.
            List<Campaign> localCampaigns = Promotions.loadPromotions();
            // Campaigns are published before state changes, so a reader that sees SHOWING also
            // sees the list. State is assigned last for that reason.
            campaigns = localCampaigns;
            // The HTML is fetched only when no campaigns loaded, so a non-empty list always leaves
            // html null.
            String fetched = localCampaigns.isEmpty() ? PromotionsClient.fetchCampaignPage() : null;
            html = fetched;
            state = localCampaigns.isEmpty() && fetched == null ? State.EMPTY : State.SHOWING;

            // The push is posted to the event dispatch thread, and the payload is built there
            // after all three fields are set.
            SwingUtilities.invokeLater(() -> sendToBrowser(buildPayload()));
        }, "promotions-feed");
        // Daemon, so a slow load never keeps the application from exiting.
        loader.setDaemon(true);
        loader.start();
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // Loading starts only for the web view; the Swing panel gets none of this data.
        if (isBrowserAttached()) {
            loadCampaigns();
        }
    }

    /**
     * The page's state as JSON: the campaigns or the fetched HTML, and the
     * labels.
     */
    private String buildPayload() {
        JsonObject payload = new JsonObject();
        payload.addProperty("title", getTitle());
        payload.addProperty("state", state.name().toLowerCase(Locale.ROOT));
        // Null unless SHOWING, and even then null whenever campaigns were found.
        payload.addProperty("html", state == State.SHOWING ? html : null);

        JsonArray list = new JsonArray();
        if (state == State.SHOWING) {
            LocalDate today = LocalDate.now();
            for (Campaign campaign : campaigns) {
                JsonObject item = new JsonObject();
                item.addProperty("id", campaign.getId());
                item.addProperty("title", campaign.getTitle());
                item.addProperty("text", campaign.getText());
                item.addProperty("image", campaign.getImage());
                item.addProperty("ctaLabel", campaign.getCtaLabel());
                item.addProperty("ctaUrl", campaign.getCtaUrl());
                item.addProperty("featured", campaign.isFeatured());
                // The days left are counted from today's date at build time, so they change with
                // each push.
                item.addProperty("daysLeft", Campaigns.daysRemaining(campaign, today));
                list.add(item);
            }
        }
        payload.add("campaigns", list);

        JsonObject strings = new JsonObject();
        strings.addProperty("loading", Translations.get("promotions.loading"));
        strings.addProperty("empty", Translations.get("promotions.none"));
        strings.addProperty("retry", Translations.get("promotions.retry"));
        strings.addProperty("endsToday", Translations.get("promotions.ends.today"));
        strings.addProperty("endsInDays", Translations.get("promotions.ends.indays"));
        payload.add("labels", strings);

        payload.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return payload.toString();
    }

    /**
     * Answers the page's "ready" and "retry" messages with the current
     * state; a retry starts the load again.
     */
    @Override
    protected String handleMessage(String body) {
        try {
            final JsonObject msg = JsonParser.parseString(body).getAsJsonObject();
            final String type = msg.has("type") ? msg.get("type").getAsString() : "";
            return switch (type) {
                case "ready" -> {
                    loadCampaigns();
                    yield buildPayload();
                }
                case "retry" -> {
                    // Reset before clearing the flag, so the reply below reports "loading" and not
                    // the old result.
                    state = State.LOADING;
                    html = null;
                    campaigns = List.of();
                    // Clearing the flag lets the next loadCampaigns start a fresh loader.
                    loadStarted.set(false);
                    loadCampaigns();
                    yield buildPayload();
                }
                // Unknown or missing types get this fixed reply and change no state.
                default -> "{\"status\":\"unknown\"}";
            };
        } catch (RuntimeException e) {
            // A body that is not a JSON object, or whose type is not a string, ends here; the page
            // gets null.
            Log.error("Bad request from the promotions page: " + body, e);
            return null;
        }
    }
}
