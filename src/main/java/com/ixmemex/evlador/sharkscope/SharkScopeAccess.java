/*
 * Decides whether a SharkScope feature with a given Need may run, returning the first Block that
 * applies or NONE. checkAccess gathers the live sign-in state, account info and clock and passes
 * them to resolveBlock. resolveBlock holds all the rules and can be called directly with chosen
 * inputs.
 */
package com.ixmemex.evlador.sharkscope;

import org.joda.time.DateTime;

public final class SharkScopeAccess {

    public enum Need {
        SIGN_IN,
        SUBSCRIPTION,
        GOLD,
        SEARCHES,
    }

    public enum Block {
        NONE,
        PASSWORD,
        SIGN_IN,
        UNREACHABLE,
        NO_SUBSCRIPTION,
        EXPIRED,
        GOLD_NEEDED,
        NO_SEARCHES;
    }

    /**
     * Minimum plan search limit for Need.GOLD; a plan with a limit of 150 passes the subscription
     * check but yields GOLD_NEEDED.
     */
    static final int GOLD_THRESHOLD = 200;

    private SharkScopeAccess() {
        // utility class; don't instantiate
    }

    public static Block checkAccess(Need need) {
        return resolveBlock(need, AppContext.getSignInState(), AppContext.getSharkScopeSession().getUserInfo(), DateTime.now());
    }

    // A refused sign-in always takes precedence over the account checks.
    public static Block resolveBlock(Need need, SignInState signInState, SharkScopeUserInfo account, DateTime now) {
        if (signInState == SignInState.REFUSED) {
            return Block.PASSWORD;
        }
        // A signed-out account may still spend remaining searches; with none left the user is
        // asked to sign in.
        if ((need == Need.SEARCHES) && (account != null) && !account.getLoggedIn()) {
            return (account.getRemainingSearches() > 0) ? Block.NONE : Block.SIGN_IN;
        }
        if ((account != null) && account.getLoggedIn()) {
            if (need == Need.SEARCHES) {
                return (account.getRemainingSearches() > 0) ? Block.NONE : Block.NO_SEARCHES;
            }
            if (need == Need.SIGN_IN) {
                return Block.NONE;
            }
            SubscriptionPlan subscription = account.getPrimarySubscription();
            String subscriptionType = subscription.getName();
            // A null, None, PayAsYouGo or Free plan, or any plan whose search limit is zero or
            // less, counts as no subscription.
            if ((subscriptionType == null) || "None".equals(subscriptionType) || "PayAsYouGo".equals(subscriptionType) || "Free".equals(subscriptionType) || (subscription.getSearchLimit() <= 0)) {
                return Block.NO_SUBSCRIPTION;
            }
            DateTime subscriptionExpiryDate = account.getExpirationDate();
            // An expiry equal to now already counts as expired; a null expiry never does.
            if ((subscriptionExpiryDate != null) && !subscriptionExpiryDate.isAfter(now)) {
                return Block.EXPIRED;
            }
            if ((need == Need.GOLD) && (subscription.getSearchLimit() < GOLD_THRESHOLD)) {
                return Block.GOLD_NEEDED;
            }
            return Block.NONE;
        }
        // Reached with a null account, or with a signed-out account for any need except SEARCHES.
        return (signInState == SignInState.UNREACHABLE) ? Block.UNREACHABLE : Block.SIGN_IN;
    }

}
