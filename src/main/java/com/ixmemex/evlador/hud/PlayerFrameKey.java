/*
 * Immutable value identifying a HUD table context by table type, game type, table size and table
 * id. It lets a player frame check whether the shared popup is showing the same table. All four
 * parts take part in equals and hashCode, so equal keys also hash equally.
 */
package com.ixmemex.evlador.hud;

import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.util.Objects;

public class PlayerFrameKey {
  private final TableType tableType;
  private final GameType gameType;
  private final TableSize tableSize;
  private final String tableId;


  public PlayerFrameKey(TableType tableType, GameType gameType, TableSize tableSize, String tableId) {

    // Each part is checked at construction, so a key never holds null and a null argument throws a
    // NullPointerException immediately.
    this.tableType = Objects.requireNonNull(tableType);
    this.gameType = Objects.requireNonNull(gameType );
    this.tableSize = Objects.requireNonNull(tableSize);
    this.tableId = Objects.requireNonNull(tableId);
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
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    PlayerFrameKey that = (PlayerFrameKey) o;
    // The enum parts are compared by identity and the id string by value.
    return tableType == that.tableType &&
        gameType == that.gameType &&
        tableSize == that.tableSize &&
        Objects.equals(tableId, that.tableId);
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
