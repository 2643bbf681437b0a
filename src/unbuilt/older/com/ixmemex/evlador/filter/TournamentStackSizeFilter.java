/*
 * Holds four StackSize bounds for a tournament stack-size filter: a current minimum and maximum,
 * and an overall minimum and maximum. toJson writes each bound's toString under its own key.
 * fromJson reads the same four keys back through StackSize.fromString, so the JSON round-trips as
 * long as those two methods are inverses. The class is typed as a filter over SeatPlayer arrays,
 * and getValue returns the result of getPlayers.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.StackSize;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.model.SeatPlayer;

import java.util.List;
import org.jetbrains.annotations.NotNull;

public class TournamentStackSizeFilter extends Filter<SeatPlayer[]> {

  public static final String FILTER_KEY = "tournamentStackSize";

  private final StackSize currentMin;
  private final StackSize currentMax;
  private final StackSize min;
  private final StackSize max;
  private SeatPlayer[] cachedPlayers;

  /**
   * The four bounds are stored as given, with no null or ordering checks. toJson calls toString on
   * each one, so a null bound fails at serialization.
   */
  public TournamentStackSizeFilter(StackSize currentMin, StackSize currentMax, StackSize min, StackSize max) {
    this.currentMin = currentMin;
    this.currentMax = currentMax;
    this.min = min;
    this.max = max;
  }

  @Override
  String getKey() {
    return FILTER_KEY;
  }

  /**
   * All four keys must be present as primitives, or Gson's lookup returns null and the getAsString
   * call fails.
   */
  static TournamentStackSizeFilter fromJson(JsonElement element) {
    JsonObject jsonObject = element.getAsJsonObject();
    String currMinString = jsonObject.getAsJsonPrimitive("playerCurrentMin").getAsString();
    StackSize playerCurrentMin = StackSize.fromString(currMinString);
    String currMaxString = jsonObject.getAsJsonPrimitive("playerCurrentMax").getAsString();
    StackSize playerCurrentMax = StackSize.fromString(currMaxString);
    String minString = jsonObject.getAsJsonPrimitive("playerMin").getAsString();
    StackSize playerMin = StackSize.fromString(minString);
    String maxString = jsonObject.getAsJsonPrimitive("playerMax").getAsString();
    StackSize playerMax = StackSize.fromString(maxString);
    return new TournamentStackSizeFilter(playerCurrentMin, playerCurrentMax, playerMin, playerMax);
  }

  @Override
  JsonElement toJson() {
    // The key names must stay identical to those read in fromJson for saved filters to load again.
    JsonObject object = new JsonObject();
    object.add("playerCurrentMin", new JsonPrimitive(currentMin.toString()));
    object.add("playerCurrentMax", new JsonPrimitive(currentMax.toString()));
    object.add("playerMin", new JsonPrimitive(min.toString()));
    object.add("playerMax", new JsonPrimitive(max.toString()));
    return object;
  }

  @NotNull
  @Override
  String getSqlCondition() {
    return null;
  }

  @NotNull
  @Override
  List<Object> getSqlParams() {
    return null;
  }

  public SeatPlayer[] getPlayers() {
    return new SeatPlayer[0];
  }

  @Override
  public boolean isSingleValue() {
    return false;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    return false;
  }

  @Override
  public Object getValue() {
    return getPlayers();
  }
}
