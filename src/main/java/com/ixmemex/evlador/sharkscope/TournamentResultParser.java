/*
 * Converts a SharkScope tournament JSON object in two steps: SharkScopePlayerInfo parses it into a
 * TournamentResult, and toResult copies that into a SharkScopeTournamentResult with its own entry
 * objects.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a SharkScope tournament (a {@code CompletedTournament} or {@code Tournament} element) into
 * a {@link SharkScopeTournamentResult}.
 */
public final class TournamentResultParser {

    private TournamentResultParser() {
    }

    public static SharkScopeTournamentResult parseTournament(JsonObject tournament) {
        return toResult(SharkScopePlayerInfo.parseTournament(tournament));
    }

    static SharkScopeTournamentResult toResult(TournamentResult result) {
        final List<SharkScopeTournamentEntry> entries = new ArrayList<SharkScopeTournamentEntry>();
        // Each entry keeps only player name, position, prize and multi-entries; an empty entry
        // list gives an empty result list.
        for (TournamentEntry entry : result.getTournamentEntries()) {
            entries.add(new SharkScopeTournamentEntry(entry.getPlayerName(), entry.getPosition(), entry.getPrize(), entry.getMultientries()));
        }
        // The entries are wrapped in an ImmutableList, so the returned entry list cannot be added
        // to or changed.
        return new SharkScopeTournamentResult(result.getNetwork(), result.getTournamentId(), result.getDate(), result.getDuration(),
                result.getStakeInCents(), result.getRakeInCents(), result.getName(), result.getPrizeInCents(), result.getCurrency(),
                result.getTotalEntrants(), result.getPosition(), ImmutableList.copyOf(entries));
    }
}
