/*
 * Base for the per-network title parsers: subclasses supply the four tests and extractors, and
 * parseTitle combines them.
 */
package com.ixmemex.evlador.windowtitle;

import java.awt.Rectangle;

public abstract class TitleParser {

  public abstract boolean isTournamentTitle(String title);

  public abstract boolean isTableWindow(String title, Rectangle bounds);

  public abstract String extractTableName(String title);

  public abstract String extractTournamentId(String title);

  /**
   * Tournament titles yield the id key, any other title its table name.
   */
  public String parseTitle(String title) {
    if (isTournamentTitle(title)) {
      return extractTournamentId(title);
    } else {
      return extractTableName(title);
    }
  }

}
