/*
 * Holds one parsed entry whose fields are set once in the constructor; the licence set and text
 * maps are kept as passed, not copied. matchesBrand and matchesLicence test the entry against the
 * running brand and edition. The localized getters look a text up by language code, and the key
 * getters build translation keys from the id.
 */
package com.ixmemex.evlador.tips;

import java.util.Map;
import java.util.Set;

/**
 * One entry of {@code tips.json}: a tip, tour step or suggestion shown on a screen, with its
 * targeting (release, brand, licences, condition, variant) and its texts per language.
 */
public final class Tip {

    public enum Kind {
        TIP,
        TOUR,
        SUGGESTION
    }

    private final String id;
    private final String screen;
    private final Kind kind;
    private final String since;
    /**
     * Null, or both in any case, matches every brand in matchesBrand.
     */
    private final String brand;
    /**
     * Must not be null, because matchesLicence calls isEmpty and contains on it directly.
     */
    private final Set<String> licences;
    private final int priority;
    private final int order;
    private final String condition;
    private final String variant;
    private final String showMe;
    private final String link;
    /**
     * Keyed by language code; both maps must be non-null, since the localized getters call get on
     * them without a check, and a missing language yields null.
     */
    private final Map<String, String> titles;
    private final Map<String, String> texts;

    public Tip(String id, String screen, Kind kind, String since, String brand, Set<String> licences,
               int priority, int order, String condition, String variant, String showMe, String link,
               Map<String, String> titles, Map<String, String> texts) {
        this.id = id;
        this.screen = screen;
        this.kind = kind;
        this.since = since;
        this.brand = brand;
        this.licences = licences;
        this.priority = priority;
        this.order = order;
        this.condition = condition;
        this.variant = variant;
        this.showMe = showMe;
        this.link = link;
        this.titles = titles;
        this.texts = texts;
    }

    public String getId() {
        return id;
    }

    public String getScreen() {
        return screen;
    }

    public Kind getKind() {
        return kind;
    }

    public String getSince() {
        return since;
    }

    public int getPriority() {
        return priority;
    }

    public int getOrder() {
        return order;
    }

    public String getCondition() {
        return condition;
    }

    public String getVariant() {
        return variant;
    }

    /** The screen id the "show me" button opens, or null. */
    public String getShowMe() {
        return showMe;
    }

    /**
     * Returns the same showMe field as getShowMe and getPrimaryShowMe.
     */
    public String getShowMeTarget() {
        return showMe;
    }

    public String getPrimaryShowMe() {
        return showMe;
    }

    /** What "show me" opens when the tip has no screen to show: its help page, or null. */
    public String getSecondaryShowMe() {
        // Returns the link field unconditionally, the same value as getHelpUrl; whether a screen
        // is set is not checked here.
        return link;
    }

    /** The help page the tip links to, or null. */
    public String getHelpUrl() {
        return link;
    }

    /** The tip's own title for the language code, or null when it has none. */
    public String getLocalizedTitle(String language) {
        return titles.get(language);
    }

    public String getLocalizedText(String language) {
        return texts.get(language);
    }

    /** The translation key of the title, for a language the tip has no title in. */
    public String getTitleKey() {
        // For id welcome this is tips.welcome.title, and getTextKey builds tips.welcome.text the
        // same way.
        return "tips." + id + ".title";
    }

    public String getTextKey() {
        return "tips." + id + ".text";
    }

    /** "both" matches every brand; otherwise the brand must match, ignoring case. */
    public boolean matchesBrand(String currentBrand) {
        // The null check comes first, so equalsIgnoreCase is never called on a null brand; a null
        // currentBrand matches only a null or both brand.
        return brand == null || "both".equalsIgnoreCase(brand) || brand.equalsIgnoreCase(currentBrand);
    }

    /** A tip without licences is for every edition. */
    public boolean matchesLicence(String edition) {
        return licences.isEmpty() || licences.contains(edition);
    }
}
