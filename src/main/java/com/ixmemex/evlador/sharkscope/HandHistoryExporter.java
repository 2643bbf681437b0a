/*
 * Converts a parsed hand into indented SharkScope hand-history JSON, and later maps names in an AI
 * analysis back to real players. toJson builds a fresh converter from the settings and keeps it in
 * a static field, so deanonymizeAnalysis and findPlayer work on whichever hand was converted last
 * and must only be called after toJson. When the settings ask for it, a second pass with org.json
 * drops players who folded preflop and records them in a static map read by getFoldedPlayers. Each
 * toJson call replaces the shared static state used by the other methods.
 */
package com.ixmemex.evlador.sharkscope;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.sharkscope.hand.mapper.PcpToSharkScopeConverter;
import com.sharkscope.hand.mapper.config.ConversionOptions;
import com.sharkscope.hand.schema.entities.HandHistory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes a PCP Hand object and converts it to SharkScopeHH JSON string
 */
public class HandHistoryExporter {

    private static PcpToSharkScopeConverter converter;

    /**
     * Names removed by the last pruning pass; only the keys matter, and every value stored is
     * true.
     */
    private static Map<String, Boolean> foldedPlayers = new HashMap<>();

    public static String toJson(Hand hand, ConversionSettings conversionSettings) throws JsonProcessingException {
        converter = createConverter(conversionSettings);
        HandHistory handHistory = converter.convert(hand);

        ObjectMapper mapper = new ObjectMapper();
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        // Null properties are omitted, so consumers of this JSON cannot count on every field being
        // present.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        String json = mapper.writeValueAsString(handHistory);
        // Pruning parses the finished text again, so its output comes back from org.json in
        // compact form, without the indentation enabled above.
        if (conversionSettings.isRemoveFoldedPlayers()) {
            json = removeFoldedPlayers(json);
        }
        return json;
    }

    /**
     * Deanonymize TextAnalysis in SharkScopeAIAnalysis (summary, actions critiques)
     * @param analysis SharkScopeAIAnalysis to deanonymize
     */
    public static void deanonymizeAnalysis(SharkScopeAIAnalysis analysis) {
        // Edits the analysis in place through the converter from the latest toJson call; before
        // any toJson the static field is null and this throws NullPointerException.
        analysis.setSummary(converter.deanonymizeTextAnalysis(analysis.getSummary()));
        for (SharkScopeAIAction action: analysis.getActionList()) {
            String step = action.getStep();
            action.setStep(converter.deanonymizeTextAnalysis(step));

            String critique = action.getCritique();
            action.setCritique(converter.deanonymizeTextAnalysis(critique));
        }
    }

    /**
     * Copies every setting except removeFoldedPlayers, which toJson applies itself.
     */
    private static PcpToSharkScopeConverter createConverter(ConversionSettings settings) {
        ConversionOptions options = ConversionOptions.builder()
                .enablePlayerNameAnonymization(settings.isAnonymizePlayerNames())
                .enablePlayerPositionRenaming(settings.isRenamePlayerPositions())
                .enablePlayerReordering(settings.isReorderPlayers())
                .enableChipNormalizationToBb(settings.isNormalizeChipsToBb())
                .enableStackDescriptions(settings.isStackDescriptions())
                .enableHandDescriptions(settings.isHandDescriptions())
                .enablePostFlopPositionDescriptions(settings.isPostFlopPositionDescriptions())
                .addPostActionPotSize(settings.isPostActionPotSize())
                .addPotFractionDescriptions(settings.isPotFractionDescriptions())
                .addRemainingStackDescriptionToActions(settings.isRemainingStackDescriptions())
                .addActionDescriptions(settings.isActionDescriptions())
                .addPotOddsToAction(settings.isPotOdds())
                .stopAfterHeroFoldOrAllIn(settings.isStopAfterHeroFoldOrAllIn())
                .build();

        return new PcpToSharkScopeConverter(options);
    }

    /**
     * Returns the input untouched when there are no rounds or the first round has no actions.
     * Example: preflop P1 FOLDS, Hero RAISES, P2 CALLS, P3 FOLDS keeps the Hero and P2 actions,
     * and P1 and P3 are also removed from players and from the stacks of every round.
     */
    private static String removeFoldedPlayers(String inputJson) {
        String json = inputJson;
        var rootObject = new JSONObject(json);
        if (!rootObject.has("rounds")) {
            return json;
        }

        // Remove folded players actions from preflop round
        var rounds = rootObject.getJSONArray("rounds");
        if (rounds.isEmpty()) {
            return json;
        }
        // The first round is treated as preflop; folds in later rounds are not pruned.
        var preflop = rounds.getJSONObject(0);
        var actions = preflop.getJSONArray("actions");
        if (actions.isEmpty()) {
            return json;
        }
        var newActions = new JSONArray();

        // Folding players are collected here so they can also be removed
        // from the players array and from the stacks object of every round
        foldedPlayers.clear();

        // The map is cleared just before this loop, after the early returns, so it describes the
        // latest hand that got this far.
        for (int i = 0; i < actions.length(); i++) {
            var action = actions.getJSONObject(i);
            var player = action.getString("player");
            // A player named exactly "Hero" is always kept and is never recorded as folded.
            if (player.equals("Hero")) {
                newActions.put(action);
                continue;
            }
            if (!action.getString("action").equals("FOLDS")) {
                newActions.put(action);
            } else {
                foldedPlayers.put(player, true);
            }
        }
        preflop.put("actions", newActions);

        // Remove folding players from player array
        var players = rootObject.getJSONArray("players");
        JSONArray newPlayers = new JSONArray();
        for (int i = 0; i < players.length(); i++) {
            JSONObject player = players.getJSONObject(i);
            String playerName = player.getString("name");
            if (!foldedPlayers.containsKey(playerName)) {
                newPlayers.put(player);
            }
        }
        rootObject.put("players", newPlayers);

        // Remove folding players from the stacks of all rounds
        for (int i = 0; i < rounds.length(); i++) {
            var round = rounds.getJSONObject(i);
            var stacksObject = round.getJSONObject("stacks");

            // Create new stacks object
            JSONObject newStacks = new JSONObject();

            // Filter original stacks
            for (String stackKey: stacksObject.keySet()) {
                if (!foldedPlayers.containsKey(stackKey)) {
                    newStacks.put(stackKey, stacksObject.getDouble(stackKey));
                }
            }

            round.put("stacks", newStacks);
        }

        Log.info("Removed " + foldedPlayers.size() + " folding players from " + "AI Analysis JSON text.");

        return rootObject.toString();
    }

    public static List<String> getFoldedPlayers() {
        // Unmodifiable snapshot in HashMap key order, not the order in which the folds happened.
        return foldedPlayers.keySet().stream().toList();
    }

    public static Player findPlayer(String playerName) {
        // Resolves through the converter of the latest toJson call, so the name must come from
        // that hand's output.
        return converter.getPlayerByAnonymizedName(playerName);
    }
}
