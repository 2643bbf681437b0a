/*
 * Maps a table size to its field in the space-separated SeatPref value: 2→0, 6→1, 8→2, 9→3, 10→4,
 * 4→5, 7→6, 3→7, 5→8. Unknown sizes and absent fields give -1. The exceptions are 10 and 6, which
 * fall back to seats 4 and 2 when their field is absent or negative.
 */
package com.ixmemex.evlador.loader.pokerstars;

import com.evlador.parser.logger.Log;

public class SeatPreference {

  public static int getPreferredSeat(int maxPlayers, String preference) {
    String[] c = preference.split(" ");
    switch (maxPlayers) {
      case 10:
        int index = parseSeatIndex(c, 4);
        if (index < 0) {
          Log.info("Forcing PokerStars 10-seat table preferred seat (This setting not available in some PokerStars country sites) to seat #4");
          return 4;
        }
        return index;
      case 9:
        return parseSeatIndex(c, 3);
      case 8:
        return parseSeatIndex(c, 2);
      case 7:
        return parseSeatIndex(c, 6);
      case 6:
        index = parseSeatIndex(c, 1);
        if (index < 0) {
          Log.info("Forcing PokerStars 6-seat table preferred seat (This setting not available in some PokerStars country sites) to seat #2");
          return 2;
        }
        return index;
      case 5:
        return parseSeatIndex(c, 8);
      case 4:
        return parseSeatIndex(c, 5);
      case 3:
        return parseSeatIndex(c, 7);
      case 2:
        return parseSeatIndex(c, 0);
      default:
        return -1;
    }
  }

  /**
   * Returns -1 when the array is too short; a non-numeric field throws NumberFormatException.
   */
  private static int parseSeatIndex(String[] c, int i) {
    return c.length > i ? Integer.valueOf(c[i]) : -1;
  }
}
