/*
 * Builds today's schedule in one blocking pass: it checks the SharkScope subscription, collects
 * the SharkScope codes of the known networks, asks the signed-in session for their active
 * tournaments, parses and sorts them, and wraps the outcome in a Snapshot. A failed request is
 * reported as FAILED rather than thrown, and every state but READY carries an empty list.
 */
package com.ixmemex.evlador.schedule;

import com.ixmemex.evlador.database.PokerNetworkRegistry;
import com.ixmemex.evlador.sharkscope.AppContext;
import com.ixmemex.evlador.sharkscope.SharkScopeAccess;
import com.ixmemex.evlador.sharkscope.SharkScopeHttp;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * Today's schedule: the tournaments starting within a day on the networks the player has hands
 * from, with the player's edge, read from SharkScope's tournament selector. The schedule needs a
 * SharkScope subscription; the edge estimates need a Gold one.
 */
public final class ScheduleSource {

    /** How a fetch ended. */
    public enum State {
        READY,
        EMPTY,
        SIGNEDOUT,
        NONETWORKS,
        FAILED
    }

    /** One fetch: its outcome, the tournaments (best edge first) and the access blocks. */
    public record Snapshot(State state, List<ScheduleEntry> entries, SharkScopeAccess.Block accessBlock,
                           SharkScopeAccess.Block noEdgeBlock) {
    }

    private ScheduleSource() {
    }

    /** Fetches the schedule; blocking, so not on the event thread. */
    public static Snapshot fetch() {
        SharkScopeAccess.Block access = SharkScopeAccess.checkAccess(SharkScopeAccess.Need.SUBSCRIPTION);
        // Without a subscription nothing else is fetched, and the same block is stored in both
        // fields so the caller finds it in either.
        if (access != SharkScopeAccess.Block.NONE) {
            return new Snapshot(State.SIGNEDOUT, List.of(), access, access);
        }
        // A missing Gold plan does not stop the fetch; it is only passed on as noEdgeBlock for the
        // caller to show with the entries.
        SharkScopeAccess.Block noEdge = SharkScopeAccess.checkAccess(SharkScopeAccess.Need.GOLD);
        List<String> networks = new ArrayList<>();
        for (PokerNetwork network : PokerNetworkRegistry.getInstance().getNetworks()) {
            String code = SharkScopeHttp.searchNetworkCode(network);
            // Networks SharkScope has no code for are skipped, and two networks mapping to one
            // code are asked for only once.
            if (code != null && !networks.contains(code)) {
                networks.add(code);
            }
        }
        if (networks.isEmpty()) {
            return new Snapshot(State.NONETWORKS, List.of(), access, noEdge);
        }
        try {
            List<ScheduleEntry> entries = TournamentParser.sortTournaments(TournamentParser.parse(
                    AppContext.getSharkScopeSession().fetchActiveTournaments(networks)));
            return new Snapshot(entries.isEmpty() ? State.EMPTY : State.READY, entries, access, noEdge);
        } catch (Exception e) {
            Log.error("Could not fetch today's schedule", e);
            return new Snapshot(State.FAILED, List.of(), access, noEdge);
        }
    }
}
