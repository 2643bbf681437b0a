/*
 * Filter that limits hands to one or more poker networks. Networks are saved in JSON by their
 * internal names and matched in SQL against the casinoid column by each network's id. The
 * condition and the parameters walk the same array in the same order, so placeholders line up with
 * values.
 */
package com.ixmemex.evlador.filter;

import com.google.common.base.Preconditions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.model.PokerNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class NetworkFilter extends Filter<PokerNetwork[]> {

    public static final String NAME = "pokerNetwork";
    private final PokerNetwork[] networks;

    public NetworkFilter(PokerNetwork... networks) {
        // At least one network is required; an empty varargs call throws IllegalArgumentException.
        Preconditions.checkArgument(networks.length > 0);
        this.networks = networks;
    }

    @Override
    String getKey() {
        return NAME;
    }

    @Override
    JsonElement toJson() {
        JsonArray result = new JsonArray();
        for (PokerNetwork network : networks) {
            result.add(new JsonPrimitive(network.getInternalName()));
        }
        return result;
    }

    static Filter<PokerNetwork[]> fromJson(JsonElement array) {
        List<PokerNetwork> networks = new ArrayList<>();
        for (JsonElement element : (JsonArray) array) {
            String name = element.getAsString();
            // Names that no longer resolve are skipped, so if none resolve, the constructor's
            // check throws.
            PokerNetwork network = PokerNetwork.findByInternalName(name);
            if (network != null) {
                networks.add(network);
            }
        }
        return new NetworkFilter(networks.toArray(new PokerNetwork[0]));
    }

    @Override
    @NotNull
    String getSqlCondition() {
        // One network gives "f.casinoid=?"; three give the in-form with three placeholders,
        // matched by the three ids from getSqlParams.
        return networks.length == 1 ? "f.casinoid=?" : "f.casinoid in " + buildPlaceholders(networks.length);
    }

    @Override
    @NotNull
    List<Object> getSqlParams() {
        List<Object> result = new ArrayList<>();
        for (PokerNetwork network : networks) {
            result.add(network.getId());
        }
        return result;
    }

    public PokerNetwork[] getNetworks() {
        return networks;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetworkFilter that = (NetworkFilter) o;

        // Arrays are compared element by element, so the same networks in a different order are
        // not equal.
        return Arrays.equals(networks, that.networks);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(networks);
    }

    @Override
    public boolean isSingleValue() {
        return true;
    }

    @Override
    public Object getValue() {
        return getNetworks();
    }
}
