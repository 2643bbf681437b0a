/*
 * Dashboard row for VPIP, passing to PlayerStatRow the VPIP fact and the sat-in fact. The
 * translated title message is formatted with the user's currency symbol as an argument.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.gui.PlayerStatRow;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.translations.Messages2;

public class VpipStatistic extends PlayerStatRow {

    public VpipStatistic() {
        super(Messages2.getMessage("dashboard.vpip.title", Preferences.getString(UserDefaults.CURRENCY_SYMBOL)),
            HandPlayerFact.VPIP,
            HandPlayerFact.SAT_IN,
            Messages2.getMessage("dashboard.vpip.description"));
    }

}
