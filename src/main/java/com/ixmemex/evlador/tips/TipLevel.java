/*
 * Gathers the inputs for choosing tips into one object whose fields are set only in the
 * constructor. The two predicates let the caller decide conditions and screen availability, so
 * this class holds no logic of its own.
 */
package com.ixmemex.evlador.tips;

import java.util.function.Predicate;

/**
 * The context a tip is chosen in: brand, edition, release, whether a HUD is active, and the checks
 * for a tip's condition and for the availability of its "show me" screen.
 */
public final class TipLevel {

    private final String brand;
    private final String edition;
    private final String currentRelease;
    private final boolean activeHud;
    /**
     * Takes a tip's condition text and answers whether it is met.
     */
    private final Predicate<String> conditionCheck;
    /**
     * Takes a show-me screen id and answers whether that screen is available.
     */
    private final Predicate<String> screenCheck;

    public TipLevel(String brand, String edition, String currentRelease, boolean activeHud,
                    Predicate<String> conditionCheck, Predicate<String> screenCheck) {
        this.brand = brand;
        this.edition = edition;
        this.currentRelease = currentRelease;
        this.activeHud = activeHud;
        this.conditionCheck = conditionCheck;
        this.screenCheck = screenCheck;
    }

    public String getBrand() {
        return brand;
    }

    public String getEdition() {
        return edition;
    }

    public String getCurrentRelease() {
        return currentRelease;
    }

    public boolean hasActiveHud() {
        return activeHud;
    }

    /** No tip, tour or "new in" list is shown while a HUD is active. */
    public boolean suppressesTips() {
        // Reads the same activeHud flag as hasActiveHud, so the two always agree.
        return activeHud;
    }

    public Predicate<String> getConditionCheck() {
        return conditionCheck;
    }

    public Predicate<String> getScreenCheck() {
        return screenCheck;
    }
}
