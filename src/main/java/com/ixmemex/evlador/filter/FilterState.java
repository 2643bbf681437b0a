/*
 * Holds every filter criterion in fields and insertion-ordered sets, where an empty set or null
 * field means no restriction. Each setter ends in changed(), which marks the state modified,
 * writes part of the selection to Preferences and sends a FilterChangedEvent with refresh false to
 * every listener; reset and loadFilter do the same but clear modified. loadDefaults reads the
 * saved part back without telling anyone. The date range, session selection and recent window are
 * kept mutually exclusive by their setters.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.BuyIn;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.CustomDateRanges;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.model.StakeLevel;
import com.ixmemex.evlador.model.tournaments.TournamentKind;
import com.ixmemex.evlador.model.tournaments.TournamentSize;
import com.ixmemex.evlador.model.tournaments.TournamentStage;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.google.common.base.Splitter;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.TableSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import org.joda.time.Interval;

/**
 * What the filter bar has selected, shared by every page. An empty set means no restriction.
 * Every change is saved to the preferences and sent to the listeners as a FilterChangedEvent;
 * the views that show the selection are told through the change listeners, by notifyChanged.
 */
public class FilterState {

    /** Hands started within the last number of minutes. */
    public static final class RecentWindow {
        /**
         * Stored as given; neither minutes nor label is checked.
         */
        private final int minutes;
        private final String label;

        public RecentWindow(int minutes, String label) {
            this.minutes = minutes;
            this.label = label;
        }

        public int getMinutes() {
            return minutes;
        }

        public String getLabel() {
            return label;
        }
    }

    /** Hands of the chosen sessions. */
    public static final class SessionSelection {
        private final List<Integer> sessionIds;
        private final String label;

        public SessionSelection(List<Integer> sessionIds, String label) {
            // List.copyOf keeps an unmodifiable copy, so later changes to the caller's list don't
            // alter the selection; a null list or null id throws.
            this.sessionIds = List.copyOf(sessionIds);
            this.label = label;
        }

        public List<Integer> getSessionIds() {
            return sessionIds;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Copy-on-write lets a listener add listeners during a notification without an exception; the
     * running loop keeps seeing the list as it was when it started.
     */
    private final List<Consumer<FilterChangedEvent>> listeners = new CopyOnWriteArrayList<>();
    /**
     * Told only by notifyChanged; no setter in this class calls it.
     */
    private final List<Consumer<BooleanHolder>> changeListeners = new CopyOnWriteArrayList<>();

    /**
     * These defaults are the same values clearAll restores and isDefault tests for.
     */
    private ChipType chipType = ChipType.CASH;
    private DateRange dateRange = DateRange.MAX;
    private SessionSelection sessionSelection;
    private RecentWindow recentWindow;
    private boolean starredOnly;
    private Tristate fastFold = Tristate.ANY;
    private String handNote;
    private TournamentKind tournamentKind;
    private TournamentStage tournamentStage;
    private final Set<TableSize> tableSizes = new LinkedHashSet<>();
    private final Set<GameType> gameTypes = new LinkedHashSet<>();
    private final Set<Position> positions = new LinkedHashSet<>();
    private final Set<PokerNetwork> pokerNetworks = new LinkedHashSet<>();
    private final Set<StakeLevel> stakeLevels = new LinkedHashSet<>();
    private final Set<HandTypeCategory> handTypeCategories = new LinkedHashSet<>();
    private final Set<HandType> handTypes = new LinkedHashSet<>();
    /**
     * A from-and-to pair, or null for no range; the setter and getters clone it so outside code
     * never holds the stored array.
     */
    private HandType[] handTypeRange;
    private final Set<SeatedPlayer> heroes = new LinkedHashSet<>();
    private final Set<BuyIn> buyIns = new LinkedHashSet<>();
    private final Set<BuyIn> descriptionBuyIns = new LinkedHashSet<>();
    private final Set<TournamentSize> tournamentSizes = new LinkedHashSet<>();
    /**
     * Each fact maps to the value it must have: true means the fact must hold, false means it must
     * not.
     */
    private final Map<HandPlayerFact, Boolean> statistics = new LinkedHashMap<>();
    private StatisticCriterion.Combination statisticCombination = StatisticCriterion.Combination.ALL;
    private final Map<TournamentFormat, Boolean> formats = new LinkedHashMap<>();
    /**
     * Set by every setter through changed(); reset, loadFilter and loadDefaults clear it, and
     * setModified sets it directly without notifying.
     */
    private boolean modified;

    // listeners

    public void addListener(Consumer<FilterChangedEvent> listener) {
        listeners.add(listener);
    }

    public void subscribe(Consumer<FilterChangedEvent> listener) {
        addListener(listener);
    }

    public void addChangeListener(Consumer<BooleanHolder> listener) {
        changeListeners.add(listener);
    }

    /** Tells the views that show the selection to update. */
    public void notifyChanged() {
        notifyChanged(false);
    }

    public void notifyChanged(boolean startUp) {
        for (Consumer<BooleanHolder> listener : changeListeners) {
            // Each listener gets its own BooleanHolder carrying the start-up flag.
            listener.accept(new BooleanHolder(startUp));
        }
    }

    /** Asks the pages to query again, even with auto refresh off. */
    public void refresh(boolean refreshRequired) {
        // Unlike a setter, this neither saves preferences nor touches modified; it only sends an
        // event with the caller's flag.
        fire(refreshRequired);
    }

    /**
     * The state is marked and saved before listeners run, so a listener that reads isModified or
     * the preferences already sees the change.
     */
    private void changed() {
        modified = true;
        savePreferences();
        fire(false);
    }

    private void fire(boolean refreshRequired) {
        FilterChangedEvent event = new FilterChangedEvent(refreshRequired);
        for (Consumer<FilterChangedEvent> listener : listeners) {
            listener.accept(event);
        }
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    // chips, dates, flags

    public ChipType getChipType() {
        return chipType;
    }

    public void setChipType(ChipType chipType) {
        this.chipType = chipType;
        changed();
    }

    public DateRange getDateRange() {
        return dateRange;
    }

    /** Also drops a session selection or recent window, since only one time window applies. */
    public void setDateRange(DateRange dateRange) {
        this.dateRange = dateRange;
        this.sessionSelection = null;
        this.recentWindow = null;
        changed();
    }

    public SessionSelection getSessionSelection() {
        return sessionSelection;
    }

    /**
     * Also drops any recent window and resets the date range to MAX, keeping only one time window
     * in force.
     */
    public void setSessionSelection(SessionSelection sessionSelection) {
        this.sessionSelection = sessionSelection;
        this.recentWindow = null;
        this.dateRange = DateRange.MAX;
        changed();
    }

    public void applySelection(SessionSelection sessionSelection) {
        setSessionSelection(sessionSelection);
    }

    public RecentWindow getRecentWindow() {
        return recentWindow;
    }

    /**
     * Drops any session selection and resets the date range to MAX for the same reason.
     */
    public void setRecentWindow(RecentWindow recentWindow) {
        this.recentWindow = recentWindow;
        this.sessionSelection = null;
        this.dateRange = DateRange.MAX;
        changed();
    }

    public boolean isStarredOnly() {
        return starredOnly;
    }

    public void setStarredOnly(boolean starredOnly) {
        this.starredOnly = starredOnly;
        changed();
    }

    public Tristate getFastFold() {
        return fastFold;
    }

    public void setFastFold(Tristate fastFold) {
        this.fastFold = fastFold;
        changed();
    }

    public String getHandNote() {
        return handNote;
    }

    public void setHandNote(String handNote) {
        this.handNote = handNote;
        changed();
    }

    public TournamentKind getTournamentKind() {
        return tournamentKind;
    }

    public void setTournamentKind(TournamentKind tournamentKind) {
        this.tournamentKind = tournamentKind;
        changed();
    }

    public TournamentStage getTournamentStage() {
        return tournamentStage;
    }

    public void setTournamentStage(TournamentStage tournamentStage) {
        this.tournamentStage = tournamentStage;
        changed();
    }

    // table sizes

    public Set<TableSize> getTableSizes() {
        // Read-only view over the live set: callers cannot change it but see later changes through
        // it. The other set and map getters below work the same way.
        return Collections.unmodifiableSet(tableSizes);
    }

    public boolean hasTableSizeFilter() {
        return !tableSizes.isEmpty();
    }

    public boolean isTableSizeFiltered() {
        return hasTableSizeFilter();
    }

    public boolean includes(TableSize tableSize) {
        return tableSizes.contains(tableSize);
    }

    public boolean isTableSizeSelected(TableSize tableSize) {
        return includes(tableSize);
    }

    /**
     * Adding a size already present leaves the set as it was but still saves and notifies;
     * removing an absent value below does the same.
     */
    public void include(TableSize tableSize) {
        tableSizes.add(tableSize);
        changed();
    }

    public void addTableSize(TableSize tableSize) {
        include(tableSize);
    }

    public void exclude(TableSize tableSize) {
        tableSizes.remove(tableSize);
        changed();
    }

    public void removeTableSize(TableSize tableSize) {
        exclude(tableSize);
    }

    public void clearTableSizes() {
        tableSizes.clear();
        changed();
    }

    /**
     * Clearing selects every size, because an empty set means no restriction.
     */
    public void selectAllTableSizes() {
        clearTableSizes();
    }

    // game types

    public Set<GameType> getGameTypes() {
        return Collections.unmodifiableSet(gameTypes);
    }

    public boolean hasGameTypeFilter() {
        return !gameTypes.isEmpty();
    }

    public boolean includes(GameType gameType) {
        return gameTypes.contains(gameType);
    }

    public void include(GameType gameType) {
        gameTypes.add(gameType);
        changed();
    }

    public void exclude(GameType gameType) {
        gameTypes.remove(gameType);
        changed();
    }

    public void removeGameType(GameType gameType) {
        exclude(gameType);
    }

    public void clearGameTypes() {
        gameTypes.clear();
        changed();
    }

    // positions

    public Set<Position> getPositions() {
        return Collections.unmodifiableSet(positions);
    }

    public boolean hasPositionFilter() {
        return !positions.isEmpty();
    }

    public boolean includes(Position position) {
        return positions.contains(position);
    }

    public void include(Position position) {
        positions.add(position);
        changed();
    }

    public void exclude(Position position) {
        positions.remove(position);
        changed();
    }

    public void removePosition(Position position) {
        exclude(position);
    }

    public void clearPositions() {
        positions.clear();
        changed();
    }

    // poker networks

    public Set<PokerNetwork> getPokerNetworks() {
        return Collections.unmodifiableSet(pokerNetworks);
    }

    public boolean hasPokerNetworkFilter() {
        return !pokerNetworks.isEmpty();
    }

    public boolean includes(PokerNetwork pokerNetwork) {
        return pokerNetworks.contains(pokerNetwork);
    }

    public void include(PokerNetwork pokerNetwork) {
        pokerNetworks.add(pokerNetwork);
        changed();
    }

    public void exclude(PokerNetwork pokerNetwork) {
        pokerNetworks.remove(pokerNetwork);
        changed();
    }

    public void removePokerNetwork(PokerNetwork pokerNetwork) {
        exclude(pokerNetwork);
    }

    public void clearPokerNetworks() {
        pokerNetworks.clear();
        changed();
    }

    // stake levels

    public Set<StakeLevel> getStakeLevels() {
        return Collections.unmodifiableSet(stakeLevels);
    }

    public boolean hasStakeLevelFilter() {
        return !stakeLevels.isEmpty();
    }

    public boolean includes(StakeLevel stakeLevel) {
        return stakeLevels.contains(stakeLevel);
    }

    public void include(StakeLevel stakeLevel) {
        stakeLevels.add(stakeLevel);
        changed();
    }

    public void exclude(StakeLevel stakeLevel) {
        stakeLevels.remove(stakeLevel);
        changed();
    }

    public void removeStakeLevel(StakeLevel stakeLevel) {
        exclude(stakeLevel);
    }

    public void clearStakeLevels() {
        stakeLevels.clear();
        changed();
    }

    // hand types: categories, single hand types and one custom range

    public Set<HandTypeCategory> getHandTypeCategories() {
        return Collections.unmodifiableSet(handTypeCategories);
    }

    public boolean includes(HandTypeCategory category) {
        return handTypeCategories.contains(category);
    }

    public void include(HandTypeCategory category) {
        handTypeCategories.add(category);
        changed();
    }

    public void exclude(HandTypeCategory category) {
        handTypeCategories.remove(category);
        changed();
    }

    public void removeHandTypeCategory(HandTypeCategory category) {
        exclude(category);
    }

    public Set<HandType> getHandTypes() {
        return Collections.unmodifiableSet(handTypes);
    }

    public void removeHandType(HandType handType) {
        handTypes.remove(handType);
        changed();
    }

    /** The range as a from-and-to pair, in a set of at most one. */
    public Set<HandType[]> getHandTypeRange() {
        return getHandTypeRanges();
    }

    public Set<HandType[]> getHandTypeRanges() {
        // Each call clones the pair, so changing the returned array does not change the filter.
        return handTypeRange == null ? Collections.emptySet() : Collections.singleton(handTypeRange.clone());
    }

    /** Null clears the range. */
    public void setHandTypeRange(HandType... range) {
        // Passing null explicitly clears the range; otherwise the array is cloned so later changes
        // by the caller don't reach the stored range.
        this.handTypeRange = range == null ? null : range.clone();
        changed();
    }

    public boolean hasHandTypeFilter() {
        // Categories, single hand types and the range each count as a hand type filter on their
        // own.
        return !handTypeCategories.isEmpty() || !handTypes.isEmpty() || handTypeRange != null;
    }

    public void clearHandTypes() {
        handTypeCategories.clear();
        handTypes.clear();
        handTypeRange = null;
        changed();
    }

    // heroes

    public Set<SeatedPlayer> getHeroes() {
        return Collections.unmodifiableSet(heroes);
    }

    public boolean hasHeroFilter() {
        return !heroes.isEmpty();
    }

    public boolean includes(SeatedPlayer hero) {
        return heroes.contains(hero);
    }

    public void include(SeatedPlayer hero) {
        heroes.add(hero);
        changed();
    }

    public void exclude(SeatedPlayer hero) {
        heroes.remove(hero);
        changed();
    }

    public void clearHeroes() {
        heroes.clear();
        changed();
    }

    // tournament buy-ins

    public Set<BuyIn> getBuyIns() {
        return Collections.unmodifiableSet(buyIns);
    }

    public Set<BuyIn> getTournamentBuyIns() {
        return getBuyIns();
    }

    public boolean hasBuyInFilter() {
        return !buyIns.isEmpty();
    }

    public boolean includes(BuyIn buyIn) {
        return buyIns.contains(buyIn);
    }

    public void include(BuyIn buyIn) {
        buyIns.add(buyIn);
        changed();
    }

    public void exclude(BuyIn buyIn) {
        buyIns.remove(buyIn);
        changed();
    }

    public void removeBuyIn(BuyIn buyIn) {
        exclude(buyIn);
    }

    public void clearBuyIns() {
        buyIns.clear();
        changed();
    }

    // buy-ins as written in the tournament description, fee included

    public Set<BuyIn> getDescriptionBuyIns() {
        return Collections.unmodifiableSet(descriptionBuyIns);
    }

    public Set<BuyIn> getBuyInFees() {
        return getDescriptionBuyIns();
    }

    public boolean hasDescriptionBuyInFilter() {
        return !descriptionBuyIns.isEmpty();
    }

    public boolean includesDescriptionBuyIn(BuyIn buyIn) {
        return descriptionBuyIns.contains(buyIn);
    }

    public void includeDescriptionBuyIn(BuyIn buyIn) {
        descriptionBuyIns.add(buyIn);
        changed();
    }

    public void excludeDescriptionBuyIn(BuyIn buyIn) {
        descriptionBuyIns.remove(buyIn);
        changed();
    }

    public void removeBuyInFee(BuyIn buyIn) {
        excludeDescriptionBuyIn(buyIn);
    }

    public void clearDescriptionBuyIns() {
        descriptionBuyIns.clear();
        changed();
    }

    // tournament sizes

    public Set<TournamentSize> getTournamentSizes() {
        return Collections.unmodifiableSet(tournamentSizes);
    }

    public boolean hasTournamentSizeFilter() {
        return !tournamentSizes.isEmpty();
    }

    public boolean includes(TournamentSize size) {
        return tournamentSizes.contains(size);
    }

    public void include(TournamentSize size) {
        tournamentSizes.add(size);
        changed();
    }

    public void exclude(TournamentSize size) {
        tournamentSizes.remove(size);
        changed();
    }

    public void removeTournamentSize(TournamentSize size) {
        exclude(size);
    }

    public void clearTournamentSizes() {
        tournamentSizes.clear();
        changed();
    }

    // statistics: facts that must be true or false

    public Map<HandPlayerFact, Boolean> getStatistics() {
        return Collections.unmodifiableMap(statistics);
    }

    public boolean hasStatisticsFilter() {
        return !statistics.isEmpty();
    }

    public void setStatistic(HandPlayerFact fact, boolean value) {
        // put replaces any earlier required value for the same fact.
        statistics.put(fact, value);
        changed();
    }

    public void clearStatistic(HandPlayerFact fact) {
        statistics.remove(fact);
        changed();
    }

    public void removeStatistic(HandPlayerFact fact) {
        clearStatistic(fact);
    }

    public void clearStatistics() {
        statistics.clear();
        changed();
    }

    public StatisticCriterion.Combination getStatisticCombination() {
        return statisticCombination;
    }

    public void setStatisticCombination(StatisticCriterion.Combination combination) {
        this.statisticCombination = combination;
        changed();
    }

    // tournament formats that must be on or off

    public Map<TournamentFormat, Boolean> getFormats() {
        return Collections.unmodifiableMap(formats);
    }

    public Map<TournamentFormat, Boolean> getTournamentFormats() {
        return getFormats();
    }

    public boolean hasFormatFilter() {
        return !formats.isEmpty();
    }

    public void setFormat(TournamentFormat format, boolean value) {
        formats.put(format, value);
        changed();
    }

    public void clearFormat(TournamentFormat format) {
        formats.remove(format);
        changed();
    }

    public void removeTournamentFormat(TournamentFormat format) {
        clearFormat(format);
    }

    public void clearFormats() {
        formats.clear();
        changed();
    }

    // whole selection

    /** True when nothing narrows the hands beyond cash games of all time. */
    public boolean isDefault() {
        // The statistic combination and the modified flag are not looked at, so a state whose only
        // change is combination ANY still counts as default.
        return chipType == ChipType.CASH && dateRange == DateRange.MAX && sessionSelection == null
                && recentWindow == null && !starredOnly && fastFold == Tristate.ANY && handNote == null
                && tournamentKind == null && tournamentStage == null && tableSizes.isEmpty() && gameTypes.isEmpty()
                && positions.isEmpty() && pokerNetworks.isEmpty() && stakeLevels.isEmpty() && !hasHandTypeFilter()
                && heroes.isEmpty() && buyIns.isEmpty() && descriptionBuyIns.isEmpty() && tournamentSizes.isEmpty()
                && statistics.isEmpty() && formats.isEmpty();
    }

    /**
     * Unlike a setter this clears modified, but it still saves and notifies once.
     */
    public void reset() {
        clearAll();
        modified = false;
        savePreferences();
        fire(false);
    }

    /**
     * Resets every field silently; callers decide whether to save and notify.
     */
    private void clearAll() {
        chipType = ChipType.CASH;
        dateRange = DateRange.MAX;
        sessionSelection = null;
        recentWindow = null;
        starredOnly = false;
        fastFold = Tristate.ANY;
        handNote = null;
        tournamentKind = null;
        tournamentStage = null;
        tableSizes.clear();
        gameTypes.clear();
        positions.clear();
        pokerNetworks.clear();
        stakeLevels.clear();
        handTypeCategories.clear();
        handTypes.clear();
        handTypeRange = null;
        heroes.clear();
        buyIns.clear();
        descriptionBuyIns.clear();
        tournamentSizes.clear();
        statistics.clear();
        statisticCombination = StatisticCriterion.Combination.ALL;
        formats.clear();
    }

    /**
     * Replaces the whole selection by a saved filter; criteria the filter lacks fall back to their
     * defaults.
     */
    public void loadFilter(NamedFilter filter) {
        FilterSet set = filter.getDefinition();
        // Clearing first means criteria missing from the saved filter stay at their defaults
        // instead of keeping earlier values.
        clearAll();
        ChipTypeFilter chipTypeFilter = set.getFilter(ChipTypeFilter.class);
        if (chipTypeFilter != null) {
            chipType = chipTypeFilter.getChipType();
        }
        DateRangeFilter dateRangeFilter = set.getFilter(DateRangeFilter.class);
        if (dateRangeFilter != null) {
            dateRange = dateRangeFilter.getDateRange();
            // A custom range takes the interval SavedFilters stored under the filter's name.
            Interval savedInterval = CustomDateRanges.getInstance().getInterval(filter.getName());
            if (dateRange == DateRange.CUSTOM && savedInterval != null) {
                // DateRange is an enum, so this sets the interval on the shared CUSTOM constant,
                // and every holder of CUSTOM sees it.
                dateRange.setCustomInterval(savedInterval);
                CustomDateRanges.getInstance().setCurrentSession(savedInterval);
            }
        }
        TableSizeFilter tableSizeFilter = set.getFilter(TableSizeFilter.class);
        if (tableSizeFilter != null) {
            Collections.addAll(tableSizes, tableSizeFilter.getSizes());
        }
        GameTypeFilter gameTypeFilter = set.getFilter(GameTypeFilter.class);
        if (gameTypeFilter != null) {
            Collections.addAll(gameTypes, gameTypeFilter.getGameTypes());
        }
        PositionCriterion positionCriterion = set.getFilter(PositionCriterion.class);
        if (positionCriterion != null) {
            Collections.addAll(positions, positionCriterion.getPositions());
        }
        PokerNetworkCriterion networkCriterion = set.getFilter(PokerNetworkCriterion.class);
        if (networkCriterion != null) {
            Collections.addAll(pokerNetworks, networkCriterion.getPokerNetworks());
        }
        // The filter's presence alone turns starred-only on; its content is not read.
        starredOnly = set.getFilter(StarredHandsFilter.class) != null;
        FastFoldFilter fastFoldFilter = set.getFilter(FastFoldFilter.class);
        if (fastFoldFilter != null) {
            // Present and enabled gives TRUE, present and disabled gives FALSE, and absent leaves
            // ANY.
            fastFold = fastFoldFilter.getEnabled() ? Tristate.TRUE : Tristate.FALSE;
        }
        StakeLevelFilter stakeLevelFilter = set.getFilter(StakeLevelFilter.class);
        if (stakeLevelFilter != null) {
            Collections.addAll(stakeLevels, stakeLevelFilter.getLevels());
        }
        HandTypeCategoryFilter categoryFilter = set.getFilter(HandTypeCategoryFilter.class);
        if (categoryFilter != null) {
            Collections.addAll(handTypeCategories, categoryFilter.getCategories());
        }
        HandTypeRangeFilter rangeFilter = set.getFilter(HandTypeRangeFilter.class);
        if (rangeFilter != null) {
            HandType[] range = rangeFilter.getHandTypes();
            // Only the first and last hand types are kept: {AA, KK, QQ, JJ} become {AA, JJ}, and a
            // single type X becomes {X, X}.
            handTypeRange = new HandType[]{range[0], range[range.length - 1]};
        }
        HeroFilter heroFilter = set.getFilter(HeroFilter.class);
        if (heroFilter != null) {
            Collections.addAll(heroes, heroFilter.getHeroes());
        }
        TournamentBuyInFilter buyInFilter = set.getFilter(TournamentBuyInFilter.class);
        if (buyInFilter != null) {
            Collections.addAll(buyIns, buyInFilter.getBuyIns());
        }
        DescriptionBuyinFilter descriptionBuyinFilter = set.getFilter(DescriptionBuyinFilter.class);
        if (descriptionBuyinFilter != null) {
            Collections.addAll(descriptionBuyIns, descriptionBuyinFilter.getBuyins());
        }
        TournamentSizeFilter sizeFilter = set.getFilter(TournamentSizeFilter.class);
        if (sizeFilter != null) {
            Collections.addAll(tournamentSizes, sizeFilter.getSizes());
        }
        StatisticCriterion statisticCriterion = set.getFilter(StatisticCriterion.class);
        if (statisticCriterion != null) {
            // The all-facts map is loaded only when the any-facts map is empty; otherwise only the
            // any-facts are loaded and the combination becomes ANY.
            if (statisticCriterion.getAnyFacts().isEmpty()) {
                statistics.putAll(statisticCriterion.getAllFacts());
            } else {
                statistics.putAll(statisticCriterion.getAnyFacts());
                statisticCombination = StatisticCriterion.Combination.ANY;
            }
        }
        TournamentFormatFilter formatFilter = set.getFilter(TournamentFormatFilter.class);
        if (formatFilter != null) {
            formats.putAll(formatFilter.getFormats());
        }
        // Saving and notifying happen once, after every criterion is in place, instead of once per
        // criterion.
        modified = false;
        savePreferences();
        fire(false);
    }

    /**
     * Reads the selection saved in the preferences; an unreadable entry is logged and left at its
     * default.
     */
    public void loadDefaults() {
        // Nothing is saved or sent here; the caller must refresh listeners itself.
        clearAll();
        try {
            // Any exception from the lookup, an unknown name included, is logged and leaves the
            // default set by clearAll.
            chipType = ChipType.valueOf(Preferences.getString(UserDefaults.FILTER_CHIP_TYPE));
        } catch (Exception e) {
            Log.error("Invalid chip type: " + Preferences.getString(UserDefaults.FILTER_CHIP_TYPE));
        }
        try {
            dateRange = DateRange.valueOf(Preferences.getString(UserDefaults.FILTER_DATERANGE));
        } catch (Exception e) {
            Log.error("Invalid date range: " + Preferences.getString(UserDefaults.FILTER_DATERANGE));
        }
        starredOnly = Preferences.getBoolean(UserDefaults.FILTER_STARREDHANDS_ONLY);
        readNames(UserDefaults.FILTER_POSITIONS, name -> positions.add(Position.valueOf(name)));
        readNames(UserDefaults.FILTER_TABLESIZES, name -> tableSizes.add(TableSize.valueOf(name)));
        readNames(UserDefaults.FILTER_GAME_TYPES, name -> gameTypes.add(GameType.valueOf(name)));
        readNames(UserDefaults.FILTER_HANDTYPE_CATEGORIES, name -> handTypeCategories.add(HandTypeCategory.valueOf(name)));
        // Networks are stored by numeric id, the form savePreferences writes.
        readNames(UserDefaults.FILTER_POKERNETWORKS, id -> pokerNetworks.add(PokerNetwork.findById(Integer.parseInt(id))));
        // Buy-ins are read from the text buyInText writes.
        readNames(UserDefaults.FILTER_BUYINS, text -> buyIns.add(BuyIn.parse(text)));
        readNames(UserDefaults.FILTER_DESCRIPTION_BUYINS, text -> descriptionBuyIns.add(BuyIn.parse(text)));
        List<String> range = new ArrayList<>();
        readNames(UserDefaults.FILTER_HANDTYPE_RANGE, range::add);
        // Only a saved entry with exactly two names becomes a range; the empty text written for no
        // range yields no names and so no range.
        if (range.size() == 2) {
            try {
                handTypeRange = new HandType[]{HandType.valueOf(range.get(0)), HandType.valueOf(range.get(1))};
            } catch (IllegalArgumentException e) {
                Log.error("Invalid hand type range: " + range);
            }
        }
        // No event is sent, so listeners learn of the loaded selection only when the caller
        // notifies them.
        modified = false;
    }

    /**
     * Splits on commas, trims each name and drops empty ones, then parses each name on its own. A
     * bad entry is logged and skipped while the rest still load: in "A, ,B", the blank is dropped,
     * and if B fails to parse, only A is added.
     */
    private static void readNames(UserDefaults key, Consumer<String> reader) {
        String text = Preferences.getString(key);
        if (text == null) {
            // A missing entry leaves the target empty.
            return;
        }
        for (String name : Splitter.on(',').omitEmptyStrings().trimResults().split(text)) {
            try {
                reader.accept(name);
            } catch (RuntimeException e) {
                Log.error("Invalid " + key + " entry: " + name);
            }
        }
    }

    /**
     * Saves only the chip type, date range, starred flag, positions, table sizes, game types, hand
     * type categories, networks, both buy-in sets and the range. Session selection, recent window,
     * fast fold, hand note, tournament kind and stage, single hand types, heroes, tournament
     * sizes, statistics, their combination and formats are not saved, so loadDefaults cannot bring
     * them back.
     */
    private void savePreferences() {
        Preferences.setString(UserDefaults.FILTER_CHIP_TYPE, chipType.name());
        Preferences.setString(UserDefaults.FILTER_DATERANGE, dateRange.name());
        Preferences.setBoolean(UserDefaults.FILTER_STARREDHANDS_ONLY, starredOnly);
        Preferences.setString(UserDefaults.FILTER_POSITIONS, join(positions.stream().map(Enum::name).toList()));
        Preferences.setString(UserDefaults.FILTER_TABLESIZES, join(tableSizes.stream().map(Enum::name).toList()));
        Preferences.setString(UserDefaults.FILTER_GAME_TYPES, join(gameTypes.stream().map(Enum::name).toList()));
        Preferences.setString(UserDefaults.FILTER_HANDTYPE_CATEGORIES, join(handTypeCategories.stream().map(Enum::name).toList()));
        Preferences.setString(UserDefaults.FILTER_POKERNETWORKS, join(pokerNetworks.stream().map(n -> Integer.toString(n.getId())).toList()));
        Preferences.setString(UserDefaults.FILTER_BUYINS, join(buyIns.stream().map(FilterState::buyInText).toList()));
        Preferences.setString(UserDefaults.FILTER_DESCRIPTION_BUYINS, join(descriptionBuyIns.stream().map(FilterState::buyInText).toList()));
        Preferences.setString(UserDefaults.FILTER_HANDTYPE_RANGE,
                handTypeRange == null ? "" : handTypeRange[0].name() + "," + handTypeRange[handTypeRange.length - 1].name());
    }

    /** The text BuyIn.parse reads back: "unknown", or the amount in cents. */
    private static String buyInText(BuyIn buyIn) {
        return buyIn == BuyIn.UNKNOWN ? "unknown" : String.valueOf(buyIn.getValue());
    }

    private static String join(List<String> names) {
        // An empty list gives the empty string, which readNames turns back into no entries.
        return names.stream().collect(Collectors.joining(","));
    }
}
