/*
 * Restricts tournament rows to a set of description buy-in amounts. It serializes to a JSON array
 * of objects with an "amountInCents" field and parses the same shape back. It turns into SQL on
 * f.descriptionBuyin: a lone UNKNOWN buy-in becomes an is-set check, and any other set becomes an
 * "in" comparison over the amounts. FilterSet only includes it in a WHERE clause for TOURNAMENTS
 * tables, but it always counts as a row filter.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.Criteria;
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

public class DescriptionBuyinFilter extends Criterion<BuyIn[]> {

    public static final String JSON_KEY = "descriptionBuyin";

    private final BuyIn[] buyins;

    /**
     * An empty array fails checkArgument. UNKNOWN is accepted only as the sole entry; alongside
     * any other buy-in, checkState throws IllegalStateException.
     */
    public DescriptionBuyinFilter(BuyIn... buyins) {
        Preconditions.checkArgument(buyins.length > 0);
        if (buyins.length > 1) {
            for (BuyIn b : buyins) {
                Preconditions.checkState(b != BuyIn.UNKNOWN, "Can't have UNKNOWN buyin with other description buyins");
            }
        }
        this.buyins = buyins;
    }

    @Override
    String jsonKey() {
        return JSON_KEY;
    }

    @Override
    JsonElement toJson() {
        JsonArray array = new JsonArray();
        for (BuyIn goo : buyins) {
            Integer amount = goo.getValue();
            JsonObject jsonObject = new JsonObject();
            // A null amount is written as the string "Unknown", which fromJson reads back as
            // UNKNOWN because it is not a number.
            if (amount == null) {
                jsonObject.add("amountInCents", new JsonPrimitive("Unknown"));
            }
            else {
                jsonObject.add("amountInCents", new JsonPrimitive(amount));
            }
            array.add(jsonObject);
        }
        return array;
    }

    static Criterion<BuyIn[]> fromJson(JsonElement jsonElement) {
        List<BuyIn> list = new ArrayList<>();
        for (JsonElement element : jsonElement.getAsJsonArray()) {
            JsonPrimitive primive = element.getAsJsonObject().getAsJsonPrimitive("amountInCents");
            BuyIn buyIn;
            // Any non-numeric amount maps to UNKNOWN. For example,
            // [{"amountInCents":500},{"amountInCents":"Unknown"}] yields two buy-ins including
            // UNKNOWN, so the constructor throws.
            if (primive.isNumber()) {
                buyIn = BuyIn.of(primive.getAsInt());
            }
            else {
                buyIn = BuyIn.UNKNOWN;
            }
            list.add(buyIn);
        }
        BuyIn[] in = list.toArray(new BuyIn[0]);
        return new DescriptionBuyinFilter(in);
    }

    @NotNull
    @Override
    SqlClause toSql() {
        // Only the single-UNKNOWN case uses isSet. Every other array passes each buy-in's
        // getValue, in array order, to inListOrCompare with the "in" operator.
        if ((buyins.length == 1) && (buyins[0] == BuyIn.UNKNOWN)) {
            return Criteria.isSet("f.descriptionBuyin");
        }
        else {
            List<Object> values = new ArrayList<>();
            for (BuyIn b : buyins) {
                values.add(b.getValue());
            }
            return Criteria.inListOrCompare("f.descriptionBuyin", values, false, "in");
        }
    }

    public BuyIn[] getBuyins() {
        return buyins;
    }

    @Override
    public boolean appliesTo(TableType tableType) {
        // Because this returns false for every other table type, buildSqlWhere and
        // collectSqlParams skip it there; rowFilterSql ignores table type and still includes it.
        return (tableType == TableType.TOURNAMENTS);
    }

    @Override
    public boolean isRowFilter() {
        return true;
    }
    @Override
    public int hashCode() {
        // Hash and equality are based on the array contents in order, so the same buy-ins in a
        // different order are unequal.
        return Arrays.hashCode(buyins);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if ((obj == null) || (getClass() != obj.getClass())) return false;

        DescriptionBuyinFilter other = (DescriptionBuyinFilter) obj;

        if (!Arrays.equals(buyins, other.buyins)) {
            return false;
        }

        return true;
    }

    @Override
    public BuyIn[] getValue() {
        return getBuyins();
    }
}
