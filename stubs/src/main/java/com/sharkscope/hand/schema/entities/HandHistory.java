// Stand-in for the SharkScope hand schema SDK's HandHistory entity (vendor library, not
// published): one hand with anonymised player names, as it is sent for analysis.
package com.sharkscope.hand.schema.entities;

import java.util.List;
import java.util.Map;

public class HandHistory {

    private final String game;
    private final long bigBlind;
    private final String hero;
    private final List<String> heroCards;
    private final List<Map<String, Object>> actions;

    public HandHistory(String game, long bigBlind, String hero, List<String> heroCards, List<Map<String, Object>> actions) {
        this.game = game;
        this.bigBlind = bigBlind;
        this.hero = hero;
        this.heroCards = heroCards;
        this.actions = actions;
    }

    public String getGame() {
        return game;
    }

    public long getBigBlind() {
        return bigBlind;
    }

    public String getHero() {
        return hero;
    }

    public List<String> getHeroCards() {
        return heroCards;
    }

    public List<Map<String, Object>> getActions() {
        return actions;
    }
}
