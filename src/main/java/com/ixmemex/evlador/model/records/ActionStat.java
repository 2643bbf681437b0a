package com.ixmemex.evlador.model.records;

/**
 * Action counts as served by StatsService.
 */
public class ActionStat {
}
