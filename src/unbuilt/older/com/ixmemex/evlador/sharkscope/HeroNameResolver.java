package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.TournamentQueries;
import com.ixmemex.evlador.database.TournamentRecord;
import com.evlador.parser.commonslangrepackaged.StringUtils;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.util.concurrent.ExecutionException;

/**
 * Falls back from the most common tournament player name to the name stored with one tournament.
 */
public class HeroNameResolver {

    /**
     * Resolve the hero name
     * @param hhExportTournamentPlayerName use the most common player name from the tournament database
     * @param tournamentNumber the tournament number (used if no hero name was found otherwise)
     * @param siteName only used for logging
     * @param networkId id of the poker network
     * @return the hero name
     */
    public static String resolve(boolean hhExportTournamentPlayerName, String tournamentNumber,
                                 String siteName, int networkId) {
        // try to find hero name
        String heroName = null;
        if ( hhExportTournamentPlayerName ) {
            Log.info("Finding most common hero name found among tournaments for this poker network with id: " + networkId + ", site: " + siteName);
            try {
                heroName = DatabaseServer.getInstance().submitAndWait(() -> TournamentQueries.findMostFrequentPlayerName(PokerNetwork.findById(networkId)));
            } catch (ExecutionException e) {
                // Database failures are logged and not rethrown, so the method falls through to
                // the next source or returns null.
                Log.error("Cannot get hero name from database server: " + e.getMessage());
            } catch (InterruptedException e) {
                Log.error("Cannot get hero name from database server: " + e.getMessage());
            }
        }
        // The tournament lookup runs when the frequent-name option is off, or when that lookup
        // gave a blank name or "Unknown" in any case.
        if (StringUtils.isBlank(heroName) || "Unknown".equalsIgnoreCase(heroName) || !hhExportTournamentPlayerName) {
            Log.info("Finding hero name from tournament number:" + tournamentNumber + " for this poker network with id: " + networkId + ", site: " + siteName);
            TournamentRecord tournament = null;
            try {
                tournament = DatabaseServer.getInstance().submitAndWait(() -> TournamentQueries.findByTournamentNumber(tournamentNumber, PokerNetwork.findById(networkId)));
            } catch (ExecutionException e) {
                Log.error("Cannot get tournament from database server: " + e.getMessage());
            } catch (InterruptedException e) {
                Log.error("Cannot get tournament from database server: " + e.getMessage());
            }

            if ( tournament != null ) {
                // A record without a player name keeps the earlier value, which may be "Unknown"
                // or blank.
                if ( tournament.getPlayerName() != null ) {
                    heroName = tournament.getPlayerName();
                }
            }
        }

        Log.info("Hero name: " + (heroName != null ? heroName : "Not found"));
        // May be null when neither source produced a name.
        return heroName;
    }

}
