/*
 * Resolves the hero's player name for a poker network with up to two database lookups, logging and
 * swallowing any failure. When the database is enabled, it first asks for the network's most
 * common hero name. If that gives nothing usable, or the database is disabled, it looks up the
 * tournament by number and takes that tournament's currency value as the name.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.evlador.parser.commonslangrepackaged.StringUtils;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;


public class HeroNameResolver {

    public static String findHeroName(boolean useDatabase, String tournamentNumber, String pokerNetwork, int networkId) {
        String heroName = null;

        if (useDatabase) {
            Log.info("Finding most common hero name found among tournaments for this poker network with id: " + networkId + ", site: " + pokerNetwork);
            try {
                var results = DatabaseServer.getInstance().runAndWait(
                    () -> TournamentQueries.heroNameForNetwork(
                        PokerNetwork.findById(networkId)
                    ));

                heroName = results;
            } catch (Exception e) {
                Log.error("Cannot get hero name from database server: " + e.getMessage());
            }
        }

        // The tournament lookup runs when the first answer is null, blank or "Unknown" in any
        // letter case. It also runs whenever useDatabase is false, and it still goes through
        // DatabaseServer in that case.
        if (StringUtils.isBlank(heroName) || "Unknown".equalsIgnoreCase(heroName) || ! useDatabase) {
            Log.info("Finding hero name from tournament number:" + tournamentNumber + " for this poker network with id: " + networkId + ", site: " + pokerNetwork);

            Tournament foundTournament = null;
            try {
                var results = DatabaseServer.getInstance().runAndWait(
                    () -> TournamentQueries.findTournamentByNumber(
                        tournamentNumber,
                        PokerNetwork.findById(networkId)
                    )
                );

                foundTournament = results;
            } catch (Exception e) {
                Log.error("Cannot get tournament from database server: " + e.getMessage());
            }

            // Only a found tournament with a non-null currency replaces the earlier value, so a
            // failed lookup returns the first answer unchanged, which may be blank, "Unknown" or
            // null.
            if (foundTournament != null && foundTournament.getCurrency() != null) {
                heroName = foundTournament.getCurrency();
            }
        }

        Log.info("Hero name: " + (heroName != null ? heroName : "Not found"));
        return heroName;
    }
}
