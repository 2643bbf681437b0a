package com.ixmemex.evlador.event;

/**
 * Posted by the import when the trial's hand limit is reached; subscribers of
 * {@link TrialImportLimitEvent} receive it.
 */
public class ImportLimitReachedEvent extends TrialImportLimitEvent {
}
