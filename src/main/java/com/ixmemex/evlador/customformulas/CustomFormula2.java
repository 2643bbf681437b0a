/*
 * Holds one formula result for one player and one kind of game. Every field is fixed at
 * construction except weight, which setWeight can change. It serves CustomFormulaResult through
 * getName and getWeight. Since equals and hashCode are not overridden, two results compare by
 * identity.
 */
package com.ixmemex.evlador.customformulas;

import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

/**
 * The value of one custom formula for one player in one kind of game (chips, fast fold, table
 * size, game type, network), as computed and stored per player.
 */
public class CustomFormula2 implements CustomFormulaResult {

    private final int id;
    private final String name;
    private final Player player;
    private final boolean playMoney;
    private final boolean zoomPoker;
    private final TableSize tableSize;
    private final GameType gameType;
    private final PokerNetwork network;
    private final boolean hero;
    /**
     * The only field that can change after construction.
     */
    private double weight;

    public CustomFormula2(int id, String name, Player player, boolean playMoney, boolean zoomPoker, TableSize tableSize,
                          GameType gameType, PokerNetwork network, boolean hero, double weight) {
        this.id = id;
        this.name = name;
        this.player = player;
        this.playMoney = playMoney;
        this.zoomPoker = zoomPoker;
        this.tableSize = tableSize;
        this.gameType = gameType;
        this.network = network;
        this.hero = hero;
        this.weight = weight;
    }

    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isPlayMoney() {
        return playMoney;
    }

    public boolean isZoomPoker() {
        return zoomPoker;
    }

    public TableSize getTableSize() {
        return tableSize;
    }

    public GameType getGameType() {
        return gameType;
    }

    public PokerNetwork getNetwork() {
        return network;
    }

    /** Whether the player is one of the hero's accounts; stored in the ISHERO column. */
    public boolean isAnonymous() {
        return hero;
    }

    /** The formula's value. */
    @Override
    public double getWeight() {
        return weight;
    }

    /**
     * Changes the value in place, and both getWeight and toString follow the change.
     */
    public void setWeight(double weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // Gives name=value, so a formula named F with weight 0.5 prints as F=0.5.
        return name + "=" + weight;
    }
}
