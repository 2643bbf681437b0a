package com.ixmemex.evlador.model;

/**
 * A playing session as served by DatabaseAccess.
 */
public class PokerSession {
}
