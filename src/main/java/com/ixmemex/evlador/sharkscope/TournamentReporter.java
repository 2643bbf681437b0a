/*
 * Turns tournament data into SharkScope "Tournament" XML documents, one string per tournament, and
 * posts such XML to the reportmissinggames API. toXmlFromSummaries works from parsed summaries and
 * writes buy-in, rake, currency and every entrant's net result. toXmlFromRecords works from
 * database records and lists only the hero as entrant. Both use buildPlayerElement for Player
 * elements and gameTypeFlags for the Flags text. Money values arrive in cents and are written as
 * two-decimal amounts, and -1 marks an unknown prize pool, result or position, which leaves that
 * element out. reportMissingGames submits a document and checks that the JSON reply carries the
 * expected response object.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.database.TournamentRecord;
import com.ixmemex.evlador.util.HttpUtil;
import com.ixmemex.evlador.util.XmlDocuments;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

public class TournamentReporter {

    /**
     * Key of the object that reportMissingGames requires inside the reply's Response object; if it
     * is absent, the report is treated as failed.
     */
    public static final String MISSING_TOURNAMENTS_RESPONSE_KEY = "MissingTournamentsResponse";


	
    /**
     * Sends one XML document built by the toXml methods; user info is refreshed from the reply
     * before the presence check, so it is updated even when the method then throws.
     */
    @NotNull
    public void reportMissingGames(String xml) {

        String url = SharkScopeService.getApiUrl() + "reportmissinggames";
        Log.info("SharkScope query: " + url);
        String response = SharkScopeClient.post(xml, url);

        SharkScopeService.logResponse(response, false);

        SharkScopeService.checkResponse(response);

        final JsonElement json = JsonParser.parseString(response);

        JsonObject rootObj = json.getAsJsonObject();
        final JsonObject resultObj = rootObj.getAsJsonObject("Response");

        final JsonObject userInfoObj = resultObj.getAsJsonObject("UserInfo");
        SharkScopeService.getInstance().updateUserInfo(userInfoObj);

        final JsonElement jsonElement = resultObj.get(MISSING_TOURNAMENTS_RESPONSE_KEY);
        // A missing key and an explicit JSON null both count as failure; the submitted XML is
        // logged in full before MissingTournamentsResponseException is thrown.
        if ( jsonElement == null || jsonElement.isJsonNull() ) {
            Log.error("SharkScope API call reportmissinggames returned null but " +
                    MISSING_TOURNAMENTS_RESPONSE_KEY + " json object was expected.");
            Log.error("XML submitted to reportmissinggames:");
            Log.error(xml);
            throw new MissingTournamentsResponseException();
        }
    }

    /**
     * Builds one XML string per summary, in input order; an empty list is rejected with
     * IllegalArgumentException instead of returning an empty array.
     */
    public String[] toXmlFromSummaries(List<TournamentSummary> tournamentSummaries) {

        if (tournamentSummaries.isEmpty()) {
            throw new IllegalArgumentException("tournamentSummaries must not be empty");
        }

        List<String> xmls = new ArrayList<>();

        for (TournamentSummary tournamentSummary : tournamentSummaries) {

            Document document = XmlDocuments.createDocument();
            Element rootElement = document.createElement("Tournament");

            rootElement.setAttribute("id", tournamentSummary.getTournamentNumber());

            rootElement.setAttribute("useragent", HttpUtil.userAgent());

            // A description that is just "#" plus the number, e.g. "#123" for tournament 123, adds
            // nothing, so no Name element is written.
            if (!tournamentSummary.getDescription().equals("#" + tournamentSummary.getTournamentNumber())) {
                final Element nameElement = XmlDocuments.createTxtElem(document, "Name", tournamentSummary.getDescription());
                rootElement.appendChild(nameElement);
            }

            // Only three-letter currency codes are sent; any other length leaves Currency out.
            if ( tournamentSummary.getCurrency().length() == 3 ) {
                final Element currencyElement = XmlDocuments.createTxtElem(document, "Currency", tournamentSummary.getCurrency());
                rootElement.appendChild(currencyElement);
            }

            // BuyIn in currency format (decimal with 2 digits after the decimal point)
            // buyInExcludingRake and rake are in cents
            BigDecimal buyIn = BigDecimal.valueOf(tournamentSummary.getBuyInExcludingRake()).divide(BigDecimal.valueOf(100L),2, RoundingMode.HALF_EVEN);

            final Element buyInElement = XmlDocuments.createTxtElem(document, "Buyin", buyIn.toPlainString());
            rootElement.appendChild(buyInElement);

            final Element rakeElement = XmlDocuments.createTxtElem(document, "Rake", BigDecimal.valueOf(tournamentSummary.getRake()).divide(BigDecimal.valueOf(100L),2, RoundingMode.HALF_EVEN).toPlainString());
            rootElement.appendChild(rakeElement);

            final String networkSyncName = SharkScopeUtil.networkSyncName(tournamentSummary.getPokerNetwork());

            final Element networkElement = XmlDocuments.createTxtElem(document, "Network", networkSyncName);
            rootElement.appendChild(networkElement);

            // Millisecond start time truncated to whole Unix seconds.
            final long unixTimestamp = tournamentSummary.getStartDate().getMillis() / 1000L;

            final Element startDateTimeElement = XmlDocuments.createTxtElem(document, "StartDateTime", String.valueOf(unixTimestamp));
            rootElement.appendChild(startDateTimeElement);

            final String flags = gameTypeFlags(tournamentSummary.getGameType());
            
            // Blank flags come from unknown game types, and in that case the element is omitted.
            if (StringUtils.isNotBlank(flags)) {
                final Element flagsElement = XmlDocuments.createTxtElem(document, "Flags", flags);
                rootElement.appendChild(flagsElement);
            }

            final long prizePoolLong = tournamentSummary.getPrizePool();
            // -1 means the prize pool is unknown; otherwise, for example, 150000 cents is written
            // as 1500.00.
            if ( prizePoolLong != -1 ) {
                BigDecimal prizePool = BigDecimal.valueOf(prizePoolLong).divide(BigDecimal.valueOf(100L),2, RoundingMode.HALF_EVEN);

                final Element prizePoolElement = XmlDocuments.createTxtElem(document, "PrizePool", prizePool.toPlainString());
                rootElement.appendChild(prizePoolElement);
            }

            final Element entrantsElement = document.createElement("Entrants");
            // Size is the reported entrant count and need not match the number of Player elements
            // added below.
            entrantsElement.setAttribute("Size", String.valueOf(tournamentSummary.getTotalEntrants()));
            rootElement.appendChild(entrantsElement);

            for (TournamentPlayerResult tournamentPlayerResult : tournamentSummary.getPlayerResults()) {
                Player player = tournamentPlayerResult.getPlayer();
                
                // The hero is found by Player equality with the summary's hero, not by comparing
                // name text.
                boolean isHero = player.equals(tournamentSummary.getHero());
                
                BigDecimal result = null;
                
                final long resultLong = tournamentPlayerResult.getResult();

                // Result is net (result less buy-in)
                if ( resultLong != -1 ) {
                    result = BigDecimal.valueOf(resultLong).divide(BigDecimal.valueOf(100L), 2, RoundingMode.HALF_EVEN);
                    result = result.add(buyIn.negate());
                }
                
                final Element playerElement = buildPlayerElement(document, player, isHero, result, tournamentPlayerResult.getPosition());
                entrantsElement.appendChild(playerElement);
            }

            document.appendChild(rootElement);

            final String xmlString = XmlDocuments.toXmlString(document);
            xmls.add(xmlString);
        }

        return xmls.toArray(new String[0]);
    }

    /**
     * Children are written in the order Username, Result, Position; the hero attribute appears
     * only for the hero, and a null net amount or a position of -1 leaves its element out.
     */
    @NotNull
    private Element buildPlayerElement(Document document, Player player, boolean isHero, BigDecimal netAmount, long position) {
        Element playerElement = document.createElement("Player");

        if (isHero) {
            playerElement.setAttribute("hero", "true");
        }

        final Element usernameElement = XmlDocuments.createTxtElem(document, "Username", player.getName());
        playerElement.appendChild(usernameElement);

        if (netAmount != null) {
            final Element resultElement = XmlDocuments.createTxtElem(document, "Result", netAmount.toPlainString());
            playerElement.appendChild(resultElement);
        }

        if (position != -1) {
            final Element positionElement = XmlDocuments.createTxtElem(document, "Position", String.valueOf(position));
            playerElement.appendChild(positionElement);
        }

        return playerElement;
    }

    /**
     * Record variant with the same empty-list rule and root attributes, but with no currency,
     * buy-in or rake, and a null description is accepted.
     */
    public String[] toXmlFromRecords(List<TournamentRecord> tournamentList) {

        if (tournamentList.isEmpty()) {
            throw new IllegalArgumentException("tournamentList must not be empty");
        }

        List<String> xmls = new ArrayList<>();

        for (TournamentRecord tournament : tournamentList) {
            Document document = XmlDocuments.createDocument();
            Element rootElement = document.createElement("Tournament");

            rootElement.setAttribute("id", tournament.getTournamentNumber());

            rootElement.setAttribute("useragent", HttpUtil.userAgent());

            if (tournament.getDescription() != null && !tournament.getDescription().equals("#" + tournament.getTournamentNumber())) {
                final Element nameElement = XmlDocuments.createTxtElem(document, "Name", tournament.getDescription());
                rootElement.appendChild(nameElement);
            }

            final String networkSyncName = SharkScopeUtil.networkSyncName(tournament.getNetwork());

            final Element networkElement = XmlDocuments.createTxtElem(document, "Network", networkSyncName);
            rootElement.appendChild(networkElement);

            final long unixTimestamp = tournament.getStartTime().getMillis() / 1000L;

            final Element startDateTimeElement = XmlDocuments.createTxtElem(document, "StartDateTime", String.valueOf(unixTimestamp));
            rootElement.appendChild(startDateTimeElement);

            final String flags = gameTypeFlags(tournament.getGameType());
            
            if (StringUtils.isNotBlank(flags)) {
                final Element flagsElement = XmlDocuments.createTxtElem(document, "Flags", flags);
                rootElement.appendChild(flagsElement);
            }

            final long prizePoolLong = tournament.getPrizePool();
            if ( prizePoolLong != -1 ) {
                BigDecimal prizePool = BigDecimal.valueOf(prizePoolLong).divide(BigDecimal.valueOf(100L),2, RoundingMode.HALF_EVEN);

                final Element prizePoolElement = XmlDocuments.createTxtElem(document, "PrizePool", prizePool.toPlainString());
                rootElement.appendChild(prizePoolElement);
            }

            final Element entrantsElement = document.createElement("Entrants");
            // Size comes from the record's entries count even though only the hero is listed.
            entrantsElement.setAttribute("Size", String.valueOf(tournament.getEntries()));
            rootElement.appendChild(entrantsElement);

            // hero name from the tournament record
            String heroName = tournament.getPlayerName();

            // add the hero as the only entrant
            final Element playerElement = buildPlayerElement(document, new Player(tournament.getNetwork(), heroName), true, null, -1);
            // This is the only Player element: it is built from the record's network and player
            // name, marked as hero, and has no result or position.
            entrantsElement.appendChild(playerElement);


            document.appendChild(rootElement);

            final String xmlString = XmlDocuments.toXmlString(document);
            xmls.add(xmlString);
        }

        return xmls.toArray(new String[0]);
    }
    
    /**
     * Maps the game type to short flag text, and capped variants share the uncapped flag, e.g.
     * CAP_POT_LIMIT_OMAHA gives "PL O". Any other type logs a warning and yields an empty string,
     * which callers treat as meaning no Flags element. A null game type makes the switch throw
     * NullPointerException.
     */
    @NotNull
    private String gameTypeFlags(GameType gameType) {
        final String flags;
        switch (gameType) {
            case LIMIT_TEXAS_HOLDEM:
                flags = "FL H";
                break;
            case POT_LIMIT_HOLDEM:
                flags = "PL H";
                break;
            case NO_LIMIT_TEXAS_HOLDEM:
            case CAP_NO_LIMIT_HOLDEM:
                flags = "NL H";
                break;
            case POT_LIMIT_OMAHA:
            case CAP_POT_LIMIT_OMAHA:
                flags = "PL O";
                break;
            case NO_LIMIT_OMAHA:
                flags = "NL O";
                break;
            case LIMIT_OMAHA:
                flags = "L O";
                break;
                
            default:
                flags = "";
                Log.warning("Unknown game type " + gameType + " for reporting missing tournaments");
        }

        return flags;
    }
}
