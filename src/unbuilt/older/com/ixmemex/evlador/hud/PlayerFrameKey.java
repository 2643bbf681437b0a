/*
 * A key naming the table a player frame belongs to: its table type, game type, table size and
 * table id. PlayerFrame compares two keys to tell whether the popup's current context is its own
 * frame.
 */
package com.ixmemex.evlador.hud;

import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.util.Objects;

import static java.util.Objects.requireNonNull;

public class PlayerFrameKey {
  private final TableType tableType;
  private final GameType gameType;
  private final TableSize tableSize;
  private final String tableId;

  public PlayerFrameKey(final TableType tableType, final GameType gameType, final TableSize tableSize,
                        final String tableId) {
    // A null argument throws NullPointerException here, so the getters never return null.
    this.tableType = requireNonNull(tableType);
    this.gameType = requireNonNull(gameType);
    this.tableSize = requireNonNull(tableSize);
    this.tableId = requireNonNull(tableId);
  }

  public TableType getTableType() {
    return tableType;
  }

  public GameType getGameType() {
    return gameType;
  }

  public TableSize getTableSize() {
    return tableSize;
  }

  public String getTableId() {
    return tableId;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final PlayerFrameKey that = (PlayerFrameKey) o;
    // The type and size fields are compared by reference and the table id with equals. hashCode
    // uses the same four fields, so equal keys always produce the same hash.
    return tableType == that.tableType && gameType == that.gameType && tableSize == that.tableSize && Objects.equals(tableId, that.tableId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(tableType, gameType, tableSize, tableId);
  }

  @Override
  public String toString() {
    return "PlayerFrameKey{" +
      "tableType=" + tableType +
      ", gameType=" + gameType +
      ", tableSize=" + tableSize +
      ", tableId='" + tableId + '\'' +
      '}';
  }
}
