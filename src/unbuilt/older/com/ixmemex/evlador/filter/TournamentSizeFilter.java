/*
 * Limits tournament rows by entrant count. The sizes are saved to JSON as objects holding
 * "playerCount", and fromJson turns that form back into a filter. The unknown size is written as
 * UNKNOWN_LABEL and read back from any non-numeric value. The SQL condition and its parameters are
 * built from the same array. A single UNKNOWN gives an is-null test with no parameters, one size
 * gives an equality, and several give an IN list.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.database.TournamentSize;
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

public class TournamentSizeFilter extends Filter<TournamentSize[]> {

  public static final String FILTER_KEY = "tournamentSize";
  /**
   * The JSON marker for the unknown size. It only needs to be non-numeric, because fromJson checks
   * isNumber rather than comparing this text.
   */
  public static final String UNKNOWN_LABEL = "Unknown";

  private final TournamentSize[] sizes;

  public TournamentSizeFilter(TournamentSize... sizes) {
    // The array must not be empty. UNKNOWN may appear only when it stands alone, because it maps
    // to an is-null test that cannot join an IN list.
    Preconditions.checkArgument(sizes.length > 0);
    if (sizes.length > 1) {
      for (TournamentSize size : sizes) {
        Preconditions.checkState(size != TournamentSize.UNKNOWN, "Can't have UNKNOWN tournament size with other sizes");
      }
    }

    this.sizes = sizes;
  }

  @Override
  public boolean matchesTable(TableType tableType) {
    return tableType == TableType.TOURNAMENTS;
  }

  @Override
  public boolean isSingleValue() {
    return true;
  }

  @Override
  String getKey() {
    return FILTER_KEY;
  }

  @Override
  JsonElement toJson() {
    JsonArray result = new JsonArray();
    for (TournamentSize size : sizes) {
      Integer sizeValue = size.getSize();
      JsonObject sizeElem = new JsonObject();
      // A null size marks UNKNOWN. It is written as the label so that the reader can tell it apart
      // from a real count.
      if (sizeValue == null) {
        sizeElem.add("playerCount", new JsonPrimitive(UNKNOWN_LABEL));
      } else {
        sizeElem.add("playerCount", new JsonPrimitive(sizeValue));
      }
      result.add(sizeElem);
    }
    return result;
  }

  /**
   * Each element needs a "playerCount" primitive. A number goes through TournamentSize.of, and
   * anything else becomes UNKNOWN. An empty array fails the constructor check.
   */
  static Filter<TournamentSize[]> fromJson(JsonElement element) {
    List<TournamentSize> sizes = new ArrayList<>();
    for (JsonElement sizeElem : element.getAsJsonArray()) {
      JsonObject asJsonObject = sizeElem.getAsJsonObject();
      JsonPrimitive size = asJsonObject.getAsJsonPrimitive("playerCount");
      TournamentSize tournamentSize;
      if (size.isNumber()) {
        Integer playerCount = size.getAsInt();
        tournamentSize = TournamentSize.of(playerCount);
      } else {
        tournamentSize = TournamentSize.UNKNOWN;
      }
      sizes.add(tournamentSize);
    }
    TournamentSize[] tournamentSizes = sizes.toArray(new TournamentSize[0]);
    return new TournamentSizeFilter(tournamentSizes);
  }

  @NotNull
  @Override
  String getSqlCondition() {
    if (sizes.length == 1) {
      TournamentSize tournamentSize = sizes[0];
      // A lone UNKNOWN must become "entries is null", because the SQL "=" operator never matches a
      // null column.
      if (tournamentSize == TournamentSize.UNKNOWN) {
        return "entries is null";
      } else {
        return "entries=?";
      }
    }

    // For example, two sizes give "entries in " plus a placeholder list for 2 values, filled by
    // the two getSize values from getSqlParams in array order.
    return "entries in " + buildPlaceholders(sizes.length);
  }

  @NotNull
  @Override
  List<Object> getSqlParams() {
    // This mirrors getSqlCondition: the is-null form has no placeholder, so it must get no
    // parameters.
    if (sizes.length == 1 && sizes[0] == TournamentSize.UNKNOWN) {
      return new ArrayList<>();
    } else {
      List<Object> result = new ArrayList<>();
      for (TournamentSize size : sizes) {
        result.add(size.getSize());
      }
      return result;
    }
  }

  public TournamentSize[] getSizes() {
    return sizes;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TournamentSizeFilter that = (TournamentSizeFilter) o;

    // Compares element by element in order, so a different order makes a different filter.
    return Arrays.equals(sizes, that.sizes);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(sizes);
  }

  @Override
  public Object getValue() {
    return getSizes();
  }
}
