/*
 * Holds an immutable, ordered list of filters and turns it into SQL and JSON. New sets come from
 * empty() followed by withCriterion and withoutCriterion, each of which returns a fresh set and
 * keeps at most one filter per concrete class. sqlWhere and sqlParams walk the same list with the
 * same table-type check, so the placeholders and parameters line up; the plain variants skip the
 * invalid-hands default that criteriaWithDefaults adds from a user preference. toJson saves the
 * savable filters under their keys, and fromJson rebuilds a set through the criterionFromJson key
 * switch.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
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
     * Kept in insertion order. Because every non-empty set is built by withCriterion or
     * withoutCriterion, no two entries share the same concrete class.
     */
    private final ImmutableList<Filter> criteria;

    private FilterSet() {
        this(ImmutableList.of());
    }

    private FilterSet(ImmutableList<Filter> criteria) {
        this.criteria = Objects.requireNonNull(criteria);
    }

    public static FilterSet empty() {
        return new FilterSet();
    }

    public static FilterSet create() {
        return empty();
    }

    public FilterSet withFilter(Filter filter) {
        return withCriterion(filter);
    }

    public FilterSet with(Filter filter) {
        return withCriterion(filter);
    }

    /**
     * Returns a new FilterSet with the given criterion added, or replacing any existing criterion of the same type.
     */
    public FilterSet withCriterion(Filter criterion) {
        List<Filter> result = new ArrayList<>();
        boolean replaced = false;
        for (Filter existing : criteria) {
            // Matching uses the exact runtime class, so a subclass counts as a different kind. A
            // replacement keeps the old position: [A, B] with a new B' gives [A, B'], while a new
            // C gives [A, B, C].
            if (existing.getClass() == criterion.getClass()) {
                result.add(criterion);
                replaced = true;
            } else {
                result.add(existing);
            }
        }
        if (!replaced) {
            result.add(criterion);
        }
        return new FilterSet(ImmutableList.copyOf(result));
    }

    /**
     * Returns a new FilterSet with the given criterion class removed.
     */
    public FilterSet withoutCriterion(Class<? extends Filter> type) {
        List<Filter> result = new ArrayList<>();
        for (Filter criterion : criteria) {
            // Only filters of exactly this class are removed; subclass instances stay.
            if (criterion.getClass() != type) {
                result.add(criterion);
            }
        }
        return new FilterSet(ImmutableList.copyOf(result));
    }

    /**
     * Appends InvalidHandsFilter.NOT_INVALID at the end when the preference is on and the set has
     * no InvalidHandsFilter of its own. Otherwise it returns the stored list unchanged. The
     * preference is read on every call, so the result can change between calls.
     */
    List<Filter> criteriaWithDefaults() {
        if ((getCriterion(InvalidHandsFilter.class) == null) && excludesInvalidHands()) {
            List<Filter> result = new ArrayList<>(criteria);
            result.add(InvalidHandsFilter.NOT_INVALID);
            return result;
        } else {
            return criteria;
        }
    }

    public boolean isCacheable() {
        // Only the listed filter kinds are allowed, matched with instanceof, so their subclasses
        // also pass. Any other kind makes the set uncacheable, and an empty set is cacheable.
        for (Filter criterion : criteria) {
            if (criterion instanceof ChipTypeFilter) {
                // ignore
            } else if (criterion instanceof DateRangeFilter dateRangeFilter) {
                // A date range tied to the current session or marked hourly makes the set
                // uncacheable.
                if (dateRangeFilter.getDateRange().equals(DateRange.CURRENT_SESSION)) {
                    return false;
                }
                if (dateRangeFilter.isHourly()) {
                    return false;
                }
            } else if (criterion instanceof TableSizeFilter) {
                // ignore
            } else if (criterion instanceof GameTypeFilter) {
                // ignore
            } else if (criterion instanceof PositionCriterion) {
                // ignore
            } else if (criterion instanceof StakeLevelFilter) {
                // ignore
            } else if (criterion instanceof PokerNetworkCriterion) {
                // ignore
            } else if (criterion instanceof TournamentFilter) {
                // ignore
            } else if (criterion instanceof TournamentKindFilter) {
                // ignore
            } else if (criterion instanceof FastFoldFilter) {
                // ignore
            } else {
                return false;
            }
        }
        return true;
    }

    public static boolean excludesInvalidHands() {
        return Preferences.getBoolean(UserDefaults.HAND_VERIFICATION_EXCLUDE_INVALID_FROM_STATS);
    }

    /**
     * Returns the SQL WHERE clause for the criteria that apply to the table type, adding the
     * invalid-hands criterion when the preference is set and no such criterion is present.
     */
    public String sqlWhere(TableType tableType) {
        return buildSqlWhere(criteriaWithDefaults(), tableType);
    }

    /**
     * Returns the SQL WHERE clause for the criteria that apply to the table type.
     * Does NOT apply default criteria.
     */
    public String sqlWhereAll(TableType tableType) {
        return buildSqlWhere(criteria, tableType);
    }

    private static String buildSqlWhere(List<Filter> criteriaList, TableType tableType) {
        StringBuilder sql = new StringBuilder();
        for (Filter criterion : criteriaList) {
            // Filters for other table types and blank conditions are skipped, and the remaining
            // parts are joined with " AND ". For example, "a = ?" and "b = ?" give "a = ? AND b =
            // ?".
            if (!criterion.matchesTable(tableType)) {
                continue;
            }
            String part = criterion.getSqlCondition();
            if (part.isBlank()) {
                continue;
            }
            if (sql.length() > 0) {
                sql.append(" AND ");
            }
            sql.append(part);
        }
        // When nothing applies the result is "1=1", so callers always receive a valid WHERE
        // expression.
        return (sql.isEmpty()) ? "1=1" : sql.toString();
    }

    /**
     * Returns SQL bind parameters for the criteria that apply to the table type, applying default criteria.
     */
    public List<Object> sqlParams(TableType tableType) {
        return collectSqlParams(criteriaWithDefaults(), tableType);
    }

    /**
     * Returns SQL bind parameters for the criteria that apply to the table type.
     * Does NOT apply default criteria.
     */
    public List<Object> sqlParamsAll(TableType tableType) {
        return collectSqlParams(criteria, tableType);
    }

    private static List<Object> collectSqlParams(List<Filter> criteriaList, TableType tableType) {
        List<Object> params = new ArrayList<>();
        // Must use the same list and the same matchesTable check as buildSqlWhere, so the
        // parameters come out in the same order as the placeholders in the WHERE text.
        for (Filter criterion : criteriaList) {
            if (!criterion.matchesTable(tableType)) {
                continue;
            }
            params.addAll(criterion.getSqlParams());
        }
        return params;
    }

    public ImmutableList<Filter> getCriteria() {
        return this.criteria;
    }

    public ImmutableList<Filter> getFilters() {
        return getCriteria();
    }

    public <T extends Filter> T getFilter(Class<T> type) {
        return getCriterion(type);
    }

    public String toSqlFor(TableType tableType) {
        return sqlWhere(tableType);
    }

    public List<Object> paramsFor(TableType tableType) {
        return sqlParams(tableType);
    }

    @SuppressWarnings("unchecked")
    public <T extends Filter> T getCriterion(Class<T> type) {
        for (Filter c : criteria) {
            if (c.getClass().equals(type)) {
                return (T) c;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return FilterUtils.describe(this, false);
    }

    public String describe(Locale locale) {
        return FilterUtils.describe(this, locale, false);
    }

    /**
     * Returns the SQL condition for row filter criteria only.
     */
    public String rowFilterSql() {
        // Selects filters by isSingleValue, which for a Criterion is isRowFilter. Unlike sqlWhere,
        // it ignores table type and default criteria, and it returns an empty string rather than
        // "1=1" when nothing qualifies.
        StringBuilder sql = new StringBuilder();
        for (Filter criterion : criteria) {
            if (!criterion.isSingleValue()) {
                continue;
            }
            String part = criterion.getSqlCondition();
            if (part.isBlank()) {
                continue;
            }
            if (sql.length() > 0) {
                sql.append(" AND ");
            }
            sql.append(part);
        }
        return sql.toString();
    }

    /**
     * Returns SQL bind parameters for row filter criteria only.
     */
    public List<Object> rowFilterParams() {
        // Uses the same selection and order as rowFilterSql, so these parameters match its
        // placeholders.
        List<Object> params = new ArrayList<>();
        for (Filter criterion : criteria) {
            if (!criterion.isSingleValue()) {
                continue;
            }
            params.addAll(criterion.getSqlParams());
        }
        return params;
    }

    public boolean isPlayMoney() {
        // Without a ChipTypeFilter the set is not play money.
        ChipTypeFilter chipTypeFilter = getCriterion(ChipTypeFilter.class);
        return (chipTypeFilter != null) && (chipTypeFilter.getChipType() == ChipType.PLAY_MONEY);
    }

    public DateRange getDateRange() {
        DateRangeFilter dateRangeFilter = getCriterion(DateRangeFilter.class);

        // A set without a date-range filter reports DateRange.MAX.
        return (dateRangeFilter == null) ? DateRange.MAX : dateRangeFilter.getDateRange();
    }

    @NotNull
    public JsonObject toJson(String name) {
        JsonObject criteria = new JsonObject();
        for (Filter c : getCriteria()) {
            // Session, recent, marker, hand-note, tournament-kind and tournament-stage filters are
            // never saved, so a round trip through fromJson loses them.
            if (
                    (c instanceof SessionFilter) ||
                    (c instanceof RecentCriterion) ||
                    (c instanceof FilterMarker) ||
                    (c instanceof HandNoteFilter) ||
                    (c instanceof TournamentKindFilter) ||
                    (c instanceof TournamentStageFilter)
            ) {
                continue;
            }
            // Each filter's getKey is the JSON property name, and it must match a case in
            // criterionFromJson for the filter to come back on load.
            criteria.add(c.getKey(), c.toJson());
        }

        JsonObject savedFilterJsonObject = new JsonObject();
        savedFilterJsonObject.add("name", new JsonPrimitive(name));
        savedFilterJsonObject.add("filter", criteria);

        Log.info("Saving filter " + savedFilterJsonObject);

        return savedFilterJsonObject;
    }

    public static FilterSet fromJson(JsonObject jsonObject) {
        // Requires a "filter" object. Each entry is turned into a filter and added in JSON order
        // through withCriterion, so a later entry of the same class replaces an earlier one.
        JsonObject criteria = jsonObject.get("filter").getAsJsonObject();
        FilterSet filterSet = FilterSet.empty();
        for (Map.Entry<String, JsonElement> entry : criteria.entrySet()) {
            Filter criterion = criterionFromJson(entry.getKey(), entry.getValue());
            if (criterion != null) {
                filterSet = filterSet.withCriterion(criterion);
            } else {
                Log.warning("Can't restore saved filter where key = " + entry.getKey());
            }
        }
        return filterSet;
    }

    @Nullable
    private static Filter criterionFromJson(String key, JsonElement value) {
        // Maps saved keys to factories; the "statistic" and "statisticany" keys both go to
        // StatisticCriterion, through different factory methods.
        return switch (key) {
            case "dateRange" -> DateRangeFilter.fromJson(value);
            case "chipType" -> ChipTypeFilter.fromJson(value);
            case "tableSize" -> TableSizeFilter.fromJson(value);
            case "gameType" -> GameTypeFilter.fromJson(value);
            case "position" -> PositionCriterion.fromJson(value);
            case "pokerNetwork" -> PokerNetworkCriterion.fromJson(value);
            case ExcludingPokerNetworkFilter.JSON_KEY -> ExcludingPokerNetworkFilter.fromJson(value);
            case "starredHands" -> StarredHandsFilter.fromJson(value);
            case FastFoldFilter.JSON_KEY -> FastFoldFilter.fromJson(value);
            case "stakeLevel" -> StakeLevelFilter.fromJson(value);
            case "handTypeCategory" -> HandTypeCategoryFilter.fromJson(value);
            case "handTypeRange" -> HandTypeRangeFilter.fromJson(value);
            case "hero" -> HeroFilter.fromJson(value);
            case "statistic" -> StatisticCriterion.fromJsonAll(value);
            case "statisticany" -> StatisticCriterion.fromJsonAllAndAny(value);
            case "tournamentBuyIn" -> TournamentBuyInFilter.fromJson(value);
            case "tournamentSize" -> TournamentSizeFilter.fromJson(value);
            case "tournamentFormat" -> TournamentFormatFilter.fromJson(value);
            case "tournamentStackSize" -> TournamentStackSizeFilter.fromJson(value);
            case "stackDepth" -> StackDepthFilter.fromJson(value);
            case "brand" -> BrandFilter.fromJson(value);
            case DescriptionBuyinFilter.JSON_KEY -> DescriptionBuyinFilter.fromJson(value);
            case "aiAnalysisRanking" -> AIAnalysisRankingCriterion.fromJson(value);
            case "runItTwice" -> RunItTwiceCriterion.fromJson(value);
            default -> null;
        };
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if ((obj == null) || (getClass() != obj.getClass())) return false;

        FilterSet other = (FilterSet) obj;

        // List equality is order-sensitive, so two sets holding the same filters added in a
        // different order are unequal and hash differently.
        if (!criteria.equals(other.criteria)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return criteria.hashCode();
    }
}
