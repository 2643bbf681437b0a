/*
 * Turns a FilterState into a FilterSet, one criterion per selected option, and turns a FilterSet
 * back into a comma-separated summary string. buildFilter only reads the state's getters. It
 * chains withCriterion calls, assigning each result back and returning the last. describe walks
 * the set's criteria and picks a rendering for each: first by criterion class, then by the runtime
 * type of getValue. Every item it writes goes through appendItem, which owns the ", " separator.
 * describeHandTypes reads hand-type ranges the same way buildFilter does, toJsonArray writes enum
 * names as JSON, and main prints a sample description.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.BuyIn;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.model.StakeLevel;
import com.ixmemex.evlador.model.tournaments.TournamentKind;
import com.ixmemex.evlador.model.tournaments.TournamentSize;
import com.ixmemex.evlador.model.tournaments.TournamentStage;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.TableSize;
import org.annotation.marker.UiComponentMarker;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class FilterUtils {

    /**
     * Criteria are appended in a fixed order: chip type, time window, table sizes, game types and
     * so on down to tournament formats. Because each withCriterion result is assigned back to
     * filter, dropping an assignment would silently lose that criterion.
     */
    public static FilterSet buildFilter(FilterState state) {
        // The chip type criterion is always added first, so every filter built here carries one
        // even when nothing else is selected.
        FilterSet filter = FilterSet.empty().withCriterion(new ChipTypeFilter(state.getChipType()));
        FilterState.SessionSelection session = state.getSessionSelection();
        // Both windows are read before the chain below decides between them; null means that
        // window was not chosen.
        FilterState.RecentWindow recent = state.getRecentWindow();
        // Only one time window applies: a recent window wins over a session, which wins over a
        // date range; DateRange.MAX adds no criterion at all.
        if (recent != null) {
            filter = filter.withCriterion(new RecentCriterion(recent.getMinutes(), recent.getLabel()));
        } else if (session != null) {
            filter = filter.withCriterion(new SessionFilter(session.getSessionIds(), session.getLabel()));
        } else if (state.getDateRange() != DateRange.MAX) {
            filter = filter.withCriterion(new DateRangeFilter(state.getDateRange()));
        }
        Set<TableSize> tableSizes = state.getTableSizes();
        // An empty set means no restriction, so no criterion is added; the same rule holds for
        // each set and map below.
        if (!tableSizes.isEmpty()) {
            // toArray with a zero-length typed array returns a TableSize[] sized to the set, in
            // the set's iteration order; the other sets below are converted the same way.
            TableSize[] array = tableSizes.toArray(new TableSize[0]);
            filter = filter.withCriterion(new TableSizeFilter(array));
        }
        Set<GameType> gameTypes = state.getGameTypes();
        if (!gameTypes.isEmpty()) {
            GameType[] gameTypeArray = gameTypes.toArray(new GameType[0]);
            filter = filter.withCriterion(new GameTypeFilter(gameTypeArray));
        }
        Set<Position> positions = state.getPositions();
        if (!positions.isEmpty()) {
            Position[] positionArray = positions.toArray(new Position[0]);
            filter = filter.withCriterion(new PositionCriterion(positionArray));
        }
        Set<PokerNetwork> networks = state.getPokerNetworks();
        if (!networks.isEmpty()) {
            PokerNetwork[] networkArray = networks.toArray(new PokerNetwork[0]);
            filter = filter.withCriterion(new PokerNetworkCriterion(networkArray));
        }
        if (state.isStarredOnly()) {
            // The shared StarredHandsFilter.INSTANCE is reused rather than creating a new
            // criterion per build.
            filter = filter.withCriterion(StarredHandsFilter.INSTANCE);
        }
        if (state.getHandNote() != null) {
            // Only null skips this criterion. An empty or blank note still adds one, because
            // HandNoteFilter strips it to "" and "" matches any noted hand.
            filter = filter.withCriterion(new HandNoteFilter(state.getHandNote()));
        }
        TournamentKind tournamentKind = state.getTournamentKind();
        if (tournamentKind != null) {
            filter = filter.withCriterion(new TournamentKindFilter(tournamentKind));
        }
        TournamentStage tournamentStage = state.getTournamentStage();
        if (tournamentStage != null) {
            filter = filter.withCriterion(new TournamentStageFilter(tournamentStage));
        }
        // A third FastFold state leaves fast-fold hands unfiltered; only TRUE and FALSE add a
        // criterion.
        switch (state.getFastFold()) {
            // The switch has no null case, so getFastFold is expected to return a non-null value.
            case TRUE -> filter = filter.withCriterion(new FastFoldFilter(true));
            case FALSE -> filter = filter.withCriterion(new FastFoldFilter(false));
            default -> { /* no filter */ }
        }
        Set<HandTypeCategory> handTypeCategories = state.getHandTypeCategories();
        if (!handTypeCategories.isEmpty()) {
            HandTypeCategory[] handTypeCategoryArray = handTypeCategories.toArray(new HandTypeCategory[0]);
            filter = filter.withCriterion(new HandTypeCategoryFilter(handTypeCategoryArray));
        }
        // Arrays use identity equality, so two ranges with the same entries can both sit in this
        // set.
        Set<HandType[]> handTypes = state.getHandTypeRanges();
        if (!handTypes.isEmpty()) {
            // Only the first range in the set is used, and it must hold at least two entries,
            // start then end; a null entry adds no range.
            HandType[] handTypeArray = handTypes.iterator().next();
            if (handTypeArray != null) {
                // The range is passed as the ids of the first two entries; any entries past index
                // 1 are ignored.
                filter = filter.withCriterion(new HandTypeRangeFilter(handTypeArray[0].getId(), handTypeArray[1].getId()));
            }
        }
        // Combination of stats
        Map<HandPlayerFact, Boolean> stats = state.getStatistics();
        if (!stats.isEmpty()) {
            // ANY uses StatisticCriterion.ofAny; every other combination uses the plain
            // constructor. The map is copied so later changes to the state do not reach the
            // filter.
            StatisticCriterion combinationOfStats = state.getStatisticCombination() == StatisticCriterion.Combination.ANY ? StatisticCriterion.ofAny(ImmutableMap.copyOf(stats)) : new StatisticCriterion(ImmutableMap.copyOf(stats));
            filter = filter.withCriterion(combinationOfStats);
        }
        Set<BuyIn> tournamentBuyIn = state.getTournamentBuyIns();
        if (!tournamentBuyIn.isEmpty()) {
            BuyIn[] array = tournamentBuyIn.toArray(new BuyIn[0]);
            filter = filter.withCriterion(new TournamentBuyInFilter(array));
        }
        Set<BuyIn> descriptionBuyin = state.getDescriptionBuyIns();
        if (!descriptionBuyin.isEmpty()) {
            BuyIn[] array = descriptionBuyin.toArray(new BuyIn[0]);
            filter = filter.withCriterion(new DescriptionBuyinFilter(array));
        }
        Set<TournamentSize> tournamentSize = state.getTournamentSizes();
        if (!tournamentSize.isEmpty()) {
            TournamentSize[] array = tournamentSize.toArray(new TournamentSize[0]);
            filter = filter.withCriterion(new TournamentSizeFilter(array));
        }
        Set<StakeLevel> stakeLevels = state.getStakeLevels();
        if (!stakeLevels.isEmpty()) {
            StakeLevel[] array = stakeLevels.toArray(new StakeLevel[0]);
            filter = filter.withCriterion(new StakeLevelFilter(array));
        }
        Set<SeatedPlayer> heroes = state.getHeroes();
        if (!heroes.isEmpty()) {
            SeatedPlayer[] array = heroes.toArray(new SeatedPlayer[0]);
            filter = filter.withCriterion(new HeroFilter(array));
        }
        Map<TournamentFormat, Boolean> tournamentFormatFacts = state.getTournamentFormats();
        if (!tournamentFormatFacts.isEmpty()) {
            // Each format maps to a Boolean; the copy keeps later changes to the state's map out
            // of the filter.
            filter = filter.withCriterion(new TournamentFormatFilter(ImmutableMap.copyOf(tournamentFormatFacts)));
        }
        return filter;
    }

    @UiComponentMarker
    public static String describe(FilterSet filterSet, boolean forDb) {
        // Resolves Locale.getDefault() at call time, so a later setDefault changes what this
        // overload passes on.
        return describe(filterSet, Locale.getDefault(), forDb);
    }

    @SuppressWarnings("unchecked")
    @UiComponentMarker
    public static String describe(FilterSet filterSet, Locale locale, boolean forDb) {
        StringBuilder filterDescription = new StringBuilder();
        // Items appear in the order getCriteria yields them, which is the order the criteria were
        // added to the set.
        for (Filter criterion : filterSet.getCriteria()) {
            if (criterion instanceof ChipTypeFilter chipTypeFilter) {
                ChipType chipType = chipTypeFilter.getChipType();
                // Cash is left out of the summary, so a cash-only filter describes as an empty
                // string.
                if (chipType == ChipType.CASH) {
                    // do nothing
                } else {
                    // Non-cash chip types print through their toString.
                    appendItem(filterDescription, chipType.toString());
                }
            } else if (criterion instanceof StarredHandsFilter) {
                String starred = "starred";
                appendItem(filterDescription, starred);
            } else if (criterion instanceof FastFoldFilter) {
                // FastFoldFilter, SessionFilter and HandNoteFilter print through their own
                // toString, since appendItem takes any Object. For example, a HandNoteFilter with
                // note "bluff" prints "note~bluff", and one with an empty note prints "noted".
                appendItem(filterDescription, criterion);
            } else if (criterion instanceof SessionFilter) {
                appendItem(filterDescription, criterion);
            } else if (criterion instanceof HandNoteFilter) {
                appendItem(filterDescription, criterion);
            } else {
                // Criteria without a dedicated branch are rendered from the type of getValue: a
                // map, an object array, a Boolean, or anything else.
                Object filterValue = criterion.getValue();
                // Map values list each entry as "+column"/"-column" for Boolean values, else
                // "column=value"; e.g. {PREFLOP_RAISED: true} gives "+" followed by that fact's
                // database column.
                if (Map.class.isAssignableFrom(filterValue.getClass())) {
                    // The cast is unchecked, so any map reaches this point; that is why each key
                    // and value is type-checked below instead of being trusted as HandPlayerFact
                    // and Boolean.
                    Map<HandPlayerFact, Boolean> combinationStatistics = (Map<HandPlayerFact, Boolean>) filterValue;
                    for (Object key : combinationStatistics.keySet()) {
                        // HandPlayerFact keys use their database column, other keys their string form
                        String column;
                        if (key instanceof HandPlayerFact) {
                            HandPlayerFact handPlayerFact = (HandPlayerFact) key;
                            column = handPlayerFact.getDatabaseColumn();
                        } else {
                            // Keys that are not HandPlayerFact print through toString, so a map
                            // {BOUNTY: false} prints as "-" followed by that key's string form.
                            column = key.toString();
                        }
                        Object value = combinationStatistics.get(key);
                        if (value instanceof Boolean) {
                            appendItem(filterDescription, (((Boolean) value) ? "+" : "-") + column);
                        } else {
                            // Non-Boolean values use "column=value". For example, a key with
                            // database column "vpip" and value 3 prints "vpip=3".
                            appendItem(filterDescription, column + "=" + value.toString());
                        }
                    }
                } else if (filterValue instanceof Object[] filterArray) {
                    // With forDb, an empty item is appended only to add the ", " separator; e.g. a
                    // two-entry table size array gives "FIVE_PLAYERS, SIX_PLAYERS" rather than
                    // "tableSize[FIVE_PLAYERS, SIX_PLAYERS]"-style output.
                    if (!forDb) {
                        // In display form the criterion key and an opening bracket come first,
                        // e.g. "key[" for a table size criterion.
                        appendItem(filterDescription, criterion.getKey() + "[");
                    } else {
                        // An empty item only triggers the ", " separator when earlier items exist;
                        // as the first item it writes nothing at all.
                        appendItem(filterDescription, "");
                    }
                    // The elements are appended to the builder directly rather than through
                    // appendItem, so only the whole list gets one leading separator, not each
                    // element.
                    filterDescription.append(
                            Arrays.stream(filterArray)
                                    .map(Object::toString)
                                    .collect(Collectors.joining(", ")));
                    if (!forDb) {
                        // Closes the bracket opened by the display-form prefix above; forDb output
                        // has neither bracket.
                        filterDescription.append("]");
                    }
                } else if (filterValue instanceof Boolean) {
                    // A Boolean value becomes a sign in front of the criterion's own toString:
                    // true gives "+" and false gives "-".
                    appendItem(filterDescription, ((Boolean) filterValue ? "+" : "-") + criterion);
                } else {
                    appendItem(filterDescription, filterValue.toString());
                }
            }
        }

        // Returns "" when no criterion writes anything, as with a filter holding only the cash
        // chip type.
        return filterDescription.toString();
    }

    /**
     * Puts ", " before every item except the first.
     */
    private static void appendItem(StringBuilder filterDescription, Object item) {
        // An empty builder means this is the first item, so no separator is written before it.
        if (filterDescription.length() > 0) {
            filterDescription.append(", ");
        }
        filterDescription.append(item);
    }

    @UiComponentMarker
    public static JsonElement toJsonArray(Enum[] enums) {
        JsonArray jsonArray = new JsonArray();
        for (Enum aEnum : enums) {
            // name() is used rather than toString, so the JSON holds the constant names even for
            // an enum that overrides toString. An empty input array gives "[]".
            jsonArray.add(new JsonPrimitive(aEnum.name()));
        }
        return jsonArray;
    }

    /**
     * Mirrors buildFilter: only the first range is described, as "START,END"; null or empty input
     * gives "".
     */
    public static String describeHandTypes(Set<HandType[]> handTypes) {
        if (handTypes == null || handTypes.isEmpty()) {
            return "";
        }
        // Which array counts as first depends on the set's iteration order, just as in
        // buildFilter.
        HandType[] handTypeArray = handTypes.iterator().next();
        if (handTypeArray != null) {
            // Uses the constants' name(), whereas buildFilter passes getId() for the same two
            // entries.
            return handTypeArray[0].name() + "," + handTypeArray[1].name();
        } else {
            return "";
        }
    }

    /**
     * Prints a sample description of a filter holding one criterion of most kinds, under a Spanish
     * default locale, described with Locale.ROOT.
     */
    public static void main(String[] args) {
        UserDefaults.values();
        // The Spanish default locale is set even though the describe call below passes Locale.ROOT
        // explicitly.
        Locale.setDefault(Locale.forLanguageTag("es"));
        FilterSet filter = FilterSet.empty();
        filter = filter.withCriterion(new ChipTypeFilter(ChipType.PLAY_MONEY));
        filter = filter.withCriterion(new DateRangeFilter(DateRange.ONE_MONTH));
        filter = filter.withCriterion(new TableSizeFilter(TableSize.FIVE_PLAYERS, TableSize.SIX_PLAYERS));
        filter = filter.withCriterion(new GameTypeFilter(GameType.NO_LIMIT_TEXAS_HOLDEM));
        filter = filter.withCriterion(new PositionCriterion(Position.BUTTON));
        filter = filter.withCriterion(new PokerNetworkCriterion(PokerNetwork.POKER_STARS));
        filter = filter.withCriterion(StarredHandsFilter.INSTANCE);
        filter = filter.withCriterion(new FastFoldFilter(true));
        filter = filter.withCriterion(new StakeLevelFilter(new StakeLevel(1, 2L, 3L, 4L, 5L, 6L, true, false)));
        filter = filter.withCriterion(new HandTypeCategoryFilter(HandTypeCategory.HIGH_POCKET_PAIRS));
        filter = filter.withCriterion(new HeroFilter(new SeatedPlayer(new Player(PokerNetwork.POKER_STARS, "samplehero"), 1)));
        // A one-entry statistic map exercises the map branch of describe, printing "+" followed by
        // that fact's database column.
        filter = filter.withCriterion(new StatisticCriterion(ImmutableMap.of(HandPlayerFact.PREFLOP_RAISED, true)));
        filter = filter.withCriterion(new TournamentBuyInFilter(BuyIn.of(100)));
        filter = filter.withCriterion(new TournamentSizeFilter(TournamentSize.of(100)));
        // A false format value exercises the "-" prefix path in describe for a map whose key is
        // not a HandPlayerFact.
        filter = filter.withCriterion(new TournamentFormatFilter(ImmutableMap.of(TournamentFormat.BOUNTY, false)));
        // With forDb set to true, array criteria such as table sizes print as bare joined values,
        // without a key or brackets.
        String filterDescription = FilterUtils.describe(filter, Locale.ROOT, true);
        System.out.println("filterDescription = " + filterDescription);
    }

}
