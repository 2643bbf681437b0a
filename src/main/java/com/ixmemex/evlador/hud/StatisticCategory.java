/*
 * Lists the groups that statistics are sorted into, each tied to a translation key. Its display
 * text is looked up from that key.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.translations.Translations;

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
     * Unlike the other constants, this key comes from the playersummary group of translations.
     */
    LEAK_DETECTORS("playersummary.leakdetectors"),
    CUSTOM_FORMULAS("statisticcategory.custom"),;

	private final String resourceKey;

	StatisticCategory(String resourceKey) {
		this.resourceKey = resourceKey;
	}

	@Override
	public String toString() {
		// The lookup runs on every call, so the label follows the current translations.
		return Translations.get(resourceKey);
	}
}
