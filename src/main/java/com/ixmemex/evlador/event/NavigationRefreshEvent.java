/*
 * An event that carries no data; nothing in it needs copying or reading.
 */
package com.ixmemex.evlador.event;

public class NavigationRefreshEvent {
}
