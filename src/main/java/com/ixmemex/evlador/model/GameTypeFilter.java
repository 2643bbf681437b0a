/*
 * Describes a filter as a set of poker game types plus a message key for its label. Fixed
 * instances cover the combined and single-type choices, and the lower-case fields are second names
 * for those same objects. fromIds turns a list of game type ids back into a filter: it returns the
 * fixed instance whose id set is exactly the same, or else builds a new one. getIds gives the ids
 * the filter covers, and toString gives the label shown to the user.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.translations.Messages2;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.evlador.parser.model.GameType;

import java.util.HashSet;
import java.util.Set;

public class GameTypeFilter {

    public static final GameTypeFilter ALL_HOLDEM = new GameTypeFilter("filter.gametype.allholdemtypes",
            GameType.CAP_NO_LIMIT_HOLDEM, GameType.LIMIT_TEXAS_HOLDEM, GameType.NO_LIMIT_TEXAS_HOLDEM, GameType.POT_LIMIT_HOLDEM);
    public static final GameTypeFilter ALL_OMAHA = new GameTypeFilter("filter.gametype.allomahatypes",
            GameType.NO_LIMIT_OMAHA, GameType.POT_LIMIT_OMAHA, GameType.CAP_POT_LIMIT_OMAHA,
            GameType.POT_LIMIT_OMAHA_5, GameType.NO_LIMIT_OMAHA_5, GameType.POT_LIMIT_OMAHA_6, GameType.HI_LO_LIMIT_OMAHA,
            GameType.HI_LO_NO_LIMIT_OMAHA, GameType.HI_LO_POT_LIMIT_OMAHA_5, GameType.HI_LO_POT_LIMIT_OMAHA_6,
            GameType.POT_LIMIT_OMAHA_COURCHEVEL, GameType.HI_LO_POT_LIMIT_OMAHA_COURCHEVEL);
    public static final GameTypeFilter CAP_NO_LIMIT_HOLDEM = new GameTypeFilter(GameType.CAP_NO_LIMIT_HOLDEM);
    public static final GameTypeFilter LIMIT_TEXAS_HOLDEM = new GameTypeFilter(GameType.LIMIT_TEXAS_HOLDEM);
    public static final GameTypeFilter NO_LIMIT_TEXAS_HOLDEM = new GameTypeFilter(GameType.NO_LIMIT_TEXAS_HOLDEM);
    public static final GameTypeFilter POT_LIMIT_HOLDEM = new GameTypeFilter(GameType.POT_LIMIT_HOLDEM);
    public static final GameTypeFilter POT_LIMIT_OMAHA = new GameTypeFilter(GameType.POT_LIMIT_OMAHA);
    public static final GameTypeFilter NO_LIMIT_OMAHA = new GameTypeFilter(GameType.NO_LIMIT_OMAHA);
    public static final GameTypeFilter CAP_POT_LIMIT_OMAHA = new GameTypeFilter(GameType.CAP_POT_LIMIT_OMAHA);
    public static final GameTypeFilter LIMIT_OMAHA = new GameTypeFilter(GameType.LIMIT_OMAHA);
    /**
     * Holds eight types: the four Hold'em choices and four Omaha choices. It leaves out the five-
     * and six-card, hi-lo and Courchevel Omaha types that ALL_OMAHA lists, so isAllGameTypes is
     * false for ALL_OMAHA.
     */
    public static final GameTypeFilter ALL_GAME_TYPES = new GameTypeFilter("filter.gametype.allgametypes",
            GameType.CAP_NO_LIMIT_HOLDEM, GameType.LIMIT_TEXAS_HOLDEM, GameType.NO_LIMIT_TEXAS_HOLDEM, GameType.POT_LIMIT_HOLDEM,
            GameType.POT_LIMIT_OMAHA, GameType.NO_LIMIT_OMAHA, GameType.CAP_POT_LIMIT_OMAHA, GameType.LIMIT_OMAHA);

    /**
     * Each alias refers to the same object as its constant, so identity checks give the same
     * answer under either name.
     */
    public static final GameTypeFilter allGameTypesFilter = ALL_GAME_TYPES;
    public static final GameTypeFilter holdemFilter = ALL_HOLDEM;
    public static final GameTypeFilter omahaFilter = ALL_OMAHA;
    public static final GameTypeFilter capNoLimitHoldemFilter = CAP_NO_LIMIT_HOLDEM;
    public static final GameTypeFilter limitTexasHoldemFilter = LIMIT_TEXAS_HOLDEM;
    public static final GameTypeFilter noLimitTexasHoldemFilter = NO_LIMIT_TEXAS_HOLDEM;
    public static final GameTypeFilter potLimitHoldemFilter = POT_LIMIT_HOLDEM;
    public static final GameTypeFilter potLimitOmahaFilter = POT_LIMIT_OMAHA;
    public static final GameTypeFilter noLimitOmahaFilter = NO_LIMIT_OMAHA;
    public static final GameTypeFilter capPotLimitOmahaFilter = CAP_POT_LIMIT_OMAHA;
    public static final GameTypeFilter limitOmahaFilter = LIMIT_OMAHA;

    private final String resourceKey;
    private final Set<GameType> gameTypes;

    /**
     * Must stay declared after the constants. Static fields initialise in source order, so moving
     * this set above them would pass nulls to ImmutableSet.of, which rejects nulls. Iteration
     * follows the listed order, so fromIds returns the first preset whose ids match.
     */
    private static final Set<GameTypeFilter> PRESETS = ImmutableSet.of(
            ALL_GAME_TYPES,
            ALL_HOLDEM,
            CAP_NO_LIMIT_HOLDEM,
            LIMIT_TEXAS_HOLDEM,
            NO_LIMIT_TEXAS_HOLDEM,
            POT_LIMIT_HOLDEM,
            ALL_OMAHA,
            POT_LIMIT_OMAHA,
            NO_LIMIT_OMAHA,
            CAP_POT_LIMIT_OMAHA,
            LIMIT_OMAHA);

    public GameTypeFilter(String resourceKey, GameType... gameTypes) {
        this.resourceKey = resourceKey;
        // The varargs array is copied into a new HashSet, so duplicates collapse and later changes
        // to the caller's array don't reach the filter.
        this.gameTypes = Sets.newHashSet(gameTypes);
    }

    public GameTypeFilter(GameType gameType) {
        // Builds a single-type filter labelled with that game type's own resource key.
        this(gameType.getResourceKey(), gameType);
    }

    public Set<Integer> getIds() {
        Set<Integer> ids = new HashSet<Integer>();
        for (GameType gameType : getGameTypes()) {
            ids.add(gameType.getId());
        }
        return ids;
    }

    public Set<Integer> getGameTypeIds() {
        return getIds();
    }

    @Override
    public String toString() {
        // A one-type filter shows the game type's own string rather than the translated key.
        // Filters with several types, or none, look up resourceKey.
        if (gameTypes.size() == 1) {
            return Iterables.getOnlyElement(gameTypes).toString();
        }
        return Messages2.getMessage(resourceKey);
    }

    public Set<GameType> getGameTypes() {
        // Returns an immutable copy, so callers can't change the filter's types.
        return ImmutableSet.copyOf(gameTypes);
    }

    /**
     * Duplicate ids collapse in idSet. For example, the ids of the four Hold'em types, given in
     * any order, return ALL_HOLDEM itself. A single id returns the preset for that type, if one
     * exists.
     */
    public static GameTypeFilter fromIds(int... ids) {
        Set<Integer> idSet = new HashSet<Integer>();
        for (int id : ids) {
            idSet.add(id);
        }
        for (GameTypeFilter preset : PRESETS) {
            if (preset.getIds().equals(idSet)) {
                return preset;
            }
        }
        // No preset matched, so each id is looked up. The label key becomes the type names joined
        // by a comma and a space, in the HashSet's iteration order.
        Set<GameType> gameTypes = new HashSet<GameType>();
        for (Integer id : idSet) {
            gameTypes.add(GameType.findById(id));
        }
        String resourceKey = Joiner.on(", ").join(gameTypes);
        return new GameTypeFilter(resourceKey, gameTypes.toArray(new GameType[]{}));
    }

    public boolean isAllGameTypes() {
        // Compares the sets by content, not identity, so a separately built filter with the same
        // eight types also counts as all game types.
        return getGameTypes().equals(ALL_GAME_TYPES.getGameTypes());
    }

}
