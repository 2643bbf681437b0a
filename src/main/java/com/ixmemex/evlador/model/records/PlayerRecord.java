package com.ixmemex.evlador.model.records;

/**
 * A player as found and saved through StatsService.
 */
public class PlayerRecord {
}
