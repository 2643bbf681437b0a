/*
 * Lists each game with its stored id, its parent family and a display name. toString returns the
 * display name, while getResourceKey is built from the constant's name. findById maps a stored id
 * back to a constant by scanning every constant.
 */
package com.evlador.parser.model;

/**
 * The games the library reads. The id is stored in the database as gametypeid and never changes.
 */
public enum GameType {

    /**
     * findById matches the id field and not the ordinal, so reordering constants keeps stored ids
     * valid; ids must stay unique because the first match wins.
     */
    LIMIT_TEXAS_HOLDEM(1, GameParentType.HOLDEM, "Limit Hold'em"),
    NO_LIMIT_TEXAS_HOLDEM(2, GameParentType.HOLDEM, "No Limit Hold'em"),
    POT_LIMIT_HOLDEM(3, GameParentType.HOLDEM, "Pot Limit Hold'em"),
    CAP_NO_LIMIT_HOLDEM(4, GameParentType.HOLDEM, "Cap No Limit Hold'em"),
    LIMIT_OMAHA(5, GameParentType.OMAHA, "Limit Omaha"),
    POT_LIMIT_OMAHA(6, GameParentType.OMAHA, "Pot Limit Omaha"),
    NO_LIMIT_OMAHA(7, GameParentType.OMAHA, "No Limit Omaha"),
    CAP_POT_LIMIT_OMAHA(8, GameParentType.OMAHA, "Cap Pot Limit Omaha"),
    HI_LO_LIMIT_OMAHA(9, GameParentType.OMAHA, "Limit Omaha Hi/Lo"),
    HI_LO_NO_LIMIT_OMAHA(10, GameParentType.OMAHA, "No Limit Omaha Hi/Lo"),
    POT_LIMIT_OMAHA_5(11, GameParentType.OMAHA, "Pot Limit 5 Card Omaha"),
    NO_LIMIT_OMAHA_5(12, GameParentType.OMAHA, "No Limit 5 Card Omaha"),
    HI_LO_POT_LIMIT_OMAHA_5(13, GameParentType.OMAHA, "Pot Limit 5 Card Omaha Hi/Lo"),
    POT_LIMIT_OMAHA_6(14, GameParentType.OMAHA, "Pot Limit 6 Card Omaha"),
    HI_LO_POT_LIMIT_OMAHA_6(15, GameParentType.OMAHA, "Pot Limit 6 Card Omaha Hi/Lo"),
    POT_LIMIT_OMAHA_COURCHEVEL(16, GameParentType.OMAHA, "Pot Limit Courchevel"),
    HI_LO_POT_LIMIT_OMAHA_COURCHEVEL(17, GameParentType.OMAHA, "Pot Limit Courchevel Hi/Lo");

    private final int id;
    private final GameParentType parentType;
    private final String text;

    GameType(int id, GameParentType parentType, String text) {
        this.id = id;
        this.parentType = parentType;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public GameParentType getParentType() {
        return parentType;
    }

    /**
     * The translation key of the game's name, e.g. "gametype.pot_limit_omaha".
     */
    public String getResourceKey() {
        // Lower-cases the constant name, so HI_LO_LIMIT_OMAHA gives "gametype.hi_lo_limit_omaha";
        // renaming a constant changes its key.
        return "gametype." + name().toLowerCase();
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Returns null for an unknown id.
     */
    public static GameType findById(int id) {
        // A linear scan over all seventeen constants on each call.
        for (GameType gameType : values()) {
            if (gameType.id == id) {
                return gameType;
            }
        }
        return null;
    }
}
