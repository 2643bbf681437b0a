package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.eval.IconRuleStore;
import com.ixmemex.evlador.eval.RuleEvaluator;
import com.ixmemex.evlador.model.TableGroupFilter;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.util.Icons;
import com.evlador.parser.model.PokerNetwork;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

/**
 * Derives the HUD player icon for a seat: none when icons are not allowed for the network or the player is below
 * the {@code times seen} threshold, the evaluated icon otherwise.
 */
public class HudPlayerIcons {
    @Nullable
    public static Icon iconForNetwork(PokerNetwork network, PlayerHudSummary playerSummary, TableGroupFilter filter) {
        // When icons are not allowed for this network, no rule evaluation is done at all.
        if (HudController.isHudPlayerIconAllowed(network)) {
            return iconFor(playerSummary, filter);
        }
        return null;
    }

    /**
     * The evaluated icon for a seat, or {@code null} if it has not yet been seen {@code iconThreshold} times.
     */
    public static Icon iconFor(PlayerHudSummary playerSummary, TableGroupFilter filter) {
        // This holds a times-seen count, not a percentage.
        int percentStat = playerSummary.getStatistics().getCount(HandPlayerFact.TIMES_SEEN);
        // The threshold is inclusive. A player seen exactly ICON_THRESHOLD times already gets an
        // icon.
        if (percentStat >= Preferences.getInt(UserDefaults.ICON_THRESHOLD)) {
            // A fresh evaluator is built on each call from the rules for this filter, so rule
            // changes show up on the next call.
            RuleEvaluator ruleEvaluator = new RuleEvaluator(IconRuleStore.getInstance().getRules(filter));
            return Icons.getCachedIcon(ruleEvaluator.evaluate(playerSummary).getIconName());
        }
        return null;
    }
}
