/*
 * Immutable record of one action: who acted, the action type, a signed amount, the street, all-in
 * and capped flags and optional text, all fixed at construction and read back through getters.
 */
package com.evlador.parser.model;

/**
 * One action of a player on a street. Parsers create these; see PlayerActionType for the amounts.
 */
public class PlayerAction {

    private final Player player;
    private final PlayerActionType actionType;
    private final long amount;
    private final Street street;
    private final boolean allIn;
    private final boolean capped;
    private final String description;

    /**
     * Nothing is validated or derived; the amount is stored exactly as the parser passes it, so
     * its meaning depends on actionType.
     */
    public PlayerAction(Player player, PlayerActionType actionType, long amount, Street street, boolean allIn, boolean capped, String description) {
        this.player = player;
        this.actionType = actionType;
        this.amount = amount;
        this.street = street;
        this.allIn = allIn;
        this.capped = capped;
        this.description = description;
    }

    public Player getPlayer() {
        return player;
    }

    public PlayerActionType getActionType() {
        return actionType;
    }

    public long getAmount() {
        return amount;
    }

    public Street getStreet() {
        return street;
    }

    public boolean isAllIn() {
        return allIn;
    }

    public boolean isCapped() {
        return capped;
    }

    /**
     * Free text of the action, e.g. the shown hand of SHOWS and MUCKS; may be null.
     */
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Flags and description are left out, so two actions that differ only in those print the
        // same.
        return player + " " + actionType + " " + amount + " (" + street + ")";
    }
}
