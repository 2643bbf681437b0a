package com.ixmemex.evlador.model.records;

/**
 * A chart series as served by ChartService.
 */
public class ChartSeries {
}
