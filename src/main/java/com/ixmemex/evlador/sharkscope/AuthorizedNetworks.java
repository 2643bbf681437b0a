/*
 * Answers whether a room, or a room plus tournament type, is authorized, either from a multimap of
 * rooms to tournament types or from a flag that authorizes everything. Lookups uppercase their
 * arguments with Locale.ENGLISH, so the map given to of must already hold uppercase keys and
 * values to match.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import java.util.Locale;

public class AuthorizedNetworks {
   private final boolean allowAll;
   private final ImmutableSetMultimap<String, String> networks;

   private AuthorizedNetworks(SetMultimap<String, String> networks) {
      this.networks = ImmutableSetMultimap.copyOf(networks);
      this.allowAll = false;
   }

   private AuthorizedNetworks(boolean allowAll) {
      this.allowAll = allowAll;
      this.networks = ImmutableSetMultimap.of();
   }

   public static AuthorizedNetworks of(SetMultimap<String, String> networks) {
      return new AuthorizedNetworks(networks);
   }

   public static AuthorizedNetworks allowAll() {
      return new AuthorizedNetworks(true);
   }

   public boolean isAuthorized(String room) {
      // A null room throws NullPointerException here unless allowAll is set, because the flag is
      // checked first.
      return allowAll || networks.containsKey(room.toUpperCase(Locale.ENGLISH));
   }

   public boolean isAuthorizedFor(String room, String tournamentType) {
      // A room with no entry gets an empty set from the multimap, so the answer is false rather
      // than an error.
      return allowAll || networks.get(room.toUpperCase(Locale.ENGLISH)).contains(tournamentType.toUpperCase(Locale.ENGLISH));
   }

   public ImmutableSetMultimap<String, String> getNetworks() {
      return networks;
   }

   @Override
   public String toString() {
      return "AuthorizedNetworks{" + networks + '}';
   }
}
