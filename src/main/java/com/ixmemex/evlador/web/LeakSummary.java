/*
 * Finds the first leak detector whose statistic matches and returns its id, label and translated
 * description for the trend dialog, or null when none matches.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonObject;

/**
 * The leak guide of a statistic in the trend dialog: the leak detector that judges it, so the
 * dialog can name it, describe it and open it (a {@code detector} request with its id).
 */
final class LeakSummary {

    private LeakSummary() {
    }

    /** The statistic's leak guide, or null when no detector judges it. */
    static JsonObject leakFor(HUDStatistic stat) {
        for (Findings.Detector detector : Findings.Detector.values()) {
            if (detector.statistic == stat) {
                JsonObject leak = new JsonObject();
                leak.addProperty("detector", detector.id);
                leak.addProperty("label", detector.label());
                // The description is looked up in the translations under the detector's key,
                // between leakdetectors. and .description.
                leak.addProperty("description", Translations.get("leakdetectors." + detector.key + ".description"));
                return leak;
            }
        }
        return null;
    }
}
