/*
 * Turns the user's filter settings into a FilterSet, and turns a FilterSet back into a short
 * readable summary. It also has small helpers that turn enums and hand type ranges into JSON or
 * text. fromCriteria adds one filter for each setting that holds a value, starting with a chip
 * type filter every time. describe walks the filters in the set's order and picks a text form
 * first by filter class, then by the shape of each filter's value. appendPart is the one place
 * that inserts the ", " separators every branch of describe relies on.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.BuyIn;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.model.StakeLevel;
import com.ixmemex.evlador.model.tournaments.TournamentSize;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.DateRange;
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

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class FilterFactory {

    /**
     * Builds a FilterSet from the given filter settings.
     */
    public static FilterSet fromCriteria(FilterSettings criteria) {
        // The chip type filter is added unconditionally, so every set built here restricts by chip
        // type even when no other setting is chosen. Each withFilter result is assigned back to
        // filters, and the method returns the last one assigned.
        FilterSet filters = FilterSet.create()
            .withFilter(new ChipTypeFilter(criteria.getChipType()));

        // No date filter is added when the range equals DateRange.MAX; any other range adds a
        // DateRangeFilter.
        if (criteria.getDateRange() != DateRange.MAX) {
            filters = filters.withFilter(new DateRangeFilter(criteria.getDateRange()));
        }

        final Set<TableSize> tableSizes = criteria.getTableSizes();
        // The set-valued settings below follow one rule: an empty set adds no filter. A non-empty
        // set is copied into an array, in the set's iteration order, and passed to the filter's
        // varargs constructor.
        if (!tableSizes.isEmpty()) {
            TableSize[] sizes = tableSizes.toArray(new TableSize[0]);
            TableSizeFilter tableSize = new TableSizeFilter(sizes);
            filters = filters.withFilter(tableSize);
        }

        final Set<GameType> gameTypes = criteria.getGameTypes();
        if (!gameTypes.isEmpty()) {
            GameType[] types = gameTypes.toArray(new GameType[0]);
            GameTypeFilter gt = new GameTypeFilter(types);
            filters = filters.withFilter(gt);
        }

        final Set<Position> positions = criteria.getPositions();
        if (!positions.isEmpty()) {
            Position[] posArray = positions.toArray(new Position[0]);
            PositionFilter pos = new PositionFilter(posArray);
            filters = filters.withFilter(pos);
        }

        final Set<PokerNetwork> networks = criteria.getPokerNetworks();
        if (!networks.isEmpty()) {
            PokerNetwork[] nets = networks.toArray(new PokerNetwork[0]);
            NetworkFilter networkFilter = new NetworkFilter(nets);
            filters = filters.withFilter(networkFilter);
        }

        // Starred-hands-only adds the shared StarredHandsFilter.INSTANCE rather than a new object.
        if (criteria.isStarredHandsOnly()) {
            filters = filters.withFilter(StarredHandsFilter.INSTANCE);
        }

        // getStarred is three-valued here. TRUE and FALSE each add a FastFoldFilter carrying that
        // flag, and any other value adds no FastFoldFilter.
        switch (criteria.getStarred()) {
            case TRUE:
                filters = filters.withFilter(new FastFoldFilter(true));
                break;
            case FALSE:
                filters = filters.withFilter(new FastFoldFilter(false));
                break;
            default:
                break;
        }

        final Set<HandTypeCategory> typeCats = criteria.getHandTypeCategories();
        if (!typeCats.isEmpty()) {
            HandTypeCategory[] cats = typeCats.toArray(new HandTypeCategory[0]);
            HandTypeCategoryFilter hcat = new HandTypeCategoryFilter(cats);
            filters = filters.withFilter(hcat);
        }

        final Set<HandType[]> typeRanges = criteria.getHandTypeRanges();
        if (!typeRanges.isEmpty()) {
            // Only the first array the set's iterator yields is used. Index 0 gives the start id
            // and index 1 the end id, the same order HandTypeFilterListener stores them in. A null
            // entry adds no range filter.
            HandType[] range = typeRanges.iterator().next();
            if (range != null) {
                HandTypeRangeFilter hr = new HandTypeRangeFilter(range[0].getId(), range[1].getId());
                filters = filters.withFilter(hr);
            }
        }

        final Map<HandPlayerFact, Boolean> stats = criteria.getHandPlayerFacts();
        if (!stats.isEmpty()) {
            // ImmutableMap.copyOf takes a snapshot, so later changes to the settings map don't
            // alter the filter. It throws on null keys or values.
            filters = filters.withFilter(new StatisticFilter(ImmutableMap.copyOf(stats)));
        }

        final Set<BuyIn> buyIns = criteria.getBuyIns();
        if (!buyIns.isEmpty()) {
            BuyIn[] bins = buyIns.toArray(new BuyIn[0]);
            TournamentBuyInFilter filter = new TournamentBuyInFilter(bins);
            filters = filters.withFilter(filter);
        }

        final Set<BuyIn> descs = criteria.getDescriptionBuyIns();
        if (!descs.isEmpty()) {
            BuyIn[] bins = descs.toArray(new BuyIn[0]);
            DescriptionBuyinFilter filter = new DescriptionBuyinFilter(bins);
            filters = filters.withFilter(filter);
        }

        final Set<TournamentSize> sizes = criteria.getGameVariants();
        if (!sizes.isEmpty()) {
            TournamentSize[] sArray = sizes.toArray(new TournamentSize[0]);
            TournamentSizeFilter tf = new TournamentSizeFilter(sArray);
            filters = filters.withFilter(tf);
        }

        // The stake levels are read from getTableFormats; an empty set adds no StakeLevelFilter.
        final Set<StakeLevel> stakes = criteria.getTableFormats();
        if (!stakes.isEmpty()) {
            StakeLevel[] stakeArray = stakes.toArray(new StakeLevel[0]);
            StakeLevelFilter stakeFilter = new StakeLevelFilter(stakeArray);
            filters = filters.withFilter(stakeFilter);
        }

        // The chosen heroes are read from getSources and become a single HeroFilter that lists
        // them all.
        final Set<SeatedPlayer> allHeroes = criteria.getSources();
        if (!allHeroes.isEmpty()) {
            SeatedPlayer[] heroes = allHeroes.toArray(new SeatedPlayer[0]);
            HeroFilter heroFilter = new HeroFilter(heroes);
            filters = filters.withFilter(heroFilter);
        }

        final Map<TournamentFormat, Boolean> formats = criteria.getTournamentFormats();
        if (!formats.isEmpty()) {
            // Each tournament format maps to true or false, and the map is snapshotted the same
            // way as the statistic facts above.
            TournamentFormatFilter formatFilter = new TournamentFormatFilter(ImmutableMap.copyOf(formats));
            filters = filters.withFilter(formatFilter);
        }

        return filters;
    }

    @NotNull
    public static String describe(FilterSet filters, boolean abbreviated) {
        // Uses whatever the JVM's default locale is at the moment of the call.
        return describe(filters, Locale.getDefault(), abbreviated);
    }

    @NotNull
    public static String describe(FilterSet filters, Locale locale, boolean abbreviated) {
        // Filters are described in the order getFilters returns them, and each one contributes
        // zero or more comma-separated parts.
        StringBuilder builder = new StringBuilder();
        for (Filter filter : filters.getFilters()) {
            if (filter instanceof ChipTypeFilter) {
                ChipTypeFilter chipTypeFilter = (ChipTypeFilter) filter;
                ChipType type = chipTypeFilter.getChipType();
                // A CASH chip type adds nothing, so a set holding only a cash chip type filter
                // yields an empty string. Any other chip type adds its toString.
                if (type != ChipType.CASH) {
                    appendPart(builder, type.toString());
                }
            } else if (filter instanceof StarredHandsFilter) {
                appendPart(builder, "starred");
            } else if (filter instanceof FastFoldFilter) {
                // Fast fold filters are written with their own toString, not through their value.
                appendPart(builder, filter);
            } else {
                // Every other filter is described by the runtime type of getValue: a map, an
                // object array, a Boolean, or anything else.
                Object filterValue = filter.getValue();
                if (Map.class.isAssignableFrom(filterValue.getClass())) {
                    Map map = (Map) filterValue;
                    Set<Object> keys = map.keySet();
                    for (Object key : keys) {
                        String keyString;
                        // Statistic keys are written as their database column name; other keys use
                        // toString.
                        if (key instanceof HandPlayerFact) {
                            HandPlayerFact handPlayerFact = (HandPlayerFact) key;
                            keyString = handPlayerFact.getDatabaseColumn();
                        } else {
                            keyString = key.toString();
                        }
                        Object mappedValue = map.get(key);
                        // A Boolean entry becomes a sign before the key: mapping PREFLOP_RAISED to
                        // true gives "+" followed by that fact's column name, and false gives "-".
                        // Any other value is written as key=value.
                        if (mappedValue instanceof Boolean) {
                            boolean bool = (Boolean) mappedValue;
                            appendPart(builder, (bool ? "+" : "-") + keyString);
                        } else {
                            appendPart(builder, keyString + "=" + mappedValue.toString());
                        }
                    }
                } else if (filterValue instanceof Object[]) {
                    Object[] array = (Object[]) filterValue;
                    // Unabbreviated, a GameTypeFilter holding types A and B reads gameType[A, B].
                    // Abbreviated, appendPart with an empty string adds only the separator, and
                    // the items follow bare as A, B.
                    if (!abbreviated) {
                        appendPart(builder, filter.getKey() + "[");
                    } else {
                        appendPart(builder, "");
                    }
                    String joined = Arrays.stream(array)
                            .map(Object::toString)
                            .collect(Collectors.joining(", "));
                    // The items are appended directly, so the join's own ", " is the only
                    // separator between items of one filter.
                    builder.append(joined);
                    if (!abbreviated) {
                        builder.append("]");
                    }
                } else if (filterValue instanceof Boolean) {
                    boolean bool = (Boolean) filterValue;
                    // A Boolean value puts "+" or "-" in front of the filter's own toString.
                    appendPart(builder, (bool ? "+" : "-") + filter);
                } else {
                    appendPart(builder, filterValue.toString());
                }
            }
        }
        return builder.toString();
    }

    private static void appendPart(StringBuilder builder, Object object) {
        // The separator is added only when something is already written, so the first part never
        // starts with a comma. An empty part still adds the separator when text precedes it.
        if (builder.length() > 0) {
            builder.append(", ");
        }
        builder.append(object);
    }

    @NotNull
    public static JsonElement enumsToJson(Enum[] array) {
        JsonArray json = new JsonArray();
        for (Enum elem : array) {
            json.add(new JsonPrimitive(elem.name()));
        }
        return json;
    }

    public static String handTypeRangeName(Set<HandType[]> list) {
        // Returns the names of the first array's two hand types joined by a comma, as in FROM,TO.
        // A null or empty set, or a null first array, gives an empty string.
        if (list != null && !list.isEmpty()) {
            HandType[] array = list.iterator().next();
            if (array != null) {
                return "" +
                        array[0].name() + "," +
                        array[1].name();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public static void printExample(String[] args) {
        UserDefaults.values();
        Locale locale = Locale.forLanguageTag("es");
        // Setting the default locale affects the whole JVM, including the two-argument describe
        // and anything else that reads Locale.getDefault.
        Locale.setDefault(locale);

        FilterSet filters = FilterSet.create()
            .withFilter(new ChipTypeFilter(ChipType.PLAY_MONEY))
            .withFilter(new DateRangeFilter(DateRange.ONE_MONTH))
            .withFilter(new TableSizeFilter(TableSize.FIVE_PLAYERS, TableSize.SIX_PLAYERS))
            .withFilter(new GameTypeFilter(GameType.NO_LIMIT_TEXAS_HOLDEM))
            .withFilter(new PositionFilter(Position.BUTTON))
            .withFilter(new NetworkFilter(PokerNetwork.POKER_STARS))
            .withFilter(StarredHandsFilter.INSTANCE)
            .withFilter(new FastFoldFilter(true))
            .withFilter(new StakeLevelFilter(new StakeLevel(1, 2L, 3L, 4L, 5L, 6L, true, false)))
            .withFilter(new HandTypeCategoryFilter(HandTypeCategory.HIGH_POCKET_PAIRS))
            .withFilter(new HeroFilter(new SeatedPlayer(new Player(PokerNetwork.POKER_STARS, "sample_player"), 1)))
            .withFilter(new StatisticFilter(ImmutableMap.of(HandPlayerFact.PREFLOP_RAISED, true)))
            .withFilter(new TournamentBuyInFilter(BuyIn.of(100)))
            .withFilter(new TournamentSizeFilter(TournamentSize.of(100)))
            .withFilter(new TournamentFormatFilter(ImmutableMap.of(TournamentFormat.BOUNTY, false)));

        // Abbreviated output is asked for, so array-valued filters print their items without their
        // keys.
        String filterDescription = describe(filters, Locale.ROOT, true);
        System.out.println("filterDescription = " + filterDescription);
    }

}
