package com.ixmemex.evlador.tips;

import java.util.Collection;
import java.util.Set;

/**
 * User-preference persistence for the Tips engine (the release of first install,
 * which tips were dismissed).
 */
public interface TipStore {

    Set<String> getDismissedIds();

    void addDismissed(Collection<String> ids);

    /** Clears all dismissals (“Reset all tips”). */
    void clearDismissed();

    /** Whether tips from releases after the first install may show. */
    boolean hasNewFeatures();

    void setNewFeatures(boolean value);

    /** The release number ("10", "11", …) recorded as the release of first install. */
    String getFirstRelease();
}
