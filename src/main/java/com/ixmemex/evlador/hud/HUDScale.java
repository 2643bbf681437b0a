/*
 * Lists the ways a HUD statistic value can be scaled or formatted; each constant shows its
 * translated label, looked up afresh on every toString call.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.translations.Messages2;

public enum HUDScale {

    PERCENTAGE("hudstatistictype.percentage"),
    INTEGER("hudstatistictype.integer"),
    CURRENCY("hudstatistictype.currency"),
    TIMESTAMP("hudstatistictype.timestamp"),
    DECIMAL("hudstatistictype.decimal"),
    NONE("hudstatistictype.none");

    private final String resourceKey;

    HUDScale(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    @Override
    public String toString() {
        return Messages2.getMessage(resourceKey);
    }
}
