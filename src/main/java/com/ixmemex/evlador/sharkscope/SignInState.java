/*
 * Lists the sign-in states and the event classes that carry a change: Event holds the state,
 * Changed and StateChanged only narrow the type, and only StateChanged has a public constructor,
 * so code outside the package posts that class.
 */
package com.ixmemex.evlador.sharkscope;

/**
 * Where the SharkScope sign-in stands. A change is posted on the event bus as a
 * {@link StateChanged}, which subscribers may take as a {@link Changed} or an {@link Event}.
 */
public enum SignInState {
    UNKNOWN,
    CHECKING,
    SIGNED_IN,
    REFUSED,
    UNREACHABLE;

    /**
     * The state a SharkScope error code leaves the sign-in in: wrong credentials (101002) and a
     * session ended elsewhere (101021) refuse it; other codes leave it as it is (null).
     */
    public static SignInState fromErrorCode(int code) {
        if (code == SharkScopeException.ERROR_CODE_101002 || code == SharkScopeException.ERROR_CODE_101021) {
            return REFUSED;
        }
        // Null means no change rather than a state; callers must keep the current state instead of
        // storing null.
        return null;
    }

    public static class Event {
        private final SignInState state;

        Event(SignInState state) {
            this.state = state;
        }

        public SignInState getState() {
            return state;
        }
    }

    public static class Changed extends Event {
        Changed(SignInState state) {
            super(state);
        }
    }

    public static final class StateChanged extends Changed {
        public StateChanged(SignInState state) {
            super(state);
        }
    }
}
