/*
 * Named sets of game types used to filter tables. Static presets cover all holdem types, all omaha
 * types, single types and a general set. fromIds turns a set of type ids back into a preset
 * instance when one has exactly those ids, or else builds a new filter titled with the type names.
 * toString shows a single type directly and otherwise looks up the title through Translations, so
 * the title is a translation key for presets.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.translations.Translations;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.evlador.parser.model.GameType;

import java.util.HashSet;
import java.util.Set;

public class GameTypeFilter {

    public static final GameTypeFilter holdemFilter = new GameTypeFilter("filter.gametype.allholdemtypes",
            GameType.CAP_NO_LIMIT_HOLDEM, GameType.LIMIT_TEXAS_HOLDEM, GameType.NO_LIMIT_TEXAS_HOLDEM, GameType.POT_LIMIT_HOLDEM);
    public static final GameTypeFilter omahaFilter = new GameTypeFilter("filter.gametype.allomahatypes",
            GameType.NO_LIMIT_OMAHA, GameType.POT_LIMIT_OMAHA, GameType.CAP_POT_LIMIT_OMAHA,
            GameType.POT_LIMIT_OMAHA_5, GameType.NO_LIMIT_OMAHA_5,
            GameType.POT_LIMIT_OMAHA_6,
            GameType.HI_LO_LIMIT_OMAHA, GameType.HI_LO_NO_LIMIT_OMAHA,
            GameType.HI_LO_POT_LIMIT_OMAHA_5, GameType.HI_LO_POT_LIMIT_OMAHA_6,
            GameType.POT_LIMIT_OMAHA_COURCHEVEL, GameType.HI_LO_POT_LIMIT_OMAHA_COURCHEVEL);

    public static final GameTypeFilter capNoLimitHoldemFilter = new GameTypeFilter(GameType.CAP_NO_LIMIT_HOLDEM);
    public static final GameTypeFilter limitTexasHoldemFilter = new GameTypeFilter(GameType.LIMIT_TEXAS_HOLDEM);
    public static final GameTypeFilter noLimitTexasHoldemFilter = new GameTypeFilter(GameType.NO_LIMIT_TEXAS_HOLDEM);
    public static final GameTypeFilter potLimitHoldemFilter = new GameTypeFilter(GameType.POT_LIMIT_HOLDEM);
    public static final GameTypeFilter potLimitOmahaFilter = new GameTypeFilter(GameType.POT_LIMIT_OMAHA);
    public static final GameTypeFilter noLimitOmahaFilter = new GameTypeFilter(GameType.NO_LIMIT_OMAHA);
    public static final GameTypeFilter capPotLimitOmahaFilter = new GameTypeFilter(GameType.CAP_POT_LIMIT_OMAHA);
    public static final GameTypeFilter limitOmahaFilter = new GameTypeFilter(GameType.LIMIT_OMAHA);

    /**
     * Despite its name this set holds eight types, and several omaha variants in omahaFilter are
     * not among them; isAllGameTypes tests against exactly this set.
     */
    public static final GameTypeFilter allGameTypesFilter = new GameTypeFilter("filter.gametype.allgametypes",
            GameType.CAP_NO_LIMIT_HOLDEM, GameType.LIMIT_TEXAS_HOLDEM, GameType.NO_LIMIT_TEXAS_HOLDEM, GameType.POT_LIMIT_HOLDEM,
            GameType.POT_LIMIT_OMAHA, GameType.NO_LIMIT_OMAHA, GameType.CAP_POT_LIMIT_OMAHA, GameType.LIMIT_OMAHA);

    // Preset filters, checked in this order when resolving a set of game type ids.
    private static final Set<GameTypeFilter> presetFilters = ImmutableSet.of(
            allGameTypesFilter,
            holdemFilter, capNoLimitHoldemFilter, limitTexasHoldemFilter, noLimitTexasHoldemFilter, potLimitHoldemFilter,
            omahaFilter, potLimitOmahaFilter, noLimitOmahaFilter, capPotLimitOmahaFilter, limitOmahaFilter);

    private final String title;
    private final Set<GameType> gameTypes;

    /**
     * Duplicate game types collapse in the set, and the key is stored unchanged as the title.
     */
    public GameTypeFilter(final String textKey, final GameType... gameTypes) {
        this.title = textKey;
        this.gameTypes = Sets.newHashSet(gameTypes);
    }

    /**
     * A single-type filter takes that type's resource key as its title.
     */
    public GameTypeFilter(final GameType gameType) {
        this(gameType.getResourceKey(), gameType);
    }

    public Set<Integer> getGameTypeIds() {
        final Set<Integer> result = new HashSet<>();
        for (final GameType gameType : getGameTypes()) {
            result.add(gameType.getId());
        }
        return result;
    }

    @Override
    public String toString() {
        if (gameTypes.size() == 1) {
            return Iterables.getOnlyElement(gameTypes).toString();
        }
        return Translations.getString(title, new Object[0]);
    }

    /**
     * Returns a fresh immutable copy, so callers cannot change the filter's set.
     */
    public Set<GameType> getGameTypes() {
        return ImmutableSet.copyOf(gameTypes);
    }

    /**
     * Duplicate ids collapse first, so passing the same id twice is the same as passing it once.
     * The first preset whose id set matches exactly is returned as the shared instance, which
     * keeps identity comparisons working. An empty input matches no preset and yields a filter
     * with no game types. For a custom filter the title joins the type names in hash set order,
     * not in input order.
     */
    public static GameTypeFilter fromIds(final int... ids) {
        final Set<Integer> gameTypeIds = new HashSet<>();
        for (final int gameTypeId : ids) {
            gameTypeIds.add(gameTypeId);
        }
        for (final GameTypeFilter presetFilter : presetFilters) {
            if (presetFilter.getGameTypeIds().equals(gameTypeIds)) {
                return presetFilter;
            }
        }
        final Set<GameType> gameTypes = new HashSet<>();
        for (final Integer gameTypeId : gameTypeIds) {
            gameTypes.add(GameType.findById(gameTypeId));
        }
        final String textKey = Joiner.on(", ").join(gameTypes);
        return new GameTypeFilter(textKey, gameTypes.toArray(new GameType[0]));
    }

    /**
     * Compares contents rather than identity, so a custom filter built from the same eight types
     * also counts.
     */
    public boolean isAllGameTypes() {
        return getGameTypes().equals(allGameTypesFilter.getGameTypes());
    }
}
