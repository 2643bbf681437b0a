/*
 * Finds a hero name through up to two database queries. Each query runs on the database server at
 * high priority, and the calling thread waits for it. For a local lookup the most common name for
 * the network comes first. The tournament with the given number is consulted when that query gives
 * nothing, a blank or "Unknown". For a non-local lookup the tournament is the only source.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.evlador.parser.commonslangrepackaged.StringUtils;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.util.concurrent.ExecutionException;

public class HeroNameLookup {

    public static String findHeroName(boolean isLocal, String tournamentNumber, String networkSite, int networkId) {

        String heroName = null;

        // First, look up the most common hero name for this network in the database
        if (isLocal) {
            Log.info("Finding most common hero name found among tournaments for this poker network with id: " + networkId + ", site: " + networkSite);
            try {
                // get() blocks until the task ends. On failure the error is logged and heroName
                // stays null, which sends control on to the tournament lookup.
                heroName = DatabaseServer.getInstance().submitCallableWithPriority(() -> TournamentQueries.heroNameForNetwork(PokerNetwork.findById(networkId)), DatabaseTaskPriority.HIGH).get();
            } catch (ExecutionException e) {
                Log.error("Cannot get hero name from database server: " + e.getMessage());
            } catch (InterruptedException e) {
                Log.error("Cannot get hero name from database server: " + e.getMessage());
            }
        }

        // If not found, or the name is "Unknown", find the tournament with that number and take the hero's name from it
        if (StringUtils.isBlank(heroName) || "Unknown".equalsIgnoreCase(heroName) || !isLocal) {
            Log.info("Finding hero name from tournament number:" + tournamentNumber + " for this poker network with id: " + networkId + ", site: " + networkSite);
            Tournament tournament = null;
            try {
                tournament = DatabaseServer.getInstance().submitCallableWithPriority(() -> TournamentQueries.findTournament(tournamentNumber, PokerNetwork.findById(networkId)), DatabaseTaskPriority.HIGH).get();
            } catch (ExecutionException e) {
                Log.error("Cannot get tournament from database server: " + e.getMessage());
            } catch (InterruptedException e) {
                Log.error("Cannot get tournament from database server: " + e.getMessage());
            }
            // A tournament without a hero name leaves the earlier value in place, so "Unknown"
            // from the first lookup can still be returned.
            if (tournament != null && tournament.getHeroName() != null) {
                heroName = tournament.getHeroName();
            }
        }

        Log.info("Hero name: " + (heroName == null ? "Not found" : heroName));

        // Null when neither lookup produced a name.
        return heroName;
    }

}
