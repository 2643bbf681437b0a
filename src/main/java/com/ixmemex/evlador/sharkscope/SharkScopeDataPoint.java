/*
 * Immutable, serializable value holding one point of a series: an index, a first and last date,
 * and four long totals named profit, cashes, rake and stake.
 */
package com.ixmemex.evlador.sharkscope;

import java.io.Serializable;

import org.joda.time.DateTime;

public class SharkScopeDataPoint implements Serializable
{
    private final long index;
    private final DateTime firstDate;
    private final DateTime lastDate;
    private final long profit;
    private final long cashes;
    private final long rake;
    private final long stake;

    /**
     * The first parameter x is stored as index, and toString prints it under the label x.
     * Arguments are stored without checks, so either date may be null.
     */
    public SharkScopeDataPoint(final long x, final DateTime firstDate, final DateTime lastDate, final long profit, final long cashes, final long rake, final long stake)
    {
        this.index = x;
        this.firstDate = firstDate;
        this.lastDate = lastDate;
        this.profit = profit;
        this.cashes = cashes;
        this.rake = rake;
        this.stake = stake;
    }

    public long getIndex()
    {
        return index;
    }

    public DateTime getFirstDate()
    {
        return firstDate;
    }

    public DateTime getLastDate()
    {
        return lastDate;
    }

    public long getProfit()
    {
        return profit;
    }

    public long getCashes()
    {
        return cashes;
    }

    public long getRake()
    {
        return rake;
    }

    public long getStake()
    {
        return stake;
    }

    @Override
    public String toString()
    {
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
