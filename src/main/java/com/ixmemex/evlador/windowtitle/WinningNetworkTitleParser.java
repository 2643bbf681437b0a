/*
 * Treats any title with ' Table ' or a jackpot marker as a tournament and builds an 'id-table' key
 * from the last parenthesized group and the number after ' Table '. Other titles are cut at the
 * game type and limit words to get the table name. Table windows are recognized by a money-in-play
 * marker or by two ' - ' separators.
 */
package com.ixmemex.evlador.windowtitle;

import java.awt.Rectangle;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

class WinningNetworkTitleParser extends TitleParser {

  /**
   * Matches spaced blinds such as '10 / 20'; a title holding this counts as a jackpot title, and
   * so as a tournament, even without ' Table '.
   */
  private final Pattern blindsPattern = Pattern.compile( "\\d+ / \\d+" );
  
  @Override
  public String extractTournamentId(String title) {
    // Reads the last '(' group, so earlier parentheses in the name are ignored; e.g. a title
    // ending ' Table 3 (987654)' gives '987654-3'. Jackpot titles without ' Table ' get table '1'.
    String id = StringUtils.substringAfterLast(title, "(");
    id = StringUtils.substringBefore(id, ")");
    
    
    String tableNo = "";
    if(!title.contains( " Table " ) && isJackpotTitle( title ) ) {
      tableNo = "1";
    }
    else {
      tableNo = StringUtils.substringBefore( StringUtils.substringAfter(title, " Table "), " ");     
    }
    return id + '-' + tableNo;
  }

  @Override
  public boolean isTournamentTitle(String title) {
    return title.contains(" Table ") || isJackpotTitle( title );
  }
  
  private boolean isJackpotTitle(String title) {
    boolean found = title.contains( "Jackpot Poker" );
    if(!found ) {
      found = blindsPattern.matcher( title ).find();
    }
    return found;
  }

  @Override
  public boolean isTableWindow(String title, Rectangle bounds) {
    return title.contains( "Money in play:" ) || StringUtils.countMatches( title, " - " ) >= 2;

  }

  @Override
  public String extractTableName(String title) {
    // The game word is cut away first, then cap and limit markers are tried in order and the first
    // one present ends the name: 'Apollo - No Limit Hold'em' becomes 'Apollo - No Limit' and then
    // 'Apollo'.
    title = StringUtils.substringBefore( title, " Hold'em" );
    title = StringUtils.substringBefore( title, " Omaha" );
    if(StringUtils.contains( title, " (Cap) " ) ) {
      return StringUtils.substringBefore( title, " (Cap) " );
    }
    if(StringUtils.contains( title, " CAP " ) ) {
      return StringUtils.substringBefore( title, " CAP " );
    }
    if(StringUtils.contains( title, " - No Limit" ) ) {
      return StringUtils.substringBefore( title, " - No Limit" );
    }
    if(StringUtils.contains( title, " - Pot Limit" ) ) {
      return StringUtils.substringBefore( title, " - Pot Limit" );
    }  
    if(StringUtils.contains( title, " - Limit" ) ) {
      return StringUtils.substringBefore( title, " - Limit" );
    }
    
    return title;
  }
}
