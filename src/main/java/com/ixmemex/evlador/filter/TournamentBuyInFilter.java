/*
 * Matches tournament hands by buy-in and saves the chosen buy-ins as a JSON array of objects, one
 * per buy-in. The constructor allows UNKNOWN only when it is the sole entry, and toSql relies on
 * that to choose between an isSet test on buyin and an IN list of amounts. toJson writes a null
 * amount as the label string, and fromJson reads any non-numeric amount back as UNKNOWN, keeping
 * array order. Equality and hashing follow the array contents and their order.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.model.BuyIn;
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

/**
 * Matches tournament hands by buy-in amount in cents; UNKNOWN only on its own.
 */
public class TournamentBuyInFilter extends Criterion<BuyIn[]> {

    public static final String TYPE = "tournamentBuyIn";
    public static final String UNKNOWN_LABEL = "Unknown";

    private final BuyIn[] buyIns;

    public TournamentBuyInFilter(BuyIn... buyIns) {
        // An empty array fails here with IllegalArgumentException, and so does fromJson given an
        // empty JSON array.
        Preconditions.checkArgument(buyIns.length > 0);
        // UNKNOWN mixed with real amounts is rejected, since toSql handles UNKNOWN only alone.
        if (buyIns.length > 1) {
            // The loop runs only for two or more entries, so {UNKNOWN} passes but {UNKNOWN, 500}
            // throws IllegalStateException.
            for (BuyIn buyIn : buyIns) {
                Preconditions.checkState(buyIn != BuyIn.UNKNOWN, "Can't have UNKNOWN buyin with other buyins");
            }
        }
        // The array is kept as given, not copied, so later changes by the caller alter this
        // filter.
        this.buyIns = buyIns;
    }

    @Override
    public boolean appliesTo(TableType tableType) {
        // Returns false for every table type except tournaments.
        return tableType == TableType.TOURNAMENTS;
    }

    @Override
    String jsonKey() {
        return TYPE;
    }

    @Override
    JsonElement toJson() {
        JsonArray jsonArray = new JsonArray();
        for (BuyIn buyIn : buyIns) {
            Integer amountInCents = buyIn.getValue();
            JsonObject levelJsonObject = new JsonObject();
            // A null value is UNKNOWN and is saved as the label string instead of a number.
            if (amountInCents == null) {
                levelJsonObject.add("amountInCents", new JsonPrimitive(UNKNOWN_LABEL));
            } else {
                levelJsonObject.add("amountInCents", new JsonPrimitive(amountInCents));
            }
            jsonArray.add(levelJsonObject);
        }
        return jsonArray;
    }

    static Criterion<BuyIn[]> fromJson(JsonElement rootElement) {
        List<BuyIn> buyIns = new ArrayList<>();
        JsonArray criterionJsonArray = rootElement.getAsJsonArray();
        for (JsonElement element : criterionJsonArray) {
            JsonObject jsonObject = element.getAsJsonObject();
            // getAsJsonPrimitive returns null for a missing key, so the isNumber call below then
            // throws NullPointerException.
            JsonPrimitive jsonPrimitive = jsonObject.getAsJsonPrimitive("amountInCents");

            BuyIn buyIn;
            // Any non-number, not only the label, reads back as UNKNOWN.
            if (jsonPrimitive.isNumber()) {
                int amountInCents = jsonPrimitive.getAsInt();
                buyIn = BuyIn.of(amountInCents);
            } else {
                buyIn = BuyIn.UNKNOWN;
            }
            buyIns.add(buyIn);
        }
        BuyIn[] aBuyIns = buyIns.toArray(new BuyIn[0]);
        return new TournamentBuyInFilter(aBuyIns);
    }

    @Override
    @NotNull
    SqlClause toSql() {
        // A lone UNKNOWN becomes an isSet test on buyin instead of a value list.
        if (buyIns.length == 1 && buyIns[0] == BuyIn.UNKNOWN) {
            return com.ixmemex.evlador.filter.sql.Criteria.isSet("buyin");
        }

        List<Object> buyInValues = new ArrayList<>();
        for (BuyIn buyIn : buyIns) {
            // Each value is an amount in cents; the constructor rule keeps UNKNOWN's null value
            // out of this list.
            buyInValues.add(buyIn.getValue());
        }
        return com.ixmemex.evlador.filter.sql.Criteria.inListOrCompare("buyin", buyInValues, false, "in");
    }

    public BuyIn[] getBuyIns() {
        return buyIns;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TournamentBuyInFilter that = (TournamentBuyInFilter) o;
        // Order counts: the same buy-ins in another order are not equal.
        if (!Arrays.equals(buyIns, that.buyIns)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(buyIns);
    }

    @Override
    public boolean isRowFilter() {
        return true;
    }

    @Override
    public Object getValue() {
        return getBuyIns();
    }
}
