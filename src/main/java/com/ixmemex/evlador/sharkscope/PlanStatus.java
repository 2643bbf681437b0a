/*
 * Immutable record of one plan-status reply, filled by the constructor and read through getters
 * with no derived values.
 */
package com.ixmemex.evlador.sharkscope;

/**
 * The state of the user's SharkScope plan as the plan-status request reports it: the plan, its
 * length in months, when it ends (epoch seconds, 0 if unknown), why it ends (the renewal status,
 * e.g. NOT_RENEWED) and the subscription ids of the plan and of the plan that would renew it.
 */
public class PlanStatus {

    private final String planCode;
    private final int months;
    /**
     * Read 0 as an unknown expiry before turning it into a date, or it becomes the start of the
     * epoch.
     */
    private final long expiryEpochSeconds;
    private final String renewalStatus;
    private final String planId;
    private final String renewPlanId;

    /**
     * Values are stored unchecked, so null strings pass through to the getters.
     */
    public PlanStatus(String planCode, int months, long expiryEpochSeconds, String renewalStatus, String planId, String renewPlanId) {
        this.planCode = planCode;
        this.months = months;
        this.expiryEpochSeconds = expiryEpochSeconds;
        this.renewalStatus = renewalStatus;
        this.planId = planId;
        this.renewPlanId = renewPlanId;
    }

    public String getPlanCode() {
        return planCode;
    }

    public int getMonths() {
        return months;
    }

    public long getExpiryEpochSeconds() {
        return expiryEpochSeconds;
    }

    public String getRenewalStatus() {
        return renewalStatus;
    }

    public String getPlanId() {
        return planId;
    }

    public String getRenewPlanId() {
        return renewPlanId;
    }
}
