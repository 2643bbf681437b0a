package com.ixmemex.evlador.tips;

import com.ixmemex.evlador.ContextHolder;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.RecentTableActivityCache;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.customformulas.HandCountCache;
import com.ixmemex.evlador.hud.HudController;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Façade for the Tips engine: start-up bookkeeping in {@link #startUp()} and the
 * selector and context factory used by the rest of the application. State lives in the app preferences.
 */
public final class TipManager {

    private static volatile TipSelector selector;

    /** New-release tips collected at start-up after an upgrade. */
    private static volatile List<Tip> tips = List.of();

    /**
     * True from first-run seeding in {@link #startUp()} until the background upgrader check
     * has finished, so {@link #isUpgrader()} can report "not yet known".
     */
    private static volatile boolean firstLaunch;

    private TipManager() {
    }

    /** The current release's tip segment ("10" for version "9.10"). */
    public static String currentRelease() {
        return releaseSegment(AppConstants.VERSION);
    }

    /**
     * Keeps only the segment after the first dot: "9.10" gives "10", a dotless "12" gives "12"
     * itself, and null gives "0".
     */
    static String releaseSegment(String version) {
        if (version == null) {
            return "0";
        }
        String[] parts = version.trim().split("\\.");
        return parts.length > 1 ? parts[1] : parts[0];
    }

    /** Lazily-built process-wide selector over the merged catalogue and the preferences-backed store. */
    public static TipSelector getSelector() {
        // Double-checked locking: the volatile read avoids the lock once built, and the second
        // read inside the lock stops two threads from each building a selector.
        TipSelector current = selector;
        if (current == null) {
            synchronized (TipManager.class) {
                current = selector;
                if (current == null) {
                    // Server tips are merged over the bundled ones, so a server tip with the same
                    // id replaces the bundled tip.
                    current = new TipSelector(TipCatalog.load().merge(TipServerSync.loadCachedTips()), new DismissedTipStore());
                    selector = current;
                }
            }
        }
        return current;
    }

    /** Forces the selector to be rebuilt on next {@link #getSelector()}. */
    static void resetSelector() {
        // The next getSelector() rebuilds and rereads the server cache; a selector already handed
        // out keeps its old catalogue.
        selector = null;
    }

    /**
     * A context for the current brand, edition and release and the active-HUD state, with the
     * condition check and the screen-availability check.
     */
    public static TipLevel createContext() {
        return new TipLevel(AppConstants.BRAND, getEdition(), currentRelease(), hasActiveHud(),
                TipConditions::isMet, TipManager::isAllowed);
    }

    /**
     * Whether the main window offers {@code feature}. Without a main window nothing is restricted.
     */
    static boolean isAllowed(String feature) {
        MainWindow mw = ContextHolder.getContext();
        // With no main window every feature counts as allowed, so tips gated on a screen are not
        // hidden before the window exists.
        return mw == null || mw.hasScreen(feature);
    }

    /** Current edition for tip targeting: trial / small / micro, else full. */
    static String getEdition() {
        try {
            // Any status outside 3 to 6 maps to "full", as does an exception, so the edition
            // string is never null.
            return switch (LicenseManager.updateLicenseStatus()) {
                case 3, 4 -> "trial";
                case 5 -> "small";
                case 6 -> "micro";
                default -> "full";
            };
        } catch (RuntimeException ex) {
            return "full"; // safe default
        }
    }

    /** True if a table HUD is open and there are recent tables. */
    static boolean hasActiveHud() {
        try {
            Map<?, ?> hudMap = HudController.getInstance().getWindowIdToTableHudMap();
            RecentTableActivityCache tableCache = Services.getInstance().getAppRegistry();
            // getRecentTables() is called twice; both results must be non-null and non-empty for
            // the HUD to count as active.
            return hudMap != null && !hudMap.isEmpty()
                    && tableCache != null && tableCache.getRecentTables() != null && !tableCache.getRecentTables().isEmpty();
        } catch (RuntimeException ex) {
            return false; // safe default
        }
    }

    /**
     * Start-up bookkeeping:
     * <ol>
     *   <li>First run: seed the first-release baseline to the current release and schedule a
     *       low-priority database task that tells a new customer from an upgrader.</li>
     *   <li>Upgrade: collect the tips in {@code (last, current]}.</li>
     *   <li>Always: record the current release and start the background server fetch.</li>
     * </ol>
     */
    public static void startUp() {
        // Guarded so a failure here never reaches the caller.
        try {
            String current = currentRelease();
            String first = Preferences.getString(UserDefaults.TIPS_FIRST_RELEASE);
            String last = Preferences.getString(UserDefaults.TIPS_LAST_RELEASE);

            // A blank first-release value counts as a first run, so this branch seeds the baseline
            // and never also collects upgrade tips in the same launch.
            if (first == null || first.isBlank()) {
                Preferences.setString(UserDefaults.TIPS_FIRST_RELEASE, current);
                // Set before the task is submitted so isUpgrader() reports null from this point
                // until the task's finally block runs.
                firstLaunch = true;
                // The new-vs-existing determination needs a hand count from the database,
                // so it runs as a low-priority background task.
                DatabaseServer.getInstance().submitRunnable(() -> {
                    try {
                        // Any hand already in the database at first run marks the customer as an
                        // upgrader; an empty database marks a new customer.
                        Preferences.setBoolean(UserDefaults.TIPS_UPGRADER, HandCountCache.totalHands() > 0);
                    } catch (RuntimeException ex) {
                        Log.warning("Tips: could not tell a new customer from an upgrader: " + ex.getMessage());
                    } finally {
                        // Cleared whether or not the determination succeeded.
                        firstLaunch = false;
                    }
                }, DatabaseTaskPriority.LOW);
            } else if (last != null && !last.isBlank() && VersionComparator.compareVersions(current, last) > 0) {
                tips = getSelector().listTips(last, current, createContext()); // upgrade: collect the tips new since the last release
            }
            // Recorded on every launch, so an upgrade's tips are collected once; the next launch
            // compares equal releases.
            Preferences.setString(UserDefaults.TIPS_LAST_RELEASE, current);
            TipServerSync.fetchInBackground();
        } catch (RuntimeException ex) {
            Log.warning("Tips: start-up step failed: " + ex.getMessage());
        }
    }

    /** The collected new-release tips that have not been dismissed. */
    public static List<Tip> getUndismissedTips() {
        // Dismissals are reread from preferences on each call, so tips dismissed since start-up
        // drop out at once.
        Set<String> dismissed = new DismissedTipStore().getDismissedIds();
        return tips.stream().filter(tip -> !dismissed.contains(tip.getId())).toList();
    }

    public static boolean isTourDone() {
        return Preferences.getBoolean(UserDefaults.TIPS_TOUR_DONE);
    }

    public static void setTourDone(boolean done) {
        Preferences.setBoolean(UserDefaults.TIPS_TOUR_DONE, done);
    }

    /**
     * Whether the current customer already had hands in the database at first run — from the
     * flag the background task in {@link #startUp()} stores. Null while that task has not finished.
     */
    public static Boolean isUpgrader() {
        return upgraderFlag(firstLaunch, Preferences.getBoolean(UserDefaults.TIPS_UPGRADER));
    }

    /** Null while the determination is pending, else the stored flag. */
    static Boolean upgraderFlag(boolean firstLaunch, boolean stored) {
        // A pending determination reads as null, not as the stored flag, which still holds its
        // default until the task writes it.
        return firstLaunch ? null : stored;
    }
}
