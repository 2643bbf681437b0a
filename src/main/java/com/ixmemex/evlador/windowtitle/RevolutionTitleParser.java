/*
 * Reads titles of the form 'Tournament: <id> : Table <n>' as tournament keys and takes the
 * bracketed part of other titles as the table name. isTableWindow decides tournament titles by the
 * table marker alone and filters the rest by lobby, hand history and login words.
 */
package com.ixmemex.evlador.windowtitle;

import java.awt.Rectangle;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

class RevolutionTitleParser extends TitleParser {
  @Override
  public String extractTournamentId(String title) {
    // Gives "999990-1" style keys; the table number may end the title or be followed by a space.
    return StringUtils.substringBetween( title, "Tournament: ", " " ) + '-' + StringUtils.substringBefore( StringUtils.substringAfter( title, " : Table " ), " " );
  }

  @Override
  public boolean isTournamentTitle(String title) {
    if (!StringUtils.startsWith( title, "Tournament: " )) {
      return false;
    }
    return StringUtils.contains( title, " : Table " );
  }

  /**
   * Titles starting 'Tournament: ' are decided here and never reach the other tests. Remaining
   * titles need at least two ' - ' separators; the lobby and hand history tests ignore case, but
   * 'login' must end the title in lower case.
   */
  @Override
  public boolean isTableWindow(String title, Rectangle bounds) {
    // Tournament: 999990 : Table 1
    
    if(StringUtils.startsWith( title, "Tournament: " )) {
      return StringUtils.contains( title, " : Table " );
    }
    
    if (title.toLowerCase( Locale.ENGLISH ).startsWith( "lobby" ) || title.toLowerCase( Locale.ENGLISH ).endsWith( "lobby" )) {
      return false;
    }
    if (title.toLowerCase( Locale.ENGLISH ).startsWith( "hand history" )) {
      return false;
    }
    if (title.endsWith( "login" )) {
      return false;
    }
    return StringUtils.countMatches( title, " - " ) >= 2;

  }

  @Override
  public String extractTableName(String title) {
    // Returns the text between the first '[' and the next ']', or null when the title has no such
    // pair.
    return StringUtils.substringBetween( title, "[", "]" );
  }
}
