/*
 * parse walks the reply from Response to RegisteringTournamentsResponse to RegisteringTournaments
 * and then to each RegisteringTournament, building one ScheduleEntry per tournament. Each entry
 * gets its attributes, values picked from its Statistic list, and an EdgeEstimate from parseEdge.
 * Every value is read as text through the helpers at the bottom, which turn absent elements into
 * null, an empty string or an empty array. Any malformed structure or number becomes an
 * IOException. sortTournaments orders the result separately and does not depend on parse.
 */
package com.ixmemex.evlador.schedule;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import lombok.SneakyThrows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Turns the tournament selector's JSON reply into schedule entries.
 */
public final class TournamentParser {

    private TournamentParser() {
    }

    /**
     * SneakyThrows lets the IOExceptions below escape even though the signature declares none, so
     * callers may still receive an IOException.
     */
    @SneakyThrows
    public static List<ScheduleEntry> parse(String json) {
        final List<ScheduleEntry> result = new ArrayList<>();
        try {
            // A root that is not an object throws IllegalStateException, caught below. A missing
            // Response yields null, handled on the next line.
            final JsonObject response = JsonParser.parseString(json)
                    .getAsJsonObject().getAsJsonObject("Response");
            // The success attribute must be the exact text true; an absent one reads as an empty
            // string and is refused.
            if (response == null || !"true".equals(getString(response, "@success"))) {
                throw new IOException("the tournament selector refused");
            }
            final JsonObject registering = getObject(
                    getObject(response, "RegisteringTournamentsResponse"),
                    "RegisteringTournaments");
            // asArray lets a missing list give zero tournaments and a lone object count as one.
            for (JsonElement registeringTournament : asArray(registering == null
                    ? null : registering.get("RegisteringTournament"))) {
                final JsonObject tournament = registeringTournament.getAsJsonObject();
                // Duration and entrants default to 0 when their statistic is absent; the other
                // three stay null so a missing value differs from zero.
                double typeAvDuration = 0;
                int typeAvEntrants = 0;
                Double avAbility = null;
                Double typeAvAbility = null;
                Double playerROI = null;
                final JsonObject statistics = getObject(tournament, "Statistics");
                for (JsonElement statObj : asArray(statistics == null
                        ? null : statistics.get("Statistic"))) {
                    final JsonObject stat = statObj.getAsJsonObject();
                    final String id = getString(stat, "@id");
                    if ("TypeAvDuration".equals(id)) {
                        typeAvDuration = getDouble(stat, "$", 0);
                    } else if ("TypeAvEntrants".equals(id)) {
                        // The average is rounded, e.g. 7.6 becomes 8.
                        typeAvEntrants = (int) Math.round(getDouble(stat, "$", 0));
                    } else if ("AvAbility".equals(id)) {
                        avAbility = getBoxedDouble(stat, "$");
                    } else if ("TypeAvAbility".equals(id)) {
                        typeAvAbility = getBoxedDouble(stat, "$");
                    } else if ("CombinedAvROI".equals(id)) {
                        playerROI = getBoxedDouble(stat, "$");
                    }
                }
                // Buy-in is stake plus rake, e.g. 10 and 1 give 11. Times are truncated to long.
                // The game class matches sng in any case. The flag after lateRegEndDate is set
                // only for PokerStars tournaments with no Statistics object.
                result.add(new ScheduleEntry(
                        getString(tournament, "@id"),
                        getString(tournament, "@name"),
                        getString(tournament, "@network"),
                        (long) getDouble(tournament, "@scheduledStartDate", 0),
                        getDouble(tournament, "@stake", 0) + getDouble(tournament, "@rake", 0),
                        getDouble(tournament, "@guarantee", 0),
                        getString(tournament, "@currency"),
                        getBoxedDouble(tournament, "@edgeProfit"),
                        getBoxedDouble(tournament, "@edgeROI"),
                        typeAvDuration,
                        typeAvEntrants,
                        avAbility, typeAvAbility, playerROI,
                        getDouble(tournament, "@overlay", 0),
                        (int) getDouble(tournament, "@currentEntrants", 0),
                        "sng".equalsIgnoreCase(getString(tournament, "@gameClass")),
                        (long) getDouble(tournament, "@lateRegEndDate", 0),
                        statistics == null && isPokerStars(getString(tournament, "@network")),
                        parseEdge(tournament)));
            }
        } catch (JsonParseException | IllegalStateException | ClassCastException | NumberFormatException e) {
            // Covers bad JSON, wrongly typed nodes and non-numeric text, and keeps the original as
            // the cause.
            throw new IOException("the tournament selector's reply is not readable: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Reads the edge estimate attributes of a tournament, or null when it has
     * no {@code @edgeState}.
     */
    static EdgeEstimate parseEdge(JsonObject tournament) {
        final String state = getString(tournament, "@edgeState");
        // The state is empty when the attribute is absent or JSON null, so no estimate is built.
        if (state.isEmpty()) {
            return null;
        }
        // Games are rounded to a long and age to an int, each only when present.
        final Double games = getBoxedDouble(tournament, "@edgeGames");
        final Double age = getBoxedDouble(tournament, "@edgeAge");
        final String fieldData = getString(tournament, "@edgeFieldData");
        return new EdgeEstimate(
                state,
                getBoxedDouble(tournament, "@edgeROI"),
                getBoxedDouble(tournament, "@edgeProfit"),
                getBoxedDouble(tournament, "@edgeLow"),
                getBoxedDouble(tournament, "@edgeHigh"),
                nullIfEmpty(getString(tournament, "@edgeConfidence")),
                games == null ? null : Math.round(games),
                nullIfEmpty(getString(tournament, "@edgePlayer")),
                nullIfEmpty(getString(tournament, "@edgeBaseline")),
                fieldData.isEmpty() ? null : Boolean.valueOf(fieldData),
                age == null ? null : (int) Math.round(age));
    }

    private static String nullIfEmpty(String value) {
        return value.isEmpty() ? null : value;
    }

    /**
     * Lowercasing with Locale.ROOT keeps the prefix test independent of the default locale. A null
     * network gives false.
     */
    static boolean isPokerStars(String network) {
        return network != null && network.toLowerCase(Locale.ROOT)
                .startsWith("pokerstars");
    }

    /**
     * Entries with an edge ROI first, highest on top; the rest ordered by
     * start time.
     */
    public static List<ScheduleEntry> sortTournaments(List<ScheduleEntry> entries) {
        // Returns a new list and leaves the input unchanged. For example, ROIs 0.2, none and 0.5
        // come out as 0.5, 0.2 and then the entry without an ROI.
        final List<ScheduleEntry> forecast = new ArrayList<>();
        final List<ScheduleEntry> withoutForecast = new ArrayList<>();
        for (ScheduleEntry entry : entries) {
            (entry.getEdgeRoi() != null ? forecast : withoutForecast).add(entry);
        }
        // List.sort is stable, so entries with equal ROI or start time keep their input order.
        forecast.sort(Comparator.comparing(ScheduleEntry::getEdgeRoi).reversed());
        withoutForecast.sort(Comparator.comparingLong(ScheduleEntry::getStartTime));
        forecast.addAll(withoutForecast);
        return forecast;
    }

    /* --- JSON tree helpers: absent elements read as null / empty -------- */

    private static JsonObject getObject(JsonObject node, String name) {
        // A null node, missing name or non-object value all give null, so nested lookups can be
        // chained without checks.
        return node != null && node.has(name) && node.get(name).isJsonObject()
                ? node.getAsJsonObject(name) : null;
    }

    private static JsonArray asArray(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return new JsonArray();
        }
        if (element.isJsonArray()) {
            return element.getAsJsonArray();
        }
        final JsonArray wrapped = new JsonArray();
        wrapped.add(element);
        return wrapped;
    }

    private static String getString(JsonObject node, String name) {
        final JsonElement value = node.get(name);
        // A missing or JSON null value reads as an empty string, so callers can test isEmpty for
        // absence.
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static double getDouble(JsonObject node, String name, double defaultValue) {
        final String value = getString(node, name);
        // An absent value gives defaultValue, while non-numeric text throws NumberFormatException,
        // which parse wraps.
        return value.isEmpty() ? defaultValue : Double.parseDouble(value);
    }

    private static Double getBoxedDouble(JsonObject node, String name) {
        final String value = getString(node, name);
        // Gives null instead of a default, so callers can tell a missing number from zero.
        return value.isEmpty() ? null : Double.valueOf(value);
    }
}
