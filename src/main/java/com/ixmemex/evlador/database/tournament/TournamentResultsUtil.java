/*
 * Helpers for the tournament results view that fetch filtered tournament rows or filter text from
 * a TournamentFilter, and that merge results fetched from SharkScope into a stored Tournament.
 * applySharkScopeResults takes entrants, stake, rake, start and duration from the SharkScope
 * record, and the hero's best place and summed prize from its entries. Identity, description,
 * table size and format fields are kept from the existing tournament. The hero is matched by exact
 * name equality, and a SharkScope record with no entry for the hero is rejected with a
 * SharkScopeException.
 */
package com.ixmemex.evlador.database.tournament;

import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.gui.actions.TournamentResultsAction;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.sharkscope.SharkScopeException;
import com.ixmemex.evlador.sharkscope.SharkScopeTournament;
import com.ixmemex.evlador.sharkscope.SharkScopeTournamentEntry;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.TableType;

import java.util.List;

import lombok.SneakyThrows;
import org.joda.time.DateTime;

public final class TournamentResultsUtil {

    /**
     * Applies the filters to the rows
     * @return the array of rows after filtering
     */
    public static Object[] tournamentRowsArray(TournamentFilter filter) {
        List<?> filtered = filter.getFilteredRows(TableType.TOURNAMENTS);
        return filtered.toArray(new Object[0]);
    }

    /**
      * Gets the filter string
      *
      * @return the filter string
      */
    public static String tournamentFilterString(TournamentFilter filter) {
        return filter.getFilterText(TableType.TOURNAMENTS);
    }

    /**
     * Applies the filters to the rows
     * @return the array of rows after filtering
     */
    public static Object[] tournamentRowsArray(TournamentFilter filter, boolean includeOption) {
        // includeOption chooses the extended row set instead of the plain filtered rows; the text
        // variant below follows the same switch.
        List<?> filtered = includeOption ? filter.getExtendedFilteredRows(TableType.TOURNAMENTS) : filter.getFilteredRows(TableType.TOURNAMENTS);
        return filtered.toArray(new Object[0]);
    }

    /**
     * Gets the filter string
     *
     * @return the filter string
     */
    public static String tournamentFilterString(TournamentFilter filter, boolean includeOption) {
        return includeOption ? filter.getExtendedFilterText(TableType.TOURNAMENTS) : filter.getFilterText(TableType.TOURNAMENTS);
    }

    @SneakyThrows
    public static Tournament applySharkScopeResults(Tournament t, SharkScopeTournament ss) {
        int totalEntrants = ss.getTotalEntrants();
        long buyInInCents = ss.getStakeInCents();
        long rakeInCents = ss.getRakeInCents();
        DateTime startDateTime = ss.getDate();
        DateTime endDateTime;
        // A zero duration keeps the stored end time; otherwise the end is start plus the duration
        // in seconds, so a 20:00 start with 5400 seconds ends at 21:30.
        if (ss.getDuration() == 0) {
             endDateTime = t.getEndTime();
        } else {
            endDateTime = startDateTime.plusSeconds(ss.getDuration());
        }

        Player hero = new Player(t.getHeroName(), t.getPokerNetwork());
        // This check runs before the rank and placement lookups, so those never run for a hero
        // absent from the results.
        if (!heroExistsInResults(ss, hero)) {
            throw new SharkScopeException("Can't find hero '" + hero.getName() + "' in tournament results fetched from SharkScope. Skipping saving results.");
        }

        // The cast applies to the long sum before the multiplication. For example, a stake of 1000
        // plus rake of 100 with 2 multientries gives 1100 × 3 = 3300 cents; a hero with no
        // multientries pays one buy-in.
        int buyInRakeInCents = (int) (buyInInCents + rakeInCents) * (1 + getHeroRank(ss, hero));
        TournamentResultsAction.Result placement = aggregateHeroPlacement(ss, hero);
        int winningsInCents = placement.getPrizeInCents();
        // Bounties are fixed at zero here, so the total equals the prize winnings.
        int winningsBountiesInCents = winningsInCents;
        int bountiesWonInCents = 0;
        return new Tournament(t.getTournamentId(),
                buyInRakeInCents,
                t.getHeroName(),
                t.getDescription(),
                totalEntrants,
                t.getTableSize(),
                placement.getPlace(),
                winningsInCents,
                bountiesWonInCents,
                winningsBountiesInCents,
                startDateTime,
                endDateTime,
                t.getGameType(),
                t.getLimitType(),
                t.getSpeed(),
                t.getCurrency(),
                t.getFormatFlags(),
                t.getPokerNetwork(),
                t.getKindOverride());
    }

    /**
     * Uses the first entry whose name equals the hero's and returns its multientries; 0 if none
     * matches.
     */
    private static int getHeroRank(SharkScopeTournament ss, Player hero) {
        for (SharkScopeTournamentEntry entry : ss.getTournamentEntries()) {
            String playerName = entry.getPlayerName();
            if (playerName.equals(hero.getName())) {
                return entry.getMultientries();
            }
        }
        return 0;
    }

    /**
     * The hero can hold several entries, so the result keeps the lowest position and sums every
     * prize. For example, entries at place 12 with 0 and place 3 with 5000 give place 3 and 5000;
     * with no matching entry the place stays -1. The += narrows each long prize into the int
     * total.
     */
    public static TournamentResultsAction.Result aggregateHeroPlacement(SharkScopeTournament sharkScopeTournament, final Player hero) {
        int placement = -1;
        int placementInCents = 0;
        List<SharkScopeTournamentEntry> entries = sharkScopeTournament.getTournamentEntries();
        for (SharkScopeTournamentEntry entry : entries) {
            String playerName = entry.getPlayerName();
            int positionRank = entry.getPosition();
            long winningsInCents = entry.getPrizeInCents();

            if (playerName.equals(hero.getName())) {
                if (placement == -1) {
                    placement = positionRank;
                }
                else {
                    placement = Math.min(placement, positionRank);
                }
                placementInCents += winningsInCents;
            }
        }
        return new TournamentResultsAction.Result(placement, placementInCents);
    }

    public static boolean heroExistsInResults(SharkScopeTournament ss, final Player hero) {
        // The comparison is exact and case-sensitive String.equals on the name, the same rule
        // getHeroRank and aggregateHeroPlacement use.
        return ss.getTournamentEntries().stream().anyMatch((entry) -> (entry.getPlayerName().equals(hero.getName())));
    }

}
