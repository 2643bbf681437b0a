/*
 * Maps the PokerStars-family client executable names to constants, so a process name can be turned
 * into its client.
 */
package com.ixmemex.evlador.loader;

/**
 * The executables of the PokerStars client and of the clients built on it.
 */
public enum PokerStarsExecutables {
    POKERSTARS("PokerStars.exe"),
    FULL_TILT("FullTilt.exe"),
    SISAL("Sisal.exe"),
    POKERSTARS_ON_BETFAIR("PokerStarsOnBetfair.exe"),
    PADDY_POWER("PaddyPowerPoker.exe");

    private final String executableName;

    PokerStarsExecutables(String executableName) {
        this.executableName = executableName;
    }

    /**
     * The client with this executable file name, ignoring case, or null.
     */
    public static PokerStarsExecutables forExecutableName(String name) {
        // A linear search over the five constants. equalsIgnoreCase is false for null, so a null
        // name returns null, and "pokerstars.EXE" matches POKERSTARS.
        for (PokerStarsExecutables executable : values()) {
            if (executable.executableName.equalsIgnoreCase(name)) {
                return executable;
            }
        }
        return null;
    }
}
