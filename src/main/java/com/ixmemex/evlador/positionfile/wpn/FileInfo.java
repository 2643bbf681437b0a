/*
 * Gson fills these fields from one seating JSON object, mapping snake_case keys to the camelCase
 * names; amounts stay strings until the parser converts them.
 */
package com.ixmemex.evlador.positionfile.wpn;

public class FileInfo {
    String specVersion;
    String window;
    String tableName;
    Long gameNumber;
    public BetLimit betLimit;
    boolean fastFold;
    String currency;
    int tableSize;
    String smallBlindAmount;
    String bigBlindAmount;
    String anteAmount;
    int buttonSeat;
    String heroPlayer;
    public Player[] players;
    boolean tournament;
    String gameType;
}
