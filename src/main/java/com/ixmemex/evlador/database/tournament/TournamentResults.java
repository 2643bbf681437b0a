/*
 * Turns a FilterSet into SQL where-clauses and matching parameter arrays for the tournaments
 * table, and merges a SharkScope result into a Tournament. applySharkScope builds the hero Player,
 * checks hasHeroResult first, then uses heroMultiplier for the prize and heroPlacement for the
 * place. It returns a new Tournament with the remaining fields copied from the input. Every hero
 * lookup matches entries by exact player name.
 */
package com.ixmemex.evlador.database.tournament;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.actions.FetchTournamentResultsAction;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.sharkscope.SharkScopeDataException;
import com.ixmemex.evlador.sharkscope.SharkScopeTournamentEntry;
import com.ixmemex.evlador.sharkscope.SharkScopeTournamentResult;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.TableType;

import lombok.SneakyThrows;

import org.joda.time.DateTime;

public final class TournamentResults {

    /**
     * Pairs with tournamentClause: both read the same TableType.TOURNAMENTS filter, so the array
     * supplies the values for that clause's parameters.
     */
    public static Object[] tournamentArray(FilterSet filterSet) {
        return filterSet.sqlParams(TableType.TOURNAMENTS).toArray(new Object[0]);
    }

    public static String tournamentClause(FilterSet filterSet) {
        return filterSet.sqlWhere(TableType.TOURNAMENTS);
    }

    /**
     * A true useCallerCore selects the sqlParamsAll variant, so callers must pass the same flag to
     * tournamentClauseFiltered to keep the parameters in step with the clause.
     */
    public static Object[] tournamentArrayFiltered(FilterSet filterSet, boolean useCallerCore) {
        return (useCallerCore ? filterSet.sqlParamsAll(TableType.TOURNAMENTS) : filterSet.sqlParams(TableType.TOURNAMENTS))
                .toArray(new Object[0]);
    }

    public static String tournamentClauseFiltered(FilterSet filterSet, boolean useCallerCore) {
        return useCallerCore ? filterSet.sqlWhereAll(TableType.TOURNAMENTS) : filterSet.sqlWhere(TableType.TOURNAMENTS);
    }

    @SneakyThrows
    public static Tournament applySharkScope(Tournament tournament, SharkScopeTournamentResult result) {
        int totalEntrants = result.getTotalEntrants();
        long stakeInCents = result.getStakeInCents();
        long rakeInCents = result.getRakeInCents();
        DateTime date = result.getDate();
        // A zero duration keeps the existing end time rather than setting end equal to start.
        DateTime end = result.getDuration() == 0 ? tournament.getEnd() : date.plusSeconds(result.getDuration());
        // The hero Player is built from the tournament's network and currency, and its name is
        // what every entry lookup below compares against.
        Player hero = new Player(tournament.getNetwork(), tournament.getCurrency());
        // Callers catch this SharkScope exception and skip saving the tournament.
        if (!hasHeroResult(result, hero)) {
            throw new SharkScopeDataException("Can't find hero '" + hero.getName() + "' in tournament results fetched from SharkScope. Skipping saving results.");
        }
        // The cast applies to the stake-plus-rake sum before multiplying, e.g. (1000 + 100) * (1 +
        // 2) = 3300.
        int prizeCents = (int)(stakeInCents + rakeInCents) * (1 + TournamentResults.heroMultiplier(result, hero));
        FetchTournamentResultsAction.IntPair placement = TournamentResults.heroPlacement(result, hero);
        // placement.getFirst() is the best place and placement.getSecond() the summed prize,
        // passed in two positions with a 0 between them; the other fields come unchanged from the
        // input tournament.
        return new Tournament(tournament.getTournamentId(), prizeCents, tournament.getNetwork(), tournament.getName(), totalEntrants, tournament.getGameType(), placement.getFirst(), placement.getSecond(), 0, placement.getSecond(), date, end, tournament.getTitle(), tournament.isFreeroll(), tournament.isMultiDay(), tournament.isReentry(), tournament.getFinishPlace(), tournament.getCurrency(), tournament.getPrizeCents());
    }

    /**
     * Returns the multi-entry count of the first entry named like the hero, or 0 if none matches.
     */
    private static int heroMultiplier(SharkScopeTournamentResult result, Player hero) {
        for (SharkScopeTournamentEntry tournamentEntry : result.getTournamentEntries()) {
            // The first matching entry wins; later entries with the same name are ignored.
            if (!tournamentEntry.getPlayerName().equals(hero.getName())) continue;
            return tournamentEntry.getMultientries();
        }
        return 0;
    }

    /**
     * place is the best (lowest) position over all of the hero's entries, or -1 if none. The prize
     * is summed, with each entry truncated to int.
     */
    public static FetchTournamentResultsAction.IntPair heroPlacement(SharkScopeTournamentResult result, Player hero) {
        int place = -1;
        int prize = 0;
        for (SharkScopeTournamentEntry tournamentEntry : result.getTournamentEntries()) {
            String playerName = tournamentEntry.getPlayerName();
            int position = tournamentEntry.getPosition();
            long prizeCents = tournamentEntry.getPrizeInCents();
            if (!playerName.equals(hero.getName())) continue;
            // The first match sets the place and later matches keep the minimum; for example,
            // positions 5 then 3 give 3.
            place = place == -1 ? position : Math.min(place, position);
            // For example, entries of 1500 and 700 cents sum to a prize of 2200.
            prize += (int)prizeCents;
        }
        return new FetchTournamentResultsAction.IntPair(place, prize);
    }

    /**
     * Matches by exact, case-sensitive name.
     */
    public static boolean hasHeroResult(SharkScopeTournamentResult result, Player hero) {
        // Returns false when there are no entries, and applySharkScope then throws.
        return result.getTournamentEntries().stream().map(e -> e.getPlayerName()).anyMatch(e -> e.equals(hero.getName()));
    }
}
