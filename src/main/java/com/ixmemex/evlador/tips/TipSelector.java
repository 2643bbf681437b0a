package com.ixmemex.evlador.tips;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The selection engine of the Tips system: given a {@link TipCatalog}, persisted {@link TipStore},
 * and a {@link TipLevel} context, it decides which tip to show on a screen, which tours are visible,
 * and which new-release tips to collect after an upgrade.
 * <p>
 * Free of any Swing or application dependencies.
 */
public final class TipSelector {

    private final TipCatalog catalog;
    private final TipStore store;

    public TipSelector(TipCatalog catalog, TipStore store) {
        this.catalog = catalog;
        this.store = store;
    }

    public TipCatalog getCatalog() {
        return catalog;
    }

    /**
     * Returns the single tip to show on {@code screen}, or null if none applies.
     * <p>
     * Skips tours, tips for other screens, suggestions whose condition does not hold, and
     * ineligible tips. Selection: highest {@link Tip#getPriority()}.
     */
    public Tip nextTip(String screen, TipLevel context) {
        // No tip at all is returned while a HUD is active, whatever the screen.
        if (context.hasActiveHud()) {
            return null; // no tips while a HUD is active
        }
        return catalog.getTips().stream()
                .filter(tip -> tip.getKind() != Tip.Kind.TOUR)
                .filter(tip -> tip.getScreen().equals(screen))
                .filter(tip -> tip.getKind() != Tip.Kind.SUGGESTION || tip.getCondition() != null && context.getConditionCheck().test(tip.getCondition()))
                .filter(tip -> isEligible(tip, context))
                .max(Comparator.comparingInt(Tip::getPriority))
                .orElse(null);
    }

    /**
     * The tours for the customer's variant (upgrader or beginner) that match the brand, the
     * licence and the screen check, in tour order.
     */
    public List<Tip> listTours(TipLevel context, boolean isUpgrader) {
        String variant = isUpgrader ? "upgrader" : "beginner";
        // Tours skip the dismissal and release checks that isEligible applies to tips.
        return catalog.getTips().stream()
                .filter(tip -> tip.getKind() == Tip.Kind.TOUR)
                .filter(tip -> variant.equals(tip.getVariant()))
                .filter(tip -> tip.matchesBrand(context.getBrand()))
                .filter(tip -> tip.matchesLicence(context.getEdition()))
                .filter(tip -> matchesFilter(tip, context))
                .sorted(Comparator.comparingInt(Tip::getOrder))
                .collect(Collectors.toList());
    }

    /**
     * Eligible tips of kind TIP introduced after {@code lastRelease} and no later than
     * {@code currentRelease}, oldest release first and higher priority first within a release.
     */
    public List<Tip> listTips(String lastRelease, String currentRelease, TipLevel context) {
        return catalog.getTips().stream()
                .filter(tip -> tip.getKind() == Tip.Kind.TIP)
                .filter(tip -> VersionComparator.compareVersions(tip.getSince(), lastRelease) > 0)
                .filter(tip -> VersionComparator.compareVersions(tip.getSince(), currentRelease) <= 0)
                .filter(tip -> isEligible(tip, context))
                .sorted(Comparator.comparing(Tip::getSince, VersionComparator::compareVersions)
                        .thenComparing(Tip::getPriority, Comparator.reverseOrder()))
                .collect(Collectors.toList());
    }

    /** Dismisses a single tip id. */
    public void dismiss(String id) {
        store.addDismissed(List.of(id));
    }

    /** Dismisses every tip in the catalogue (“Dismiss all”). */
    public void dismissAll() {
        store.addDismissed(catalog.getTips().stream().map(Tip::getId).collect(Collectors.toList()));
    }

    /**
     * Resets tip state (“Reset all tips”): clears dismissals and lets tips from releases after
     * the first install show.
     */
    public void reset() {
        store.clearDismissed();
        // Turning new features on lets tips newer than the first install pass isEligible's
        // first-release check.
        store.setNewFeatures(true);
    }

    private boolean isEligible(Tip tip, TipLevel context) {
        // The dismissed set is reread from preferences for every tip checked.
        if (store.getDismissedIds().contains(tip.getId())) {
            return false;
        }
        if (VersionComparator.compareVersions(tip.getSince(), context.getCurrentRelease()) > 0) {
            return false;
        }
        // While new features are off, tips newer than the first-install release stay hidden.
        if (!store.hasNewFeatures() && VersionComparator.compareVersions(tip.getSince(), store.getFirstRelease()) > 0) {
            return false;
        }
        if (!tip.matchesBrand(context.getBrand()) || !tip.matchesLicence(context.getEdition())) {
            return false;
        }
        return matchesFilter(tip, context);
    }

    private static boolean matchesFilter(Tip tip, TipLevel context) {
        return tip.getShowMe() == null || context.getScreenCheck().test(tip.getShowMe());
    }
}
