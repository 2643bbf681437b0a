// Stand-in for the SharkScope hand schema SDK's HandHistory entity (vendor library, not
// published): one hand as it is sent for analysis, with the players (name, seat, starting stack)
// and one round per street dealt, each holding its actions and every player's stack as it began.
package com.sharkscope.hand.schema.entities;

import java.util.List;
import java.util.Map;

public class HandHistory {

    private final String game;
    private final double bigBlind;
    private final List<String> heroCards;
    private final List<Player> players;
    private final List<Round> rounds;

    public HandHistory(String game, double bigBlind, List<String> heroCards, List<Player> players, List<Round> rounds) {
        this.game = game;
        this.bigBlind = bigBlind;
        this.heroCards = heroCards;
        this.players = players;
        this.rounds = rounds;
    }

    public String getGame() {
        return game;
    }

    public double getBigBlind() {
        return bigBlind;
    }

    public List<String> getHeroCards() {
        return heroCards;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public List<Round> getRounds() {
        return rounds;
    }

    public static class Player {
        private final String name;
        private final int seat;
        private final double stack;

        public Player(String name, int seat, double stack) {
            this.name = name;
            this.seat = seat;
            this.stack = stack;
        }

        public String getName() {
            return name;
        }

        public int getSeat() {
            return seat;
        }

        public double getStack() {
            return stack;
        }
    }

    public static class Round {
        private final String name;
        private final List<String> cards;
        private final List<Action> actions;
        private final Map<String, Double> stacks;

        public Round(String name, List<String> cards, List<Action> actions, Map<String, Double> stacks) {
            this.name = name;
            this.cards = cards;
            this.actions = actions;
            this.stacks = stacks;
        }

        public String getName() {
            return name;
        }

        public List<String> getCards() {
            return cards;
        }

        public List<Action> getActions() {
            return actions;
        }

        public Map<String, Double> getStacks() {
            return stacks;
        }
    }

    public static class Action {
        private final String player;
        private final String action;
        private final double amount;
        private final boolean allIn;

        public Action(String player, String action, double amount, boolean allIn) {
            this.player = player;
            this.action = action;
            this.amount = amount;
            this.allIn = allIn;
        }

        public String getPlayer() {
            return player;
        }

        public String getAction() {
            return action;
        }

        public double getAmount() {
            return amount;
        }

        public boolean isAllIn() {
            return allIn;
        }
    }
}
