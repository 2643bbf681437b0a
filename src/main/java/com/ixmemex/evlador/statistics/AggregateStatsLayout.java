/*
 * Builds, once when the class is initialized, an immutable tree of sections, blocks, rows and
 * cells that describes the My Stats detail panel, and hands that same tree out from sections().
 * Each block names its columns; each row holds its overall statistic, a message key for its
 * description and the cells that break it down, which row() makes by pairing cell statistics with
 * a column list in order. A row's cells need not fill every column of its block, and a row with no
 * cells shows only its overall figure.
 */
package com.ixmemex.evlador.statistics;

import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.StatisticCategory;

import java.util.List;

import static com.ixmemex.evlador.hud.HUDStatistic.*;

/**
 * The statistics of the My Stats page, laid out as the detailed statistics panel shows them: a
 * section per category, each holding blocks of rows whose cells break the row's statistic down by
 * position or by street.
 */
public final class AggregateStatsLayout {

    /** The columns a block breaks its statistics down by, in display order. */
    public enum Breakdown {
        /**
         * Six position columns, the in-position and out-of-position pair, and the three postflop
         * streets; the constants below pick subsets of these in display order.
         */
        EP, MP, CO, BTN, SB, BB, IP, OOP, FLOP, TURN, RIVER
    }

    /**
     * title selects the category heading; blocks appear in list order.
     */
    public record Section(StatisticCategory title, List<Block> blocks) {
    }

    /**
     * breakdowns is the block's column header; each row's cells name which of these columns they
     * fill.
     */
    public record Block(List<Breakdown> breakdowns, List<Row> rows) {
    }

    /**
     * descriptionKey is a message key; cells may be empty, and may cover fewer or different
     * columns than the block's.
     */
    public record Row(HUDStatistic statistic, String descriptionKey, List<Cell> cells) {
    }

    /**
     * One breakdown figure: statistic is the value shown in the column named by breakdown.
     */
    public record Cell(HUDStatistic statistic, Breakdown breakdown) {
    }

    /**
     * These column lists must stay above SECTIONS: static fields initialize in textual order, and
     * a list declared below would still be null when row() calls get on it, so class loading would
     * fail.
     */
    private static final List<Breakdown> POSITIONS = List.of(Breakdown.EP, Breakdown.MP, Breakdown.CO,
            Breakdown.BTN, Breakdown.SB, Breakdown.BB);
    private static final List<Breakdown> IP_OOP = List.of(Breakdown.IP, Breakdown.OOP);
    /**
     * Streets first, then position, so a row of three street cells fills FLOP, TURN and RIVER and
     * leaves IP and OOP empty.
     */
    private static final List<Breakdown> STREETS_IP_OOP = List.of(Breakdown.FLOP, Breakdown.TURN, Breakdown.RIVER,
            Breakdown.IP, Breakdown.OOP);
    /**
     * Only the seats that take part in a blind steal.
     */
    private static final List<Breakdown> STEAL_POSITIONS = List.of(Breakdown.BTN, Breakdown.SB, Breakdown.BB);

    /**
     * Lists keep their order, which is the display order. Worked cases: the VPIP row pairs six
     * statistics with POSITIONS, so its EP cell holds VOLUNTARILY_PUT_MONEY_IN_POT_EP;
     * AGGRESSION_FREQUENCY has three cells for five columns and gets only FLOP, TURN and RIVER;
     * FOLDED_TO_DONK_BET uses IP_OOP inside the streets block, so its cells land under IP and OOP;
     * steal rows given List.of(SB, BB) fill SB and BB and leave BTN blank, while
     * BLIND_STEAL_PERCENTAGE with STEAL_POSITIONS fills BTN and SB and leaves BB blank.
     */
    private static final List<Section> SECTIONS = List.of(
            new Section(StatisticCategory.PREFLOP, List.of(
                    new Block(POSITIONS, List.of(
                            row(VOLUNTARILY_PUT_MONEY_IN_POT, "dashboard.vpip.description", POSITIONS,
                                    VOLUNTARILY_PUT_MONEY_IN_POT_EP, VOLUNTARILY_PUT_MONEY_IN_POT_MP, VOLUNTARILY_PUT_MONEY_IN_POT_CO,
                                    VOLUNTARILY_PUT_MONEY_IN_POT_BTN, VOLUNTARILY_PUT_MONEY_IN_POT_SB, VOLUNTARILY_PUT_MONEY_IN_POT_BB),
                            row(PREFLOP_RAISED_PERCENTAGE, "dashboard.preflopraise.description", POSITIONS,
                                    PREFLOP_RAISED_PERCENTAGE_EP, PREFLOP_RAISED_PERCENTAGE_MP, PREFLOP_RAISED_PERCENTAGE_CO,
                                    PREFLOP_RAISED_PERCENTAGE_BTN, PREFLOP_RAISED_PERCENTAGE_SB, PREFLOP_RAISED_PERCENTAGE_BB),
                            row(FLOPS_SEEN_PERCENTAGE, "dashboard.flopsseen.description", List.of()),
                            row(PREFLOP_CALLED_PERCENTAGE, "dashboard.calledpreflopraise.description", List.of()),
                            row(UNOPENED_PREFLOP_RAISED_PERCENTAGE, "dashboard.unopenedpreflopraise.description", POSITIONS,
                                    UNOPENED_PREFLOP_RAISED_PERCENTAGE_EP, UNOPENED_PREFLOP_RAISED_PERCENTAGE_MP,
                                    UNOPENED_PREFLOP_RAISED_PERCENTAGE_CO, UNOPENED_PREFLOP_RAISED_PERCENTAGE_BTN,
                                    UNOPENED_PREFLOP_RAISED_PERCENTAGE_SB, UNOPENED_PREFLOP_RAISED_PERCENTAGE_BB),
                            row(THREE_BET_PERCENTAGE, "dashboard.threebetpreflop.description", POSITIONS,
                                    THREE_BET_PERCENTAGE_EP, THREE_BET_PERCENTAGE_MP, THREE_BET_PERCENTAGE_CO,
                                    THREE_BET_PERCENTAGE_BTN, THREE_BET_PERCENTAGE_SB, THREE_BET_PERCENTAGE_BB),
                            row(FOUR_BET_PERCENTAGE, "dashboard.fourbetpreflop.description", POSITIONS,
                                    FOUR_BET_PERCENTAGE_EP, FOUR_BET_PERCENTAGE_MP, FOUR_BET_PERCENTAGE_CO,
                                    FOUR_BET_PERCENTAGE_BTN, FOUR_BET_PERCENTAGE_SB, FOUR_BET_PERCENTAGE_BB))),
                    new Block(IP_OOP, List.of(
                            row(CALLED_THREE_BET, "dashboard.calledthreebetpreflop.description", IP_OOP,
                                    CALLED_THREE_BET_IN_POSITION, CALLED_THREE_BET_OUT_OF_POSITION),
                            row(FOLDED_TO_THREE_BET, "dashboard.foldedtothreebetpreflop.description", IP_OOP,
                                    FOLDED_TO_THREE_BET_IN_POSITION, FOLDED_TO_THREE_BET_OUT_OF_POSITION),
                            row(LIMPED, "dashboard.limped.description", List.of()),
                            row(LIMP_FOLDED, "dashboard.limpfolded.description", List.of()),
                            row(FOLDED_TO_FOUR_BET, "dashboard.foldedtofourbetpreflop.description", IP_OOP,
                                    FOLDED_TO_FOUR_BET_IN_POSITION, FOLDED_TO_FOUR_BET_OUT_OF_POSITION),
                            row(SQUEEZE_BET_PREFLOP, "dashboard.squeezebetpreflop.description", IP_OOP,
                                    SQUEEZE_BET_IN_POSITION, SQUEEZE_BET_OUT_OF_POSITION),
                            row(FOLDED_TO_SQUEEZE_BET_WHEN_RAISER, "dashboard.foldedtosqueezebetwhenraiser.description", List.of()),
                            row(FOLDED_TO_SQUEEZE_BET_WHEN_CALLER, "dashboard.foldedtosqueezebetwhencaller.description", List.of()))))),
            new Section(StatisticCategory.POSTFLOP, List.of(
                    new Block(STREETS_IP_OOP, List.of(
                            row(AGGRESSION_FREQUENCY, "dashboard.postflopaggressionfrequency.description", STREETS_IP_OOP,
                                    AGGRESSION_FREQUENCY_FLOP, AGGRESSION_FREQUENCY_TURN, AGGRESSION_FREQUENCY_RIVER),
                            row(AGGRESSION_FACTOR, "dashboard.postflopaggressionfactor.description", List.of()),
                            row(CHECK_RAISED_PERCENTAGE, "dashboard.checkraised.description", STREETS_IP_OOP,
                                    CHECK_RAISED_FLOP_PERCENTAGE, CHECK_RAISED_TURN_PERCENTAGE, CHECK_RAISED_RIVER_PERCENTAGE),
                            row(CHECK_FOLDED_PERCENTAGE, "dashboard.checkfolded.description", STREETS_IP_OOP,
                                    CHECK_FOLDED_FLOP_PERCENTAGE, CHECK_FOLDED_TURN_PERCENTAGE, CHECK_FOLDED_RIVER_PERCENTAGE),
                            row(FOLDED_TO_CHECK_RAISED_PERCENTAGE, "dashboard.foldedtocheckraised.description", List.of()),
                            row(CONTINUATION_BET, "dashboard.continuationbet.description", STREETS_IP_OOP,
                                    CONTINUATION_BET_FLOP, CONTINUATION_BET_TURN, CONTINUATION_BET_RIVER,
                                    CONTINUATION_BET_IN_POSITION, CONTINUATION_BET_OUT_OF_POSITION),
                            row(FOLDED_TO_CONTINUATION_BET, "dashboard.foldedtocontinuationbet.description", STREETS_IP_OOP,
                                    FOLDED_TO_CONTINUATION_BET_ON_FLOP, FOLDED_TO_CONTINUATION_BET_ON_TURN,
                                    FOLDED_TO_CONTINUATION_BET_ON_RIVER, FOLDED_TO_CONTINUATION_BET_IN_POSITION,
                                    FOLDED_TO_CONTINUATION_BET_OUT_OF_POSITION),
                            row(RAISED_CONTINUATION_BET, "dashboard.raisedcontinuationbet.description", List.of()),
                            row(FOLDED_TO_CONTINUATION_BET_RAISE, "dashboard.foldedtocontinuationbetraise.description", List.of()),
                            row(CBET_ON_3BET_POT, "dashboard.continuationbetonthreebetpot.description", List.of()),
                            row(FOLDED_TO_CBET_ON_3BET_POT, "dashboard.foldedtocontinuationbetonthreebetpot.description", List.of()),
                            row(DONK_BET, "dashboard.donkbet.description", STREETS_IP_OOP,
                                    DONK_BET_FLOP, DONK_BET_TURN, DONK_BET_RIVER, DONK_BET_IN_POSITION, DONK_BET_OUT_OF_POSITION),
                            row(FOLDED_TO_DONK_BET, "dashboard.foldedtodonkbet.description", IP_OOP,
                                    FOLDED_TO_DONK_BET_IN_POSITION, FOLDED_TO_DONK_BET_OUT_OF_POSITION),
                            row(CALLED_DONK_BET, "dashboard.calleddonkbet.description", List.of()),
                            row(WENT_TO_SHOWDOWN, "dashboard.wenttoshowdown.description", List.of()),
                            row(WON_AT_SHOWDOWN, "dashboard.wonatshowdown.description", List.of()),
                            row(WON_WITHOUT_SHOWDOWN, "dashboard.wonwithoutshowdown.description", List.of()),
                            row(WON_WHEN_SAW_FLOP, "dashboard.wonwhensawflop.description", List.of()))))),
            new Section(StatisticCategory.STEAL, List.of(
                    new Block(STEAL_POSITIONS, List.of(
                            row(BLIND_STEAL_PERCENTAGE, "dashboard.blindstealingattempts.description", STEAL_POSITIONS,
                                    BLIND_STEAL_BTN_PERCENTAGE, BLIND_STEAL_SB_PERCENTAGE),
                            row(FOLDED_TO_STEAL_PERCENTAGE, "dashboard.foldedtoblindstealattempt.description",
                                    List.of(Breakdown.SB, Breakdown.BB),
                                    FOLDED_SMALL_BLIND_TO_STEAL_PERCENTAGE, FOLDED_BIG_BLIND_TO_STEAL_PERCENTAGE),
                            row(CALLED_STEAL_ATTEMPT_PERCENTAGE, "dashboard.calledstealattempt.description",
                                    List.of(Breakdown.SB, Breakdown.BB),
                                    CALLED_STEAL_ATTEMPT_SB_PERCENTAGE, CALLED_STEAL_ATTEMPT_BB_PERCENTAGE),
                            row(RESTEAL_ATTEMPT_PERCENTAGE, "dashboard.raisedstealattempt.description",
                                    List.of(Breakdown.SB, Breakdown.BB),
                                    RESTEAL_ATTEMPT_SB_PERCENTAGE, RESTEAL_ATTEMPT_BB_PERCENTAGE),
                            row(FOLDED_TO_RESTEAL_ATTEMPT_PERCENTAGE, "dashboard.foldedtorestealattempt.description", STEAL_POSITIONS,
                                    FOLDED_TO_RESTEAL_ATTEMPT_BTN_PERCENTAGE, FOLDED_TO_RESTEAL_ATTEMPT_SB_PERCENTAGE))))));

    /**
     * Not instantiable; the layout is reached only through sections().
     */
    private AggregateStatsLayout() {
    }

    public static List<Section> sections() {
        // The same list on every call; List.of lists throw UnsupportedOperationException on
        // change, so callers cannot alter the layout.
        return SECTIONS;
    }

    /** A row whose cells take the columns in order, one statistic each, as far as they go. */
    private static Row row(HUDStatistic statistic, String descriptionKey, List<Breakdown> columns, HUDStatistic... cells) {
        // Sized by the cells given, not by the columns, so trailing columns without a statistic
        // get no cell.
        Cell[] result = new Cell[cells.length];
        for (int i = 0; i < cells.length; i++) {
            // Cell i takes column i. More cells than columns would throw IndexOutOfBoundsException
            // here, and since this runs while SECTIONS is built, the class would fail to load.
            result[i] = new Cell(cells[i], columns.get(i));
        }
        // List.of copies the array into an immutable list, so the row cannot change afterwards.
        return new Row(statistic, descriptionKey, List.of(result));
    }
}
