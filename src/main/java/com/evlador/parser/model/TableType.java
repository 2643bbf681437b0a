/*
 * Two-valued kind of table: ring games or tournaments.
 */
package com.evlador.parser.model;

public enum TableType {
    RING_GAMES,
    TOURNAMENTS
}
