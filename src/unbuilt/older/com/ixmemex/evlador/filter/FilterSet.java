/*
 * Holds an immutable, ordered list of filters with at most one per concrete class and turns it
 * into SQL WHERE fragments with matching positional parameters, and into or out of saved JSON.
 * Every change through withFilter returns a new set, and a replacement keeps the old filter's
 * position. toSqlFor and paramsFor pick filters by table type, while toSql and params pick
 * single-value filters; each pair walks the same list in the same order, so conditions and
 * parameters line up. fromJson sends each saved key to the matching filter class's parser and
 * skips keys it cannot restore.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.DateRange;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilterSet {

    /**
     * Insertion order here fixes the order of SQL conditions, parameters and JSON entries.
     */
    private final ImmutableList<Filter> filters;

    private FilterSet() {
        this(ImmutableList.of());
    }

    private FilterSet(ImmutableList<Filter> inFilters) {
        // A null list is rejected at once; Guava's ImmutableList cannot hold null elements either.
        filters = Objects.requireNonNull(inFilters);
    }

    public static FilterSet create() {
        return new FilterSet();
    }

    /**
     * Matching is by exact runtime class, so a subclass sits beside its parent rather than
     * replacing it. Example: [Date, Chip] plus a new Chip gives [Date, newChip], while plus a Hero
     * gives [Date, Chip, Hero]. A null filter throws NullPointerException.
     */
    public FilterSet withFilter(Filter filter) {
        List<Filter> newFilters = new ArrayList<>();
        boolean foundExisting = false;
        for (Filter f : filters) {
            if (f.getClass() == filter.getClass()) {
                newFilters.add(filter);
                foundExisting = true;
            } else {
                newFilters.add(f);
            }
        }
        if (!foundExisting) {
            newFilters.add(filter);
        }

        return new FilterSet(ImmutableList.copyOf(newFilters));
    }

    /**
     * Joins matching conditions as "c1 AND c2" with no parentheses and returns an empty string
     * when no filter matches the table type.
     */
    public String toSqlFor(TableType tableType) {
        final StringBuilder sb = new StringBuilder();
        for (Filter e : filters) {
            if (e.matchesTable(tableType)) {
                if (sb.length() > 0) {
                    sb.append(" AND ");
                }
                sb.append(e.getSqlCondition());
            }
        }
        return sb.toString();
    }

    /**
     * Uses the same selection and order as toSqlFor, so each placeholder meets its parameter as
     * long as each filter's condition and params agree in count.
     */
    public List<Object> paramsFor(TableType tableType) {
        List<Object> list = new ArrayList<>();
        for (Filter e : filters) {
            if (e.matchesTable(tableType)) {
                list.addAll(e.getSqlParams());
            }
        }
        return list;
    }

    public ImmutableList<Filter> getFilters() {
        return filters;
    }

    @SuppressWarnings("unchecked")
    public <T extends Filter> T getFilter(Class<T> filterClass) {
        for (Filter filter : filters) {
            if (filter.getClass().equals(filterClass)) {
                return ((T) filter);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return FilterFactory.describe(this, false);
    }

    public String describe(Locale locale) {
        return FilterFactory.describe(this, locale, false);
    }

    /**
     * Mirrors toSqlFor but keeps only filters reporting isSingleValue; params applies the same
     * selection in the same order.
     */
    public String toSql() {
        final StringBuilder sb = new StringBuilder();
        for (Filter e : filters) {
            if (e.isSingleValue()) {
                if (sb.length() > 0) {
                    sb.append(" AND ");
                }
                sb.append(e.getSqlCondition());
            }
        }
        return sb.toString();
    }

    public List<Object> params() {
        List<Object> list = new ArrayList<>();
        for (Filter e : filters) {
            if (e.isSingleValue()) {
                list.addAll(e.getSqlParams());
            }
        }
        return list;
    }

    /**
     * Without a chip type filter the set is not play money.
     */
    public boolean isPlayMoney() {
        ChipTypeFilter chipTypeFilter = getFilter(ChipTypeFilter.class);
        return (chipTypeFilter != null) && (chipTypeFilter.getChipType() == ChipType.PLAY_MONEY);
    }

    /**
     * With no date filter the set is unbounded in time and reports DateRange.MAX.
     */
    public DateRange getDateRange() {
        DateRangeFilter dateRangeFilter = getFilter(DateRangeFilter.class);
        if (dateRangeFilter == null) {
            return DateRange.MAX;
        } else {
            return dateRangeFilter.getDateRange();
        }
    }

    /**
     * Produces {"name": saveName, "filter": {key: filterJson, ...}}; two filters sharing a getKey
     * value would leave only the later one in the object.
     */
    @NotNull
    public JsonObject toJson(String saveName) {

        final JsonObject jsonFilters = new JsonObject();
        for (Filter filter : getFilters()) {
            jsonFilters.add(filter.getKey(), filter.toJson());
        }

        JsonObject json = new JsonObject();
        json.add("name", new JsonPrimitive(saveName));
        json.add("filter", jsonFilters);

        Log.info("Saving filter " + json);

        return json;
    }

    public static FilterSet fromJson(JsonObject jsonObject) {

        // A missing "filter" member throws NullPointerException, and a non-object one throws
        // IllegalStateException from Gson.
        final JsonObject filterSetJson = jsonObject.get("filter").getAsJsonObject();
        FilterSet filterSet = FilterSet.create();

        for (Map.Entry<String, JsonElement> entry : filterSetJson.entrySet()) {
            Filter filter = parseFilter(entry.getKey(), entry.getValue());
            if (filter != null) {
                // Rebuilding through withFilter keeps the one-per-class rule, so the last parsed
                // filter of a class wins.
                filterSet = filterSet.withFilter(filter);
            } else {
                // An unknown key, or a parser that returns null, drops only that entry; the other
                // filters are still restored.
                Log.warning("Can't restore saved filter where key = " + entry.getKey());
            }
        }

        return filterSet;
    }

    @Nullable
    private static Filter parseFilter(String key, JsonElement value) {
        // Only these case labels are accepted; any other key falls through to null.
        switch (key) {
            case "dateRange" -> {
                return DateRangeFilter.fromJson(value);
            }
            case "chipType" -> {
                return ChipTypeFilter.fromJson(value);
            }
            case "tableSize" -> {
                return TableSizeFilter.fromJson(value);
            }
            case "gameType" -> {
                return GameTypeFilter.fromJson(value);
            }
            case "position" -> {
                return PositionFilter.fromJson(value);
            }
            case "pokerNetwork" -> {
                return NetworkFilter.fromJson(value);
            }
            case "starredHands" -> {
                return StarredHandsFilter.fromJson(value);
            }
            case "fastFold" -> {
                return FastFoldFilter.fromJson(value);
            }
            case "stakeLevel" -> {
                return StakeLevelFilter.fromJson(value);
            }
            case "handTypeCategory" -> {
                return HandTypeCategoryFilter.fromJson(value);
            }
            case "handTypeRange" -> {
                return HandTypeRangeFilter.fromJson(value);
            }
            case "hero" -> {
                return HeroFilter.fromJson(value);
            }
            case "statistic" -> {
                return StatisticFilter.fromJson(value);
            }
            case "tournamentBuyIn" -> {
                return TournamentBuyInFilter.fromJson(value);
            }
            case "tournamentSize" -> {
                return TournamentSizeFilter.fromJson(value);
            }
            case "tournamentFormat" -> {
                return TournamentFormatFilter.fromJson(value);
            }
            case "tournamentStackSize" -> {
                return TournamentStackSizeFilter.fromJson(value);
            }
            case "descriptionBuyin" -> {
                return DescriptionBuyinFilter.fromJson(value);
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FilterSet filterSet = (FilterSet) o;

        // List equality is order-sensitive, so the same filters added in a different order make
        // unequal sets.
        return filters.equals(filterSet.filters);
    }

    @Override
    public int hashCode() {
        return filters.hashCode();
    }
}
