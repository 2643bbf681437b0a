package com.ixmemex.evlador.model;

/**
 * What the HUD knows about the seat a panel is drawn for, handed on to the icon decorator.
 */
public class SeatContext {
}
