/*
 * Turns a filter set into tournament SQL text and parameters, and merges a tournament result
 * fetched from SharkScope into an existing tournament record. The merge first requires the
 * record's player (the hero) to appear by name among the result entries. It then scales the buy-in
 * by the hero's re-entry count and gathers the hero's best finishing position and total prize.
 * Finally it builds a new record that keeps the old record's identity fields. Each method is
 * static and keeps no state.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.actions.FetchTournamentResultsAction;
import com.ixmemex.evlador.sharkscope.SharkScopeFetchException;
import com.ixmemex.evlador.sharkscope.TournamentEntry;
import com.ixmemex.evlador.sharkscope.TournamentResult;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.TableType;

import lombok.SneakyThrows;

import org.joda.time.DateTime;

public final class SharkScopeImporter {

    public static Object[] toTournamentArray(FilterSet filterSet) {
        return filterSet.paramsFor(TableType.TOURNAMENTS).toArray(new Object[0]);
    }

    public static String describeTournamentFilter(FilterSet filterSet) {
        return filterSet.toSqlFor(TableType.TOURNAMENTS);
    }


    /**
     * Lets the checked fetch exception leave the method without being declared.
     */
    @SneakyThrows
    public static TournamentRecord mergeSharkScopeResult(final TournamentRecord record, TournamentResult result) {
        final int numEntrants = result.getTotalEntrants();
        final long poprake = result.getStakeInCents();
        final long rake = result.getRakeInCents();
        DateTime startTime = result.getDate();
        // without a known duration the record's own end time is kept
        DateTime endTime = (result.getDuration() == 0) ?
                record.getEndTime() :
                startTime.plusSeconds(result.getDuration());

        Player hero = new Player(record.getNetwork(), record.getPlayerName());
        // A result without the hero aborts the merge instead of saving a record with position -1.
        if (!hasHeroEntry(result, hero)) {
            throw new SharkScopeFetchException("Can't find hero '%s' in tournament results fetched from SharkScope. Skipping saving results.".formatted(hero.getName()));
        }
        int multiplier = findHeroMultiplier(result, hero);
        // The cast applies to the stake plus rake before scaling: a stake of 1000 and rake of 100
        // with 2 re-entries gives 1100 * 3 = 3300 cents.
        int buyIn = (int) (poprake + rake) * (1 + multiplier);

        FetchTournamentResultsAction.IntPair entry = aggregateHeroEntries(result, hero);

        return new TournamentRecord(record.getId(), buyIn, record.getNetwork(), record.getDescription(), numEntrants, record.getGameType(), entry.getFirst(), entry.getSecond(), 0, entry.getSecond(), startTime, endTime, record.getTournamentNumber(), record.isZoom(), record.isPlayMoney(), record.isFpp(), record.getPlayerId(), record.getPlayerName(), record.getHands());
    }

    private static int findHeroMultiplier(TournamentResult result, Player hero) {
        for (TournamentEntry entry : result.getTournamentEntries()) {
            if (entry.getPlayerName().equals(hero.getName())) {
                return entry.getMultientries();
            }
        }
        // After the hasHeroEntry check this fallback means a single entry; only the first matching
        // entry's count is used.
        return 0;
    }

    /**
     * Returns the hero's best finishing position (or -1 when absent) and the sum of the hero's prizes.
     */
    public static FetchTournamentResultsAction.IntPair aggregateHeroEntries(final TournamentResult result, final Player player) {
        // -1 marks that no hero entry has been seen yet.
        int position = -1;
        int prizeWon = 0;
        for (TournamentEntry entry : result.getTournamentEntries()) {
            String hero = entry.getPlayerName();
            int rank = entry.getPosition();
            long prize = entry.getPrize();
            if (hero.equals(player.getName())) {
                // For hero entries ranked 5 then 2 with prizes 0 and 300, the result is position 2
                // and prize 300.
                if (position == -1) {
                    position = rank;
                } else {
                    position = Math.min(position, rank);
                }
                prizeWon += prize;
            }
        }
        return new FetchTournamentResultsAction.IntPair(position, prizeWon);
    }

    public static boolean hasHeroEntry(final TournamentResult result, final Player hero) {
        // Matches on player name alone, not on network.
        return result.getTournamentEntries().stream().anyMatch(x -> x.getPlayerName().equals(hero.getName()));
    }

}
