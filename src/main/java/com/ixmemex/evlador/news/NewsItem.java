/*
 * Immutable holder for one news-feed entry: the constructor takes every value once and the getters
 * hand them back unchanged, with no checks on null or empty input. The categories list is stored
 * as given rather than copied, so a caller that later changes the list it passed in also changes
 * what getCategories returns.
 */
package com.ixmemex.evlador.news;

import java.time.LocalDate;
import java.util.List;

/** One item of the news feed. */
public final class NewsItem {

    private final String id;
    private final LocalDate date;
    private final String title;
    private final List<String> categories;
    private final String content;
    private final String image;
    private final String link;

    public NewsItem(String id, LocalDate date, String title, List<String> categories, String content, String image, String link) {
        this.id = id;
        this.date = date;
        this.title = title;
        this.categories = categories;
        this.content = content;
        this.image = image;
        this.link = link;
    }

    public String getId() {
        return id;
    }

    public LocalDate getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
