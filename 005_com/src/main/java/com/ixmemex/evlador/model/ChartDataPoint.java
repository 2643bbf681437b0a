package com.ixmemex.evlador.model;

/**
 * One point of a chart series served by ChartService.
 */
public class ChartDataPoint {
}
