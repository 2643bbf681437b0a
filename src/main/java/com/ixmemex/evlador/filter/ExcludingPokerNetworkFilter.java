/*
 * Removes rows whose f.casinoid belongs to any of the given poker networks. It is saved as a JSON
 * array of network internal names and restored by looking each name up again. In SQL, one network
 * becomes a "<>" comparison and several become a "not in" list over the network ids.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.Criteria;
import com.ixmemex.evlador.filter.sql.SqlClause;
import com.google.common.base.Preconditions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.model.PokerNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class ExcludingPokerNetworkFilter extends Criterion<PokerNetwork[]> {

    public static final String JSON_KEY = "excludingPokerNetwork";

    private final PokerNetwork[] networks;

    /**
     * At least one network is required; checkArgument throws on an empty array.
     */
    public ExcludingPokerNetworkFilter(PokerNetwork... networks) {
        Preconditions.checkArgument(networks.length > 0);
        this.networks = networks;
    }

    @Override
    String jsonKey() {
        return JSON_KEY;
    }

    @Override
    JsonElement toJson() {
        JsonArray array = new JsonArray();
        for (PokerNetwork network : networks) {
            array.add(new JsonPrimitive(network.getInternalName()));
        }
        return array;
    }

    static Criterion<PokerNetwork[]> fromJson(JsonElement jsonElement) {
        List<PokerNetwork> list = new ArrayList<>();
        // The cast throws ClassCastException if the saved value is not a JSON array. Names that
        // findByInternalName does not recognize are dropped silently.
        for (JsonElement element : (JsonArray) jsonElement) {
            PokerNetwork network = PokerNetwork.findByInternalName(element.getAsString());
            if (network != null) {
                list.add(network);
            }
        }
        // Returns null when no saved name resolves, which FilterSet.fromJson logs as an
        // unrestorable key instead of building an empty filter that the constructor would reject.
        return list.isEmpty() ? null : new ExcludingPokerNetworkFilter(list.toArray(new PokerNetwork[0]));
    }

    @NotNull
    @Override
    SqlClause toSql() {
        List<Object> networkIds = new ArrayList<>();
        for (PokerNetwork network : networks) {
            networkIds.add(network.getId());
        }
        // For example, networks with ids 3 and 7 give inList("f.casinoid", "not in", [3, 7]),
        // while a single network with id 3 gives compare("f.casinoid", "<>", 3, false).
        if (networkIds.size() == 1) {
            return Criteria.compare("f.casinoid", "<>", networkIds.get(0), false);
        } else {
            return Criteria.inList("f.casinoid", "not in", networkIds);
        }
    }

    public PokerNetwork[] getNetworks() {
        return networks;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if ((obj == null) || (getClass() != obj.getClass())) return false;

        ExcludingPokerNetworkFilter other = (ExcludingPokerNetworkFilter) obj;

        // Equality is based on the array contents in order, matching Arrays.hashCode below.
        return Arrays.equals(networks, other.networks);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(networks);
    }

    @Override
    public boolean isRowFilter() {
        return true;
    }

    @Override
    public PokerNetwork[] getValue() {
        return getNetworks();
    }
}
