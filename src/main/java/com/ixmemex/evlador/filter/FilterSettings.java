/*
 * Holds the live state of a hand filter, one field per facet: chip type, date range, and sets or
 * maps of table sizes, positions, networks, buy-ins and so on. Each add, remove, clear and set
 * method changes one facet and then calls notifyListeners(false). reset and the two load methods
 * rebuild every facet and notify only once, at the end. loadFromSaved copies a saved FilterSet
 * into these fields, while loadPreferences and savePreferences move some of the facets to and from
 * comma-joined preference strings. The getters hand out the backing collections themselves, so
 * edits made through them skip notification.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.BuyIn;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.model.StakeLevel;
import com.ixmemex.evlador.model.tournaments.TournamentSize;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.CustomDateRangeFilter;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.google.common.base.Splitter;
import com.evlador.parser.commonslangrepackaged.StringUtils;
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
import java.util.function.Consumer;

import org.joda.time.Interval;

import static com.ixmemex.evlador.preferences.UserDefaults.FILTER_BUYINS;
import static com.ixmemex.evlador.preferences.UserDefaults.FILTER_CHIP_TYPE;
import static com.ixmemex.evlador.preferences.UserDefaults.FILTER_DATERANGE;
import static com.ixmemex.evlador.preferences.UserDefaults.FILTER_DESCRIPTION_BUYINS;
import static com.ixmemex.evlador.preferences.UserDefaults.FILTER_GAME_TYPES;
import static com.ixmemex.evlador.preferences.UserDefaults.FILTER_HANDTYPE_CATEGORIES;
import static com.ixmemex.evlador.preferences.UserDefaults.FILTER_HANDTYPE_RANGE;
import static com.ixmemex.evlador.preferences.UserDefaults.FILTER_POKERNETWORKS;
import static com.ixmemex.evlador.preferences.UserDefaults.FILTER_POSITIONS;
import static com.ixmemex.evlador.preferences.UserDefaults.FILTER_STARREDHANDS_ONLY;
import static com.ixmemex.evlador.preferences.UserDefaults.FILTER_TABLESIZES;

/**
 * isDefault treats an empty set or map as the default state of that facet. LinkedHashSet and
 * LinkedHashMap keep insertion order, so saved preference strings list entries in the order they
 * were added.
 */
public class FilterSettings {

    /**
     * Listeners are called in registration order on every change. This is a plain ArrayList, so a
     * listener registered while notifyListeners is looping makes that loop throw
     * ConcurrentModificationException.
     */
    protected final List<Consumer<BooleanFlag>> listeners = new ArrayList<>();

    // chip type filter
    private ChipType chipType = ChipType.CASH;

    // date range filter
    private DateRange dateRange = DateRange.MAX;

    // table sizes filter
    private final Set<TableSize> tableSizes = new LinkedHashSet<>();

    // game types
    private final Set<GameType> gameTypes = new LinkedHashSet<>();

    // positions filter
    private final Set<Position> positions = new LinkedHashSet<>();

    // poker networks filter
    private final Set<PokerNetwork> pokerNetworks = new LinkedHashSet<>();

    // buy-ins filter
    private final Set<BuyIn> buyIns = new LinkedHashSet<>();

    // game variants filter
    private final Set<TournamentSize> gameVariants = new LinkedHashSet<>();

    // hand type filter
    private final Set<HandTypeCategory> handTypeCategories = new LinkedHashSet<>();

    // table format filter
    private final Set<StakeLevel> tableFormats = new LinkedHashSet<>();

    // heroes filter
    private final Set<SeatedPlayer> sources = new LinkedHashSet<>();

    // statistic types filter
    private final Map<HandPlayerFact, Boolean> handPlayerFacts = new LinkedHashMap<>();

    // tournament format
    private final Map<TournamentFormat, Boolean> tournamentFormats = new LinkedHashMap<>();

    // hand type ranges filter
    private final Set<HandType[]> handTypeRanges = new LinkedHashSet<>();

    // starred hands only filter
    private boolean starredHandsOnly;

    // starred status
    private Tristate starred = Tristate.ANY;

    // description buyins filter
    private final Set<BuyIn> descriptionBuyIns = new LinkedHashSet<>();

    /**
     * Nothing here removes a listener, and a listener added twice is called twice per change.
     */
    public void addListener(Consumer<BooleanFlag> listener) {
        listeners.add(listener);
    }

    public boolean hasPositions() {
        return !positions.isEmpty();
    }

    public boolean containsPosition(Position position) {
        return positions.contains(position);
    }

    public void clearPositions() {
        positions.clear();
        notifyListeners(false);
    }

    public void addPosition(Position position) {
        positions.add(position);
        notifyListeners(false);
    }

    public void removePosition(Position position) {
        positions.remove(position);
        notifyListeners(false);
    }

    /**
     * Returns the backing set, so adding or removing through it changes the filter without telling
     * any listener. Use the add, remove and clear methods when listeners must hear of the change.
     */
    public Set<Position> getPositions() {
        return positions;
    }

    public boolean containsHandTypeCategory(HandTypeCategory handTypeCategory) {
        return handTypeCategories.contains(handTypeCategory);
    }

    public boolean hasHandTypeCategories() {
        return !handTypeCategories.isEmpty();
    }

    public void clearHandTypeCategories() {
        handTypeCategories.clear();
        notifyListeners(false);
    }

    public void addHandTypeCategory(HandTypeCategory handTypeCategory) {
        handTypeCategories.add(handTypeCategory);
        notifyListeners(false);
    }

    public void removeHandTypeCategory(HandTypeCategory handTypeCategory) {
        handTypeCategories.remove(handTypeCategory);
        notifyListeners(false);
    }

    public Set<HandTypeCategory> getHandTypeCategories() {
        return handTypeCategories;
    }

    /**
     * Holds at most one array after setHandTypeRange. Arrays use identity equality, so contains
     * with a different array holding the same items returns false.
     */
    public Set<HandType[]> getHandTypeRanges() {
        return handTypeRanges;
    }

    /**
     * Clearing first keeps exactly one entry. The array is stored as passed, not copied, so later
     * writes to that array change the filter.
     */
    public void setHandTypeRange(final HandType[] handTypes) {
        // we only allow for one
        handTypeRanges.clear();
        handTypeRanges.add(handTypes);
        notifyListeners(false);
    }

    public boolean containsGameType(GameType gameType) {
        return gameTypes.contains(gameType);
    }

    public void addGameType(GameType gameType) {
        gameTypes.add(gameType);
        notifyListeners(false);
    }

    public void removeGameType(GameType gameType) {
        gameTypes.remove(gameType);
        notifyListeners(false);
    }

    public boolean hasGameTypes() {
        return !gameTypes.isEmpty();
    }

    public Set<GameType> getGameTypes() {
        return gameTypes;
    }

    public void clearGameTypes() {
        gameTypes.clear();
        notifyListeners(false);
    }

    public boolean containsTableSize(TableSize tableSize) {
        return tableSizes.contains(tableSize);
    }

    public void addTableSize(TableSize tableSize) {
        tableSizes.add(tableSize);
        notifyListeners(false);
    }

    public void removeTableSize(TableSize tableSize) {
        tableSizes.remove(tableSize);
        notifyListeners(false);
    }

    public boolean hasTableSizes() {
        return !tableSizes.isEmpty();
    }

    public Set<TableSize> getTableSizes() {
        return tableSizes;
    }

    public void clearTableSizes() {
        tableSizes.clear();
        notifyListeners(false);
    }

    public boolean containsPokerNetwork(PokerNetwork pokerNetwork) {
        return pokerNetworks.contains(pokerNetwork);
    }

    public void addPokerNetwork(PokerNetwork pokerNetwork) {
        pokerNetworks.add(pokerNetwork);
        notifyListeners(false);
    }

    public void removePokerNetwork(PokerNetwork pokerNetwork) {
        pokerNetworks.remove(pokerNetwork);
        notifyListeners(false);
    }

    public boolean hasPokerNetworks() {
        return !pokerNetworks.isEmpty();
    }

    public Set<PokerNetwork> getPokerNetworks() {
        return pokerNetworks;
    }

    public void clearPokerNetworks() {
        pokerNetworks.clear();
        notifyListeners(false);
    }

    /**
     * Like every setter here, this notifies even when the new value equals the old one, so
     * listeners can be called for changes that alter nothing.
     */
    public void setChipType(ChipType chipType) {
        this.chipType = chipType;
        notifyListeners(false);
    }

    public ChipType getChipType() {
        return chipType;
    }

    public void setDateRange(DateRange dateRange) {
        this.dateRange = dateRange;
        notifyListeners(false);
    }

    public DateRange getDateRange() {
        return dateRange;
    }

    /**
     * Each listener gets a fresh BooleanFlag built from isStartUp. Every caller inside this class
     * passes false, so a true value can only come from outside code.
     */
    public void notifyListeners(boolean isStartUp) {
        for (Consumer<BooleanFlag> listener : listeners) {
            final BooleanFlag flag = new BooleanFlag(isStartUp);
            listener.accept(flag);
        }
    }

    public void setStarredHandsOnly(boolean starredHandsOnly) {
        this.starredHandsOnly = starredHandsOnly;
        notifyListeners(false);
    }

    public boolean isStarredHandsOnly() {
        return starredHandsOnly;
    }

    public void setStarred(Tristate starred) {
        this.starred = starred;
        notifyListeners(false);
    }

    public Tristate getStarred() {
        return starred;
    }

    public boolean hasHandPlayerFacts() {
        return !handPlayerFacts.isEmpty();
    }

    public void clearHandPlayerFacts() {
        handPlayerFacts.clear();
        notifyListeners(false);
    }

    /**
     * Putting false keeps the key, so a fact listed as inactive differs from an absent one.
     * hasHandPlayerFacts then stays true and isDefault stays false until the fact is removed or
     * the map is cleared.
     */
    public void putHandPlayerFact(HandPlayerFact type, boolean active) {
        handPlayerFacts.put(type, active);
        notifyListeners(false);
    }

    public void removeHandPlayerFact(HandPlayerFact type) {
        handPlayerFacts.remove(type);
        notifyListeners(false);
    }

    public Map<HandPlayerFact, Boolean> getHandPlayerFacts() {
        return handPlayerFacts;
    }

    public boolean containsBuyIn(BuyIn buyin) {
        return buyIns.contains(buyin);
    }

    public void addBuyIn(BuyIn buyin) {
        buyIns.add(buyin);
        notifyListeners(false);
    }

    public void removeBuyIn(BuyIn buyin) {
        buyIns.remove(buyin);
        notifyListeners(false);
    }

    public boolean hasBuyIns() {
        return !buyIns.isEmpty();
    }

    public Set<BuyIn> getBuyIns() {
        return buyIns;
    }

    public void clearBuyIns() {
        buyIns.clear();
        notifyListeners(false);
    }

    public boolean containsDescriptionBuyIn(BuyIn buyin) {
        return descriptionBuyIns.contains(buyin);
    }

    public void addDescriptionBuyIn(BuyIn buyin) {
        descriptionBuyIns.add(buyin);
        notifyListeners(false);
    }

    public void removeDescriptionBuyIn(BuyIn buyin) {
        descriptionBuyIns.remove(buyin);
        notifyListeners(false);
    }

    public boolean hasDescriptionBuyIns() {
        return !descriptionBuyIns.isEmpty();
    }

    public Set<BuyIn> getDescriptionBuyIns() {
        return descriptionBuyIns;
    }

    public void clearDescriptionBuyIns() {
        descriptionBuyIns.clear();
        notifyListeners(false);
    }

    public boolean containsGameVariant(TournamentSize gameVariant) {
        return gameVariants.contains(gameVariant);
    }

    public void addGameVariant(TournamentSize gameVariant) {
        gameVariants.add(gameVariant);
        notifyListeners(false);
    }

    public void removeGameVariant(TournamentSize gameVariant) {
        gameVariants.remove(gameVariant);
        notifyListeners(false);
    }

    public boolean hasGameVariants() {
        return !gameVariants.isEmpty();
    }

    public Set<TournamentSize> getGameVariants() {
        return gameVariants;
    }

    public void clearGameVariants() {
        gameVariants.clear();
        notifyListeners(false);
    }

    public boolean containsTableFormat(StakeLevel tableFormat) {
        return tableFormats.contains(tableFormat);
    }

    public void addTableFormat(StakeLevel tableFormat) {
        tableFormats.add(tableFormat);
        notifyListeners(false);
    }

    public void removeTableFormat(StakeLevel tableFormat) {
        tableFormats.remove(tableFormat);
        notifyListeners(false);
    }

    public boolean hasTableFormats() {
        return !tableFormats.isEmpty();
    }

    public Set<StakeLevel> getTableFormats() {
        return tableFormats;
    }

    public void clearTableFormats() {
        tableFormats.clear();
        notifyListeners(false);
    }

    public boolean containsSource(SeatedPlayer source) {
        return sources.contains(source);
    }

    public void addSource(SeatedPlayer source) {
        sources.add(source);
        notifyListeners(false);
    }

    public void removeSource(SeatedPlayer source) {
        sources.remove(source);
        notifyListeners(false);
    }

    public boolean hasSources() {
        return !sources.isEmpty();
    }

    public Set<SeatedPlayer> getSources() {
        return sources;
    }

    public void clearSources() {
        sources.clear();
        notifyListeners(false);
    }

    public boolean hasTournamentFormats() {
        return !tournamentFormats.isEmpty();
    }

    public void clearTournamentFormats() {
        tournamentFormats.clear();
        notifyListeners(false);
    }

    public void putTournamentFormat(TournamentFormat type, boolean active) {
        tournamentFormats.put(type, active);
        notifyListeners(false);
    }

    public void removeTournamentFormat(TournamentFormat type) {
        tournamentFormats.remove(type);
        notifyListeners(false);
    }

    public Map<TournamentFormat, Boolean> getTournamentFormats() {
        return tournamentFormats;
    }

    /**
     * Must stay in step with reset: each value reset restores is checked here against that same
     * value. A new facet needs a line in both, or a freshly reset filter could report that it is
     * not default.
     */
    public boolean isDefault() {
        if (chipType != ChipType.CASH) {
            return false;
        }
        if (dateRange != DateRange.MAX) {
            return false;
        }
        if (!tableSizes.isEmpty()) {
            return false;
        }
        if (!gameTypes.isEmpty()) {
            return false;
        }
        if (!positions.isEmpty()) {
            return false;
        }
        if (!pokerNetworks.isEmpty()) {
            return false;
        }
        if (!buyIns.isEmpty()) {
            return false;
        }
        if (!gameVariants.isEmpty()) {
            return false;
        }
        if (!handTypeCategories.isEmpty()) {
            return false;
        }
        if (!tableFormats.isEmpty()) {
            return false;
        }
        if (!sources.isEmpty()) {
            return false;
        }
        if (!handPlayerFacts.isEmpty()) {
            return false;
        }
        if (!tournamentFormats.isEmpty()) {
            return false;
        }
        if (!handTypeRanges.isEmpty()) {
            return false;
        }
        if (starredHandsOnly) {
            return false;
        }
        if (starred != Tristate.ANY) {
            return false;
        }
        if (!descriptionBuyIns.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Fields are written directly rather than through the setters, so listeners get a single
     * notification after all facets are back to their defaults instead of one per facet.
     */
    public void reset() {
        chipType = ChipType.CASH;
        dateRange = DateRange.MAX;
        tableSizes.clear();
        gameTypes.clear();
        positions.clear();
        pokerNetworks.clear();
        buyIns.clear();
        gameVariants.clear();
        handTypeCategories.clear();
        handTypeRanges.clear();
        tableFormats.clear();
        sources.clear();
        handPlayerFacts.clear();
        tournamentFormats.clear();
        starredHandsOnly = false;
        starred = Tristate.ANY;
        descriptionBuyIns.clear();
        notifyListeners(false);
    }

    /**
     * Each facet is either replaced from the matching filter class in the saved FilterSet or set
     * back to its default, so nothing from the previous state survives. A facet with no filter
     * ends empty, CASH, MAX or ANY, just as after reset.
     */
    public void loadFromSaved(NamedFilter savedFilter) {
        final FilterSet filterSet = savedFilter.getDefinition();

        final ChipTypeFilter chipTypeFilter = filterSet.getFilter(ChipTypeFilter.class);
        if (chipTypeFilter != null) {
            chipType = chipTypeFilter.getChipType();
        }
        else {
            chipType = ChipType.CASH;
        }

        final DateRangeFilter dateRangeFilter = filterSet.getFilter(DateRangeFilter.class);
        if (dateRangeFilter != null) {
            dateRange = dateRangeFilter.getDateRange();
            // DateRangeFilter serializes only the range name, so for CUSTOM the interval is looked
            // up by the saved filter's name in the shared CustomDateRangeFilter.
            if (dateRange == DateRange.CUSTOM) {
                final CustomDateRangeFilter customDateRangeFilter = CustomDateRangeFilter.getInstance();
                Interval interval = customDateRangeFilter.getCustomRange(savedFilter.getName());
                if (interval == null) {
                    Log.info("Defaulting old custom date filter version with name '" + savedFilter.getName() + "' to cover last month.");
                    // default to last month
                    interval = CustomDateRangeFilter.getLastMonthRange();
                }
                // The interval is set on the DateRange value itself and also made the shared
                // current custom range.
                dateRange.setCustomInterval(interval);
                customDateRangeFilter.setCurrentRange(interval);
            }
        }
        else {
            dateRange = DateRange.MAX;
        }

        // Each set is cleared before it is refilled, so entries from the earlier filter never mix
        // with the saved ones. The same pattern repeats for every facet below.
        tableSizes.clear();
        final TableSizeFilter tableSizeFilter = filterSet.getFilter(TableSizeFilter.class);
        if (tableSizeFilter != null) {
            Collections.addAll(tableSizes, tableSizeFilter.getSizes());
        }

        gameTypes.clear();
        final GameTypeFilter gameTypeFilter = filterSet.getFilter(GameTypeFilter.class);
        if (gameTypeFilter != null) {
            Collections.addAll(gameTypes, gameTypeFilter.getGameTypes());
        }

        positions.clear();
        final PositionFilter positionFilter = filterSet.getFilter(PositionFilter.class);
        if (positionFilter != null) {
            Collections.addAll(positions, positionFilter.getPositions());
        }

        pokerNetworks.clear();
        final NetworkFilter networkFilter = filterSet.getFilter(NetworkFilter.class);
        if (networkFilter != null) {
            Collections.addAll(pokerNetworks, networkFilter.getNetworks());
        }

        buyIns.clear();
        final TournamentBuyInFilter buyInFilter = filterSet.getFilter(TournamentBuyInFilter.class);
        if (buyInFilter != null) {
            Collections.addAll(buyIns, buyInFilter.getBuyIns());
        }

        gameVariants.clear();
        final TournamentSizeFilter tournamentSizeFilter = filterSet.getFilter(TournamentSizeFilter.class);
        if (tournamentSizeFilter != null) {
            Collections.addAll(gameVariants, tournamentSizeFilter.getSizes());
        }

        handTypeCategories.clear();
        final HandTypeCategoryFilter handTypeCategoryFilter = filterSet.getFilter(HandTypeCategoryFilter.class);
        if (handTypeCategoryFilter != null) {
            Collections.addAll(handTypeCategories, handTypeCategoryFilter.getCategories());
        }

        handTypeRanges.clear();
        final HandTypeRangeFilter handTypeRangeFilter = filterSet.getFilter(HandTypeRangeFilter.class);
        if (handTypeRangeFilter != null) {
            // Wrapping the array in a one-row HandType[][] makes addAll insert the whole array as
            // one element, which matches the single-range form of setHandTypeRange.
            Collections.addAll(handTypeRanges, new HandType[][]{handTypeRangeFilter.getHandTypes()});
        }

        tableFormats.clear();
        final StakeLevelFilter stakeLevelFilter = filterSet.getFilter(StakeLevelFilter.class);
        if (stakeLevelFilter != null) {
            Collections.addAll(tableFormats, stakeLevelFilter.getLevels());
        }

        sources.clear();
        final HeroFilter heroFilter = filterSet.getFilter(HeroFilter.class);
        if (heroFilter != null) {
            Collections.addAll(sources, heroFilter.getHeroes());
        }

        handPlayerFacts.clear();
        final StatisticFilter statisticFilter = filterSet.getFilter(StatisticFilter.class);
        if (statisticFilter != null) {
            handPlayerFacts.putAll(statisticFilter.getStatistics());
        }

        tournamentFormats.clear();
        final TournamentFormatFilter tournamentFormatFilter = filterSet.getFilter(TournamentFormatFilter.class);
        if (tournamentFormatFilter != null) {
            tournamentFormats.putAll(tournamentFormatFilter.getFormats());
        }

        // Only presence matters here: any StarredHandsFilter in the set turns the flag on, and no
        // value is read from it.
        starredHandsOnly = filterSet.getFilter(StarredHandsFilter.class) != null;

        starred = Tristate.ANY;
        // The starred Tristate is taken from a FastFoldFilter. Enabled gives TRUE, disabled gives
        // FALSE, and having no such filter leaves ANY.
        final FastFoldFilter fastFoldFilter = filterSet.getFilter(FastFoldFilter.class);
        if (fastFoldFilter != null) {
            starred = fastFoldFilter.getEnabled() ? Tristate.TRUE : Tristate.FALSE;
        }

        descriptionBuyIns.clear();
        final DescriptionBuyinFilter descriptionBuyinFilter = filterSet.getFilter(DescriptionBuyinFilter.class);
        if (descriptionBuyinFilter != null) {
            Collections.addAll(descriptionBuyIns, descriptionBuyinFilter.getBuyins());
        }

        // A single notification is sent once every facet has been rebuilt.
        notifyListeners(false);
    }

    /**
     * Entries are added to the current sets without clearing them first, so values already present
     * stay alongside the loaded ones. It gives a pure preference state only on a fresh or reset
     * instance.
     */
    public void loadPreferences() {
        try {
            // Enum valueOf throws on a null or unknown name, and the catch turns that into the
            // CASH default plus a log line.
            chipType = ChipType.valueOf(Preferences.getString(FILTER_CHIP_TYPE));
        } catch (Exception e) {
            chipType = ChipType.CASH;
            Log.error("Invalid chip type: " + Preferences.getString(FILTER_CHIP_TYPE) + ", error: " + e.getMessage());
        }

        final String positionString = Preferences.getString(FILTER_POSITIONS);
        try {
            // Splitter drops empty pieces and trims spaces, so " A , ,B" gives A and B. The try
            // wraps the whole loop, so for "A,bad,B" A stays added, B is never read, and one error
            // is logged. The enum and buy-in loops below work the same way.
            for (String str : Splitter.on(",").omitEmptyStrings().trimResults().split(positionString)) {
                positions.add(Position.valueOf(str));
            }
        } catch (Exception e) {
            Log.error("Invalid position: " + positionString + ", error: " + e.getMessage());
        }

        final String tableSizeString = Preferences.getString(FILTER_TABLESIZES);
        try {
            for (String str : Splitter.on(",").omitEmptyStrings().trimResults().split(tableSizeString)) {
                tableSizes.add(TableSize.valueOf(str));
            }
        } catch (Exception e) {
            Log.error("Invalid table size: " + tableSizeString + ", error: " + e.getMessage());
        }

        final String pokerNetworkString = Preferences.getString(FILTER_POKERNETWORKS);
        // Here the try sits inside the loop and catches only number errors, so "3,x,5" loads the
        // networks with ids 3 and 5 and silently skips x.
        for (String str : Splitter.on(",").omitEmptyStrings().trimResults().split(pokerNetworkString)) {
            try {
                int networkId = Integer.parseInt(str);
                pokerNetworks.add(PokerNetwork.findById(networkId));
            } catch (NumberFormatException e) {
            }
        }

        try {
            starredHandsOnly = Preferences.getBoolean(FILTER_STARREDHANDS_ONLY);
        } catch (Exception e) {
            Log.error("Invalid starred hands only: " + Preferences.getString(FILTER_STARREDHANDS_ONLY) + ", error: " + e.getMessage());
            starredHandsOnly = false;
        }

        // An unknown or missing name falls back to MAX. A restored CUSTOM keeps whatever interval
        // the DateRange value already holds, since nothing here sets one.
        try {
            dateRange = DateRange.valueOf(Preferences.getString(FILTER_DATERANGE));
        } catch (Exception e) {
            Log.error("Invalid date range: " + Preferences.getString(FILTER_DATERANGE) + ", error: " + e.getMessage());
            dateRange = DateRange.MAX;
        }

        final String gameTypeString = Preferences.getString(FILTER_GAME_TYPES);
        try {
            for (String str : Splitter.on(",").omitEmptyStrings().trimResults().split(gameTypeString)) {
                gameTypes.add(GameType.valueOf(str));
            }
        } catch (Exception e) {
            Log.error("Invalid game type: " + gameTypeString + ", error: " + e.getMessage());
        }

        final String handTypeCategoryString = Preferences.getString(FILTER_HANDTYPE_CATEGORIES);
        try {
            for (String str : Splitter.on(",").omitEmptyStrings().trimResults().split(handTypeCategoryString)) {
                handTypeCategories.add(HandTypeCategory.valueOf(str));
            }
        } catch (Exception e) {
            Log.error("Invalid hand type category: " + handTypeCategoryString + ", error: " + e.getMessage());
        }

        final String handTypeRangeString = Preferences.getString(FILTER_HANDTYPE_RANGE);
        try {
            if (handTypeRangeString != null && !handTypeRangeString.isEmpty()) {
                // The stored text is split on commas and only the first two pieces are read as
                // HandType names. Fewer than two pieces throws an index error, which lands in the
                // catch.
                String[] tuple = handTypeRangeString.split(",");
                final HandType left = HandType.valueOf(tuple[0]);
                final HandType right = HandType.valueOf(tuple[1]);
                setHandTypeRange(new HandType[]{left, right});
            }
            else {
                // A blank preference and any parse failure both go through setHandTypeRange(null),
                // which also clears any range already held.
                setHandTypeRange(null);
            }
        } catch (Exception e) {
            Log.error("Invalid hand type range: " + handTypeRangeString + ", error: " + e.getMessage());
            setHandTypeRange(null);
        }

        final String buyInsString = Preferences.getString(FILTER_BUYINS);
        try {
            for (String str : Splitter.on(",").omitEmptyStrings().trimResults().split(buyInsString)) {
                // Entries are in the format savePreferences writes: the word unknown for
                // BuyIn.UNKNOWN, and otherwise the value's string form.
                buyIns.add(BuyIn.parse(str));
            }
        } catch (Exception e) {
            Log.error("Invalid buyin: " + buyInsString + ", error: " + e.getMessage());
        }

        final String descriptionBuyInsString = Preferences.getString(FILTER_DESCRIPTION_BUYINS);
        try {
            // Each comma-separated entry is parsed as its own buy-in, matching what
            // savePreferences writes.
            if (StringUtils.isNotBlank(descriptionBuyInsString)) {
                for (String str : Splitter.on(",").omitEmptyStrings().trimResults().split(descriptionBuyInsString)) {
                    descriptionBuyIns.add(BuyIn.parse(str));
                }
            }
        } catch (Exception e) {
            Log.error("Invalid description buyin: " + descriptionBuyInsString + ", error: " + e.getMessage());
        }

        // Called once after all facets have loaded, passing false like the mutators even though
        // saved state is being restored.
        notifyListeners(false);
    }

    /**
     * Writes chip type, starred-hands-only, date range, hand type range, positions, table sizes,
     * game types, hand type categories, networks, buy-ins and description buy-ins. Starred, table
     * formats, sources, game variants, hand player facts and tournament formats are not written
     * here. No listener is notified.
     */
    public void savePreferences() {
        Preferences.setString(FILTER_CHIP_TYPE, getChipType().name());
        Preferences.setBoolean(FILTER_STARREDHANDS_ONLY, isStarredHandsOnly());
        Preferences.setString(FILTER_DATERANGE, getDateRange().name());
        // FilterFactory.handTypeRangeName builds this text, and loadPreferences reads it back by
        // splitting on commas and taking the first two names.
        Preferences.setString(FILTER_HANDTYPE_RANGE, FilterFactory.handTypeRangeName(getHandTypeRanges()));

        setPreferenceSet(FILTER_POSITIONS, getPositions());
        setPreferenceSet(FILTER_TABLESIZES, getTableSizes());
        setPreferenceSet(FILTER_GAME_TYPES, getGameTypes());
        setPreferenceSet(FILTER_HANDTYPE_CATEGORIES, getHandTypeCategories());

        // Networks are saved by numeric id, which is the form loadPreferences parses with
        // Integer.parseInt and findById. An empty set gives "" because reduce returns an empty
        // Optional.
        final String s = getPokerNetworks().stream().map(pn -> Integer.toString(pn.getId())).reduce((l, r) -> l + "," + r).orElse("");
        Preferences.setString(FILTER_POKERNETWORKS, s);

        // Example: UNKNOWN followed by a buy-in whose value prints as 10 is saved as "unknown,10",
        // in insertion order.
        final String buyIns = getBuyIns().stream()
                    .map(m -> m == BuyIn.UNKNOWN ? "unknown" : m.getValue().toString())
                    .reduce((l, r) -> l + "," + r)
                    .orElse("");
        Preferences.setString(FILTER_BUYINS, buyIns);

        final String descriptionBuyIns = getDescriptionBuyIns().stream()
                .map(m -> m == BuyIn.UNKNOWN ? "unknown" : m.getValue().toString())
                .reduce((l, r) -> l + "," + r)
                .orElse("");
        Preferences.setString(FILTER_DESCRIPTION_BUYINS, descriptionBuyIns);
    }

    /**
     * Joins enum constant names with commas, the form the Splitter loops in loadPreferences read
     * back with valueOf. An empty set is stored as "".
     */
    private void setPreferenceSet(UserDefaults key, Set<? extends Enum> set) {
        Preferences.setString(key, set.stream().map(Enum::name).reduce((a, r) -> a + "," + r).orElse(""));
    }
}
