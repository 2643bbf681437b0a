/*
 * Holds one tournament's totals gathered from audit rows: stake, addons, rebuys, bounties,
 * winnings, start time, buy-in, rake and currency. Every field is final, so each add or with
 * method builds a new copy with one or two fields changed. The parser then puts that copy back
 * into its map under the same tournament number. Money values arrive in cents from the parser.
 * Stake, rebuy and addon are stored with the opposite sign to the audit amounts they came from, so
 * their sum gives the hero's total cost.
 */
package com.ixmemex.evlador.loader.pokerstars;

import com.evlador.parser.model.GameType;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

public class ParsedAuditTournament {

    public final String tournamentNumber;
    public final GameType gameType;
    public final int totalHeroStake;
    public final int addon;
    public final int addonCount;
    public final int rebuy;
    public final int rebuyCount;
    public final int bountiesWonInCents;
    public final int winnings;
    public final DateTime startTime;
    public final long buyInExcludingRake;
    public final long rake;
    public final String currency;

    /**
     * Takes the addon count and amount before the rebuy pair, the reverse of the field order, so
     * arguments at every call site must follow this parameter list rather than the field list.
     */
    ParsedAuditTournament(String tournamentNumber, GameType gameType, DateTime startTime, int totalHeroStake, int addonCount, int addon,
                          int rebuyCount, int rebuy, int bountiesWonInCents,
                          int winnings, long buyInExcludingRake, long rake, String currency) {
        this.gameType = gameType;
        this.addonCount = addonCount;
        this.addon = addon;
        this.totalHeroStake = totalHeroStake;
        this.rebuy = rebuy;
        this.startTime = startTime;
        this.tournamentNumber = tournamentNumber;
        this.rebuyCount = rebuyCount;
        this.bountiesWonInCents = bountiesWonInCents;
        this.winnings = winnings;
        this.buyInExcludingRake = buyInExcludingRake;
        this.rake = rake;
        this.currency = currency;
    }

    @NotNull
    public ParsedAuditTournament addRebuy(int additionalAmount) {
        // Subtracts the amount rather than adding it, so the parser can pass the raw audit amount:
        // a rebuy row of -1100 raises rebuy by 1100, matching the negation done for the stake and
        // for addons.
        return new ParsedAuditTournament(tournamentNumber, gameType, startTime, totalHeroStake, addonCount, addon, rebuyCount + 1, rebuy - additionalAmount, bountiesWonInCents, winnings, buyInExcludingRake, rake, currency);
    }

    @NotNull
    public ParsedAuditTournament addAddon(int amount) {
        // Adds the addon amount to the running total, keeping the same sign as the amount passed,
        // while the count keeps rising.
        return new ParsedAuditTournament(tournamentNumber, gameType, startTime, totalHeroStake, addonCount + 1, addon + amount, rebuyCount, rebuy, bountiesWonInCents, winnings, buyInExcludingRake, rake, currency);
    }

    @NotNull
    public ParsedAuditTournament withWinnings(int totalWinnings) {
        // Replaces winnings outright; the parser supplies the old total plus the new payout, so
        // repeated payouts accumulate there rather than here.
        return new ParsedAuditTournament(tournamentNumber, gameType, startTime, totalHeroStake, addonCount, addon, rebuyCount, rebuy, bountiesWonInCents, totalWinnings, buyInExcludingRake, rake, currency);
    }

    @NotNull
    public ParsedAuditTournament addBounty(int amount) {
        // Adds to the bounty total, so several knockouts recorded for one tournament sum up.
        return new ParsedAuditTournament(tournamentNumber, gameType, startTime, totalHeroStake, addonCount, addon, rebuyCount, rebuy, bountiesWonInCents + amount, winnings, buyInExcludingRake, rake, currency);
    }

    @Override
    public String toString() {
        return "ParsedAuditTournament{" +
                "tournamentNumber='" + tournamentNumber + '\'' +
                ", gameType=" + gameType +
                ", totalHeroStake=" + totalHeroStake +
                ", addon=" + addon +
                ", addonCount=" + addonCount +
                ", rebuy=" + rebuy +
                ", rebuyCount=" + rebuyCount +
                ", bountiesWonInCents=" + bountiesWonInCents +
                ", winnings=" + winnings +
                ", startTime=" + startTime +
                ", buyInExcludingRake=" + buyInExcludingRake +
                ", rake=" + rake +
                ", currency='" + currency + '\'' +
                '}';
    }
}
