/*
 * Builds the fixed, ordered list of hand-fact groups that a statistics menu shows. Each group is a
 * title plus a sequence of entries, and each entry is either a fact or a separator. getGroups
 * assembles a new list on every call through the group and fact helpers, so group titles are
 * looked up again each time, from category names or from translation keys. Separators are one
 * shared entry with no fact, and they count toward a group's length when isMultiColumn compares it
 * with the column size. Whether the menu also offers matching any of the chosen facts depends only
 * on the version gate.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.hud.StatisticCategory;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.MajorVersionGate;
import com.ixmemex.evlador.translations.Translations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The hand facts the filter bar's statistics menu offers, grouped as the menu shows them.
 * Groups longer than one menu column are laid out in several columns.
 */
public final class StatisticCriteria {

    /**
     * Entries per menu column. A group needs more than one column only once its entry count,
     * separators included, goes past this value, so a group of exactly 20 stays in one column.
     */
    private static final int ITEMS_PER_COLUMN = 20;

    /**
     * A single shared instance serves as every separator, which works because an entry cannot
     * change after construction. Callers must test isSeparator rather than compare facts, since
     * getFact returns null for it.
     */
    private static final StatisticEntry SEPARATOR = new StatisticEntry(null);

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private StatisticCriteria() {
    }

    /** Matching any of the chosen facts, not only all of them, is a version 9 choice. */
    public static boolean isCombinationChoiceShown() {
        // The gate is asked on every call, and nothing is cached here.
        return MajorVersionGate.isV9Enabled();
    }

    /**
     * Returns a new list on each call, in menu order, so a caller that adds or removes groups does
     * not affect later calls. The order of facts within each group is their display order.
     */
    public static List<StatisticGroup> getGroups() {
        List<StatisticGroup> groups = new ArrayList<>();
        // The preflop group holds 33 entries, 30 facts and 3 separators, so isMultiColumn is true
        // for it because 33 > 20.
        groups.add(group(StatisticCategory.PREFLOP.toString(),
                    fact(HandPlayerFact.VPIP),
                    fact(HandPlayerFact.PREFLOP_RAISED),
                    fact(HandPlayerFact.CALLED_PREFLOP_RAISE),
                    fact(HandPlayerFact.CALLED_PREFLOP_RAISE_OPPORTUNITY),
                    fact(HandPlayerFact.UNOPENED_PREFLOP_RAISED),
                    fact(HandPlayerFact.UNOPENED_PREFLOP_RAISED_OPPORTUNITY),
                    SEPARATOR,
                    fact(HandPlayerFact.THREE_BET_PREFLOP),
                    fact(HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY),
                    fact(HandPlayerFact.FOLDED_TO_PREFLOP_THREE_BET),
                    fact(HandPlayerFact.FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY),
                    fact(HandPlayerFact.FOLDED_TO_THREE_BET_IN_POSITION),
                    fact(HandPlayerFact.FOLDED_TO_THREE_BET_IN_POSITION_OPPORTUNITY),
                    fact(HandPlayerFact.FOLDED_TO_THREE_BET_OUT_OF_POSITION),
                    fact(HandPlayerFact.FOLDED_TO_THREE_BET_OUT_OF_POSITION_OPPORTUNITY),
                    fact(HandPlayerFact.CALLED_THREE_BET),
                    fact(HandPlayerFact.CALLED_THREE_BET_OPPORTUNITY),
                    fact(HandPlayerFact.CALLED_THREE_BET_IN_POSITION),
                    fact(HandPlayerFact.CALLED_THREE_BET_IN_POSITION_OPPORTUNITY),
                    fact(HandPlayerFact.CALLED_THREE_BET_OUT_OF_POSITION),
                    fact(HandPlayerFact.CALLED_THREE_BET_OUT_OF_POSITION_OPPORTUNITY),
                    SEPARATOR,
                    fact(HandPlayerFact.FOUR_BET_PREFLOP),
                    fact(HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY),
                    fact(HandPlayerFact.FOLDED_TO_PREFLOP_FOUR_BET),
                    fact(HandPlayerFact.FOLDED_TO_PREFLOP_FOUR_BET_OPPORTUNITY),
                    fact(HandPlayerFact.FOLDED_TO_FOUR_BET_IN_POSITION),
                    fact(HandPlayerFact.FOLDED_TO_FOUR_BET_IN_POSITION_OPPORTUNITY),
                    fact(HandPlayerFact.FOLDED_TO_FOUR_BET_OUT_OF_POSITION),
                    fact(HandPlayerFact.FOLDED_TO_FOUR_BET_OUT_OF_POSITION_OPPORTUNITY),
                    SEPARATOR,
                    fact(HandPlayerFact.LIMPED),
                    fact(HandPlayerFact.LIMP_FOLDED)));
        // Holds 10 entries, two of them separators, so it fits in one column. Its title, like the
        // preflop one, comes from a category name rather than a translation key.
        groups.add(group(StatisticCategory.STEAL.toString(),
                    fact(HandPlayerFact.BLIND_STEAL_ATTEMPT),
                    fact(HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY),
                    SEPARATOR,
                    fact(HandPlayerFact.FACING_STEAL_ATTEMPT),
                    fact(HandPlayerFact.FOLDED_TO_STEAL_ATTEMPT),
                    fact(HandPlayerFact.RESTEAL_ATTEMPT),
                    fact(HandPlayerFact.CALLED_STEAL_ATTEMPT),
                    SEPARATOR,
                    fact(HandPlayerFact.FOLDED_TO_RESTEAL),
                    fact(HandPlayerFact.FOLDED_TO_RESTEAL_OPPORTUNITY)));
        // From here on, group titles come from translation keys, resolved each time getGroups
        // runs.
        groups.add(group(Translations.translate("hud.statistics.squeezebetpreflop"),
                    fact(HandPlayerFact.SQUEEZE_BET),
                    fact(HandPlayerFact.SQUEEZE_BET_OPPORTUNITY),
                    fact(HandPlayerFact.SQUEEZE_BET_IN_POSITION),
                    fact(HandPlayerFact.SQUEEZE_BET_IN_POSITION_OPPORTUNITY),
                    fact(HandPlayerFact.SQUEEZE_BET_OUT_OF_POSITION),
                    fact(HandPlayerFact.SQUEEZE_BET_OUT_OF_POSITION_OPPORTUNITY),
                    fact(HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_RAISER),
                    fact(HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_RAISER_OPPORTUNITY),
                    fact(HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_CALLER),
                    fact(HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_CALLER_OPPORTUNITY)));
        // Holds 31 facts with no separators, which makes this the other multi-column group besides
        // preflop.
        groups.add(group(Translations.translate("hud.statistics.continuationbet"),
                    fact(HandPlayerFact.CONTINUATION_BET),
                    fact(HandPlayerFact.CONTINUATION_BET_OPPORTUNITY),
                    fact(HandPlayerFact.FACING_CONTINUATION_BET),
                    fact(HandPlayerFact.FOLDED_TO_CONTINUATION_BET),
                    fact(HandPlayerFact.RAISED_CONTINUATION_BET),
                    fact(HandPlayerFact.CONTINUATION_BET_FLOP),
                    fact(HandPlayerFact.CONTINUATION_BET_FLOP_OPPORTUNITY),
                    fact(HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_FLOP),
                    fact(HandPlayerFact.FACING_CONTINUATION_BET_ON_FLOP),
                    fact(HandPlayerFact.CONTINUATION_BET_FLOP_ON_3BET_POT),
                    fact(HandPlayerFact.CONTINUATION_BET_FLOP_ON_3BET_POT_OPPORTUNITY),
                    fact(HandPlayerFact.FOLDED_TO_CONTINUATION_BET_FLOP_ON_3BET_POT),
                    fact(HandPlayerFact.FOLDED_TO_CONTINUATION_BET_FLOP_ON_3BET_POT_OPPORTUNITY),
                    fact(HandPlayerFact.CONTINUATION_BET_TURN),
                    fact(HandPlayerFact.CONTINUATION_BET_TURN_OPPORTUNITY),
                    fact(HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_TURN),
                    fact(HandPlayerFact.FACING_CONTINUATION_BET_ON_TURN),
                    fact(HandPlayerFact.CONTINUATION_BET_RIVER),
                    fact(HandPlayerFact.CONTINUATION_BET_RIVER_OPPORTUNITY),
                    fact(HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_RIVER),
                    fact(HandPlayerFact.FACING_CONTINUATION_BET_ON_RIVER),
                    fact(HandPlayerFact.FOLDED_TO_CONTINUATION_BET_RAISE),
                    fact(HandPlayerFact.FOLDED_TO_CONTINUATION_BET_RAISE_OPPORTUNITY),
                    fact(HandPlayerFact.CONTINUATION_BET_IN_POSITION),
                    fact(HandPlayerFact.CONTINUATION_BET_IN_POSITION_OPPORTUNITY),
                    fact(HandPlayerFact.CONTINUATION_BET_OUT_OF_POSITION),
                    fact(HandPlayerFact.CONTINUATION_BET_OUT_OF_POSITION_OPPORTUNITY),
                    fact(HandPlayerFact.FOLDED_TO_CONTINUATION_BET_IN_POSITION),
                    fact(HandPlayerFact.FACING_CONTINUATION_BET_IN_POSITION),
                    fact(HandPlayerFact.FOLDED_TO_CONTINUATION_BET_OUT_OF_POSITION),
                    fact(HandPlayerFact.FACING_CONTINUATION_BET_OUT_OF_POSITION)));
        // Holds 19 facts, one short of the column size, so it stays in one column. Adding two more
        // would switch it to multi-column.
        groups.add(group(Translations.translate("hud.statistics.donkbet"),
                    fact(HandPlayerFact.DONK_BET),
                    fact(HandPlayerFact.DONK_BET_OPPORTUNITY),
                    fact(HandPlayerFact.DONK_BET_FLOP),
                    fact(HandPlayerFact.DONK_BET_FLOP_OPPORTUNITY),
                    fact(HandPlayerFact.DONK_BET_TURN),
                    fact(HandPlayerFact.DONK_BET_TURN_OPPORTUNITY),
                    fact(HandPlayerFact.DONK_BET_RIVER),
                    fact(HandPlayerFact.DONK_BET_RIVER_OPPORTUNITY),
                    fact(HandPlayerFact.FACING_DONK_BET),
                    fact(HandPlayerFact.FOLDED_TO_DONK_BET),
                    fact(HandPlayerFact.CALLED_DONK_BET),
                    fact(HandPlayerFact.DONK_BET_IN_POSITION),
                    fact(HandPlayerFact.DONK_BET_IN_POSITION_OPPORTUNITY),
                    fact(HandPlayerFact.DONK_BET_OUT_OF_POSITION),
                    fact(HandPlayerFact.DONK_BET_OUT_OF_POSITION_OPPORTUNITY),
                    fact(HandPlayerFact.FOLDED_TO_DONK_BET_IN_POSITION),
                    fact(HandPlayerFact.FOLDED_TO_DONK_BET_IN_POSITION_OPPORTUNITY),
                    fact(HandPlayerFact.FOLDED_TO_DONK_BET_OUT_OF_POSITION),
                    fact(HandPlayerFact.FOLDED_TO_DONK_BET_OUT_OF_POSITION_OPPORTUNITY)));
        // The smallest group of action facts, with two facts each paired with its opportunity
        // fact.
        groups.add(group(Translations.translate("hud.statistics.checkraised"),
                    fact(HandPlayerFact.CHECK_RAISED),
                    fact(HandPlayerFact.CHECK_RAISED_OPPORTUNITY),
                    fact(HandPlayerFact.FOLDED_TO_CHECK_RAISED),
                    fact(HandPlayerFact.FOLDED_TO_CHECK_RAISED_OPPORTUNITY)));
        // These three facts have no opportunity counterparts, unlike most of the groups above.
        groups.add(group(Translations.translate("hud.statistics.showdown"),
                    fact(HandPlayerFact.WENT_TO_SHOWDOWN),
                    fact(HandPlayerFact.WON_AT_SHOWDOWN),
                    fact(HandPlayerFact.WON_WITHOUT_SHOWDOWN)));
        return groups;
    }

    /**
     * Arrays.asList wraps the varargs array in a fixed-size list: set works, but add or remove
     * throws UnsupportedOperationException. getEntries hands out that same list.
     */
    private static StatisticGroup group(String title, StatisticEntry... entries) {
        return new StatisticGroup(title, Arrays.asList(entries));
    }

    /**
     * A non-null fact yields a selectable entry. A null fact would yield an entry that reports
     * itself as a separator, which is exactly how SEPARATOR is made.
     */
    private static StatisticEntry fact(HandPlayerFact fact) {
        return new StatisticEntry(fact);
    }

    /** One submenu of facts. */
    public static final class StatisticGroup {
        private final String title;
        /**
         * Stored as given rather than copied, so the group exposes the list it was built with.
         */
        private final List<StatisticEntry> entries;

        StatisticGroup(String title, List<StatisticEntry> entries) {
            this.title = title;
            this.entries = entries;
        }

        public String getTitle() {
            return title;
        }

        public List<StatisticEntry> getEntries() {
            return entries;
        }

        /**
         * Always empty, because groups built here never nest. Callers that walk sub-groups
         * therefore see only the top level.
         */
        public List<StatisticGroup> getSubGroups() {
            return Collections.emptyList();
        }

        public boolean isMultiColumn() {
            // Separators count too. For example, the preflop group's 33 entries exceed 20, while
            // the donk bet group's 19 do not.
            return entries.size() > ITEMS_PER_COLUMN;
        }
    }

    /** A fact, or a separator between facts. */
    public static final class StatisticEntry {
        /**
         * Null marks a separator, and every other entry carries the fact it offers.
         */
        private final HandPlayerFact fact;

        StatisticEntry(HandPlayerFact fact) {
            this.fact = fact;
        }

        public boolean isSeparator() {
            return fact == null;
        }

        /**
         * Returns null for separators, so check isSeparator first.
         */
        public HandPlayerFact getFact() {
            return fact;
        }
    }
}
