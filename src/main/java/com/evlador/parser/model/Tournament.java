/*
 * Holds one tournament's number, description, game type, table size and start date in final fields
 * that the constructor sets once and the getters only read back, so an instance never changes
 * after creation.
 */
package com.evlador.parser.model;

import org.joda.time.DateTime;

/**
 * The tournament a hand was played in. Parsers create these; for ring games every field is null.
 */
public class Tournament {

    private final String tournamentNumber;
    private final String description;
    private final GameType gameType;
    private final TableSize tableSize;
    /**
     * Joda DateTime is immutable, so handing it out from the getter exposes no mutable state.
     */
    private final DateTime startDate;

    /**
     * Stores each argument as given, without checks; a null argument stays null.
     */
    public Tournament(String tournamentNumber, String description, GameType gameType, TableSize tableSize, DateTime startDate) {
        this.tournamentNumber = tournamentNumber;
        this.description = description;
        this.gameType = gameType;
        this.tableSize = tableSize;
        this.startDate = startDate;
    }

    public String getTournamentNumber() {
        return tournamentNumber;
    }

    public String getDescription() {
        return description;
    }

    public GameType getGameType() {
        return gameType;
    }

    public TableSize getTableSize() {
        return tableSize;
    }

    public DateTime getStartDate() {
        return startDate;
    }
}
