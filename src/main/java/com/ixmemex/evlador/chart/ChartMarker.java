package com.ixmemex.evlador.chart;

/**
 * This interface declares no members and serves only as a type.
 */
public interface ChartMarker {
}
