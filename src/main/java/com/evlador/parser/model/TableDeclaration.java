/*
 * Immutable record of a table's game type, seat count, blinds, bet sizes and ante, all fixed at
 * construction and read back through getters.
 */
package com.evlador.parser.model;

/**
 * The game and stakes of a table, in cents (chips in tournaments). Parsers create these.
 */
public class TableDeclaration {

    private final GameType gameType;
    private final TableSize tableSize;
    private final long smallBlind;
    private final long bigBlind;
    private final long smallBet;
    private final long bigBet;
    private final long ante;

    /**
     * Several adjacent long parameters share a type, so swapped arguments compile silently; the
     * order is small blind, big blind, small bet, big bet, ante. Nothing is validated, so zero or
     * negative stakes pass through unchanged.
     */
    public TableDeclaration(GameType gameType, TableSize tableSize, long smallBlind, long bigBlind, long smallBet, long bigBet, long ante) {
        this.gameType = gameType;
        this.tableSize = tableSize;
        this.smallBlind = smallBlind;
        this.bigBlind = bigBlind;
        this.smallBet = smallBet;
        this.bigBet = bigBet;
        this.ante = ante;
    }

    public GameType getGameType() {
        return gameType;
    }

    public TableSize getTableSize() {
        return tableSize;
    }

    public long getSmallBlind() {
        return smallBlind;
    }

    public long getBigBlind() {
        return bigBlind;
    }

    public long getSmallBet() {
        return smallBet;
    }

    public long getBigBet() {
        return bigBet;
    }

    public long getAnte() {
        return ante;
    }
}
