/*
 * Enumerates the kinds of player action and groups them into two fixed sets used to classify a
 * player's actions.
 */
package com.evlador.parser.model;

import java.util.EnumSet;
import java.util.Set;

/**
 * What a player does. Amounts: BETS, CALLS and posts add the amount to the street; RAISES_TO sets
 * the player's street total to the amount; an uncalled bet returned is BETS with a negative amount.
 */
public enum PlayerActionType {

    /**
     * Blinds, antes, giant blinds and straddles are forced posts and appear in neither set; FOLDS
     * counts as a sign of life but puts in no money.
     */
    POSTS_SMALL_BLIND, POSTS_BIG_BLIND, POSTS_ANTE, POSTS_GIANT_BLIND, STRADDLES,
    FOLDS, CHECKS, CALLS, BETS, RAISES_TO, SHOWS, MUCKS;

    /**
     * Actions that put money in the pot by choice.
     */
    public static final Set<PlayerActionType> VOLUNTARY_MONEY_IN_TYPES = EnumSet.of(CALLS, BETS, RAISES_TO);

    /**
     * Actions that show the player is at the table and acting.
     */
    public static final Set<PlayerActionType> SIGN_OF_LIFE_ACTION_TYPES = EnumSet.of(FOLDS, CHECKS, CALLS, BETS, RAISES_TO, SHOWS, MUCKS);
}
