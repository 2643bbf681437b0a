/*
 * Reports which poker networks have the HUD turned off and passes only when none do. runCheck
 * scans every PokerNetwork value through HudDisabledSites and records the pass flag, a count and a
 * comma-separated list of names. The sub-message and the details read those values later.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.hud.HudDisabledSites;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.model.PokerNetwork;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class HudDisabledTask extends DiagnosticTask {

    /**
     * True means that no network is disabled, because runCheck sets it to the pass result.
     */
    private final AtomicBoolean allDisabled = new AtomicBoolean(true);
    private String disabledSites = "";
    private final AtomicInteger siteCount = new AtomicInteger(0);

    @Override
    public boolean runCheck() {
        boolean pass = true;
        StringBuilder sites = new StringBuilder();
        // The count is reset on each run, but disabledSites is rewritten only when some site is
        // disabled; the details show it only in that case.
        siteCount.set(0);
        for (PokerNetwork site : PokerNetwork.values()) {
            if (HudDisabledSites.isDisabled(site)) {
                pass = false;
                sites.append(site.getText()).append(", ");
                siteCount.addAndGet(1);
            }
        }
        if (!pass) {
            disabledSites = sites.toString();
            // Drops the trailing separator: with two disabled sites the builder holds "A, B, " and
            // this leaves "A, B".
            if (disabledSites.endsWith(", ")) {
                disabledSites = disabledSites.substring(0, disabledSites.length() - 2);
            }
        }
        allDisabled.set(pass);

        setStatus(allDisabled.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
        return allDisabled.get();
    }

    @Override
    public String getName() {
        return "HudDisabledTask";
    }

    @Override
    public String getDescription() {
        return Messages2.getMessage("diagnostics.disabled.hud.description");
    }

    @Override
    public String getSubMessage() {
        // Shows the count from the last run, for example "2 " followed by the localized sites
        // label; before any run the count is 0.
        return siteCount.get() + " " + Messages2.getMessage("diagnostics.disabled.hud.sites");
    }

    @Override
    public String getDetailsHtml() {
        if (allDisabled.get()) {
            return "<table>" +
                    tableRow(Messages2.getMessage("diagnostics.disabled.hud.sites") + ": ", "<b>" + Messages2.getMessage("diagnostics.pokerroomrunning.none") + "</b>") +
                    "</table>";
        }
        else {
            return "<table>" +
                    tableRow(Messages2.getMessage("diagnostics.disabled.hud.sites") + ": ", "<b>" + disabledSites + "</b>") +
                    tableRow("", "") +
                    tableRow("", Messages2.getMessage("diagnostics.disabled.hud.advice")) +
                    "</table>";
        }
    }

    @Override
    public String getFailureMessage() {
        return Messages2.getMessage("diagnostics.disabled.hud.description");
    }
}
