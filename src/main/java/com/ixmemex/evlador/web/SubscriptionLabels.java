/*
 * Decides whether a SharkScope user has an active paid subscription and, when so, builds the
 * translated label and tooltip naming the plan and its date. subscriptionLabel relies on
 * isSubscriptionActive, so the plan and expiry date it reads are known to be present.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.sharkscope.SharkScopeUserInfo;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/** The subscription label shown on the web pages. */
final class SubscriptionLabels {

    private SubscriptionLabels() {}

    /**
     * True when the user is signed in with a plan other than None or PayAsYouGo whose
     * expiration date is after {@code now}.
     */
    static boolean isSubscriptionActive(SharkScopeUserInfo userInfo, DateTime now) {
        // A missing user info object and a signed-out user are treated alike.
        if (userInfo == null || !userInfo.getLoggedIn()) {
            return false;
        }
        String planName = userInfo.getPrimarySubscription().getName();
        if ("None".equals(planName) || "PayAsYouGo".equals(planName)) {
            return false;
        }
        DateTime expirationDate = userInfo.getExpirationDate();
        // The expiry has to be strictly after now; a missing date, or one equal to now, counts as
        // inactive.
        return expirationDate != null && expirationDate.isAfter(now);
    }

    /**
     * The subscription label and its tooltip: the plan name and the date it renews or runs
     * until, or both empty when there is no active subscription.
     */
    static JsonObject subscriptionLabel(SharkScopeUserInfo userInfo, DateTime now) {
        JsonObject wire = new JsonObject();
        if (!isSubscriptionActive(userInfo, now)) {
            wire.addProperty("label", "");
            wire.addProperty("title", "");
        } else {
            String planName = userInfo.getPrimarySubscription().getName();
            // The active check has already ensured the date is present; it is written in the long
            // date style.
            String expires = userInfo.getExpirationDate().toString(DateTimeFormat.longDate());
            wire.addProperty("label", Translations.translate("shell.subscription", planName));
            // Auto-renewing plans show the renewal text, and others show "until"; both texts
            // receive the plan name and the date.
            wire.addProperty("title", Translations.translate(
                    userInfo.getPrimarySubscription().isAutoRenew()
                            ? "shell.subscription.renews" : "shell.subscription.until",
                    planName, expires));
        }
        return wire;
    }
}
