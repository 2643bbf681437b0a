/*
 * Immutable description of a subscription plan, holding its name, search limit, free and
 * auto-renew flags, expiry and period string, all fixed in the constructor.
 */
package com.ixmemex.evlador.sharkscope;

import org.joda.time.DateTime;

public class SubscriptionPlan {

    /**
     * Empty plan with zero searches and period "Daily"; its expiry is the moment the class is
     * initialised, and its limit of 0 falls below the 100-search threshold BottomBarStatus uses
     * for a real plan.
     */
    public static final SubscriptionPlan NONE = new SubscriptionPlan("None", 0, false, true, new DateTime(), "Daily");

    private final String name;
    private final int searchLimit;
    private final boolean free;
    private final boolean autoRenew;
    private final DateTime expiry;
    private final String period;

    public SubscriptionPlan(String name, int searchLimit, boolean free, boolean autoRenew, DateTime expiry, String period) {
        this.name = name;
        this.searchLimit = searchLimit;
        this.free = free;
        this.autoRenew = autoRenew;
        this.expiry = expiry;
        this.period = period;
    }

    public String getName() { return name; }

    public int getSearchLimit() {
        return searchLimit;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isAutoRenew() { return autoRenew; }

    public DateTime getExpiry() {
        return expiry;
    }

    public String getPeriod() {
        return period;
    }
}
