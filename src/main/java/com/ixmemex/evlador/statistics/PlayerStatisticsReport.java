/*
 * Renders one seated player's statistics as plain text, one "label: value" line per figure, with
 * lines ended by CRLF. The subject, tournament flag, time and fact cache are handed to
 * PlayerStatistics. buildReport then reads every figure back through the inherited getters, so the
 * report shows exactly what those getters compute for this subject. Ratios go through one shared
 * two-decimal format, while rake and take are appended as raw values.
 */
package com.ixmemex.evlador.statistics;

import com.ixmemex.evlador.model.SeatedPlayer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.joda.time.DateTime;

public class PlayerStatisticsReport extends PlayerStatistics<SeatedPlayer> {
  public PlayerStatisticsReport(SeatedPlayer player, DateTime time, boolean tournament, HandFacts stats) {
    super(player, time, tournament, stats);
  }

  public String buildReport() {
    // "#.##" prints at most two fraction digits and drops trailing zeros, so 33.3333 becomes 33.33
    // and 50.0 becomes 50.
    DecimalFormat format = new DecimalFormat("#.##");
    // A new SimpleDateFormat per call keeps the instance unshared, which matters because that
    // class is not thread-safe. It formats in the JVM's default time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    StringBuilder report = new StringBuilder();
    report.append("Network: ").append(getSubject().getPlayer().getPokerNetwork().getText()).append("\r\n");
    report.append("Player: ").append(getSubject().getPlayer().getName()).append("\r\n");
    report.append("Type: ").append(isTournament() ? "Tournaments" : "Ring games").append("\r\n");
    // The hand count shown is the raw count of the TIMES_SEEN fact.
    report.append("Hands: ").append(getCount(HandPlayerFact.TIMES_SEEN)).append("\r\n");
    // The Joda DateTime is converted to java.util.Date because SimpleDateFormat formats dates only
    // in that form.
    report.append("Last seen: ").append(sdf.format(getTime().toDate())).append("\r\n");
    report.append("Flop seen (%): ").append(format.format(getFlopSeenPercent())).append("\r\n");
    report.append("VPIP (%): ").append(format.format(getVpipPercent())).append("\r\n");
    report.append("Aggression factor: ").append(format.format(getAggressionFactor())).append("\r\n");
    report.append("Aggression frequency (%): ").append(format.format(getAggressionFrequency())).append("\r\n");
    report.append("Blind steal (%):").append(format.format(getBlindStealPercent())).append("\r\n");
    report.append("Preflop raise (%):").append(format.format(getPreflopRaisePercent())).append("\r\n");
    report.append("Called preflop raise (%):").append(format.format(getCalledPreflopRaisePercent())).append("\r\n");
    report.append("Three bet preflop (%): ").append(format.format(getThreeBetPercent())).append("\r\n");
    report.append("Folded to 3-bet preflop (%): ").append(format.format(getFoldedToThreeBetPercent())).append("\r\n");
    report.append("Check-raised (%): ").append(format.format(getCheckRaisedPercent())).append("\r\n");
    report.append("Check-folded (%): ").append(format.format(getCheckFoldedPercent())).append("\r\n");
    report.append("Folded to BB steal (%): ").append(format.format(getFoldedToBlindStealPercent())).append("\r\n");
    report.append("4-bet preflop (%): ").append(format.format(getFourBetPercent())).append("\r\n");
    report.append("Folded to 4-bet preflop (%): ").append(format.format(getFoldedToFourBetPercent())).append("\r\n");
    report.append("Continuation bet (%): ").append(format.format(getContinuationBetFlopPercent())).append("\r\n");
    report.append("Continuation bet (turn) (%): ").append(format.format(getContinuationBetTurnPercent())).append("\r\n");
    report.append("Folded to continuation bet (%): ").append(format.format(getFoldedToContinuationBetFlopPercent())).append("\r\n");
    report.append("Folded to continuation bet (turn) (%): ").append(format.format(getFoldedToContinuationBetTurnPercent())).append("\r\n");
    report.append("Went to showdown (%): ").append(format.format(getWentToShowdownPercent())).append("\r\n");
    report.append("Won at showdown (%): ").append(format.format(getWonAtShowdownPercent())).append("\r\n");
    report.append("Won without showdown (%): ").append(format.format(getWonWithoutShowdownPercent())).append("\r\n");
    report.append("Donk bet on flop (%): ").append(format.format(getDonkBetFlopPercent())).append("\r\n");
    report.append("Squeeze bet (%): ").append(format.format(getSqueezeBetPercent())).append("\r\n");
    // Rake and take are appended through their own string form, without the decimal format used
    // above; the take line is labelled as cents.
    report.append("Rake paid: ").append(getRake()).append("\r\n");
    report.append("Take in cents: ").append(getTake()).append("\r\n");
    report.append("Take per 100 hands: ").append(format.format(getTakePer100Hands())).append("\r\n");
    report.append("Average take per 100 BBs: ").append(format.format(getAverageTakePer100BB())).append("\r\n");
    return report.toString();
  }
}
