/*
 * Receives exactly one sign-in outcome: a user, an error message, or cancellation.
 */
package com.ixmemex.evlador.some;

public interface FBSignInCallback {
    void onUserReceived(FBUser user);
    void onError(String message);
    void onCancelled();
}
