/*
 * Turns a SharkScopeAccount into one translated status line. It picks the message key from the
 * subscription type, whether the subscription recurs, and how far away expiry is. Pay-as-you-go
 * and no-subscription accounts show only searches remaining; all other types get renewal or expiry
 * wording.
 */
package com.ixmemex.evlador.sharkscope;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;

import static com.ixmemex.evlador.translations.Translations.getMessage;
import static org.joda.time.format.DateTimeFormat.longDate;

public class SharkScopeStatusFormatter {

    public static String buildStatusText(SharkScopeAccount sharkScopeAccount) {
        // A null account yields an empty string instead of an exception.
        if (sharkScopeAccount == null) {
            return "";
        }

        String username = sharkScopeAccount.getUsername();
        String subType = sharkScopeAccount.getPrimarySubscription().getType();
        if (sharkScopeAccount.isStandAlone()) {
            // The standalone suffix is added before any branch is chosen, so every message variant
            // shows it.
            username += " ("+ getMessage("bottombar.sharkscope.standalone") +")";
        }

        int searchesRemaining = sharkScopeAccount.getRemainingSearches();

        // The type is compared with equals on the receiver, so a null subscription type throws
        // NullPointerException.
        if (subType.equals("PayAsYouGo")) {
            return getMessage("bottombar.sharkscope.payasyougo",
                    username, searchesRemaining, subType);
        } else if (subType.equals("None")) {
            // "None" reuses the pay-as-you-go key, with translated no-subscription text in place
            // of the type.
            return getMessage("bottombar.sharkscope.payasyougo",
                    username, searchesRemaining, getMessage("bottom.sharkscope.nosubscription"));
        }

        DateTime expirationDate = sharkScopeAccount.getExpirationDate();
        DateTime now = new DateTime();
        // Days.daysBetween counts whole days and truncates: 23 hours ahead gives 0, 50 hours ahead
        // gives 2, and 30 hours past gives -1.
        int daysToExpiration = Days.daysBetween(now, expirationDate).getDays();

        if (sharkScopeAccount.getPrimarySubscription().isRecurring()) {
            // Zero means expiry lies less than a full day either side of now.
            if (daysToExpiration >= 0 && daysToExpiration < 1) {    // renews today
                return getMessage("bottombar.sharkscope.recurring.renewstoday",
                        username, searchesRemaining, subType);
            } else if (daysToExpiration < 90) {          // renews in less than 90 days
                return getMessage("bottombar.sharkscope.recurring.renewssoon",
                        username, searchesRemaining, subType, daysToExpiration);
            } else {                                     // renews in more than 90 days
                // For 90 days or more, the absolute date in Joda's long format is shown instead of
                // a count.
                return getMessage("bottombar.sharkscope.recurring.renewslater",
                        username, searchesRemaining, subType, expirationDate.toString(longDate()));
            }
        } else {
            if (daysToExpiration >= 0 && daysToExpiration < 1) {    // expires today
                // The clock is read again; hours are truncated, so 5h40m remaining gives 5, and an
                // expiry just passed gives 0 or a negative number.
                Hours hoursSpan = Hours.hoursBetween(DateTime.now(), expirationDate);
                int hoursToExpiration = hoursSpan.getHours();
                return getMessage("bottombar.sharkscope.expirestoday",
                        username, searchesRemaining, subType, hoursToExpiration);
            } else if (daysToExpiration < 90) {          // expires in less than 90 days
                // As with recurring subscriptions, negative day counts fall into this branch.
                return getMessage("bottombar.sharkscope.expiressoon",
                        username, searchesRemaining, subType, daysToExpiration);
            } else {                                     // expires in more than 90 days
                return getMessage("bottombar.sharkscope.expireslater",
                        username, searchesRemaining, subType, expirationDate.toString(longDate()));
            }
        }
    }
}
