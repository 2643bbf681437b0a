/*
 * Holds what a HUD displays for one seated player. That is a statistics report, recent hole cards,
 * an optional hand, external stats info, an optional leaks panel and optional custom formulas
 * indexed by name. Instances come from the static create factories, or from createSample for fixed
 * demo data, and withSharkScope derives a copy with new external info. formatStat and formatNumber
 * turn formula weights into short display strings. Equality and hashing use only the player, the
 * recent cards, the statistics and the external info.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.customformulas.CustomFormula2;
import com.ixmemex.evlador.eval.HandEquity;
import com.ixmemex.evlador.gui.PlayerLeaksInfoPanel;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerStatus;
import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.sharkscope.SharkScopeStatistics;
import com.ixmemex.evlador.sharkscope.SharkScopeStatisticsGroup;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;

import java.text.DecimalFormat;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

public class PlayerHudSummary {
    private final SeatedPlayer player;
    @Nullable
    private final Hand hand;
    private final PlayerStatisticsReport statistics;
    private final SharkScopePlayerInfo sharkScope;
    private final PlayerLeaksInfoPanel leaksPanel;
    /**
     * Checked for null entries at construction; may be empty.
     */
    private final List<Cards> recentCards;
    /**
     * Fixed at construction: true only when a hand is given and its hero equals the player.
     */
    private final boolean isHero;
    private final boolean live;
    private final List<CustomFormula2> formulas;
    /**
     * Filled once in the constructor and read by getFormulaValue and formatStat; it stays empty
     * when formulas is null.
     */
    private final Map<String, CustomFormula2> formulasByName = Maps.newHashMap();
    /**
     * The "#.##" pattern drops trailing zeros and keeps at most two decimals, so 2.0 shows as "2",
     * 2.5 as "2.5" and 1.234 as "1.23".
     */
    private final DecimalFormat format = new DecimalFormat("#.##");
    /**
     * The only non-final field. It starts as EMPTY and, since it is private, within this class it
     * is written only when withSharkScope copies it. volatile makes a write visible to readers on
     * other threads.
     */
    private volatile HandEquity rankMode = HandEquity.EMPTY;

    private PlayerHudSummary(PlayerStatisticsReport statistics, List<Cards> recentCards, @Nullable Hand hand, @Nonnull SharkScopePlayerInfo sharkScope, @Nullable PlayerLeaksInfoPanel leaksPanel) {
        // The short form has no formulas and is never live.
        this(statistics, recentCards, hand, sharkScope, leaksPanel, null, false);
    }

    private PlayerHudSummary(PlayerStatisticsReport statistics, List<Cards> recentCards, @Nullable Hand hand, @Nonnull SharkScopePlayerInfo sharkScope, @Nullable PlayerLeaksInfoPanel leaksPanel, @Nullable List<CustomFormula2> formulas, boolean live) {
        // The player is the statistics' subject, so statistics must be non-null before any check
        // below runs.
        this.player = statistics.getSubject();
        this.hand = hand;
        this.statistics = Objects.requireNonNull(statistics);
        this.recentCards = Objects.requireNonNull(recentCards);
        // Any null card entry throws here, so callers can rely on every element being present.
        for (Cards cards : recentCards) {
            Objects.requireNonNull(cards);
        }
        this.isHero = hand != null && player.equals(hand.getHero());
        this.sharkScope = Objects.requireNonNull(sharkScope);
        this.leaksPanel = leaksPanel;
        this.live = live;
        this.formulas = formulas;
        // Formulas with the same name overwrite each other; the last one in the list wins.
        if (formulas != null) {
            for (CustomFormula2 formula : formulas) {
                formulasByName.put(formula.getName(), formula);
            }
        }
    }

    public PlayerHudSummary withSharkScope(SharkScopePlayerInfo sharkScope) {
        // The copy keeps the statistics, cards, hand, formulas, live flag and rank mode, and
        // replaces the external info. Its leaks panel is null.
        PlayerHudSummary summary = new PlayerHudSummary(statistics, recentCards, hand, sharkScope, null, formulas, live);
        summary.rankMode = rankMode;
        return summary;
    }

    /**
     * Builds fixed demo data for previews. tournament is passed to PlayerStatistics as its
     * tournament flag. The summary itself has no hand, so its isHero is always false.
     */
    public static PlayerHudSummary createSample(boolean tournament) {
        // The demo player sits in seat 0.
        final SeatedPlayer pref = new SeatedPlayer(new Player(PokerNetwork.WINAMAX_POKER, "copilot"), 0);
        EnumMap<HandPlayerFact, Integer> map = Maps.newEnumMap(HandPlayerFact.class);
        map.put(HandPlayerFact.TIMES_SEEN, 1247);
        map.put(HandPlayerFact.SAT_IN, 1240);
        map.put(HandPlayerFact.SAT_IN_BB, 191);
        map.put(HandPlayerFact.SAT_IN_SB, 167);
        map.put(HandPlayerFact.SAT_IN_BTN, 156);
        map.put(HandPlayerFact.SAT_IN_CO, 136);
        map.put(HandPlayerFact.SAT_IN_MP, 373);
        map.put(HandPlayerFact.SAT_IN_EP, 224);
        map.put(HandPlayerFact.FLOP_SEEN, 305);
        map.put(HandPlayerFact.VPIP, 304);
        map.put(HandPlayerFact.VPIP_BB, 42);
        map.put(HandPlayerFact.VPIP_SB, 73);
        map.put(HandPlayerFact.VPIP_BTN, 51);
        map.put(HandPlayerFact.VPIP_CO, 34);
        map.put(HandPlayerFact.VPIP_MP, 71);
        map.put(HandPlayerFact.VPIP_EP, 43);
        map.put(HandPlayerFact.PREFLOP_RAISED, 199);
        map.put(HandPlayerFact.PFR_BB, 12);
        map.put(HandPlayerFact.PFR_SB, 36);
        map.put(HandPlayerFact.PFR_BTN, 37);
        map.put(HandPlayerFact.PFR_CO, 28);
        map.put(HandPlayerFact.PFR_MP, 51);
        map.put(HandPlayerFact.PFR_EP, 35);
        map.put(HandPlayerFact.CALLED_PREFLOP_RAISE, 85);
        map.put(HandPlayerFact.CALLED_PREFLOP_RAISE_OPPORTUNITY, 469);
        map.put(HandPlayerFact.UNOPENED_PREFLOP_RAISED, 133);
        map.put(HandPlayerFact.UNOPENED_PREFLOP_RAISED_OPPORTUNITY, 607);
        map.put(HandPlayerFact.THREE_BET_PREFLOP, 40);
        map.put(HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY, 421);
        map.put(HandPlayerFact.FOLDED_TO_PREFLOP_THREE_BET, 28);
        map.put(HandPlayerFact.FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY, 47);
        map.put(HandPlayerFact.FOUR_BET_PREFLOP, 2);
        map.put(HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY, 29);
        map.put(HandPlayerFact.FOLDED_TO_PREFLOP_FOUR_BET, 2);
        map.put(HandPlayerFact.FOLDED_TO_PREFLOP_FOUR_BET_OPPORTUNITY, 7);
        map.put(HandPlayerFact.SQUEEZE_BET, 10);
        map.put(HandPlayerFact.SQUEEZE_BET_OPPORTUNITY, 30);
        map.put(HandPlayerFact.SQUEEZE_BET_IN_POSITION, 10);
        map.put(HandPlayerFact.SQUEEZE_BET_IN_POSITION_OPPORTUNITY, 30);
        map.put(HandPlayerFact.SQUEEZE_BET_OUT_OF_POSITION, 10);
        map.put(HandPlayerFact.SQUEEZE_BET_OUT_OF_POSITION_OPPORTUNITY, 30);
        map.put(HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_RAISER, 5);
        map.put(HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_RAISER_OPPORTUNITY, 10);
        map.put(HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_RAISER, 7);
        map.put(HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_RAISER_OPPORTUNITY, 9);
        map.put(HandPlayerFact.BLIND_STEAL_ATTEMPT_SB, 17);
        map.put(HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY_SB, 72);
        map.put(HandPlayerFact.BLIND_STEAL_ATTEMPT_BTN, 48);
        map.put(HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY_BTN, 91);
        map.put(HandPlayerFact.BLIND_STEAL_ATTEMPT, 65);
        map.put(HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY, 163);
        map.put(HandPlayerFact.FOLDED_TO_STEAL_ATTEMPT_BIG_BLIND, 9);
        map.put(HandPlayerFact.FACING_STEAL_ATTEMPT_BIG_BLIND, 19);
        map.put(HandPlayerFact.FOLDED_TO_STEAL_ATTEMPT_SMALL_BLIND, 6);
        map.put(HandPlayerFact.FACING_STEAL_ATTEMPT_SMALL_BLIND, 13);
        map.put(HandPlayerFact.RESTEAL_ATTEMPT, 5);
        map.put(HandPlayerFact.FOLDED_TO_RESTEAL_OPPORTUNITY, 5);
        map.put(HandPlayerFact.FOLDED_TO_RESTEAL, 3);
        map.put(HandPlayerFact.POSTFLOP_BET_OR_RAISED, 137);
        map.put(HandPlayerFact.POST_FLOP_CALL_OR_FOLD_OR_BET_OR_RAISE, 260);
        map.put(HandPlayerFact.BET_OR_RAISED_FLOP, 128);
        map.put(HandPlayerFact.CALL_OR_FOLD_OR_BET_OR_RAISE_FLOP, 213);
        map.put(HandPlayerFact.BET_OR_RAISED_TURN, 30);
        map.put(HandPlayerFact.CALL_OR_FOLD_OR_BET_OR_RAISE_TURN, 98);
        map.put(HandPlayerFact.BET_OR_RAISED_RIVER, 9);
        map.put(HandPlayerFact.CALL_OR_FOLD_OR_BET_OR_RAISE_RIVER, 60);
        map.put(HandPlayerFact.POSTFLOP_BET_OR_RAISED, 137);
        map.put(HandPlayerFact.POST_FLOP_CALLED, 73);
        map.put(HandPlayerFact.CHECK_RAISED, 2);
        map.put(HandPlayerFact.CHECK_RAISED_OPPORTUNITY, 94);
        map.put(HandPlayerFact.CONTINUATION_BET_FLOP, 55);
        map.put(HandPlayerFact.CONTINUATION_BET_TURN, 10);
        map.put(HandPlayerFact.CONTINUATION_BET_RIVER, 5);
        map.put(HandPlayerFact.CONTINUATION_BET_FLOP_OPPORTUNITY, 94);
        map.put(HandPlayerFact.CONTINUATION_BET_TURN_OPPORTUNITY, 24);
        map.put(HandPlayerFact.CONTINUATION_BET_RIVER_OPPORTUNITY, 8);
        map.put(HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_FLOP, 18);
        map.put(HandPlayerFact.FACING_CONTINUATION_BET_ON_FLOP, 28);
        map.put(HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_TURN, 3);
        map.put(HandPlayerFact.FACING_CONTINUATION_BET_ON_TURN, 5);
        map.put(HandPlayerFact.WENT_TO_SHOWDOWN, 111);
        map.put(HandPlayerFact.WON_AT_SHOWDOWN, 58);
        map.put(HandPlayerFact.WON_WITHOUT_SHOWDOWN, 64);
        // The report's date is the current time and the tournament flag comes from the caller.
        final PlayerStatisticsReport stats = new PlayerStatisticsReport(pref, new DateTime(), tournament, new HandFacts(map, 12345L, 617L, 532L));
        // Status FOUND with three statistics given as strings, grouped by game, with empty lists
        // and dated three months before now.
        final SharkScopePlayerInfo sharkScope = new SharkScopePlayerInfo(SharkScopePlayerStatus.FOUND,
                new SharkScopeStatistics(false, "USD", ImmutableMap.of(
                        "Profit", "134.56",
                        "Ability", "71",
                        "Count", "1234")),
                SharkScopeStatisticsGroup.BY_GAME, ImmutableList.of(), ImmutableList.of(), true, new DateTime().minusMonths(3));
        // Ten recent hands, the same five pairs twice. With no leaks panel and the five-argument
        // create there are no formulas, so formatStat returns "--" for every name.
        return PlayerHudSummary.create(
                stats,
                ImmutableList.of(
                        new Cards("Ah", "Ks"),
                        new Cards("Ad", "Ac"),
                        new Cards("7s", "2c"),
                        new Cards("Th", "Ts"),
                        new Cards("5h", "6h"),
                        new Cards("Ah", "Ks"),
                        new Cards("Ad", "Ac"),
                        new Cards("7s", "2c"),
                        new Cards("Th", "Ts"),
                        new Cards("5h", "6h")),
                null,
                sharkScope, null);
    }

    public PlayerStatisticsReport getStatistics() {
        return statistics;
    }

    public List<Cards> getRecentCards() {
        return recentCards;
    }

    @Nullable
    public Hand getHand() {
        return hand;
    }

    public boolean isHero() {
        return isHero;
    }

    @Override
    public String toString() {
        return "PlayerHUDSummary{" +
               "statistics=" + statistics +
               ", recentCards=" + recentCards +
               ", player=" + player +
               '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Class equality rather than instanceof, so a subclass instance never equals a plain one.
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        final PlayerHudSummary that = (PlayerHudSummary) obj;
        // hand, leaksPanel, formulas, live and rankMode are not compared. Two summaries that
        // differ only in those are equal, and hashCode uses the same four fields, so it stays
        // consistent with equals.
        return player.equals(that.player)
               && recentCards.equals(that.recentCards)
               && statistics.equals(that.statistics)
               && sharkScope.equals(that.sharkScope);
    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold over the same four fields equals compares, in a fixed order.
        int result = 0;
        result = 31 * result + statistics.hashCode();
        result = 31 * result + recentCards.hashCode();
        result = 31 * result + player.hashCode();
        result = 31 * result + sharkScope.hashCode();
        return result;
    }

    public static PlayerHudSummary create(PlayerStatisticsReport statistics, List<Cards> recentCards, @Nullable Hand hand, @Nonnull SharkScopePlayerInfo sharkScope, PlayerLeaksInfoPanel leaksPanel) {
        // No formulas and not live, the same as the short private constructor.
        return new PlayerHudSummary(statistics, recentCards, hand, sharkScope, leaksPanel);
    }

    /**
     * Leaks panel and formulas may be null.
     */
    public static PlayerHudSummary create(PlayerStatisticsReport statistics, List<Cards> recentCards, @Nullable Hand hand, @Nonnull SharkScopePlayerInfo sharkScope, PlayerLeaksInfoPanel leaksPanel, List<CustomFormula2> formulas, boolean live) {
        return new PlayerHudSummary(statistics, recentCards, hand, sharkScope, leaksPanel, formulas, live);
    }

    public boolean getLive() {
        return live;
    }

    /**
     * The named formula's value, or null when no formula has that name.
     */
    public Double getFormulaValue(String formulaName) {
        // An unknown name gives null rather than zero, so callers can tell "no such formula" from
        // a zero weight.
        CustomFormula2 formula = formulasByName.get(formulaName);
        return formula == null ? null : formula.getWeight();
    }

    /**
     * "--" for an unknown formula name, so the HUD shows a placeholder.
     */
    public String formatStat(String formulaName) {
        CustomFormula2 formula = formulasByName.get(formulaName);
        // Example: a weight of 3.456 gives "3.46", 47.8 gives "48", and an unknown name gives
        // "--".
        return formula == null ? "--" : formatNumber(formula.getWeight(), format);
    }

    /**
     * NaN and infinite values show as "--"; values beyond plus or minus 10 are rounded to whole
     * numbers, the others keep up to two decimals.
     */
    static String formatNumber(double value, DecimalFormat format) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "--";
        }
        // Exactly 10 or -10 falls through to the pattern and shows as "10" or "-10".
        if (value > 10 || value < -10) {
            // Math.round rounds halves toward positive infinity, so 10.5 becomes "11" and -10.5
            // becomes "-10".
            return "" + Math.round(value);
        }
        return format.format(value);
    }

    public HandEquity getRankMode() {
        return rankMode;
    }

    /**
     * Returns the same object as getSharkScope.
     */
    public SharkScopePlayerInfo getSharkScoreReport() {
        return sharkScope;
    }

    public SeatedPlayer getPlayer() {
        return player;
    }

    public SharkScopePlayerInfo getSharkScope() {
        return sharkScope;
    }
}
