/*
 * Restricts hands to one or more poker networks. The networks are written to JSON by their
 * internal names and read back through PokerNetwork.findByInternalName, while toSql matches their
 * numeric ids against f.casinoid. Equality and hashing compare the arrays element by element in
 * order, so the same networks listed in another order form a different criterion.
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

public class PokerNetworkCriterion extends Criterion<PokerNetwork[]> {

    public final static String TYPE_KEY = "pokerNetwork";

    /**
     * The caller's varargs array is stored as given, not copied, and getPokerNetworks and getValue
     * return that same array.
     */
    private final PokerNetwork[] pokerNetworks;

    public PokerNetworkCriterion(PokerNetwork... pokerNetworks) {
        // Rejects an empty list with IllegalArgumentException, so every instance names at least
        // one network.
        Preconditions.checkArgument(pokerNetworks.length > 0);
        this.pokerNetworks = pokerNetworks;
    }

    @Override
    String jsonKey() {
        return TYPE_KEY;
    }

    @Override
    JsonElement toJson() {
        JsonArray jsonList = new JsonArray();
        for (PokerNetwork p : pokerNetworks) {
            jsonList.add(new JsonPrimitive(p.getInternalName()));
        }
        return jsonList;
    }

    /**
     * Names that no longer resolve are skipped; if none resolve, the constructor check throws on
     * the resulting empty array.
     */
    static Criterion<PokerNetwork[]> fromJson(JsonElement jsonElement) {
        List<PokerNetwork> pokerNetworkList = new ArrayList<>();
        for (JsonElement element : (JsonArray) jsonElement) {
            PokerNetwork pokerNetwork = PokerNetwork.findByInternalName(element.getAsString());
            if (pokerNetwork != null) {
                pokerNetworkList.add(pokerNetwork);
            }
        }
        return new PokerNetworkCriterion(pokerNetworkList.toArray(new PokerNetwork[0]));
    }

    @Override
    @NotNull
    SqlClause toSql() {
        List<Integer> idList = new ArrayList<>();
        for (PokerNetwork p : pokerNetworks) {
            idList.add(p.getId());
        }
        return Criteria.inListOrCompare("f.casinoid", idList, false, "in");
    }

    public PokerNetwork[] getPokerNetworks() {
        return pokerNetworks;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PokerNetworkCriterion that = (PokerNetworkCriterion) o;

        if (!Arrays.equals(pokerNetworks, that.pokerNetworks)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(pokerNetworks);
    }


    @Override
    public boolean isRowFilter() {
        return true;
    }

    @Override
    public Object getValue() {
        return getPokerNetworks();
    }


}
