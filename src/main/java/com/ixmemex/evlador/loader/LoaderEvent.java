/*
 * Two read-only views of one event: the boxed stored id, and the flag that keeps it out of the
 * new-hand count.
 */
package com.ixmemex.evlador.loader;

/**
 * What the hand consumer reports after each stored hand or tournament summary: the stored id, and
 * whether the event is suppressed (tournament summaries) rather than counted as a new hand.
 */
public interface LoaderEvent {

    Integer getValue();

    boolean isSuppressed();
}
