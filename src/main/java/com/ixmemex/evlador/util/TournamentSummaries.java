/*
 * Turns raw tournament summary text into TournamentSummary objects. It does this either through a
 * parser that FileDetector picks for each text, or, for WPN JSON, through Gson and a per-player
 * conversion. It also computes how many minutes to wait before the next poll, from a pending count
 * and a frequency count.
 */
package com.ixmemex.evlador.util;

import com.google.common.collect.Lists;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TournamentPlayerResult;
import com.evlador.parser.model.TournamentSummary;
import com.evlador.parser.networks.winningnetwork.WPNTournamentSummary;
import com.evlador.parser.networks.winningnetwork.WPNTournamentSummaryParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TournamentSummaries {

    @NotNull
    public static List<TournamentSummary> parseSummaries(List<String> tournamentSummaryText) {
        List<TournamentSummary> results = new ArrayList<>();
        // Texts that no detector recognizes, or whose parser returns null, are skipped, so the
        // result can be shorter than the input.
        for (String text : tournamentSummaryText) {
            TournamentSummary tournamentSummary = parseSummary(text);
            if (tournamentSummary != null) {
                results.add(tournamentSummary);
            }
        }
        return results;
    }

    @Nullable
    private static TournamentSummary parseSummary(String text) {
        FileDetector fileDetector = FileDetector.findFileDetectorFor(text);
        if (fileDetector == null) {
            // Only the first 200 characters are logged, ellipsis included.
            Log.warning("Unable to parse tournament summary text: " + StringUtils.abbreviate(text, 200));
            return null;
        } else {
            return fileDetector.createTournamentSummaryParser(new StringReader(text)).parseNext();
        }
    }

    /**
     * Returns minutes. A positive pendingCount picks the hour tier and frequencyCount is ignored;
     * otherwise frequencyCount picks it. For example, pendingCount 3 gives 1 hour, which becomes
     * 60 minutes plus 0 to 11 minutes of fuzz, 60 to 71 in all.
     */
    public static int computePollingInterval(int pendingCount, int frequencyCount) {
        int hours;
        if (pendingCount > 0) {
            if (pendingCount <= 2) {
                hours = 0;
            } else if (pendingCount <= 5) {
                hours = 1;
            } else if (pendingCount <= 20) {
                hours = 2;
            } else if (pendingCount <= 50) {
                hours = 4;
            } else if (pendingCount <= 200) {
                hours = 6;
            } else if (pendingCount <= 1000) {
                hours = 12;
            } else {
                hours = 24;
            }
        } else {
            // Zero or negative counts get the same 2 hours as counts from 6 to 30.
            if (frequencyCount <= 0) {
                hours = 2;
            } else if (frequencyCount <= 5) {
                hours = 1;
            } else if (frequencyCount <= 30) {
                hours = 2;
            } else if (frequencyCount <= 100) {
                hours = 3;
            } else if (frequencyCount <= 500) {
                hours = 6;
            } else if (frequencyCount <= 1000) {
                hours = 12;
            } else {
                hours = 24;
            }
        }
        // Only a pendingCount of 1 or 2 yields zero hours, and that case returns a fixed 2 minutes
        // with no fuzz.
        int minutes = hours * 60;
        if (minutes != 0) {
            // add random fuzz
            minutes += (int)(Math.random() * 12);
        } else {
            // pending results, so only wait 2 minutes
            minutes = 2;
        }
        return minutes;
    }

    public static List<TournamentSummary> parseWpnSummaries(final List<String> tournamentSummaryText) {
        // Lower-case-with-underscores naming maps underscore-separated JSON keys onto the
        // summary's camel-case fields.
        final Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();

        WPNTournamentSummary wpnSummary = null;
        TournamentPlayerResult playerResult = null;
        final List<TournamentSummary> results = Lists.newArrayList();

        for (String value : tournamentSummaryText) {
            // Blank entries are logged and skipped. Malformed JSON is not caught, so a Gson syntax
            // exception ends the whole call.
            if (StringUtils.isBlank(value)) {
                Log.error("String value is empty in converting WPN json summaries.");
                continue;
            }
            wpnSummary = gson.fromJson(value, WPNTournamentSummary.class);

            List<TournamentPlayerResult> playerResults = Lists.newArrayList();
            final String playerName = wpnSummary.getHero().getName();
            // heroPosition stays -1 and winnings stays 0 when no player name matches the hero.
            // bountyWinnings is never changed, so every summary carries 0 for it.
            int heroPosition = -1;
            long winnings = 0;
            long bountyWinnings = 0;

            for (WPNTournamentSummary.PlayerResult result : wpnSummary.getTournamentFinishesAndWinnings()) {
                playerResult = WPNTournamentSummaryParser.convert(result);
                playerResults.add(playerResult);
                // If the hero's name matches more than one result, the last match wins.
                if (playerResult.getPlayer().getName().equals(playerName)) {
                    heroPosition = playerResult.getPosition();
                    // The result is scaled by 100, so a result of 25 is stored as 2500.
                    winnings = playerResult.getResult() * 100L;
                }
            }
            // The prize pool is also scaled by 100 and cast to long, which drops any remaining
            // fraction toward zero; for example, 12.345 becomes 1234.
            results.add(new TournamentSummary(
                    wpnSummary.getTournamentNumber(),
                    wpnSummary.getBuyInExcludingRake(),
                    wpnSummary.getRake(),
                    wpnSummary.getBuyInExcludingRake() + wpnSummary.getRake(), // buy-in including rake
                    wpnSummary.getPlayerCount(),
                    heroPosition, // hero's finishing position
                    winnings,
                    bountyWinnings,
                    wpnSummary.getHero(),
                    wpnSummary.getStartDate(),
                    wpnSummary.getCurrency(),
                    PokerNetwork.WINNING_NETWORK,
                    wpnSummary.getGameType(),
                    wpnSummary.getDescription(),
                    false,
                    false,
                    false,
                    value, // source text of the tournament summary
                    playerResults,
                    (long)(wpnSummary.getPrizePool() * 100)
            ));
        }
        return results;
    }

}
