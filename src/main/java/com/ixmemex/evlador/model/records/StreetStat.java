package com.ixmemex.evlador.model.records;

/**
 * Per-street counts as served by StatsService.
 */
public class StreetStat {
}
