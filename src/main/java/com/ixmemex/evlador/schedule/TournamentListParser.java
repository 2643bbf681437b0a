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
 * Reads the tournament selector's reply.
 *
 * <p>The reply is JSON in which a list holding a single item may appear as a plain object rather than as an array.
 * Replies that report a refusal, or that cannot be read as a list of tournaments, throw.
 */
public final class TournamentListParser {

    private TournamentListParser() {
        // utility class, not to be instantiated
    }

    /**
     * Parses a tournament selector reply.
     *
     * @param json the text of the tournament selector's reply
     *
     * @return the tournaments in the reply, in the order they arrived
     *
     * @throws IOException when the reply says that the tournament selector refused, or when it cannot be read as
     *                     a list of tournaments
     */
    @SneakyThrows
    public static List<Tournament> parseTournaments(String json) {
        // Entries are appended in the order the reply lists them, and nothing is returned when the
        // reply fails part way.
        List<Tournament> tournamentList = new ArrayList<>();
        try {
            // A reply whose top level is not an object, or whose Response member is not an object,
            // fails here and is reported as unreadable below.
            JsonObject response = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("Response");
            // A missing success flag counts as a refusal, and only the exact string true counts as
            // success.
            if (response == null || !"true".equals(getString(response, "@success"))) {
                throw new IOException("the tournament selector refused");
            }

            // the tournament selector flattens a list of one tournament into a single object
            JsonObject registeringTournamentsResponse = getChildObject(response, "RegisteringTournamentsResponse");
            JsonObject registeringTournaments = getChildObject(registeringTournamentsResponse, "RegisteringTournaments");
            // A reply with no tournaments, or with a null list, yields an empty list instead of
            // failing.
            JsonArray tournaments = toJsonArray(registeringTournaments == null ? null :
                    registeringTournaments.get("RegisteringTournament"));
            // Every entry must be an object; anything else throws IllegalStateException, which the
            // catch below turns into IOException.
            for (JsonElement tournamentElement : tournaments) {
                JsonObject tournamentObj = tournamentElement.getAsJsonObject();
                double typeAvDuration = 0;
                int typeAvEntrants = 0;
                Double avAbility = null;
                Double typeAvAbility = null;
                Double combinedAvROI = null;

                JsonObject statistics = getChildObject(tournamentObj, "Statistics");
                // A single statistic arrives as an object rather than an array, so it is wrapped
                // the same way as the tournament list.
                JsonArray statisticsArray = toJsonArray(statistics == null ? null : statistics.get("Statistic"));
                for (JsonElement statisticElement : statisticsArray) {
                    JsonObject statisticObj = statisticElement.getAsJsonObject();
                    if ("TypeAvDuration".equals(getString(statisticObj, "@id"))) {
                        typeAvDuration = getDouble(statisticObj, "$", 0);
                    } else if ("TypeAvEntrants".equals(getString(statisticObj, "@id"))) {
                        // The entrant count is rounded rather than truncated, so an average of
                        // 12.6 becomes 13.
                        typeAvEntrants = (int) Math.round(getDouble(statisticObj, "$", 0));
                    } else if ("AvAbility".equals(getString(statisticObj, "@id"))) {
                        // These three stay null when absent so that a missing value can be told
                        // apart from a value of zero.
                        avAbility = getDoubleObject(statisticObj, "$");
                    } else if ("TypeAvAbility".equals(getString(statisticObj, "@id"))) {
                        typeAvAbility = getDoubleObject(statisticObj, "$");
                    } else if ("CombinedAvROI".equals(getString(statisticObj, "@id"))) {
                        combinedAvROI = getDoubleObject(statisticObj, "$");
                    }
                }

                // Dates and counts are read as doubles and then cast, so a value such as 1.7E9 is
                // accepted and any fraction is dropped.
                tournamentList.add(new Tournament(
                        getString(tournamentObj, "@id"),
                        getString(tournamentObj, "@name"),
                        getString(tournamentObj, "@network"),
                        (long) getDouble(tournamentObj, "@scheduledStartDate", 0),
                        getDouble(tournamentObj, "@stake", 0) + getDouble(tournamentObj, "@rake", 0),
                        getDouble(tournamentObj, "@guarantee", 0),
                        getString(tournamentObj, "@currency"),
                        getDoubleObject(tournamentObj, "@edgeProfit"),
                        getDoubleObject(tournamentObj, "@edgeROI"),
                        typeAvDuration,
                        typeAvEntrants,
                        avAbility,
                        typeAvAbility,
                        combinedAvROI,
                        getDouble(tournamentObj, "@overlay", 0),
                        (int) getDouble(tournamentObj, "@currentEntrants", 0),
                        "sng".equalsIgnoreCase(getString(tournamentObj, "@gameClass")),
                        (long) getDouble(tournamentObj, "@lateRegEndDate", 0),
                        statistics == null && isPokerStars(getString(tournamentObj, "@network"))
                ));
            }
        } catch (JsonParseException | IllegalStateException | ClassCastException | NumberFormatException ex) {
            throw new IOException("the tournament selector's reply is not readable: " + ex.getMessage(), ex);
        }
        return tournamentList;
    }

    /**
     * Whether a network name belongs to the PokerStars family.
     *
     * @param networkName the network name, such as {@code PokerStars.de}
     *
     * @return {@code true} when the network name starts with "pokerstars", ignoring case
     */
    static boolean isPokerStars(String networkName) {
        // Locale.ROOT keeps the lowercasing independent of the user's locale, so the match works
        // under a Turkish locale too.
        return networkName != null && networkName.toLowerCase(Locale.ROOT).startsWith("pokerstars");
    }

    /**
     * Orders a list of tournaments.
     *
     * <p>Tournaments with an edge profit come first, highest first. Tournaments without one follow, earliest
     * scheduled start first.
     *
     * @param tournaments the tournaments to order
     *
     * @return the same tournaments, ordered such that the most profitable emerges first
     */
    public static List<Tournament> sortTournaments(List<Tournament> tournaments) {
        // Tournaments are split into two lists because the comparator would throw on a null edge
        // profit.
        List<Tournament> withProfit = new ArrayList<>();
        List<Tournament> withoutProfit = new ArrayList<>();
        for (Tournament tournament : tournaments) {
            (tournament.getEdgeProfit() != null ? withProfit : withoutProfit).add(tournament);
        }
        // Within each group the sort is stable, so entries with equal values keep their arrival
        // order.
        withProfit.sort(Comparator.comparing(Tournament::getEdgeProfit).reversed());
        withoutProfit.sort(Comparator.comparingLong(Tournament::getScheduledStartDate));
        // The first list is reused as the result; the list passed in is left unchanged.
        withProfit.addAll(withoutProfit);
        return withProfit;
    }

    private static JsonObject getChildObject(JsonObject parent, String name) {
        // Returns null when the parent is null, or when the child is absent or not an object, so
        // lookups can be chained without checks.
        return parent == null || !parent.has(name) || !parent.get(name).isJsonObject() ? null :
                parent.getAsJsonObject(name);
    }

    /**
     * Returns the element as an array: an array as it is, any other element wrapped in a new array, and a missing
     * or null element as an empty array.
     */
    private static JsonArray toJsonArray(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return new JsonArray();
        } else if (element.isJsonArray()) {
            return element.getAsJsonArray();
        }
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static String getString(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // Missing and JSON null members both read as an empty string, which the number readers
        // treat as absent.
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static double getDouble(JsonObject object, String name, double defaultValue) {
        String value = getString(object, name);
        // Text that is not a number throws NumberFormatException, which the parser reports as an
        // unreadable reply.
        return value.isEmpty() ? defaultValue : Double.parseDouble(value);
    }

    private static Double getDoubleObject(JsonObject object, String name) {
        String value = getString(object, name);
        return value.isEmpty() ? null : Double.valueOf(value);
    }
}
