/*
 * Decides which classification icon, if any, a HUD player gets. getIconForNetwork returns null
 * when the network does not allow player icons and otherwise defers to getPlayerIcon.
 * getPlayerIcon gives an icon only once the player's TIMES_SEEN count reaches the icon-threshold
 * preference; it then classifies the summary with the icon rules for the given game filter.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.eval.IconClassifier;
import com.ixmemex.evlador.eval.IconRuleManager;
import com.ixmemex.evlador.gui.GameFilter;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.evlador.parser.model.PokerNetwork;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class HudIconFactory {
    @Nullable
    public static Icon getIconForNetwork(PokerNetwork pokerNetwork, PlayerHudSummary summary, GameFilter filter) {
        final Icon icon;
        if (HudController.isHudPlayerIconAllowed(pokerNetwork)) {
            icon = getPlayerIcon(summary, filter);
        } else {
            icon = null;
        }
        return icon;
    }

    /**
     * Calling this directly skips the per-network check in getIconForNetwork.
     */
    public static Icon getPlayerIcon(PlayerHudSummary summary, GameFilter filter) {
        // The test is inclusive: with a threshold of 10, a count of 10 gets an icon and a count of
        // 9 gets null.
        if ((long) summary.getStatistics().getFactCount(HandPlayerFact.TIMES_SEEN) >= Preferences.getInt(UserDefaults.ICON_THRESHOLD)) {
            final IconRuleManager iconRuleManager = IconRuleManager.getInstance();
            return new IconClassifier(iconRuleManager.getRules(filter)).classify(summary).getIcon();
        } else {
            return null;
        }
    }
}
