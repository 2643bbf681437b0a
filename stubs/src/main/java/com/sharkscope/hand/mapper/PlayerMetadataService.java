// Stand-in for the SharkScope hand-history mapper SDK's PlayerMetadataService (vendor library, not
// published): gives each player name a stable alias ("Player1", "Player2" ...) and swaps names and
// aliases in free text.
package com.sharkscope.hand.mapper;

import com.sharkscope.hand.mapper.config.ConversionOptions;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlayerMetadataService {

    private final Map<String, String> aliases = new LinkedHashMap<>();

    public PlayerMetadataService(ConversionOptions options) {
    }

    public synchronized String getAnonymizedName(Player player) {
        return aliasFor(player.getName());
    }

    public String getAnonymizedName(PlayerAction action) {
        return getAnonymizedName(action.getPlayer());
    }

    /** Replaces every known player name by its alias, longest names first. */
    public synchronized String anonymiseString(String text) {
        String result = text;
        for (String name : byLength(aliases.keySet())) {
            result = result.replace(name, aliases.get(name));
        }
        return result;
    }

    /** Replaces every alias by the player name it stands for. */
    public synchronized String deAnonymiseString(String text) {
        Map<String, String> names = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : aliases.entrySet()) {
            names.put(entry.getValue(), entry.getKey());
        }
        String result = text;
        for (String alias : byLength(names.keySet())) {
            result = result.replace(alias, names.get(alias));
        }
        return result;
    }

    synchronized String aliasFor(String name) {
        return aliases.computeIfAbsent(name, n -> "Player" + (aliases.size() + 1));
    }

    synchronized String nameFor(String alias) {
        for (Map.Entry<String, String> entry : aliases.entrySet()) {
            if (entry.getValue().equals(alias)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static java.util.List<String> byLength(java.util.Collection<String> keys) {
        java.util.List<String> sorted = new java.util.ArrayList<>(keys);
        sorted.sort((a, b) -> b.length() - a.length());
        return sorted;
    }
}
