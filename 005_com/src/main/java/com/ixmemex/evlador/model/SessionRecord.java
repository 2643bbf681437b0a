package com.ixmemex.evlador.model;

/**
 * A session's totals as served by DatabaseAccess.
 */
public class SessionRecord {
}
