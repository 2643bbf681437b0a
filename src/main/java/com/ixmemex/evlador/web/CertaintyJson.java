package com.ixmemex.evlador.web;

import com.ixmemex.evlador.statistics.Certainty;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.function.DoubleFunction;

/*
 * JSON projections of a {@link Certainty}, for percentages and for signed
 * values. The range words follow the grade only when there is a range.
 */
final class CertaintyJson {

    private CertaintyJson() {
    }

    /**
     * Ships the certainty of a percentage: one decimal below 10%, rounded
     * above.
     */
    static JsonObject percentCertainty(Certainty certainty) {
        return certaintyJson(certainty, value -> {
            // Values below 10 keep one decimal, so 7.25 shows as "7.3%". Larger values are
            // rounded, so 42.6 shows as "43%".
            String number = value < 10 ? String.format("%.1f", value) : String.valueOf(Math.round(value));
            return number + "%";
        });
    }

    /**
     * Ships the certainty of a signed value with one decimal.
     */
    static JsonObject signedCertainty(Certainty certainty) {
        // The plus sign is always shown, so 1.25 formats as "+1.3" and -0.4 as "-0.4".
        return certaintyJson(certainty, value -> String.format("%+.1f", value));
    }

    static JsonObject certaintyJson(Certainty certainty, DoubleFunction<String> format) {
        JsonObject json = new JsonObject();
        json.addProperty("grade", certainty.getGrade().name());
        json.add("low", JsonNumbers.of(certainty.getLow()));
        json.add("high", JsonNumbers.of(certainty.getHigh()));
        StringBuilder words = new StringBuilder(gradeWords(certainty.getGrade()));
        // A NaN low value means there is no range, and then only the grade words are shown.
        if (!Double.isNaN(certainty.getLow())) {
            words.append(". ").append(Translations.get("certainty.range",
                    format.apply(certainty.getLow()), format.apply(certainty.getHigh())));
        }
        // The settle count is added only when it is positive.
        if (certainty.getSettleCount() > 0) {
            words.append(' ').append(Translations.get("certainty.settle",
                    NumberFormats.abbreviateNumber(certainty.getSettleCount())));
        }
        json.addProperty("words", words.toString());
        return json;
    }

    /**
     * The grade's translated phrase.
     */
    static String gradeWords(Certainty.Grade grade) {
        return Translations.get("certainty.grade." + grade.name().toLowerCase(Locale.ROOT));
    }
}
