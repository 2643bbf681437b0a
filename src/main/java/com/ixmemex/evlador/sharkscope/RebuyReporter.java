/*
 * Reports per-tournament rebuy counts from a parsed audit file to SharkScope's reportrebuys
 * endpoint. reportRebuys skips the call for an empty collection; otherwise buildRebuysXml produces
 * a TournamentRebuys document, which is posted through SharkScopeClient and checked with
 * checkResponse. The service's UserInfo is then refreshed, and the RebuyResponse @inserted count
 * is returned as a SharkScopeQuota. Each failure after the post is raised as
 * SharkScopeReportException, with the submitted XML logged first.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.loader.pokerstars.ParsedAuditTournament;
import com.ixmemex.evlador.util.XmlDocuments;
import com.google.common.primitives.Longs;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements the SharkScope "Report Rebuys" API call.
 */
public class RebuyReporter {

  /**
   * JSON key, inside the reply's Response block, of the object that carries the insert count.
   */
  private static final String rebuyResponseKey = "RebuyResponse";

  @NotNull
  public SharkScopeQuota reportRebuys(Player player, Collection<ParsedAuditTournament> parsedAuditTournaments) {
    // Only an empty collection avoids the post. A non-empty one whose tournament numbers all fail
    // to parse still sends a root element with no children.
    if (parsedAuditTournaments.isEmpty()) {
      Log.info("No tournaments in audit file; skipping reporting to SharkScope");
      return new SharkScopeQuota(0);
    }

    String reportRebuysXMLString = buildRebuysXml(parsedAuditTournaments, player);
    Log.info("reportRebuysXMLString = " + reportRebuysXMLString);

    String reportRebuysURL = SharkScopeService.getApiUrl() + "reportrebuys";
    Log.info("SharkScope query: " + reportRebuysURL);

    String jsonResponse = SharkScopeClient.post(reportRebuysXMLString, reportRebuysURL);
    SharkScopeService.logResponse(jsonResponse, false);

    try {
      SharkScopeService.checkResponse(jsonResponse);
    } catch (SharkScopeException e) {
      Log.error(reportRebuysXMLString);
      throw new SharkScopeReportException("SharkScope API call failed", e);
    }

    JsonObject rootObject = JsonParser.parseString(jsonResponse).getAsJsonObject();
    JsonObject responseObject = rootObject.getAsJsonObject("Response");
    // UserInfo is refreshed before the RebuyResponse checks, so it is updated even when those
    // checks then throw.
    SharkScopeService.getInstance().updateUserInfo(responseObject.getAsJsonObject("UserInfo"));

    JsonElement jsonElement = responseObject.get(rebuyResponseKey);
    // Covers both a missing key and an explicit JSON null; the non-object case is reported
    // separately below.
    if (jsonElement == null || jsonElement.isJsonNull()) {
      Log.error("XML submitted to reportrebuys:");
      Log.error(reportRebuysXMLString);
      throw new SharkScopeReportException("SharkScope API call reportrebuys returned null but " + rebuyResponseKey + " json object was expected.");
    }

    // After the null check this rejects only a present value that is not an object, such as
    // "RebuyResponse": 0.
    if (!responseObject.has(rebuyResponseKey) || !responseObject.get(rebuyResponseKey).isJsonObject()) {
      Log.error("XML submitted to reportrebuys:");
      Log.error(reportRebuysXMLString);
      throw new SharkScopeReportException("SharkScope API call reportrebuys returned primitive but " + rebuyResponseKey + " json object was expected.");
    }

    JsonObject rebuysJsonElement = responseObject.getAsJsonObject(rebuyResponseKey);
    int inserted = rebuysJsonElement.getAsJsonPrimitive("@inserted").getAsInt();
    return new SharkScopeQuota(inserted);
  }

  /**
   * Builds one TournamentRebuy element per tournament whose number parses as a long, all tagged
   * with the PokerStars sync network name and the given player. Numbers such as "abc" are logged
   * and dropped. The rebuys attribute sums rebuys and add-ons, so 2 rebuys and 1 add-on are
   * written as rebuys="3".
   */
  @NotNull
  private String buildRebuysXml(Collection<ParsedAuditTournament> parsedAuditTournaments, Player player) {
    Document document = XmlDocuments.newDocument();
    Element rootElement = document.createElement("TournamentRebuys");
    document.appendChild(rootElement);

    for (ParsedAuditTournament parsedAuditTournament : parsedAuditTournaments) {
      String tournamentNumber = parsedAuditTournament.tournamentNumber;
      if (Longs.tryParse(tournamentNumber) == null) {
        Log.warning("\"Report rebuy\" ignoring tournament with non-long tournament number: " + tournamentNumber);
        continue;
      }
      int rebuys = parsedAuditTournament.rebuyCount + parsedAuditTournament.addonCount;
      Element element = document.createElement("TournamentRebuy");
      element.setAttribute("gameid", tournamentNumber);
      element.setAttribute("networkname", SharkScopeUtil.networkSyncName(PokerNetwork.POKER_STARS));
      element.setAttribute("playername", player.getName());
      element.setAttribute("rebuys", String.valueOf(rebuys));

      rootElement.appendChild(element);
    }
    return XmlDocuments.toXml(document);
  }

}
