/*
 * Immutable record of one promotion's fields. Some components also have get-style accessors that
 * return the same values as the generated ones; starts, ends, priority, brands, licences and
 * placement are reachable only through the record accessors.
 */
package com.ixmemex.evlador.campaigns;

import java.time.LocalDate;
import java.util.List;

/**
 * One promotion from the campaigns file: what it shows (title, text, image, call to action), when
 * (start and end day, both optional), to whom (brands, licences; empty means all), how pressing it
 * is (featured, priority) and where it goes (placement: page, banner or popup).
 */
public record Campaign(String id, String title, String text, String image, String ctaLabel, String ctaUrl,
                       LocalDate starts, LocalDate ends, boolean featured, int priority,
                       List<String> brands, List<String> licences, String placement) {

    /**
     * Returns the same value as id(), for callers that use getter-style names.
     */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getCtaLabel() {
        return ctaLabel;
    }

    public String getCtaUrl() {
        return ctaUrl;
    }

    public boolean isFeatured() {
        return featured;
    }
}
