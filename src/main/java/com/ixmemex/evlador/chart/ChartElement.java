/*
 * An empty interface with no methods, usable as a type marker.
 */
package com.ixmemex.evlador.chart;

public interface ChartElement {
}
