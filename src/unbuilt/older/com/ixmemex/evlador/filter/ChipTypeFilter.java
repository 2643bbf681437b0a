/*
 * Filter criterion on chip type. It serializes as the enum name under the key chipType and
 * restricts queries by the isplaymoney column. Equality, hashing and ordering all follow the
 * wrapped ChipType.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.ChipType;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;

public class ChipTypeFilter extends Filter implements Comparable {

  public static final String CHIP_TYPE_KEY = "chipType";

  private final ChipType chipType;

  public ChipTypeFilter(ChipType chipType) {
    // A null chip type is rejected here, so later methods can use the field without checks.
    this.chipType = Objects.requireNonNull(chipType);
  }

  @Override
  String getKey() {
    return CHIP_TYPE_KEY;
  }

  @Override
  JsonElement toJson() {
    return new JsonPrimitive(chipType.name());
  }

  /**
   * Reverses toJson by parsing the stored name; a name that matches no constant makes valueOf
   * throw IllegalArgumentException.
   */
  static Filter<ChipType> fromJson(JsonElement jsonElement) {
    ChipType chipType = ChipType.valueOf(jsonElement.getAsJsonPrimitive().getAsString());
    return new ChipTypeFilter(chipType);
  }

  @Override
  @NotNull
  String getSqlCondition() {
    return "f.isplaymoney = ?";
  }

  @Override
  @NotNull
  List<Object> getSqlParams() {
    // The single parameter is true only for PLAY_MONEY, so every other chip type selects rows
    // where isplaymoney is false.
    return listOf(chipType.equals(ChipType.PLAY_MONEY));
  }

  public ChipType getChipType() {
    return chipType;
  }

  @Override
  public String toString() {
    return chipType.toString();
  }

  /**
   * Orders by ChipType declaration order.
   */
  public int compareChipType(@NotNull ChipTypeFilter that) {
    return this.chipType.compareTo(that.chipType);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (other == null || getClass() != other.getClass()) return false;

    ChipTypeFilter that = (ChipTypeFilter) other;

    if (chipType != that.chipType) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return chipType.hashCode();
  }

  @Override
  public boolean isSingleValue() {
    return true;
  }

  @Override
  public Object getValue() {
    return getChipType();
  }

  @Override
  public int compareTo(@NotNull Object other) {
    ChipTypeFilter that = (ChipTypeFilter) other;
    return this.compareChipType(that);
  }
}
