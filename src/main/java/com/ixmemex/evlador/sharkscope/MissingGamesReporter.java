/*
 * Turns tournaments into SharkScope missing-game reports in XML and posts such a report to the
 * server. The two toXml methods each build one standalone XML document per input tournament and
 * return them as strings. One builds from parsed summaries, with buy-in, rake and every player
 * result. The other builds from stored tournaments, listing only the hero. reportMissingGames
 * posts one such string and classifies the response through acceptsMissingReport. It passes any
 * returned user info to the shared SharkScopeController instance. All money values arrive in cents
 * and leave as two-decimal amounts.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.util.WebRequests;
import com.ixmemex.evlador.util.XmlDocuments;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.TournamentPlayerResult;
import com.evlador.parser.model.TournamentSummary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.jetbrains.annotations.NotNull;

public class MissingGamesReporter {

    public static final String MISSING_TOURNAMENTS_RESPONSE = "MissingTournamentsResponse";

    /**
     * The response text is read through the lenient SharkScopeJson helpers, so a missing Response
     * or UserInfo object at any level becomes null and simply skips the user-info update.
     */
    public void reportMissingGames(String xml) {
        String url = SharkScopeController.getBaseUrl() + "reportmissinggames";
        Log.info("SharkScope query: " + url);
        String responseXml = SharkScopeXmlClient.postXml(xml, url);

        SharkScopeController.logResponse(responseXml, false);
        // acceptsMissingReport lets any SharkScopeException other than code 200053 escape, so such
        // errors propagate out of this method before any parsing.
        if (acceptsMissingReport(responseXml)) {
            JsonElement response = SharkScopeJson.parseJson(responseXml);
            JsonObject envelope = SharkScopeJson.asObject(response);
            JsonObject responseObject = SharkScopeJson.objectField(envelope, "Response");
            JsonObject userInfo = SharkScopeJson.objectField(responseObject, "UserInfo");
            if (userInfo != null) {
                SharkScopeController.getInstance().updateUserInfo(userInfo);
            }
        } else {
            Log.warning("SharkScope does not take missing tournament reports for this network; not reported.");
        }
    }

    // Error code 200053 means the report is not accepted for this network; other errors are rethrown.
    static boolean acceptsMissingReport(String responseXml) {
        try {
            // When throwOnError returns without throwing, the report counts as accepted.
            SharkScopeController.throwOnError(responseXml);
            return true;
        } catch (SharkScopeException e) {
            if (e.getCode() == 200053) {
                return false;
            } else {
                // Rethrowing keeps every other error visible to reportMissingGames' caller; only
                // 200053 is downgraded to a warning.
                throw e;
            }
        }
    }

    /**
     * Throws on an empty list but never returns an empty array. Each summary gets its own Document
     * with a single Tournament root, so the result has exactly one XML string per summary, in
     * input order.
     */
    public String[] toXmlFromSummaries(List<TournamentSummary> tournamentSummaries) {
        if (tournamentSummaries.isEmpty()) {
            throw new IllegalArgumentException("tournamentSummaries must not be empty");
        }

        List<String> xmlList = new ArrayList<>();
        for (TournamentSummary summary : tournamentSummaries) {
            Document doc = XmlDocuments.newDocument();
            Element tournament = doc.createElement("Tournament");
            tournament.setAttribute("id", summary.getTournamentNumber());
            tournament.setAttribute("useragent", WebRequests.getUserAgent());

            // The Name element is omitted when the description is just "#" plus the number: for
            // tournament "123", a description of "#123" adds nothing.
            if (!(summary.getDescription().equals("#" + summary.getTournamentNumber()))) {
                tournament.appendChild(XmlDocuments.createTextElement(doc, "Name", summary.getDescription()));
            }

            // Currency is sent only as a three-character code such as "USD"; any other length is
            // left out.
            if (summary.getCurrency().length() == 3) {
                tournament.appendChild(XmlDocuments.createTextElement(doc, "Currency", summary.getCurrency()));
            }

            // Cents become units with two decimals, so 1050 gives 10.50; toPlainString keeps the
            // value out of exponent notation. This buy-in also feeds each player's Result below.
            BigDecimal buyIn = BigDecimal.valueOf(summary.getBuyInExcludingRake()).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_EVEN);
            tournament.appendChild(XmlDocuments.createTextElement(doc, "Buyin", buyIn.toPlainString()));

            BigDecimal rake = BigDecimal.valueOf(summary.getRake()).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_EVEN);
            tournament.appendChild(XmlDocuments.createTextElement(doc, "Rake", rake.toPlainString()));
            tournament.appendChild(XmlDocuments.createTextElement(doc, "Network", SharkScopeHttp.playerNetworkCode(summary.getPokerNetwork())));

            // Milliseconds are divided down to whole seconds with truncation, so 1,700,000,000,999
            // ms becomes 1700000000.
            tournament.appendChild(XmlDocuments.createTextElement(doc, "StartDateTime", String.valueOf(summary.getStartDate().getMillis() / 1000)));

            // An unmapped game type yields an empty string, and then no Flags element is written.
            String gameFlags = gameTypeFlags(summary.getGameType());
            if (StringUtils.isNotBlank(gameFlags)) {
                tournament.appendChild(XmlDocuments.createTextElement(doc, "Flags", gameFlags));
            }

            long prizePool = summary.getPrizePool();
            // A prize pool of -1 marks it as unknown and omits the element; 250000 cents would be
            // written as 2500.00.
            if (prizePool != -1) {
                tournament.appendChild(XmlDocuments.createTextElement(doc, "PrizePool", BigDecimal.valueOf(prizePool).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_EVEN).toPlainString()));
            }

            Element entrants = doc.createElement("Entrants");
            // Size is the total entrant count, which can exceed the number of Player elements
            // appended below.
            entrants.setAttribute("Size", String.valueOf(summary.getTotalEntrants()));
            tournament.appendChild(entrants);

            for (TournamentPlayerResult entry : summary.getPlayerResults()) {
                Player player = entry.getPlayer();
                boolean isHero = player.equals(summary.getHero());
                long result = entry.getResult();
                BigDecimal amountBigDecimal = null;
                // A result of -1 means unknown and leaves out the Result element. Otherwise Result
                // is the payout minus the buy-in, excluding rake. For example, 2500 cents won on a
                // 10.50 buy-in gives 14.50, and 0 won gives -10.50.
                if (result != -1) {
                    amountBigDecimal = BigDecimal.valueOf(result).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_EVEN).add(buyIn.negate());
                }
                Element playerElement = createPlayerElement(doc, player, isHero, amountBigDecimal, entry.getPosition());

                entrants.appendChild(playerElement);
            }

            // The root is attached only after all its children are built; a Document accepts just
            // one root element.
            doc.appendChild(tournament);
            xmlList.add(XmlDocuments.toXmlString(doc));
        }

        return xmlList.toArray(new String[0]);
    }

    @NotNull
    private Element createPlayerElement(Document doc, Player player, boolean isHero, BigDecimal amountBigDecimal, long position) {
        Element playerElement = doc.createElement("Player");
        if (isHero) {
            playerElement.setAttribute("hero", "true");
        }
        playerElement.appendChild(XmlDocuments.createTextElement(doc, "Username", player.getName()));
        if (amountBigDecimal != null) {
            playerElement.appendChild(XmlDocuments.createTextElement(doc, "Result", amountBigDecimal.toPlainString()));
        }
        if (position != -1L) {
            playerElement.appendChild(XmlDocuments.createTextElement(doc, "Position", String.valueOf(position)));
        }

        return playerElement;
    }

    /**
     * Builds reports in the same layout but from stored tournaments. The id comes from the title,
     * and no Currency, Buyin or Rake elements are written. PrizePool is read from getCreatedAt,
     * the entrants Size from getBuyInCents, and the single hero name from getCurrency.
     */
    public String[] toXmlFromTournaments(List<Tournament> tournamentList) {
        if (tournamentList.isEmpty()) {
            throw new IllegalArgumentException("tournamentList must not be empty");
        }

        List<String> xmlList = new ArrayList<>();
        for (Tournament t : tournamentList) {
            Document doc = XmlDocuments.newDocument();
            Element tournament = doc.createElement("Tournament");
            tournament.setAttribute("id", t.getTitle());
            tournament.setAttribute("useragent", WebRequests.getUserAgent());

            // Unlike the summary path, a null name is tolerated here and simply omits the Name
            // element.
            if (t.getName() != null && !(t.getName().equals("#" + t.getTitle()))) {
                tournament.appendChild(XmlDocuments.createTextElement(doc, "Name", t.getName()));
            }
            tournament.appendChild(XmlDocuments.createTextElement(doc, "Network", SharkScopeHttp.playerNetworkCode(t.getNetwork())));

            tournament.appendChild(XmlDocuments.createTextElement(doc, "StartDateTime", String.valueOf(t.getStart().getMillis() / 1000)));

            String gameFlags = gameTypeFlags(t.getGameType());
            if (StringUtils.isNotBlank(gameFlags)) {
                tournament.appendChild(XmlDocuments.createTextElement(doc, "Flags", gameFlags));
            }

            // A value of -1 omits PrizePool; 12345 would be written as 123.45.
            long prizePoolCents = t.getCreatedAt();
            if (prizePoolCents != -1) {
                tournament.appendChild(XmlDocuments.createTextElement(doc, "PrizePool", BigDecimal.valueOf(prizePoolCents).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_EVEN).toPlainString()));
            }

            Element entrants = doc.createElement("Entrants");
            entrants.setAttribute("Size", String.valueOf(t.getBuyInCents()));

            // Only the hero is listed as an entrant.
            String heroName = t.getCurrency();
            // Passing hero true, no amount and position -1 makes the single Player element hold
            // only the hero attribute and the Username.
            Player player = new Player(t.getNetwork(), heroName);
            Element playerElement = createPlayerElement(doc, player, true, null, -1);
            entrants.appendChild(playerElement);

            tournament.appendChild(entrants);

            doc.appendChild(tournament);
            xmlList.add(XmlDocuments.toXmlString(doc));
        }

        return xmlList.toArray(new String[0]);
    }

    /**
     * Maps a game type to the SharkScope game flags; other game types are logged and give an
     * empty string.
     */
    @NotNull
    private String gameTypeFlags(GameType gameType) {
        String gameFlags;
        // A null game type makes this switch throw NullPointerException, which is not caught here.
        switch (gameType) {
            case LIMIT_TEXAS_HOLDEM:
                gameFlags = "FL H";
                break;
            case POT_LIMIT_HOLDEM:
                gameFlags = "PL H";
                break;
            case NO_LIMIT_TEXAS_HOLDEM:
                gameFlags = "NL H";
                break;
            // Capped no-limit hold'em shares the plain no-limit flags.
            case CAP_NO_LIMIT_HOLDEM:
                gameFlags = "NL H";
                break;
            case POT_LIMIT_OMAHA:
                gameFlags = "PL O";
                break;
            case NO_LIMIT_OMAHA:
                gameFlags = "NL O";
                break;
            // Capped pot-limit Omaha is reported with the plain pot-limit flags.
            case CAP_POT_LIMIT_OMAHA:
                gameFlags = "PL O";
                break;
            // Limit Omaha uses "L O", not the "FL" prefix used for limit hold'em.
            case LIMIT_OMAHA:
                gameFlags = "L O";
                break;
            default:
                gameFlags = "";
                Log.warning("Unknown game type " + gameType + " for reporting missing tournaments");
        }
        return gameFlags;
    }

}
