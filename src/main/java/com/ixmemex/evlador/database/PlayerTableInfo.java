/*
 * Immutable description of one table kind, built by PlayerRowMapper from a summary row.
 */
package com.ixmemex.evlador.database;

import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

/**
 * One kind of table a player has a HUD summary row for: network, chip type, game, size and
 * fast-fold flag.
 */
public class PlayerTableInfo {

    /**
     * Together these five values tell one kind of table apart from another for a player's
     * summaries.
     */
    private final PokerNetwork network;
    private final boolean playMoney;
    private final boolean zoomPoker;
    private final GameType gameType;
    private final TableSize tableSize;

    public PlayerTableInfo(PokerNetwork network, boolean playMoney, boolean zoomPoker, GameType gameType, TableSize tableSize) {
        this.network = network;
        this.playMoney = playMoney;
        this.zoomPoker = zoomPoker;
        this.gameType = gameType;
        this.tableSize = tableSize;
    }

    public PokerNetwork getNetwork() {
        return network;
    }

    public boolean isPlayMoney() {
        return playMoney;
    }

    public boolean isZoomPoker() {
        return zoomPoker;
    }

    public GameType getGameType() {
        return gameType;
    }

    public TableSize getTableSize() {
        return tableSize;
    }
}
