/*
 * Runs the biggest-pot lookup for one player, adding the filters that come from user preferences
 * rather than from the caller.
 */
package com.ixmemex.evlador.statistics;

import com.ixmemex.evlador.database.customformulas.PlayerQueries;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.BiggestPot;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.util.List;

public final class StatisticsQueries {
  /**
   * Passed unchanged as the last argument of PlayerQueries.findBiggestPots.
   */
  public static final int MIN_HANDS_THRESHOLD = 3;

  private StatisticsQueries() {
  }

  public static List<BiggestPot> findPlayerStatistics(int playerId, TableType tableType, GameType gameType, TableSize tableSize,
                                     boolean blinds, boolean playMoney) {
    // Tournament and ring-game queries read separate preferences for ignoring table size. Every
    // table type other than TOURNAMENTS uses the ring-game preference.
    boolean ignoreTableSize = tableType == TableType.TOURNAMENTS
        ? Preferences.getBoolean(UserDefaults.HUD_IGNORE_TABLE_SIZE_TOURNAMENT_QUERIES)
        : Preferences.getBoolean(UserDefaults.HUD_IGNORE_TABLE_SIZE_RING_GAME_QUERIES);
    // playMoney selects ChipType.PLAY_MONEY, and false selects CASH. tableSize is still passed
    // alongside the ignore flag.
    return PlayerQueries.findBiggestPots(playerId, tableType, gameType, tableSize, ignoreTableSize, blinds, playMoney ? ChipType.PLAY_MONEY : ChipType.CASH, MIN_HANDS_THRESHOLD);
  }

}
