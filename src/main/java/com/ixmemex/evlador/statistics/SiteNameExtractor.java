/*
 * Reads the room name from the header of a hand history, and only for the POKER_STARS network. It
 * returns null for other networks, for null text, or when the header does not match.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.PokerNetwork;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.jetbrains.annotations.Nullable;

public final class SiteNameExtractor {
  public static final String POKER_STARS = "PokerStars";
  /**
   * Anchored at the start of the input, with an optional byte order mark. It captures 1 to 31
   * letters and spaces, starting with a letter, and stops at the first " Hand #".
   */
  private static final Pattern HAND_HEADER_PATTERN = Pattern.compile("\\A\uFEFF?([A-Za-z][A-Za-z ]{0,30}?) Hand #");

  private SiteNameExtractor() {
  }

  @Nullable
  public static String extractRoomName(PokerNetwork pokerNetwork, @Nullable String handHistory) {
    if (pokerNetwork == PokerNetwork.POKER_STARS && handHistory != null) {
      Matcher matcher = HAND_HEADER_PATTERN.matcher(handHistory);
      if (!matcher.find()) {
        return null;
      }
      String tableName = matcher.group(1);
      // Any capture that starts with POKER_STARS collapses to that constant: "PokerStars Extra
      // Hand #1" gives "PokerStars", while "Other Room Hand #5" gives "Other Room".
      if (tableName.startsWith(POKER_STARS)) {
        return POKER_STARS;
      } else {
        return tableName;
      }
    }
    return null;
  }
}
