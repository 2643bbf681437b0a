/*
 * Adds feature-tip data to a page reply. addTips picks at most one of a "tour", a "newIn" list or
 * a single "tip". tipToJson and tourToJson turn Tip objects into JSON with translated button
 * labels. TipManager.createContext runs first and supplies the level that both the suppression
 * check and the selector use. Titles and texts prefer the tip's own text for the JVM default
 * language, falling back to the translated key.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.tips.Tip;
import com.ixmemex.evlador.tips.TipLevel;
import com.ixmemex.evlador.tips.TipManager;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

/**
 * Builds the feature-tip JSON payloads: single tips, the tour and the "new in" list.
 */
final class TipsJson {

    /**
     * Only this page id can receive a tour or a "new in" list; every page, this one included, can
     * fall through to a single tip.
     */
    static final String HOME_PAGE = "home";

    private TipsJson() {
    }

    /**
     * On the home page adds a "tour" or a "newIn" object when there is one; otherwise
     * adds a "tip" object for the page, if any. Failures add nothing.
     */
    static void addTips(JsonObject target, String page) {
        // Each add is the last step before returning and its JSON is built before the add, so a
        // RuntimeException leaves target unchanged.
        try {
            TipLevel level = TipManager.createContext();
            // A suppressing level ends the call before the selector or any translation is reached.
            if (level.suppressesTips()) {
                return;
            }
            if (HOME_PAGE.equals(page)) {
                if (!TipManager.isTourDone()) {
                    Boolean upgrader = TipManager.isUpgrader();
                    // With upgrader status unknown the call returns with nothing added: no tour,
                    // no "new in" list and no page tip.
                    if (upgrader == null) {
                        return;
                    }
                    List<Tip> tour = TipManager.getSelector().listTours(level, upgrader);
                    // An empty tour, like a finished one, falls through to the "new in" list.
                    if (!tour.isEmpty()) {
                        target.add("tour", tourToJson(tour, "tips.tour.title"));
                        return;
                    }
                }
                List<Tip> newIn = TipManager.getUndismissedTips();
                if (!newIn.isEmpty()) {
                    target.add("newIn", tourToJson(newIn, "tips.newin.title"));
                    return;
                }
            }
            // Reached on other pages and on the home page when neither a tour nor a "new in" list
            // applies; a null tip adds nothing.
            Tip tip = TipManager.getSelector().nextTip(page, level);
            if (tip != null) {
                target.add("tip", tipToJson(tip));
            }
        } catch (RuntimeException e) {
            // tips are optional; a failure leaves the reply without one
        }
    }

    static JsonObject tipToJson(Tip tip) {
        JsonObject json = new JsonObject();
        json.addProperty("id", tip.getId());
        // Locale.ROOT keeps the lower-casing of the enum name independent of the default locale.
        json.addProperty("kind", tip.getKind().name().toLowerCase(Locale.ROOT));
        json.addProperty("title", tipTitle(tip));
        json.addProperty("text", tipText(tip));
        // The primary show-me target wins; the secondary is the fallback, and the key is left out
        // when both are null.
        if (tip.getPrimaryShowMe() != null || tip.getSecondaryShowMe() != null) {
            json.addProperty("showMe", tip.getPrimaryShowMe() != null ? tip.getPrimaryShowMe() : tip.getSecondaryShowMe());
        }
        // Every tip carries its own labels, so each step of a tour repeats them.
        JsonObject labels = new JsonObject();
        labels.addProperty("gotIt", Translations.translate("tips.gotit"));
        labels.addProperty("showMe", Translations.translate("tips.showme"));
        json.add("labels", labels);
        return json;
    }

    private static JsonObject tourToJson(List<Tip> steps, String titleKey) {
        JsonObject json = new JsonObject();
        json.addProperty("title", Translations.translate(titleKey));
        JsonArray stepsJson = new JsonArray();
        for (Tip step : steps) {
            stepsJson.add(tipToJson(step));
        }
        json.add("steps", stepsJson);
        JsonObject labels = new JsonObject();
        labels.addProperty("next", Translations.translate("tips.next"));
        labels.addProperty("skip", Translations.translate("tips.skip"));
        labels.addProperty("done", Translations.translate("tips.done"));
        // The step label is translated with the literal strings {0} and {1} as its two arguments.
        labels.addProperty("step", Translations.translate("tips.step", "{0}", "{1}"));
        json.add("labels", labels);
        return json;
    }

    // The tip's own text for the current language, else the translated key.
    static String tipTitle(Tip tip) {
        String localized = tip.getLocalizedTitle(currentLanguage());
        return localized != null ? localized : Translations.translate(tip.getTitleKey());
    }

    static String tipText(Tip tip) {
        String localized = tip.getLocalizedText(currentLanguage());
        // Same fallback as tipTitle, using the text key.
        return localized != null ? localized : Translations.translate(tip.getTextKey());
    }

    private static String currentLanguage() {
        // Only the language code of the default locale is used, so regional variants of one
        // language share one text.
        return Locale.getDefault().getLanguage();
    }
}
