/*
 * Two families: HandDescriptions sends HOLDEM to the Hold'em evaluator and every other value to
 * the Omaha evaluator.
 */
package com.evlador.parser.model;

/**
 * The family a game type belongs to, which decides how hands are evaluated.
 */
public enum GameParentType {
    HOLDEM,
    OMAHA
}
