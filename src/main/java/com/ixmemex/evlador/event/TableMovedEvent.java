/*
 * Event type without data; its class is the whole message.
 */
package com.ixmemex.evlador.event;

public class TableMovedEvent {
}
