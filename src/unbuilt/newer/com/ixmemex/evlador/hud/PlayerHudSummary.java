/*
 * Holds one seated player's HUD data: a statistics report, recent hole cards, an optional current
 * hand, SharkScope info and custom formulas. Every instance is built by the private constructor,
 * reached through create, createSample or withSharkScoreReport. Formulas are indexed by name once
 * at construction, so formatStat and getFormulaValue need only a map lookup. Most fields are
 * final; hero player, tags and rank mode can be changed afterwards. Equality and hashing use only
 * the player, recent cards, statistics and SharkScope report.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.customformulas.CustomFormula2;
import com.ixmemex.evlador.eval.HandEquity;
import com.ixmemex.evlador.gui.PlayerLeaksInfoPanel;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.sharkscope.SharkScopeGameGroup;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerStatus;
import com.ixmemex.evlador.sharkscope.SharkScopeStatistics;
import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.joda.time.DateTime;

public class PlayerHudSummary {
    private final PlayerStatisticsReport statistics;
    @javax.annotation.Nullable
    private final Hand hand;
    private final List<Cards> recentCards;
    private final SharkScopePlayerInfo sharkScoreReport;
    private final PlayerLeaksInfoPanel leaksPanel;
    private final boolean live;
    private final SeatedPlayer player;
    private final List<CustomFormula2> formulas;
    /**
     * Name-to-formula index filled by the constructor. It is never null and is empty when no
     * formulas were given. If two formulas share a name, the later one in the list wins.
     */
    private final Map<String, CustomFormula2> formulasByName;
    /**
     * The constructor never sets this, so it stays null until setHeroPlayer is called.
     */
    private SeatedPlayer heroPlayer;
    /**
     * Used by formatStat, giving at most two decimals with no trailing zeros: 3.14159 prints as
     * "3.14" and 2.0 as "2".
     */
    private final DecimalFormat format = new DecimalFormat("#.##");

    /**
     * statistics.getPlayer() must be a SeatedPlayer, or the cast throws ClassCastException.
     * statistics, recentCards, every card entry and sharkScoreReport must be non-null, or a
     * NullPointerException is thrown. hand, leaksPanel and formulas may be null.
     */
    private PlayerHudSummary(PlayerStatisticsReport statistics, List<Cards> recentCards, @javax.annotation.Nullable Hand hand, @javax.annotation.Nonnull SharkScopePlayerInfo sharkScoreReport, @javax.annotation.Nullable PlayerLeaksInfoPanel leaksPanel, @javax.annotation.Nullable List<CustomFormula2> formulas, boolean live) {
        player = (SeatedPlayer) statistics.getPlayer();
        this.hand = hand;
        this.statistics = Objects.requireNonNull(statistics);
        this.recentCards = Objects.requireNonNull(recentCards);
        // Null entries are rejected here, so readers of getRecentCards never meet a null element.
        for (Cards cards : this.recentCards) {
            Objects.requireNonNull(cards);
        }
        this.live = live;
        this.sharkScoreReport = Objects.requireNonNull(sharkScoreReport);
        this.leaksPanel = leaksPanel;
        this.formulas = formulas;

        // A null formula list yields an empty index, so lookups return null or "--" instead of
        // failing.
        if (this.formulas != null) {
            this.formulasByName = Maps.newHashMap();
            for (CustomFormula2 customFormula2 : this.formulas) {
                this.formulasByName.put(customFormula2.getName(), customFormula2);
            }
        } else {
            this.formulasByName = Maps.newHashMap();
        }

    }

    /**
     * Builds a new summary around a replacement SharkScope report. It keeps the statistics, cards,
     * hand, formulas and live flag, and copies the rank mode explicitly.
     */
    public PlayerHudSummary withSharkScoreReport(SharkScopePlayerInfo sharkScoreReport){
        PlayerHudSummary newSummary = new PlayerHudSummary(statistics, recentCards, hand, sharkScoreReport, null, formulas, live);
        newSummary.setRankMode(this.rankMode);
        return newSummary;
    }




    /**
     * Builds a summary from fixed made-up numbers. It uses a fact map of 1,247 hands seen, a found
     * SharkScope profile in USD stamped three months before now, and five two-card hands listed
     * twice, ten entries in all. The formula list is empty, so every formatStat call on the result
     * returns "--".
     */
    public static PlayerHudSummary createSample(boolean live) {

        SeatedPlayer player = new SeatedPlayer(new Player(PokerNetwork.WINAMAX_POKER, "copilot"), 0);

        EnumMap<HandPlayerFact, Integer> factsMap = Maps.newEnumMap(HandPlayerFact.class);
        factsMap.put(HandPlayerFact.TIMES_SEEN, 1247);
        factsMap.put(HandPlayerFact.SAT_IN, 1240);
        factsMap.put(HandPlayerFact.SAT_IN_BB, 191);
        factsMap.put(HandPlayerFact.SAT_IN_SB, 167);
        factsMap.put(HandPlayerFact.SAT_IN_BTN, 156);
        factsMap.put(HandPlayerFact.SAT_IN_CO, 136);
        factsMap.put(HandPlayerFact.SAT_IN_MP, 373);
        factsMap.put(HandPlayerFact.SAT_IN_EP, 224);
        factsMap.put(HandPlayerFact.FLOP_SEEN, 305);
        factsMap.put(HandPlayerFact.VPIP, 304);
        factsMap.put(HandPlayerFact.VPIP_BB, 42);
        factsMap.put(HandPlayerFact.VPIP_SB, 73);
        factsMap.put(HandPlayerFact.VPIP_BTN, 51);
        factsMap.put(HandPlayerFact.VPIP_CO, 34);
        factsMap.put(HandPlayerFact.VPIP_MP, 71);
        factsMap.put(HandPlayerFact.VPIP_EP, 43);
        factsMap.put(HandPlayerFact.PREFLOP_RAISED, 199);
        factsMap.put(HandPlayerFact.PFR_BB, 12);
        factsMap.put(HandPlayerFact.PFR_SB, 36);
        factsMap.put(HandPlayerFact.PFR_BTN, 37);
        factsMap.put(HandPlayerFact.PFR_CO, 28);
        factsMap.put(HandPlayerFact.PFR_MP, 51);
        factsMap.put(HandPlayerFact.PFR_EP, 35);
        factsMap.put(HandPlayerFact.CALLED_PREFLOP_RAISE, 85);
        factsMap.put(HandPlayerFact.CALLED_PREFLOP_RAISE_OPPORTUNITY, 469);
        factsMap.put(HandPlayerFact.UNOPENED_PREFLOP_RAISED, 133);
        factsMap.put(HandPlayerFact.UNOPENED_PREFLOP_RAISED_OPPORTUNITY, 607);
        factsMap.put(HandPlayerFact.THREE_BET_PREFLOP, 40);
        factsMap.put(HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY, 421);
        factsMap.put(HandPlayerFact.FOLDED_TO_PREFLOP_THREE_BET, 28);
        factsMap.put(HandPlayerFact.FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY, 47);
        factsMap.put(HandPlayerFact.FOUR_BET_PREFLOP, 2);
        factsMap.put(HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY, 29);
        factsMap.put(HandPlayerFact.FOLDED_TO_PREFLOP_FOUR_BET, 2);
        factsMap.put(HandPlayerFact.FOLDED_TO_PREFLOP_FOUR_BET_OPPORTUNITY, 7);
        factsMap.put(HandPlayerFact.SQUEEZE_BET, 10);
        factsMap.put(HandPlayerFact.SQUEEZE_BET_OPPORTUNITY, 30);
        factsMap.put(HandPlayerFact.SQUEEZE_BET_IN_POSITION, 10);
        factsMap.put(HandPlayerFact.SQUEEZE_BET_IN_POSITION_OPPORTUNITY, 30);
        factsMap.put(HandPlayerFact.SQUEEZE_BET_OUT_OF_POSITION, 10);
        factsMap.put(HandPlayerFact.SQUEEZE_BET_OUT_OF_POSITION_OPPORTUNITY, 30);
        factsMap.put(HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_RAISER, 5);
        factsMap.put(HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_RAISER_OPPORTUNITY, 10);
        factsMap.put(HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_RAISER, 7);
        factsMap.put(HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_RAISER_OPPORTUNITY, 9);
        factsMap.put(HandPlayerFact.BLIND_STEAL_ATTEMPT_SB, 17);
        factsMap.put(HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY_SB, 72);
        factsMap.put(HandPlayerFact.BLIND_STEAL_ATTEMPT_BTN, 48);
        factsMap.put(HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY_BTN, 91);
        factsMap.put(HandPlayerFact.BLIND_STEAL_ATTEMPT, 65);
        factsMap.put(HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY, 163);
        factsMap.put(HandPlayerFact.FOLDED_TO_STEAL_ATTEMPT_BIG_BLIND, 9);
        factsMap.put(HandPlayerFact.FACING_STEAL_ATTEMPT_BIG_BLIND, 19);
        factsMap.put(HandPlayerFact.FOLDED_TO_STEAL_ATTEMPT_SMALL_BLIND, 6);
        factsMap.put(HandPlayerFact.FACING_STEAL_ATTEMPT_SMALL_BLIND, 13);
        factsMap.put(HandPlayerFact.RESTEAL_ATTEMPT, 5);
        factsMap.put(HandPlayerFact.FOLDED_TO_RESTEAL_OPPORTUNITY, 5);
        factsMap.put(HandPlayerFact.FOLDED_TO_RESTEAL, 3);
        factsMap.put(HandPlayerFact.POSTFLOP_BET_OR_RAISED, 137);
        factsMap.put(HandPlayerFact.POST_FLOP_CALL_OR_FOLD_OR_BET_OR_RAISE, 260);
        factsMap.put(HandPlayerFact.BET_OR_RAISED_FLOP, 128);
        factsMap.put(HandPlayerFact.CALL_OR_FOLD_OR_BET_OR_RAISE_FLOP, 213);
        factsMap.put(HandPlayerFact.BET_OR_RAISED_TURN, 30);
        factsMap.put(HandPlayerFact.CALL_OR_FOLD_OR_BET_OR_RAISE_TURN, 98);
        factsMap.put(HandPlayerFact.BET_OR_RAISED_RIVER, 9);
        factsMap.put(HandPlayerFact.CALL_OR_FOLD_OR_BET_OR_RAISE_RIVER, 60);
        factsMap.put(HandPlayerFact.POSTFLOP_BET_OR_RAISED, 137);
        factsMap.put(HandPlayerFact.POST_FLOP_CALLED, 73);
        factsMap.put(HandPlayerFact.CHECK_RAISED, 2);
        factsMap.put(HandPlayerFact.CHECK_RAISED_OPPORTUNITY, 94);
        factsMap.put(HandPlayerFact.CONTINUATION_BET_FLOP, 55);
        factsMap.put(HandPlayerFact.CONTINUATION_BET_TURN, 10);
        factsMap.put(HandPlayerFact.CONTINUATION_BET_RIVER, 5);
        factsMap.put(HandPlayerFact.CONTINUATION_BET_FLOP_OPPORTUNITY, 94);
        factsMap.put(HandPlayerFact.CONTINUATION_BET_TURN_OPPORTUNITY, 24);
        factsMap.put(HandPlayerFact.CONTINUATION_BET_RIVER_OPPORTUNITY, 8);
        factsMap.put(HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_FLOP, 18);
        factsMap.put(HandPlayerFact.FACING_CONTINUATION_BET_ON_FLOP, 28);
        factsMap.put(HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_TURN, 3);
        factsMap.put(HandPlayerFact.FACING_CONTINUATION_BET_ON_TURN, 5);
        factsMap.put(HandPlayerFact.WENT_TO_SHOWDOWN, 111);
        factsMap.put(HandPlayerFact.WON_AT_SHOWDOWN, 58);
        factsMap.put(HandPlayerFact.WON_WITHOUT_SHOWDOWN, 64);
        HandFacts facts = new HandFacts(factsMap, 12345L, 617L, 532L);

        PlayerStatisticsReport statistics = new PlayerStatisticsReport(player, new DateTime(), live, facts);

        SharkScopePlayerInfo sharkScoreReport = new SharkScopePlayerInfo(SharkScopePlayerStatus.FOUND,
                new SharkScopeStatistics(
                        false,
                        "USD",
                        ImmutableMap.of(
                                "Profit", "134.56",
                                "Ability", "71",
                                "Count", "1234"
                        )
                ),
                SharkScopeGameGroup.BY_GAME,
                ImmutableList.of(),
                ImmutableList.of(),
                true,
                new DateTime().minusMonths(3)
        );

        // Goes through create, so the sample passes the same non-null checks as any other summary.
        return create(statistics,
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
                        new Cards("5h", "6h")
                ),
                null,
                sharkScoreReport,
                null, new ArrayList<CustomFormula2>(), false
        );
    }

    public PlayerStatisticsReport getStatistics() {
        return statistics;
    }

    public List<Cards> getRecentCards() {
        return recentCards;
    }

    @javax.annotation.Nullable
    public Hand getHand() {
        return hand;
    }

    public boolean getLive() {
        return live;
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
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayerHudSummary that = (PlayerHudSummary) o;

        if (!player.equals(that.player)) return false;
        if (!recentCards.equals(that.recentCards)) return false;
        if (!statistics.equals(that.statistics)) return false;

        if (!sharkScoreReport.equals(that.sharkScoreReport)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + statistics.hashCode();
        result = 31 * result + recentCards.hashCode();
        result = 31 * result + player.hashCode();
        result = 31 * result + sharkScoreReport.hashCode();

        return result;
    }

    public SeatedPlayer getHeroPlayer() {
        return heroPlayer;
    }

    public void setHeroPlayer(SeatedPlayer heroPlayer) {
        this.heroPlayer = heroPlayer;
    }

    /**
     * Returns the named formula's weight, or null when no formula has that exact name. formatStat
     * is the string counterpart and yields "--" instead of null.
     */
    public Double getFormulaValue(String formulaName){

        if (formulasByName != null && formulasByName.containsKey(formulaName)) {
            CustomFormula2 formula = formulasByName.get(formulaName);
            return formula.getWeight();
        }
        return null;
    }

    /** Tags associated with this player.
     *  Replace-on-write. Defaults to empty. */
    private volatile java.util.List<String> tags = java.util.List.of();

    /** Returns the player's current tag list. Never {@code null};
     *  empty when no tags are assigned. */
    public java.util.List<String> getTags() {
        return tags;
    }

    /** Replaces the tag list with an immutable copy; {@code null}
     *  clears it. */
    void setTags(java.util.List<String> newTags) {
        this.tags = newTags == null ? java.util.List.of() : java.util.List.copyOf(newTags);
    }

    /** Current rank mode for this row. Never {@code null}.
     *  Defaults to {@link HandEquity#PCT_TO_SEAT}. */
    private volatile com.ixmemex.evlador.eval.HandEquity rankMode =
            com.ixmemex.evlador.eval.HandEquity.PCT_TO_SEAT;

    public com.ixmemex.evlador.eval.HandEquity getRankMode() {
        return rankMode;
    }

    /**
     * A null mode falls back to PCT_TO_SEAT, which is how the field stays non-null.
     */
    public void setRankMode(com.ixmemex.evlador.eval.HandEquity mode) {
        this.rankMode = mode == null
                ? com.ixmemex.evlador.eval.HandEquity.PCT_TO_SEAT : mode;
    }

    /**
     * Looks the formula up by exact name and formats its weight through formatNumber. Unknown
     * names give "--".
     */
    public String formatStat(String formulaName) {
        if (formulasByName != null && formulasByName.containsKey(formulaName)) {
            CustomFormula2 formula = formulasByName.get(formulaName);
            return formatNumber(formula.getWeight(), format);
        }
        return "--";
    }

    /**
     * NaN and infinities print "--". Values above 10 or below -10 are rounded to a whole number
     * with Math.round, so 12.6 gives "13" and -12.5 gives "-12". Values from -10 to 10 inclusive
     * use the pattern, so 10.0 gives "10" and 3.14159 gives "3.14".
     */
    static String formatNumber(double value, DecimalFormat format) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "--";
        }

        if (value > 10 || value < -10) {
            return ""+Math.round(value);
        }

        return format.format(value);
    }

    /**
     * Public factory with the same argument rules as the private constructor: leaksPanel and
     * formulas may be null.
     */
    public static PlayerHudSummary create(PlayerStatisticsReport statistics, List<Cards> recentCards, @javax.annotation.Nullable Hand hand, @javax.annotation.Nonnull SharkScopePlayerInfo sharkScoreReport, PlayerLeaksInfoPanel leaksPanel, List<CustomFormula2> formulas, boolean live) {
        return new PlayerHudSummary(statistics, recentCards, hand, sharkScoreReport, leaksPanel, formulas, live);
    }

    public SeatedPlayer getPlayer() {
        return player;
    }



    public SharkScopePlayerInfo getSharkScoreReport() {
        return sharkScoreReport;
    }

}
