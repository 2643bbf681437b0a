/*
 * Names the groups that HUD statistics are sorted into. Each constant holds a translation key, and
 * toString looks that key up through Messages2 on every call, so string conversion yields the
 * translated label rather than the constant name.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.translations.Messages2;

public enum StatisticCategory {

    SUMMARY("statisticcategory.summary"),
    PREFLOP("statisticcategory.preflop"),
    STEAL("statisticcategory.steal"),
    SQUEEZE_BET("statisticcategory.squeezebet"),
    AGGRESSION("statisticcategory.aggression"),
    CONTINUATION_BET("statisticcategory.continuationbet"),
    DONK_BET("statisticcategory.donkbet"),
    CHECK_RAISED("statisticcategory.checkraised"),
    CHECK_FOLDED("statisticcategory.checkfolded"),
    SHOWDOWN("statisticcategory.showdown"),
    SHARKSCOPE("statisticcategory.sharkscope"),
    POSTFLOP("statisticcategory.postflop"),
    /**
     * This key comes from the playersummary group rather than the statisticcategory group.
     */
    LEAK_DETECTORS("playersummary.leakdetectors");

    private final String resourceKey;

    StatisticCategory(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    @Override
    public String toString() {
        return Messages2.getMessage(resourceKey);
    }

}
