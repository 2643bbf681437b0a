/*
 * Holds one credentials value, set at construction and returned unchanged by its getter.
 */
package com.ixmemex.evlador.sharkscope;

public class CredentialsHolder {

    private final TournamentResult credentials;

    public CredentialsHolder(TournamentResult credentials) {
        this.credentials = credentials;
    }

    public TournamentResult getCredentials() {
        return credentials;
    }

}
