/*
 * Filter that limits tournament hands to one or more buy-ins. BuyIn.UNKNOWN stands for a missing
 * amount and may only appear alone. It is written to JSON as the label "Unknown" in place of the
 * amountInCents number, and in SQL it becomes an is-null test with no parameters. getSqlCondition
 * and getSqlParams branch the same way, so placeholders and values agree.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.database.BuyIn;
import com.google.common.base.Preconditions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class TournamentBuyInFilter extends Filter<BuyIn[]> {

    public static final String NAME = "tournamentBuyIn";
    public static final String UNKNOWN_LABEL = "Unknown";

    private final BuyIn[] buyIns;

    public TournamentBuyInFilter(BuyIn... buyIns) {
        // An empty list throws IllegalArgumentException, and UNKNOWN mixed with any other buy-in
        // throws IllegalStateException.
        Preconditions.checkArgument(buyIns.length > 0);
        if (buyIns.length > 1) {
            for (BuyIn buyIn : buyIns) {
                Preconditions.checkState(buyIn != BuyIn.UNKNOWN, "Can't have UNKNOWN buyin with other buyins");
            }
        }
        this.buyIns = buyIns;
    }

    @Override
    public boolean matchesTable(TableType tableType) {
        return tableType == TableType.TOURNAMENTS;
    }

    @Override
    String getKey() {
        return NAME;
    }

    @Override
    JsonElement toJson() {
        JsonArray result = new JsonArray();
        for (BuyIn buyIn : this.buyIns) {
            Integer buyInAmount = buyIn.getAmount();
            JsonObject object = new JsonObject();
            // A null amount is written as the UNKNOWN_LABEL string, so the reader can tell it
            // apart from a number.
            if (buyInAmount == null) {
                object.add("amountInCents", new JsonPrimitive(UNKNOWN_LABEL));
            } else {
                object.add("amountInCents", new JsonPrimitive(buyInAmount));
            }
            result.add(object);
        }
        return result;
    }

    static Filter<BuyIn[]> fromJson(JsonElement element) {

        List<BuyIn> buyIns =  new ArrayList<>();
        for (JsonElement jsonElement : element.getAsJsonArray()) {
            JsonObject object = jsonElement.getAsJsonObject();
            JsonPrimitive primitive = object.getAsJsonPrimitive("amountInCents");
            BuyIn buyIn;
            // Any non-numeric value, not only "Unknown", is read as UNKNOWN; a missing key gives a
            // null primitive and then a NullPointerException here.
            if (primitive.isNumber()) {
                buyIn = BuyIn.of(primitive.getAsInt());
            } else {
                buyIn = BuyIn.UNKNOWN;
            }
            buyIns.add(buyIn);
        }

        BuyIn[] array = buyIns.toArray(new BuyIn[0]);

        return new TournamentBuyInFilter(array);
    }

    @Override
    @NotNull
    String getSqlCondition() {
        if (buyIns.length == 1) {
            // A null buy-in cannot be matched with "=", so the lone UNKNOWN case becomes an
            // is-null test.
            if (buyIns[0] == BuyIn.UNKNOWN) {
                return "buyin is null";
            }
            return "buyin=?";
        }
        // For two buy-ins, the condition is the in-form with two placeholders, and getSqlParams
        // returns both amounts in array order.
        return "buyin in " + buildPlaceholders(buyIns.length);
    }

    @Override
    @NotNull
    List<Object> getSqlParams() {
        // This must mirror the is-null branch in getSqlCondition; binding a value here would leave
        // a parameter with no placeholder.
        if (buyIns.length == 1 && buyIns[0] == BuyIn.UNKNOWN) { // Special case for unknown
            return new ArrayList<>();
        }

        List<Object> result = new ArrayList<>();
        for (BuyIn buyIn : buyIns) {
            result.add(buyIn.getAmount());
        }
        return result;
    }

    public BuyIn[] getBuyIns() {
        return buyIns;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TournamentBuyInFilter that = (TournamentBuyInFilter) o;

        return Arrays.equals(buyIns, that.buyIns);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(buyIns);
    }

    @Override
    public boolean isSingleValue() {
        return true;
    }

    @Override
    public Object getValue() {
        return getBuyIns();
    }
}
