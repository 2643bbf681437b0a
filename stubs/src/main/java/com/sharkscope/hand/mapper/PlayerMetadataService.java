// Stand-in for the SharkScope hand-history mapper SDK's PlayerMetadataService (vendor library, not
// published): gives each player name a stable alias ("Player1", "Player2" ...; the hero "Hero"),
// shared by every converter and service, and swaps names and aliases in free text.
package com.sharkscope.hand.mapper;

import com.sharkscope.hand.mapper.config.ConversionOptions;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayerMetadataService {

    private static final Map<String, String> aliases = new LinkedHashMap<>();
    private static int count;

    public PlayerMetadataService(ConversionOptions options) {
    }

    public String getAnonymizedName(Player player) {
        return aliasFor(player.getName());
    }

    public String getAnonymizedName(PlayerAction action) {
        return getAnonymizedName(action.getPlayer());
    }

    /** Replaces every known player name by its alias, longest names first. */
    public String anonymiseString(String text) {
        synchronized (PlayerMetadataService.class) {
            return replace(text, new LinkedHashMap<>(aliases));
        }
    }

    /** Replaces every alias by the player name it stands for. */
    public String deAnonymiseString(String text) {
        Map<String, String> names = new LinkedHashMap<>();
        synchronized (PlayerMetadataService.class) {
            for (Map.Entry<String, String> entry : aliases.entrySet()) {
                names.put(entry.getValue(), entry.getKey());
            }
        }
        return replace(text, names);
    }

    static synchronized String aliasFor(String name) {
        return aliases.computeIfAbsent(name, n -> "Player" + ++count);
    }

    static synchronized String heroAlias(String name) {
        aliases.values().remove("Hero");
        aliases.put(name, "Hero");
        return "Hero";
    }

    private static String replace(String text, Map<String, String> replacements) {
        String result = text;
        for (String key : byLength(replacements.keySet())) {
            result = result.replace(key, replacements.get(key));
        }
        return result;
    }

    private static List<String> byLength(Collection<String> keys) {
        List<String> sorted = new ArrayList<>(keys);
        sorted.sort((a, b) -> b.length() - a.length());
        return sorted;
    }
}
