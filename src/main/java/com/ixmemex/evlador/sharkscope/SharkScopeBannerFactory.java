/*
 * Makes the banner state from an account: the first createBanner sets only the status text and
 * leaves the colours null, and the second builds on it, swapping in the expired colours when the
 * subscription's expiry is not after the given time.
 */
package com.ixmemex.evlador.sharkscope;

import org.joda.time.DateTime;

/**
 * Builds the SharkScope banner of the navigation rail from the signed-in account: the same status
 * text as the status bar, and, at a given time, whether the subscription has run out.
 */
public final class SharkScopeBannerFactory {

    private static final java.awt.Color EXPIRED_FOREGROUND = java.awt.Color.WHITE;
    private static final java.awt.Color EXPIRED_BACKGROUND = new java.awt.Color(192, 57, 43);

    private SharkScopeBannerFactory() {
    }

    /** The banner for an account, without looking at the time; null without an account. */
    public static SharkScopeBannerState createBanner(SharkScopeAccount account, SharkScopeSubscription subscription) {
        if (account == null) {
            return null;
        }
        return new SharkScopeBannerState(SharkScopeStatusFormatter.buildStatusText(account), null, null);
    }

    /** As above, and shown in warning colours when the subscription has ended by {@code now}. */
    public static SharkScopeBannerState createBanner(SharkScopeAccount account, SharkScopeSubscription subscription, DateTime now) {
        final SharkScopeBannerState banner = createBanner(account, subscription);
        // An expiry equal to now counts as ended, since isAfter is false; without a subscription
        // or expiry the plain banner is kept.
        if (banner == null || subscription == null || subscription.getExpiry() == null || subscription.getExpiry().isAfter(now)) {
            return banner;
        }
        return new SharkScopeBannerState(banner.getText(), EXPIRED_FOREGROUND, EXPIRED_BACKGROUND);
    }
}
