/*
 * Filters rows by one stake level, matching its id, game type id and table size together. The SQL
 * condition has three placeholders, and getSqlParams fills them in the same order. Two instances
 * are equal when their Stakes are equal, and the filter reports a single value, the Stakes itself.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.model.Stakes;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;

public class StakeLevelFilter2 extends Filter {
  private final Stakes stakeLevel;

  public StakeLevelFilter2(Stakes stakeLevel) {
    // The Stakes is required, because getSqlParams, equals and hashCode all dereference it.
    this.stakeLevel = Objects.requireNonNull(stakeLevel);
  }

  @Override
  String getKey() {
    return "extendedStakeLevel";
  }

  @Override
  JsonElement toJson() {
    return null;
  }

  @NotNull
  @Override
  String getSqlCondition() {
    return "f.stakeLevelId=? and f.gametypeid=? and f.tableSize=?";
  }

  @NotNull
  @Override
  List<Object> getSqlParams() {
    // The order must follow the placeholders: stake level id, then game type id, then the table's
    // maximum player count.
    return listOf(stakeLevel.getId(), stakeLevel.getGameType().getId(), stakeLevel.getTableSize().maxPlayers());
  }

  public Stakes getStakeLevel() {
    return stakeLevel;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    StakeLevelFilter2 that = (StakeLevelFilter2) o;

    return stakeLevel.equals(that.stakeLevel);
  }

  @Override
  public int hashCode() {
    return stakeLevel.hashCode();
  }

  @Override
  public boolean isSingleValue() {
    return true;
  }

  @Override
  public Object getValue() {
    return getStakeLevel();
  }
}
