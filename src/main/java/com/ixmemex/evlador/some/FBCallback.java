/*
 * Adapts the three generic sign-in events to login-named methods, so an implementer overrides only
 * those: a received user goes to onLoginSuccess, an error to onLoginError, and a cancel, which
 * FBLocalServer's timer sends when its lifespan ends unanswered, to onTimeout.
 */
package com.ixmemex.evlador.some;

/**
 * Hears how a Facebook sign-in through the local server ended: with the user, with an error, or
 * with no sign-in before the server's time ran out.
 */
public interface FBCallback extends FBSignInCallback {

    void onLoginSuccess(FBUser user);

    void onLoginError(String errorMsg);

    void onTimeout();

    @Override
    default void onUserReceived(FBUser user) {
        onLoginSuccess(user);
    }

    @Override
    default void onError(String message) {
        onLoginError(message);
    }

    @Override
    default void onCancelled() {
        onTimeout();
    }
}
