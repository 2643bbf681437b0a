/*
 * Restricts hands to those played by any of the chosen heroes, matching each hero's getSeat value
 * against f.playerid. Each hero is written to JSON as an object with id, pokerNetwork internal
 * name and playerName. fromJson rebuilds PlayerRef objects from those same three keys. Equality
 * and hashing follow the array of PlayerRef values in order.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.database.PlayerRef;
import com.google.common.base.Preconditions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HeroFilter extends Filter<PlayerRef[]> {

    public static final String HERO_KEY = "hero";
    private final PlayerRef[] heroes;

    public HeroFilter(PlayerRef... heroes) {
        // At least one hero is required; otherwise the check throws IllegalArgumentException.
        Preconditions.checkArgument(heroes.length > 0);
        this.heroes = heroes;
    }

    @Override
    String getKey() {
        return HERO_KEY;
    }

    @Override
    JsonElement toJson() {
        JsonArray array = new JsonArray();
        for (PlayerRef hero : heroes) {
            JsonObject object = new JsonObject();
            object.add("id", new JsonPrimitive(hero.getSeat()));
            // The internal name is written because fromJson maps it back with
            // PokerNetwork.findByInternalName.
            object.add("pokerNetwork", new JsonPrimitive(hero.getPokerNetwork().getInternalName()));
            object.add("playerName", new JsonPrimitive(hero.getName()));
            array.add(object);
        }
        return array;
    }

    static Filter<PlayerRef[]> fromJson(JsonElement rawFilter) {
        List<PlayerRef> refs = new ArrayList<>();
        JsonArray refsArray = rawFilter.getAsJsonArray();
        for (JsonElement element : refsArray) {
            JsonObject refObject = element.getAsJsonObject();
            // The id goes back in as PlayerRef's second constructor argument, the same value
            // toJson took from getSeat.
            int id = refObject.getAsJsonPrimitive("id").getAsInt();
            String pokerNetwork = refObject.getAsJsonPrimitive("pokerNetwork").getAsString();
            String playerName = refObject.getAsJsonPrimitive("playerName").getAsString();
            PokerNetwork parsedPokerNetwork = PokerNetwork.findByInternalName(pokerNetwork);
            // A hero whose network name no longer matches is dropped instead of being kept with
            // no network.
            if (parsedPokerNetwork == null) {
                continue;
            }
            PlayerRef ref = new PlayerRef(new Player(parsedPokerNetwork, playerName), id);
            refs.add(ref);
        }
        // If every stored hero was skipped, the array is empty and the constructor throws
        // IllegalArgumentException instead of returning a filter.
        PlayerRef[] array = refs.toArray(new PlayerRef[0]);
        return new HeroFilter(array);
    }


    @Override
    @NotNull
    String getSqlCondition() {
        // One hero uses playerid=?, and several use an IN list with one placeholder per hero.
        // getSqlParams lists the heroes' seats in array order to match.
        if (heroes.length == 1) {
            return "f.playerid=?";
        }
        return "f.playerid in " + buildPlaceholders(heroes.length);
    }

    @Override
    @NotNull
    List<Object> getSqlParams() {
        List<Object> params = new ArrayList<>();
        for (PlayerRef hero : heroes) {
            params.add(hero.getSeat());
        }
        return params;
    }

    public PlayerRef[] getHeroes() {
        return heroes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HeroFilter that = (HeroFilter) o;

        return Arrays.equals(heroes, that.heroes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(heroes);
    }

    @Override
    public boolean isSingleValue() {
        return true;
    }

    @Override
    public Object getValue() {
        return getHeroes();
    }

}
