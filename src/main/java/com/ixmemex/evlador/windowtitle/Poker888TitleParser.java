/*
 * Reads a poker client's table window titles, written in several languages, into a tournament key
 * or a table name. isTournamentTitle and extractTournamentId test the same marker pairs, such as '
 * ID #' with ' Table #' or 'ID nr.' with 'Masa nr.', and join the id to the table number as
 * 'id-table'. Through parseTitle, titles that are not tournaments go to extractTableName, which
 * keeps the text before the game type. isTableWindow applies its own rejection and acceptance
 * lists to the title.
 */
package com.ixmemex.evlador.windowtitle;

import com.google.common.collect.ImmutableList;

import java.awt.Rectangle;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/*

826123739 Table #8 [4-40] FLH Fairytale Fantasy Mega Event II W/ 21,960 ID #32723791
131537172 NHO      $1000 Super Turbo Football Edition II Modo catching Nº de mesa: 005 Nº. de ID: 18294819 NLH 15/30 (2)
P.D. No Cheap Plays
Masa nr. 004 Masa nrPLO 20/40 (0) ID nr. 352872364
#1 Nr. ID: 903891721 NLH 4-Max t.4/2000 FLH
Masa nr. 000139 ID #17960751 NLH 0.05/0.10 (0) Nº de jugadores: 0
254788749 Vagos (21420)
Masa nr. 001 ID #328629122 PLO4 0.01/0.02 (2)
1282818606 Que...
***3650108(Umbrella club) (39997)969646 (0)#1 (200)***
Masa nr. 001274 ID nr. 43661178 NLH 0,10/0,25 (1) #1(200)
1470030057 #1 60$ (15000)
*/

class Poker888TitleParser extends TitleParser {
  /**
   * Branches are tried in order and the first matching marker pair wins, so 'ID nr.' titles are
   * caught before the plain 'ID #' case. Each id runs to the next space, or to the end of the
   * title when nothing follows it. E.g. '826123739 Table #8 [4-40] FLH ... ID #32723791' gives
   * '32723791-8', and 'Masa nr. 001274 ID nr. 43661178 NLH 0,10/0,25 (1)' gives '43661178-001274'.
   * Returns null when no pair matches.
   */
  @Override
  public String extractTournamentId(String title) {
    String tableNo;

    if (title.contains( " ID #" ) && title.contains( " Table #" )) {
      tableNo = StringUtils.substringBetween( title, " Table #", " " );
      return StringUtils.substringBefore( StringUtils.substringAfter( title, " ID #" ), " " ) + '-' + tableNo;
    }
    else if (title.contains( "Nº. de ID" ) && title.contains( " Nº de mesa" )) {
      tableNo = StringUtils.substringBetween( title, " Nº de mesa: ", " " );
      return StringUtils.substringBetween( title, "Nº. de ID: ", " " ) + '-' + tableNo;
    }
    else if (title.contains( "ID №" ) && title.contains( "Стол #" )) {
      tableNo = StringUtils.substringBetween( title, " Стол #", " " );
      return StringUtils.substringBetween( title, "ID №", " " ) + '-' + tableNo;
    }
    else if (title.contains( "ID nr." ) && title.contains( "Masa nr." )) {
      tableNo = StringUtils.substringBetween( title, "Masa nr. ", " " );
      return StringUtils.substringBefore( StringUtils.substringAfter( title, "ID nr. " ), " " ) + '-' + tableNo;
    }
    else if (title.contains( "Masa nr." ) && title.contains( "ID #" )) {
      tableNo = StringUtils.substringBetween( title, "Masa nr. ", " " );
      return StringUtils.substringBetween( title, "ID #", " " ) + '-' + tableNo;
    }
    else if (title.contains( "Masa nr." )) {
      tableNo = StringUtils.substringBetween( title, " Masa nr. ", " " );
      // With no id marker at all, the id is taken as the last word before ' Masa nr.'.
      return StringUtils.substringAfterLast( StringUtils.substringBefore( title, " Masa nr." ), " " ) + '-' + tableNo;
    }

    return null;
  }

  /**
   * Accepts the same pairs as extractTournamentId and also 'Nr. ID' with 'Masa nr.'; a 'Nr. ID'
   * title with neither 'ID nr.' nor 'ID #' then reaches the last branch there, which reads the id
   * from the word before ' Masa nr.'.
   */
  @Override
  public boolean isTournamentTitle(String title) {
    if (title.contains( " ID #" ) && title.contains( " Table #" )) {
      return true;
    }
    else if (title.contains( "Nº. de ID" ) && title.contains( " Nº de mesa:" )) {
      return true;
    }
    else if (title.contains( "ID №" ) && title.contains( "Стол #" )) {
      return true;
    }
    else if ((title.contains( "ID nr." ) || title.contains( "Nr. ID" ) || title.contains( "ID #" )) && title.contains( "Masa nr." )) {
      return true;
    }

    return false;

  }

  @Override
  public boolean isTableWindow(String title, Rectangle bounds) {

    // note that the behavior of this method is really quite odd in some cases.

    if (StringUtils.isBlank( title )) {
      return false;
    }
    
    if( ! StringUtils.contains( title, " " ) ) {
      return false;
    }

    // Rejections come first, so registration, settings and non-leading 'BLAST Sit & Go' titles are
    // turned away even when a later acceptance rule would match them.
    if (title.startsWith( "Tournament Registration:" )) {
      return false;
    }

    if (title.equals( "User Settings" ) || title.equals( "Configuración del usario" )) {
      return false;
    }
    if (title.contains( "BLAST Sit & Go" ) && !title.startsWith( "BLAST Sit & Go" )) {
      return false;
    }

    // A spaced game code together with a '/', as in stakes like 'NLH 0.05/0.10', marks a table.
    if ((title.contains(" FLH ") || title.contains(" NLH ")  || title.contains(" PLO ")) && title.contains(" ") && title.contains("/")) {
      return true;
    }
    
    
    if(title.contains( " ID #" )  && title.contains( " Table #" )  ) {
      return true;
    }
    if(title.contains( "Nº. de ID" )  && title.contains( "Nº de mesa:" )  ) {
      return true;
    }
    
    if( title.contains( "Masa nr." ) )
      return true;
    
    if( title.contains( "PLO8" ) && title.contains( "/" ) && title.contains( " " ))
      return true;
    
    return false;
  }

  @Override
  public String extractTableName(String title) {
    // Keywords are tried in list order, not by position in the title, and the title is cut before
    // the first occurrence of the first one present. 'PLO4' does not match ' PLO ', so 'Masa nr.
    // 001 ID #328629122 PLO4 0.01/0.02 (2)' falls back to its first word, 'Masa'.
    List<String> keywords = ImmutableList.of(" FLH ", " NLH ", " PLO ");
    String res = null;
    for (String keyword : keywords) {
      if (title.contains( keyword )) {
        res = StringUtils.substringBefore( title, keyword );
        break;
      }
    }
    if (res == null) {
      res = StringUtils.substringBefore(title, " ");
    }

    // A participation id left inside the result is cut off as well.
    if (res.contains( " PARTICIPATION ID: " )) {
      return StringUtils.substringBefore(res, " PARTICIPATION ID: ");
    }
    return res;

  }

}
