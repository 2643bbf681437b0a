/*
 * Keeps one lazily created feed that downloads a JSON list of news items on demand and tracks
 * which ids were marked read in this run. checkForUpdates fetches and parses the document, swaps
 * in the new list and reports whether the id sequence changed. The unread calls subtract the read
 * ids from the current items. The list is volatile and replaced whole, while the read set is
 * guarded by the instance lock.
 */
package com.ixmemex.evlador.news;

import com.ixmemex.evlador.AppConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The news feed: the items of the JSON document at the configured {@code news_feed_url}
 * ({@code {"items": [{"id", "date", "title", "categories", "content", "image", "link"}]}}) and
 * which of them have been read in this run. Without a configured address there is no feed.
 */
public final class NewsFeed {

    static final String URL_KEY = "news_feed_url";

    /**
     * Left null while no address is configured, so getInstance checks the configuration again on
     * each call.
     */
    private static NewsFeed instance;

    private final String url;
    private volatile List<NewsItem> items = List.of();
    /**
     * Ids stay here even after their item leaves the feed, which does no harm because unread ids
     * are always built from the current items.
     */
    private final Set<String> readIds = new LinkedHashSet<>();

    NewsFeed(String url) {
        this.url = url;
    }

    /** The feed, or null when no feed address is configured. */
    public static synchronized NewsFeed getInstance() {
        if (instance == null) {
            String url = AppConfig.getProperty(URL_KEY);
            if (url == null || url.isBlank()) {
                return null;
            }
            instance = new NewsFeed(url);
        }
        return instance;
    }

    /** Reads the feed again; true when its items changed. */
    public boolean checkForUpdates() {
        try (InputStream in = new URL(url).openStream()) {
            List<NewsItem> read = parse(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            // Compares ids in order, so the same items reordered count as a change, while edited
            // titles under unchanged ids do not.
            boolean changed = !ids(read).equals(ids(items));
            items = read;
            return changed;
        } catch (IOException | RuntimeException e) {
            Log.warning("News feed not read: " + e.getMessage());
            return false;
        }
    }

    static List<NewsItem> parse(JsonObject feed) {
        List<NewsItem> parsed = new ArrayList<>();
        for (JsonElement element : feed.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            List<String> categories = new ArrayList<>();
            if (item.has("categories")) {
                item.getAsJsonArray("categories").forEach(category -> categories.add(category.getAsString()));
            }
            // id and date are required, the date as ISO yyyy-MM-dd text; the other fields fall
            // back to empty strings via text.
            parsed.add(new NewsItem(item.get("id").getAsString(), LocalDate.parse(item.get("date").getAsString()),
                    text(item, "title"), categories, text(item, "content"), text(item, "image"), text(item, "link")));
        }
        return parsed;
    }

    private static String text(JsonObject item, String key) {
        return item.has(key) && !item.get(key).isJsonNull() ? item.get(key).getAsString() : "";
    }

    private static List<String> ids(List<NewsItem> list) {
        return list.stream().map(NewsItem::getId).collect(Collectors.toList());
    }

    public List<NewsItem> getItems() {
        return items;
    }

    public synchronized Set<String> getUnreadIds() {
        Set<String> unread = new LinkedHashSet<>(ids(items));
        // e.g. items a, b, c with read ids b and z leave unread a and c, in feed order.
        unread.removeAll(readIds);
        return unread;
    }

    public int getUnreadCount() {
        return getUnreadIds().size();
    }

    public synchronized void markRead(String id) {
        readIds.add(id);
    }

    public synchronized void markAllRead() {
        readIds.addAll(ids(items));
    }
}
