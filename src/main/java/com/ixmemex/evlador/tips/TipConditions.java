/*
 * Evaluates a condition text against state reported by TipManager. isMet strips one leading "!",
 * checks the name against the known set, and only then asks holds, so an unknown name is false
 * whether negated or not. The default branch is therefore reached only for activeHud.
 */
package com.ixmemex.evlador.tips;

/**
 * The conditions a suggestion in {@code tips.json} can name: "upgrader", "tourDone" and
 * "activeHud", each negated by a leading "!". An unknown condition is not met.
 */
final class TipConditions {

    private TipConditions() {
    }

    static boolean isMet(String condition) {
        if (condition.startsWith("!")) {
            String name = condition.substring(1);
            // Only one "!" is stripped: "!!tourDone" leaves an unknown name and gives false.
            return isKnown(name) && !holds(name);
        }
        return isKnown(condition) && holds(condition);
    }

    private static boolean isKnown(String name) {
        return name.equals("upgrader") || name.equals("tourDone") || name.equals("activeHud");
    }

    private static boolean holds(String name) {
        switch (name) {
            case "upgrader":
                // Boolean.TRUE.equals counts a null answer as not an upgrader.
                return Boolean.TRUE.equals(TipManager.isUpgrader());
            case "tourDone":
                return TipManager.isTourDone();
            default:
                return TipManager.hasActiveHud();
        }
    }
}
