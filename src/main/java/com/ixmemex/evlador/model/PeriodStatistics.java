/*
 * Holds one period's tournament totals as six values set once by the constructor. Every value has
 * two getter names reading the same field, e.g. getTotalBuyin and getBuyIn both return totalBuyin,
 * so readers may bind to either spelling.
 */
package com.ixmemex.evlador.model;

/**
 * Tournament results over one period. The period is a SimpleDate, or an Integer hour for hourly
 * rows; money is in cents.
 */
public class PeriodStatistics {

    /**
     * Raw Comparable so SimpleDate and Integer hour keys share one type; nothing here compares
     * them.
     */
    private final Comparable period;
    private final long tournamentsPlayed;
    private final long handsPlayed;
    private final long totalBuyin;
    private final long totalWinnings;
    /**
     * In-the-money count, stored independently of tournamentsPlayed with no check that it stays
     * within it.
     */
    private final long tournamentsInTheMoney;

    public PeriodStatistics(Comparable period, long tournamentsPlayed, long handsPlayed, long totalBuyin,
                            long totalWinnings, long tournamentsInTheMoney) {
        this.period = period;
        this.tournamentsPlayed = tournamentsPlayed;
        this.handsPlayed = handsPlayed;
        this.totalBuyin = totalBuyin;
        this.totalWinnings = totalWinnings;
        this.tournamentsInTheMoney = tournamentsInTheMoney;
    }

    public Comparable getPeriod() {
        return period;
    }

    public Comparable getPeriodKey() {
        return period;
    }

    public long getTournamentsPlayed() {
        return tournamentsPlayed;
    }

    public long getTournamentCount() {
        return tournamentsPlayed;
    }

    public long getHandsPlayed() {
        return handsPlayed;
    }

    public long getHandCount() {
        return handsPlayed;
    }

    public long getTotalBuyin() {
        return totalBuyin;
    }

    public long getBuyIn() {
        return totalBuyin;
    }

    public long getTotalWinnings() {
        return totalWinnings;
    }

    public long getWinnings() {
        return totalWinnings;
    }

    public long getTournamentsInTheMoney() {
        return tournamentsInTheMoney;
    }

    public long getInTheMoneyCount() {
        return tournamentsInTheMoney;
    }
}
