package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.DemoMode;
import com.ixmemex.evlador.util.AppConstants;

import org.joda.time.DateTime;

// Decides whether the SharkScope sync may run for the current user.
public final class SyncAccessGate {

    private SyncAccessGate() {
    }

    /**
     * Evaluates the gate with live flag, demo, sign-in, user info and the current time.
     */
    public static SharkScopeAccess.Block currentBlock() {
        return blockFor(
            AppConstants.SUBSCRIPTION_GATE_ENABLED,
            DemoMode.isDemoAccount(),
            SharkScopeController.getSignInState(),
            SharkScopeController.getInstance().getUserInfo(),
            DateTime.now());
    }

    // True when sync is allowed to run.
    public static boolean isSyncAllowed() {
        return currentBlock() == SharkScopeAccess.Block.NONE;
    }

    // Disabled gate and demo accounts never block. A missing or expired subscription
    // does not block users who hold tickets.
    static SharkScopeAccess.Block blockFor(boolean flagEnabled, boolean demoAccount, SignInState state, SharkScopeUserInfo userInfo, DateTime now) {
        // The flag and demo checks come first, so no subscription evaluation happens for those
        // cases.
        if (!flagEnabled || demoAccount) {
            return SharkScopeAccess.Block.NONE;
        }
        SharkScopeAccess.Block block = SharkScopeAccess.resolveBlock(SharkScopeAccess.Need.SUBSCRIPTION, state, userInfo, now);
        // Only these two block reasons are overridden by tickets. Other blocks, such as those tied
        // to sign-in state, still apply.
        if ((block == SharkScopeAccess.Block.NO_SUBSCRIPTION || block == SharkScopeAccess.Block.EXPIRED)
            && userInfo.hasTickets()) {
            return SharkScopeAccess.Block.NONE;
        }
        return block;
    }

}
