/*
 * Keeps tip state in the app preferences. Dismissed ids are stored as one comma-joined string,
 * alongside a new-features flag and a first-release value. Reads split that string, trim each
 * entry and drop empty ones into a sorted set. Adding dismissals rewrites the whole string, so it
 * reads, merges and writes back under a shared lock.
 */
package com.ixmemex.evlador.tips;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * {@link TipStore} backed by the app preferences ({@link Preferences}/{@link UserDefaults}).
 * Dismissals are a comma-separated id set.
 */
public final class DismissedTipStore implements TipStore {

    /**
     * Static, so every instance of this store serialises its preference writes on the same
     * monitor.
     */
    private static final Object LOCK = new Object();

    @Override
    public Set<String> getDismissedIds() {
        String joined = Preferences.getString(UserDefaults.TIPS_DISMISSED_IDS);
        if (joined == null || joined.isBlank()) {
            return Set.of();
        }
        // Example: the text " a,,b " yields the set {a, b}; repeated ids collapse into one, and
        // ids come back sorted.
        return Arrays.stream(joined.split(","))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toCollection(TreeSet::new));
    }

    @Override
    public void addDismissed(Collection<String> ids) {
        synchronized (LOCK) { // read-modify-write must not interleave with another dismissal
            // Copied into a new TreeSet because the read may return the immutable Set.of().
            Set<String> merged = new TreeSet<>(getDismissedIds());
            merged.addAll(ids);
            Preferences.setString(UserDefaults.TIPS_DISMISSED_IDS, String.join(",", merged));
        }
    }

    @Override
    public void clearDismissed() {
        synchronized (LOCK) {
            Preferences.setString(UserDefaults.TIPS_DISMISSED_IDS, "");
        }
    }

    @Override
    public boolean hasNewFeatures() {
        return Preferences.getBoolean(UserDefaults.TIPS_NEW_FEATURES);
    }

    @Override
    public void setNewFeatures(boolean value) {
        Preferences.setBoolean(UserDefaults.TIPS_NEW_FEATURES, value);
    }

    @Override
    public String getFirstRelease() {
        String stored = Preferences.getString(UserDefaults.TIPS_FIRST_RELEASE);
        // A blank or unset value falls back to the current release, so reads made before the
        // baseline is seeded treat this release as the first.
        return (stored == null || stored.isBlank()) ? TipManager.currentRelease() : stored;
    }
}
