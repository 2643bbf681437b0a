/*
 * Answers whether a network, or a user on a network, is authorized. The answer comes either from a
 * fixed map of network to usernames or is always yes in allow-all mode. Lookups upper-case their
 * arguments with the English locale, so stored keys and usernames match only if they are upper
 * case.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import java.util.Locale;

public class AuthorizedNetworks {
    private final boolean allowAll;
    private final ImmutableSetMultimap<String, String> networks;

    private AuthorizedNetworks(SetMultimap<String, String> authorizations) {
        // An immutable copy of the given map, so later changes to the caller's map have no effect
        // here.
        this.networks = ImmutableSetMultimap.copyOf(authorizations);
        this.allowAll = false;
    }

    private AuthorizedNetworks(boolean allowAll) {
        this.allowAll = allowAll;
        this.networks = ImmutableSetMultimap.of();
    }

    public static AuthorizedNetworks of(SetMultimap<String, String> authorizations) {
        return new AuthorizedNetworks(authorizations);
    }

    public static AuthorizedNetworks allowAll() {
        return new AuthorizedNetworks(true);
    }

    public boolean isAuthorized(String network) {
        // With allowAll true the network is never read; otherwise "pokerstars" looks up the key
        // "POKERSTARS".
        return this.allowAll || this.networks.containsKey(network.toUpperCase(Locale.ENGLISH));
    }

    public boolean isAuthorizedFor(String network, String username) {
        // A network with no entry yields an empty set from the multimap, so the answer is false
        // rather than an exception.
        return this.allowAll || this.networks.get(network.toUpperCase(Locale.ENGLISH)).contains(username.toUpperCase(Locale.ENGLISH));
    }

    public ImmutableSetMultimap<String, String> getNetworks() {
        return this.networks;
    }

    @Override
    public String toString() {
        return "AuthorizedNetworks{" +
                networks +
                '}';
    }
}
