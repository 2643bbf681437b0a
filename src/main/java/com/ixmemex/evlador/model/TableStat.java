package com.ixmemex.evlador.model;

/**
 * Statistics for one table as served by StatsService.
 */
public class TableStat {
}
