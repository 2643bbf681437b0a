/*
 * Gives the rest of the program one entry point to SharkScope state: the static methods hand
 * straight through to SharkScopeController, while the instance methods, reached through
 * getInstance, read the filters and the account of SharkScopeService. Nothing is stored here
 * beyond the single instance.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * One place to reach the SharkScope state the rest of the program reads: the signed-in session
 * (the {@link SharkScopeController}), its host, sign-in state and saved filters, the account of the
 * older SharkScope service, and the checks applied to every response.
 */
public final class AppContext {

    private static final AppContext INSTANCE = new AppContext();

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public static SharkScopeController getSharkScopeSession() {
        return SharkScopeController.getInstance();
    }

    public static String getSharkScopeHost() {
        return SharkScopeController.getServerUrl();
    }

    public static SignInState getSignInState() {
        return SharkScopeController.getSignInState();
    }

    /** Throws the matching {@link SharkScopeException} when the response reports an error. */
    public static void checkResponse(String response) {
        SharkScopeController.throwOnError(response);
    }

    public static void processResponse(String response, boolean logAll) {
        SharkScopeController.logResponse(response, logAll);
    }

    public List<SharkScopeFilter> getFilters() {
        // The copy gives callers a list that cannot be modified and that later changes to the
        // controller's filters do not alter; Guava's copyOf rejects null elements with
        // NullPointerException.
        return ImmutableList.copyOf(SharkScopeController.getInstance().getFilters());
    }

    public SharkScopeAccount getSharkScopeAccount() {
        return SharkScopeService.getInstance().getUserInfo();
    }

    public SharkScopeSubscription getSubscription() {
        SharkScopeAccount account = getSharkScopeAccount();
        // Null when no account is known, so callers must check before reading the subscription.
        return account == null ? null : account.getPrimarySubscription();
    }
}
