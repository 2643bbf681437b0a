/*
 * Holds findings per table type and picks, for a replayed hand, the one tied to a player's first
 * preflop action. store replaces a table type's list with an unmodifiable snapshot and clear drops
 * every type. findingFor scans the actions for the player's first call, bet or raise and for
 * whether any bet or raise occurred, then matches finding ids built from the position name. The
 * map is wrapped as synchronized, so each put, get and clear is atomic on its own.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.replayer.ReplayerAction;
import com.ixmemex.evlador.replayer.ReplayerActionType;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonObject;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.Street;
import com.evlador.parser.model.TableType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The preflop-aggression and positional-awareness findings, kept per table type and matched
 * against the hero's preflop action in a replayed hand.
 */
final class PreflopFindings {

    private static final Map<TableType, List<Findings.Finding>> findingsByType = Collections.synchronizedMap(new EnumMap<>(TableType.class));

    private PreflopFindings() {}

    static void store(TableType table, List<Findings.Finding> list) {
        // List.copyOf takes a snapshot, so later changes to the caller's list are not seen; it
        // throws on a null list or null elements.
        findingsByType.put(table, List.copyOf(list));
    }

    static void clear() {
        findingsByType.clear();
    }

    /**
     * The finding that applies to the player's first voluntary preflop action, with the step
     * of that action; null if there is none.
     *
     * <p>A preflop-aggression finding applies only if the player never bet or raised preflop.
     */
    static JsonObject findingFor(TableType table, String name, Position position, List<ReplayerAction> actions) {
        List<Findings.Finding> findings = findingsByType.get(table);
        // No stored findings for this table type, or no name or position, means no finding.
        if (findings == null || name == null || position == null) return null;

        // at is the index of the player's first preflop call, bet or raise; raised records whether
        // any of them was a bet or raise, and other action types are ignored.
        int at = -1;
        boolean raised = false;
        for (int i = 0; i < actions.size(); i++) {
            ReplayerAction action = actions.get(i);
            if (action.getStreet() != Street.PREFLOP || !name.equals(action.getPlayerName())) continue;
            ReplayerActionType what = action.getActionType();
            if (what == ReplayerActionType.CALLS || what == ReplayerActionType.RAISES_TO || what == ReplayerActionType.BETS) {
                // Example: the player calls at index 2 and raises at index 5, giving at = 2 and
                // raised = true.
                if (at < 0) at = i;
                raised |= what != ReplayerActionType.CALLS;
            }
        }
        // A player with no preflop call, bet or raise gets no finding.
        if (at < 0) return null;

        String alias = position.toString();
        // Findings are tried in list order and the first match wins; an aggression finding is
        // skipped when the player bet or raised, so a positional-awareness finding for the same
        // position can still match.
        for (Findings.Finding finding : findings) {
            if (finding.getId().equals("preflopAggression." + position.name()) && !raised) {
                // Steps are 1-based, so an action at index 2 is step 3.
                return findingJson(finding, at + 1,
                        Translations.translate("replayer.finding.called", alias),
                        Translations.translate("replayer.finding.tag.called"));
            }
            if (finding.getId().equals("positionalAwareness." + position.name())) {
                return findingJson(finding, at + 1,
                        Translations.translate("replayer.finding.played", alias),
                        Translations.translate("replayer.finding.tag.played"));
            }
        }
        return null;
    }

    private static JsonObject findingJson(Findings.Finding finding, int step, String headline, String kind) {
        JsonObject json = new JsonObject();
        json.addProperty("id", finding.getId());
        json.addProperty("headline", headline);
        json.addProperty("detail", Translations.translate("replayer.finding.behind", finding.getValue(), finding.getBenchmark()));
        json.addProperty("step", step);
        json.addProperty("goTo", Translations.translate("replayer.finding.step", step));
        json.addProperty("tag", kind);
        json.addProperty("why", Translations.translate("finding.why"));
        json.addProperty("detector", finding.getDetector());
        return json;
    }
}
