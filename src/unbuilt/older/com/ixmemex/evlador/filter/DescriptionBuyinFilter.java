/*
 * Restricts tournament rows by their description buy-in. The buy-ins are saved to JSON as objects
 * holding "amountInCents", and fromJson turns that form back into a filter. Unknown is written as
 * the string "Unknown" and read back from any non-numeric value. The SQL condition and its
 * parameters are built from the same array, so their shapes match. A single UNKNOWN gives an
 * is-null test with no parameters, one known buy-in gives an equality, and several give an IN
 * list.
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

public class DescriptionBuyinFilter extends Filter<BuyIn[]> {

  public static final String FILTER_KEY = "descriptionBuyin";

  private final BuyIn[] buyIns;

  /**
   * The array must not be empty. UNKNOWN is allowed only when it stands alone, since it becomes an
   * is-null test that cannot join an IN list.
   */
  public DescriptionBuyinFilter(BuyIn... buyIns) {
    Preconditions.checkArgument(buyIns.length > 0);
    if (buyIns.length > 1) {
      for (BuyIn buyIn : buyIns) {
        Preconditions.checkState(buyIn != BuyIn.UNKNOWN, "Can't have UNKNOWN buyin with other description buyins");
      }
    }

    this.buyIns = buyIns;
  }

  @Override
  String getKey() {
    return FILTER_KEY;
  }

  @Override
  JsonElement toJson() {
    JsonArray result = new JsonArray();
    for (BuyIn buyIn : buyIns) {
      Integer buyInAmount = buyIn.getAmount();
      JsonObject buyInElem = new JsonObject();
      // A null amount marks the unknown buy-in. It is stored as the string "Unknown" so that
      // fromJson's isNumber check sends it back to UNKNOWN.
      if (buyInAmount == null) {
        buyInElem.add("amountInCents", new JsonPrimitive("Unknown"));
      } else {
        buyInElem.add("amountInCents", new JsonPrimitive(buyInAmount));
      }
      result.add(buyInElem);
    }
    return result;
  }

  /**
   * Each element needs an "amountInCents" primitive. A number goes through BuyIn.of, and anything
   * else becomes UNKNOWN. An empty array fails the constructor's non-empty check.
   */
  static Filter<BuyIn[]> fromJson(JsonElement element) {
    List<BuyIn> buyIns = new ArrayList<>();
    for (JsonElement buyInElem : element.getAsJsonArray()) {
      JsonObject asJsonObject = buyInElem.getAsJsonObject();
      JsonPrimitive amount = asJsonObject.getAsJsonPrimitive("amountInCents");
      BuyIn buyIn;
      if (amount.isNumber()) {
        Integer amountInCents = amount.getAsInt();
        buyIn = BuyIn.of(amountInCents);
      } else {
        buyIn = BuyIn.UNKNOWN;
      }
      buyIns.add(buyIn);
    }
    BuyIn[] buyInsArray = buyIns.toArray(new BuyIn[0]);
    return new DescriptionBuyinFilter(buyInsArray);
  }

  @NotNull
  @Override
  String getSqlCondition() {
    // A lone UNKNOWN must become "is null", because the SQL "=" operator never matches a null
    // column.
    if (buyIns.length == 1) {
      BuyIn buyIn = buyIns[0];
      if (buyIn == BuyIn.UNKNOWN) {
        return "f.descriptionBuyin is null";
      } else {
        return "f.descriptionBuyin=?";
      }
    }

    // For example, buy-ins 100 and 200 give "f.descriptionBuyin in " plus a placeholder list for 2
    // values, with parameters [100, 200] from getSqlParams.
    return "f.descriptionBuyin in " + buildPlaceholders(buyIns.length);
  }

  @NotNull
  @Override
  List<Object> getSqlParams() {
    // This mirrors getSqlCondition: the is-null form has no placeholder, so it must get no
    // parameters.
    if (buyIns.length == 1 && buyIns[0] == BuyIn.UNKNOWN) {
      return new ArrayList<>();
    } else {
      List<Object> result = new ArrayList<>();
      for (BuyIn buyIn : buyIns) {
        Integer amount = buyIn.getAmount();
        result.add(amount);
      }
      return result;
    }
  }

  public BuyIn[] getBuyins() {
    return buyIns;
  }

  @Override
  public boolean matchesTable(TableType tableType) {
    return (tableType == TableType.TOURNAMENTS);
  }

  @Override
  public boolean isSingleValue() {
    return true;
  }

  @Override
  public int hashCode() {
    // Uses array contents for hashing, matching the element-wise Arrays.equals in equals.
    return Arrays.hashCode(buyIns);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DescriptionBuyinFilter that = (DescriptionBuyinFilter) o;

    return Arrays.equals(buyIns, that.buyIns);
  }

  @Override
  public Object getValue() {
    return getBuyins();
  }
}
