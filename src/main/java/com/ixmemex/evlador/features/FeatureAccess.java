/*
 * Answers two separate questions. isEnabled checks a feature's offer against a Context built from
 * the build flag and the SharkScope preference, following the feature's requires chain. stateOf
 * checks whether the edition's packs share a pack with the feature's packs. Edition.current
 * derives from the same Context, so a SharkScope desktop build or a SharkScope account each give
 * the SHARKSCOPE edition. stateOf never checks isEnabled, so callers combine the two.
 */
package com.ixmemex.evlador.features;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppConstants;

import java.util.EnumSet;
import java.util.Set;

/**
 * Decides which features this installation offers and whether the user's edition unlocks them.
 * A feature not offered in the current {@link Context} is left out altogether; an offered feature
 * whose packs the {@link Edition} lacks is shown locked.
 */
public final class FeatureAccess {

    /** Whether an offered feature can be used or is shown locked. */
    public enum State {
        OPEN,
        LOCKED
    }

    /** The packs the user has: every edition has the minimum and base packs; a SharkScope account adds its pack. */
    public enum Edition {
        STANDARD(EnumSet.of(Pack.MINIMUM, Pack.BASE)),
        SHARKSCOPE(EnumSet.of(Pack.MINIMUM, Pack.BASE, Pack.SHARKSCOPE));

        /**
         * Fixed when each constant is created and never changed afterwards.
         */
        private final Set<Pack> packs;

        Edition(Set<Pack> packs) {
            this.packs = packs;
        }

        public static Edition current() {
            // Builds a new Context on every call, so a change to the SharkScope preference shows
            // at the next call.
            return Context.current().hasSharkScopeAccess() ? SHARKSCOPE : STANDARD;
        }
    }

    /** The kind of installation features are offered on. */
    public static final class Context {

        private final boolean sharkScopeDesktop;
        private final boolean sharkScopeAccount;

        Context(boolean sharkScopeDesktop, boolean sharkScopeAccount) {
            this.sharkScopeDesktop = sharkScopeDesktop;
            this.sharkScopeAccount = sharkScopeAccount;
        }

        static Context current() {
            // Reads the build flag and the preference afresh each time; nothing is cached.
            return new Context(AppConstants.DESKTOP_BUILD, Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED));
        }

        public boolean isSharkScopeDesktop() {
            return sharkScopeDesktop;
        }

        public boolean hasSharkScopeAccount() {
            return sharkScopeAccount;
        }

        boolean hasSharkScopeAccess() {
            // Either flag on its own grants SharkScope access.
            return sharkScopeDesktop || sharkScopeAccount;
        }
    }

    private FeatureAccess() {
    }

    /** Whether the feature is offered here, together with the feature it requires. */
    public static boolean isEnabled(Feature feature) {
        return isEnabled(feature, Context.current());
    }

    static boolean isEnabled(Feature feature, Context context) {
        if (!feature.offer().offeredOn(context)) {
            return false;
        }
        // Recursion makes a feature enabled only when it and every feature down its requires chain
        // are offered. If A requires B and B is not offered here, A is disabled too.
        return feature.requires() == null || isEnabled(feature.requires(), context);
    }

    /** Open when the edition has one of the packs that grant the feature, else locked. */
    public static State stateOf(Feature feature, Edition edition) {
        // The first pack the edition holds returns OPEN, and a feature with no packs is always
        // LOCKED. Packs {SHARKSCOPE} give LOCKED for STANDARD, while {BASE, SHARKSCOPE} give OPEN
        // for both editions.
        for (Pack pack : feature.packs()) {
            if (edition.packs.contains(pack)) {
                return State.OPEN;
            }
        }
        return State.LOCKED;
    }
}
