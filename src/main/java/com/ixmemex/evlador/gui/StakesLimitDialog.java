package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.event.LicenceLimitEvent;
import com.ixmemex.evlador.loader.LicenceLimitRefusals;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.BrowserUtil;

import java.awt.Component;

/**
 * The texts of, and the prompt for, the dialog raised when a stakes licence limit is reached.
 */
public final class StakesLimitDialog {

    private final LicenceLimitEvent limitEvent;

    public StakesLimitDialog(LicenceLimitEvent limitEvent) {
        this.limitEvent = limitEvent;
    }

    /** The explanation of which licence limit was reached. */
    public String getLimitMessage() {
        // Any licence other than micro stakes uses the small-stakes message.
        String key = limitEvent.getLicence() == LicenceLimitRefusals.Licence.MICRO_STAKES
                ? "stakes.micro.stakes.limit.message"
                : "stakes.small.stakes.limit.message";
        return Translations.translate(key, limitEvent.getMessage());
    }

    /** The upgrade advice, which differs for forced and other limits. */
    public String getUpgradeMessage() {
        // Forced limits get the live-play advice; all others get the imported-hands advice.
        return Translations.translate(limitEvent.isForced()
                ? "stakes.limit.live.upgrade"
                : "stakes.limit.imported.upgrade");
    }

    public String getUpgradeButtonText() {
        return Translations.translate("stakes.limit.button.upgrade");
    }

    public String getNotNowButtonText() {
        return Translations.translate("stakes.limit.button.notnow");
    }

    /** The upgrade link for the event's edition. */
    public String getUpgradeUrl() {
        return LicenceLimitRefusals.upgradeUrl(limitEvent.getEdition());
    }

    /**
     * Asks the user, anchored near {@code anchor}, and opens the upgrade link in the browser
     * when the upgrade button is chosen.
     */
    public void show(Component anchor) {
        boolean upgrade = MessageDialogs.confirmQuestion(
                anchor,
                getLimitMessage(),
                getUpgradeMessage(),
                getUpgradeButtonText(),
                getNotNowButtonText());
        // Choosing not now just closes the dialog; nothing is recorded.
        if (upgrade) {
            BrowserUtil.openUrl(getUpgradeUrl());
        }
    }
}
