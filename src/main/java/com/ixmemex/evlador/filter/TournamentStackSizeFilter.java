/*
 * Carries four stack-size bounds, the current minimum and maximum plus an overall minimum and
 * maximum, fixed at construction. It round-trips them through a JSON object keyed
 * playerCurrentMin, playerCurrentMax, playerMin and playerMax, using the string form of StackSize.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.model.StackSize;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.model.SeatPlayer;
import org.jetbrains.annotations.NotNull;

public class TournamentStackSizeFilter extends Criterion<SeatPlayer[]> {
    public static final String TOURNAMENT_STACK_SIZE_KEY = "tournamentStackSize";

    private final StackSize currentMin;
    private final StackSize currentMax;
    private final StackSize minStack;
    private final StackSize maxStack;
    private SeatPlayer[] players;

    public TournamentStackSizeFilter(StackSize currentMin, StackSize currentMax, StackSize minStack, StackSize maxStack) {
        this.currentMin = currentMin;
        this.currentMax = currentMax;
        this.minStack = minStack;
        this.maxStack = maxStack;
    }

    @Override
    String jsonKey() {
        return TOURNAMENT_STACK_SIZE_KEY;
    }

    static TournamentStackSizeFilter fromJson(JsonElement element) {
        JsonObject jo = element.getAsJsonObject();
        // Each key must be present as a primitive: a missing key makes getAsJsonPrimitive return
        // null, and the following getAsString throws NullPointerException.
        StackSize currentMin = StackSize.fromString(jo.getAsJsonPrimitive("playerCurrentMin").getAsString());
        StackSize currentMax = StackSize.fromString(jo.getAsJsonPrimitive("playerCurrentMax").getAsString());
        StackSize minStack = StackSize.fromString(jo.getAsJsonPrimitive("playerMin").getAsString());
        StackSize maxStack = StackSize.fromString(jo.getAsJsonPrimitive("playerMax").getAsString());
        return new TournamentStackSizeFilter(currentMin, currentMax, minStack, maxStack);
    }

    @Override
    JsonElement toJson() {
        JsonObject jo = new JsonObject();
        // The keys and the toString form written here must match what fromJson reads back through
        // StackSize.fromString. The constructor accepts null bounds, and a null bound throws
        // NullPointerException at this point.
        jo.add("playerCurrentMin", new JsonPrimitive(currentMin.toString()));
        jo.add("playerCurrentMax", new JsonPrimitive(currentMax.toString()));
        jo.add("playerMin", new JsonPrimitive(minStack.toString()));
        jo.add("playerMax", new JsonPrimitive(maxStack.toString()));
        return jo;
    }

    @Override
    @NotNull
    SqlClause toSql() {
        return SqlClause.EMPTY;
    }

    public SeatPlayer[] getPlayers() {
        return new SeatPlayer[0];
    }

    @Override
    public boolean isRowFilter() {
        return false;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }

    @Override
    public Object getValue() {
        return getPlayers();
    }
}
