/*
 * Limits tournament-table rows to one or more tournaments chosen by id. The SQL condition uses
 * equality for a single tournament and an IN list for several. getSqlParams supplies the ids in
 * array order to fill those placeholders. Equality and hashing compare the arrays element by
 * element.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.database.TournamentRecord;
import com.google.common.base.Preconditions;
import com.google.gson.JsonElement;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class TournamentFilter extends Filter<TournamentRecord[]> {

  public static final String FILTER_KEY = "tournament";

  private final TournamentRecord[] tournaments;

  public TournamentFilter(TournamentRecord... tournaments) {
    // At least one tournament is required, because an IN list with zero placeholders would not
    // form a usable condition.
    Preconditions.checkArgument(tournaments.length > 0);

    this.tournaments = tournaments;
  }

  @Override
  String getKey() {
    return FILTER_KEY;
  }

  @Override
  JsonElement toJson() {
    return null;
  }

  @NotNull
  @Override
  String getSqlCondition() {
    if (tournaments.length == 1) {
      return "f.tournamentid=?";
    } else {
      // The placeholder count equals the array length, so it lines up one-to-one with the ids from
      // getSqlParams.
      return "f.tournamentid in " + buildPlaceholders(tournaments.length);
    }
  }

  @NotNull
  @Override
  List<Object> getSqlParams() {
    List<Object> result = new ArrayList<>();
    // Ids keep the array's order, which is the order the placeholders are bound in.
    for (TournamentRecord tournament : tournaments) {
      result.add(tournament.getId());
    }
    return result;
  }

  public TournamentRecord[] getTournaments() {
    return tournaments;
  }

  @Override
  public boolean matchesTable(TableType tableType) {
    // Applies only to the tournaments table.
    return tableType.equals(TableType.TOURNAMENTS);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TournamentFilter that = (TournamentFilter) o;

    // Compares element by element in order, so the same tournaments given in a different order are
    // not equal.
    return Arrays.equals(tournaments, that.tournaments);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(tournaments);
  }

  @Override
  public boolean isSingleValue() {
    return true;
  }

  @Override
  public Object getValue() {
    return getTournaments();
  }

}
