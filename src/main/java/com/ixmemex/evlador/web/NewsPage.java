/*
 * Serves the news page's web view and keeps the feed's read state in step with it. A "ready"
 * message gets a JSON state built from the shared NewsFeed: each item with a localized date and
 * unread flag, plus translated labels and the night view setting. "open" and "markAllRead" change
 * the read state, post the static change listener to the EDT and answer with the fresh state.
 * Separately, a static scheduler polls the feed on a daemon thread and calls back on the EDT when
 * it reports updates. Wherever the feed is null it counts as having no items.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.PageComponent;
import com.ixmemex.evlador.AppSettings;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.news.NewsFeed;
import com.ixmemex.evlador.news.NewsItem;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Browser;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * The news page: the feed's items with their unread state. It is a
 * {@link WebPage} without a panel.
 */
public final class NewsPage extends WebPage {

    public static final String PAGE_NAME = "news";

    /**
     * Set by the first scheduleRefresh call that finds a feed; once it is non-null, later calls
     * return early, so at most one poller exists.
     */
    private static ScheduledExecutorService refreshExecutor;

    public NewsPage() {
        super(PAGE_NAME, Translations.get("news.title"), "news.html");
    }

    /** This page has no panel. */
    @Override
    protected PageComponent createPanel() {
        return null;
    }

    @Override
    public void applyFilter(TournamentFilter filter) {
    }

    @Override
    public boolean isFilterable() {
        return false;
    }

    /**
     * Checks the feed every ten minutes and calls back on the EDT when it
     * reports a change. Runs at most once, and not at all without a feed.
     */
    public static synchronized void scheduleRefresh(final Runnable onChanged) {
        final NewsFeed feed = NewsFeed.getInstance();
        // A null feed leaves the field null, so a later call can still start polling once a feed
        // exists.
        if (refreshExecutor != null || feed == null) {
            return;
        }
        // The thread is a daemon, so the poller does not keep the JVM alive at exit.
        refreshExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            final Thread thread = new Thread(runnable, "news-feed");
            thread.setDaemon(true);
            return thread;
        });
        // The first check runs one minute after scheduling, and each later one ten minutes after
        // the previous finishes, so checks never overlap.
        refreshExecutor.scheduleWithFixedDelay(() -> {
            if (feed.checkForUpdates()) {
                // The callback is handed to the EDT rather than run on the polling thread.
                SwingUtilities.invokeLater(onChanged);
            }
        }, 1, 10, TimeUnit.MINUTES);
    }

    /** The number of unread news items, or 0 without a feed. */
    public static int unreadCount() {
        final NewsFeed feed = NewsFeed.getInstance();
        return feed == null ? 0 : feed.getUnreadCount();
    }

    private String stateJson() {
        final NewsFeed feed = NewsFeed.getInstance();
        final JsonObject state = new JsonObject();
        state.addProperty("title", getTitle());
        final JsonArray items = new JsonArray();
        if (feed != null) {
            // The unread set is read once before the loop, so every item's flag comes from the
            // same snapshot.
            final Set<String> unreadIds = feed.getUnreadIds();
            final DateTimeFormatter dateFormat = DateTimeFormatter
                    .ofLocalizedDate(FormatStyle.MEDIUM)
                    .withLocale(Locale.getDefault());
            for (NewsItem item : feed.getItems()) {
                final JsonObject entry = new JsonObject();
                entry.addProperty("id", item.getId());
                entry.addProperty("date", dateFormat.format(item.getDate()));
                entry.addProperty("title", item.getTitle());
                // Categories are joined with a middle dot; an empty list gives an empty string.
                entry.addProperty("category", String.join(" \u00b7 ", item.getCategories()));
                entry.addProperty("content", item.getContent());
                entry.addProperty("image", item.getImage());
                entry.addProperty("unread", unreadIds.contains(item.getId()));
                items.add(entry);
            }
        }
        state.add("items", items);
        final JsonObject labels = new JsonObject();
        labels.addProperty("markAllRead", Translations.get("news.markallread"));
        labels.addProperty("readMore", Translations.get("news.readmore"));
        labels.addProperty("none", Translations.get("news.none"));
        labels.addProperty("unread", Translations.get("news.new"));
        state.add("labels", labels);
        state.addProperty("nightView", AppSettings.getInstance().isNightView());
        return state.toString();
    }

    @Override
    protected String handleMessage(String message) {
        try {
            final JsonObject json = JsonParser.parseString(message).getAsJsonObject();
            // A missing "type" becomes an empty string and falls through to the unknown-status
            // reply.
            final String type = json.has("type") ? json.get("type").getAsString() : "";
            final NewsFeed feed = NewsFeed.getInstance();
            switch (type) {
                case "ready":
                    return stateJson();
                case "open":
                    // A missing id becomes an empty string; the loop does not stop at a match, so
                    // every item with that id is marked read and has its link opened.
                    final String id = json.has("id") ? json.get("id").getAsString() : "";
                    if (feed != null) {
                        for (NewsItem item : feed.getItems()) {
                            if (item.getId().equals(id)) {
                                feed.markRead(id);
                                SwingUtilities.invokeLater(() -> Browser.open(item.getLink()));
                            }
                        }
                    }
                    // The listener is notified even when no item matched or the feed is null.
                    notifyChanged();
                    return stateJson();
                case "markAllRead":
                    if (feed != null) {
                        feed.markAllRead();
                    }
                    notifyChanged();
                    return stateJson();
                default:
                    return "{\"status\":\"unknown\"}";
            }
        } catch (RuntimeException e) {
            // Malformed JSON, a non-object message or a non-string field ends here; the raw
            // message is logged and the reply is null.
            Log.error("Bad request from the news page: " + message, e);
            return null;
        }
    }

    /**
     * Starts as a no-op, so notifyChanged has something to post before setChangeListener is
     * called.
     */
    private static Runnable changeListener = () -> {
    };

    /** Sets what runs on the EDT after the page changed the read state. */
    public static void setChangeListener(Runnable onChanged) {
        changeListener = onChanged;
    }

    private static void notifyChanged() {
        // The listener is read when notifyChanged runs, so the one most recently set is the one
        // posted.
        SwingUtilities.invokeLater(changeListener);
    }
}
