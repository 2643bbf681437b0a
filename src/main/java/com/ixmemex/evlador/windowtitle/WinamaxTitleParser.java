/*
 * Parses a poker client's window titles, whose tournament tables carry a parenthesized numeric id
 * and a '#' table number, into 'id-table' keys, and cash table titles into the text before ' / '.
 * isTournamentTitle accepts either an id with a '#' table number or a title with one numeric
 * parenthesized group, as checked by isNumericParenthesized. Playground titles are kept whole as
 * the key and always count as table windows.
 */
package com.ixmemex.evlador.windowtitle;

import java.awt.Rectangle;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

class WinamaxTitleParser extends TitleParser {
  /**
   * Playground titles are returned unchanged as the key. Otherwise a first parenthesized group
   * under five characters, such as an '(E)' tag, is replaced by the group after the first ')(':
   * '... (E)(1056090813)(#0220)' gives '1056090813-0220', and 'Double or nothing (442745045)(#2)'
   * gives '442745045-2'.
   */
  @Override
  public String extractTournamentId(String title) {
    if (title.startsWith( "Playground" )) {
      return title;
    }
    // PM FR & ES
    String id = StringUtils.substringBetween( title, "(", ")" );
    if (id.length() < 5 && title.contains( ")(" ) ) {
      id = StringUtils.substringBetween( title, ")(", ")" );
    }
    // The table number is the text after the last '#' up to ' / ', with ')' removed; a title
    // without '#' gives an empty number and the id stands alone.
    String tableNo = StringUtils.substringBefore( StringUtils.substringAfterLast( title, "#" ), " / " ).replace( ")", "" ).trim();
    if (!tableNo.isEmpty()) {
      id += "-" + tableNo;
    }
    return id;
  }

  @Override
  public boolean isTournamentTitle(String title) {
    // Free Rereg 1 (127402102)(#0000)
    String id = StringUtils.substringBetween( title, "(", ")" );
    
    // The table number may end at ' / ' or, as in '(127402102)(#0000)', at ')'.
    String tableNo = StringUtils.substringBetween( title, "#", " / " );
    if(tableNo == null ) {
      tableNo = StringUtils.substringBetween( title, "#", ")" );
    }

    return (id != null && tableNo != null) || isNumericParenthesized( title );
  }

  @Override
  public boolean isTableWindow(String title, Rectangle bounds) {   
    
    // ' / ' marks a table title unless it is a replayer window. Titles holding only the
    // eight-character prefix tested below, with nothing after it, are rejected.
    boolean result = (title.contains( " / " ) && !title.startsWith( "Replayer - " )) || title.contains( "Playground" );

    //Spielwiese 27c (#2) / Raise Cap Schnell: BB-Ante 500/1000 -1000 K

    if (!result && title.startsWith( "Winamax " )) {
      result = StringUtils.isNotBlank( title.substring( 8 ).trim() );

    }


    return result;
  }

  @Override
  public String extractTableName(String title) {

    // E.g. 'Spielwiese 27c (#2) / Raise Cap Schnell' gives 'Spielwiese 27c (#2)'.
    if (title.contains( " / " )) {
      return title.substring( 0, title.indexOf( " / " ) ).trim();
    }

    if(title.startsWith( "Winamax " )) {
      title = title.substring( 8 ).trim();
    }
    
    return title;
  }

  /**
   * True only when the text in the first parentheses parses as a number and no '(' follows its
   * closing ')': 'Freeroll(121212121)' is true, while 'Test #2(JA)' and '...(+442745045)(' are
   * false. If the only ')' comes before the '(', the search for a second '(' finds the first one
   * and the result is false.
   */
  private boolean isNumericParenthesized(String title) {

    // Free Roll #7 Rereg 1 (149809656)
    if((title.contains( "(" ) && title.contains( ")" )) ) {
      int pos = title.indexOf( "(" );
      int pos2 = title.indexOf( ")", pos+1 );
      int pos3 = title.indexOf( "(", pos2 );
      
      if( pos3 >= 0 ) {
        return false;
      }
      
      title = title.substring( pos+1, pos2 );
      return NumberUtils.isCreatable( title );
    }
    else {
      return false;
    }    
  }

  /**
   * Prints sample results for checking by eye.
   */
  public static void main(String[] args) {
    System.out.println(new WinamaxTitleParser().isNumericParenthesized("Freeroll(121212121)"));
    System.out.println(new WinamaxTitleParser().isNumericParenthesized("Test #2(JA)"));
    System.out.println(new WinamaxTitleParser().isNumericParenthesized("Freda #2"));
    System.out.println(new WinamaxTitleParser().isNumericParenthesized("Freeroll(+442745045)"));
    System.out.println(new WinamaxTitleParser().isNumericParenthesized("Freeroll(+442745045)("));
    // Double or nothing (442745045)(#2)
    
    System.out.println(new WinamaxTitleParser().isTournamentTitle("Double or nothing (442745045)(#2)"));
    System.out.println(new WinamaxTitleParser().extractTournamentId("Double or nothing (442745045)(#2)"));

    System.out.println(new WinamaxTitleParser().isTournamentTitle("Winamax KING 5 - Week 4 (E)(1056090813)(#0220)"));
    System.out.println(new WinamaxTitleParser().extractTournamentId("Winamax KING 5 - Week 4 (E)(1056090813)(#0220)"));
  }
}
