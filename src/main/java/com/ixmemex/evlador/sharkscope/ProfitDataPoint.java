/*
 * Immutable, serializable value for one point of profit data: an index, first and last dates,
 * profit in cents, and cashes, rake and stake. ProfitCharts uses the index as the x position, adds
 * up profit into a running total, and matches firstDate against event dates to place annotations.
 */
package com.ixmemex.evlador.sharkscope;

import java.io.Serializable;

import org.joda.time.DateTime;

public class ProfitDataPoint implements Serializable {

    /**
     * Becomes the x coordinate in the profit charts; toString prints it as "x".
     */
    private final long index;
    private final DateTime firstDate;
    private final DateTime lastDate;
    private final long profit; // in cents
    private final long cashes;
    private final long rake;
    private final long stake;

    public ProfitDataPoint(long index, DateTime firstDate, DateTime lastDate, long profit, long cashes, long rake, long stake) {
        this.index = index;
        this.firstDate = firstDate;
        this.lastDate = lastDate;
        this.profit = profit;
        this.cashes = cashes;
        this.rake = rake;
        this.stake = stake;
    }

    public long getIndex() {
        return index;
    }

    public DateTime getFirstDate() {
        return firstDate;
    }

    public DateTime getLastDate() {
        return lastDate;
    }

    public long getProfit() {
        return profit;
    }

    public long getCashes() {
        return cashes;
    }

    public long getRake() {
        return rake;
    }

    public long getStake() {
        return stake;
    }

    @Override
    public String toString() {
        return "SharkScopeDataPoint{" +
                "x=" + index +
                ", firstDate=" + firstDate +
                ", lastDate=" + lastDate +
                ", profit=" + profit +
                ", cashes=" + cashes +
                ", rake=" + rake +
                ", stake=" + stake +
                '}';
    }
}
