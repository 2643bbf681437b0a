/*
 * Turns a poker client's window titles into the key that identifies a table: a tournament id plus
 * table number when a localized tournament word appears, else the cash-game table name.
 * isTableWindow first filters windows by shape (aspect ratio, or the replayer and maximized sizes)
 * and then by title content, with shouldSkipWindow and isLoggedInTitle rejecting lobby, chat and
 * buy-in windows. extractTableName first removes any session, time-left or id prefix through
 * stripTimePrefix and then cuts the rest at the first limit marker found.
 */
package com.ixmemex.evlador.windowtitle;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.google.common.collect.ImmutableList;

import java.awt.Rectangle;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

class PokerStarsTitleParser extends TitleParser {

  /**
   * Searched in array order, not by position in the title: the first marker present anywhere wins
   * and the name is cut at its first occurrence. The general ', ' and ' - ' come last as fallbacks
   * behind the more specific stake and cap markers.
   */
  @SuppressWarnings("SpellCheckingInspection")
  private final String[] limitMarkers = new String[]{" cap - ", " deep,", " ante - ", " short", " 50BB min - ", " (", " newvpp - ", " 5xvpp - ",
          " 50bb min", " 40-100 bb", " 20-50 bb", " 100-250 bb", " 20-100 bb",
          " 20bb cap", ", ", " fast ", " Réservé aux joueurs .FR", " - "};

  /**
   * Returns the array itself rather than a copy, so any change a caller makes to it alters what
   * extractTableName cuts on.
   */
  public String[] getLimitMarkers() {
    return limitMarkers;
  }

  /**
   * Localized words for 'tournament'; each is matched ignoring case and only when followed by a
   * space, and the first word of this list found decides where the id is read.
   */
  private final List<String> tournamentWords = ImmutableList.of(
          "Turnier",   // ge
          "Torneo",    // it/es
          "Toernooi",  // nl
          "Turnaj",    // sp/cz
          "Turnering", // dk
          "Turniir",   // ee
          "Turnīrs",   // lv
          "Turnyras",  // lt
          "Verseny:",  // hu
          "Turniej",   // pl
          "Torneio",   // pt_BR
          "Turneul",   // ro
          "Turnir",    // sr_ME
          "Turnaus",   // fi
          "Турнир",    // ru,bg
          "Турнір",    // uk
          "Τουρνουά", // el
          "Tournoi",   // fr
          "Tournament" // en
  );

  @Override
  public String extractTournamentId(String title) {
    for (String word : tournamentWords) {
      if (StringUtils.containsIgnoreCase(title, word + " ")) {
        // Reads from the last occurrence of the word, and the tokens after it are split on single
        // spaces: token 1 is the tournament id and token 3 the table number, else table '1'. E.g.
        // '... - Tournament 3911604168 Table 17 - Logged In as X' gives '3911604168-17'; a title
        // ending 'Tournament 123' gives '123-1'.
        final String s = title.substring(StringUtils.lastIndexOfIgnoreCase(title, word + " "));
        String[] split = s.split(" ");
        return split[1] + '-' + ((split.length > 3) ? split[3] : "1");
      }
    }
    return null;
  }

  @Override
  public boolean isTournamentTitle(String title) {
    for (String word : tournamentWords) {
      if (StringUtils.containsIgnoreCase(title, word + " ")) {
        return true;
      }
    }
    return false;
  }

  /**
   * A window is skipped when it is a buy-in dialog, a chat window, taller than wide, or the lobby.
   * When the replayer preference is off it is also skipped unless the title carries a logged-in
   * phrase; with the preference on, titles without that phrase are allowed.
   */
  private boolean shouldSkipWindow(String title, Rectangle bounds) {
    boolean isPokerStarsLobbyWindow = title.startsWith("PokerStars") && title.contains("Lobby");
    boolean isGarbage = title.startsWith("Chat:") || bounds.getWidth() < bounds.getHeight();
    boolean loginWindow = isLoggedInTitle(title);

    return (title.startsWith("Tournament Buy-in") || isGarbage || isPokerStarsLobbyWindow) ||
            (!Preferences.getBoolean(UserDefaults.SHOW_HUD_ON_POKERSTARS_REPLAYER) && !loginWindow);
  }

  /**
   * The English phrase is compared in lower case, so any capitalization matches; every other
   * localized phrase must appear with exact case.
   */
  private boolean isLoggedInTitle(String title) {
    return title.toLowerCase(Locale.ENGLISH).contains("logged in as") ||
            title.contains("Hráč přihlášen jako") || // cz
            title.contains("Logget ind som") || // dk
            title.contains("Eingeloggt als") || // ge
            title.contains("Σύνδεση ως") || // el
            title.contains("Sesión iniciada con el nombre de usuario") || title.contains("Iniciaste sesión como") || // es
            title.contains("Sisselogitud") || // ee
            title.contains("Connecté en tant que") || // fr
            title.contains("Prijavljeni ste kao") || // sr_ME
            title.contains("Accesso effettuato") || // it
            title.contains("Ienācis kā") || // lv
            title.contains("Prisijungta kaip") || // lt
            title.contains("néven bejelentkezve") || // hu
            title.contains("Ingelogd als") || // nl
            title.contains("Logget på som") || title.contains("Zalogowany jako") || // pl
            title.contains("Logado como") || // pt_BR
            title.contains("Logado como") || // pt
            title.contains("Autentificat ca") || // ro
            title.contains("Prijavljen kot") || // sl
            title.contains("Inloggad som") || // sv
            title.contains("Kirjautunut nimellä") || // fi
            title.contains("Влязъл като") || // bg
            title.contains("Пользователь:") || // ru
            title.contains("Користувач:"); // uk
  }

  @Override
  public boolean isTableWindow(String title, Rectangle bounds) {
    // A 160 by 28 window counts as the replayer and skips the aspect-ratio test; so does, on
    // Windows only, a window offset to -8 on either axis and larger than 1000 by 750, which the
    // code treats as maximized.
    boolean isReplayer = bounds.width == 160 && bounds.height == 28;
    final boolean isMaximizedWindows = SystemUtils.IS_OS_WINDOWS && (bounds.x == -8 || bounds.y == -8) && bounds.width > 1000 && bounds.height > 750;

    if (isReplayer || isMaximizedWindows) {
      // do nothing. we accept this as a table window
    }
    else {
      // Other windows need width over height between 1.25 and 1.5 inclusive: 800x600 gives 1.33
      // and passes, 300x200 gives exactly 1.5 and passes, 1000x600 gives 1.67 and is rejected.
      double ratio = bounds.getWidth() / bounds.getHeight();
      if (ratio < 1.25 || ratio > 1.5) {
        return false;
      }
    }

    // The skip test still runs for replayer and maximized windows, so the width-below-height rule
    // in shouldSkipWindow applies to them too.
    final boolean shouldSkipWindow = shouldSkipWindow(title, bounds);

    // Every '-' character counts, including those inside words such as 'Buy-in' or '6-Max'. With
    // only one hyphen the title still passes when it also has a '/', as in 'Mira II - Hold'em No
    // Limit 0,02 €/0,05 € EUR'.
    boolean hasHyphenSeparator = (StringUtils.countMatches(title, "-") > 1);
    if (!hasHyphenSeparator) {
      hasHyphenSeparator = title.contains("-") && title.contains("/");
    }

    return !shouldSkipWindow && hasHyphenSeparator;
  }

  @Override
  public String extractTableName(String title) {
    title = stripTimePrefix(title);

    // Markers are matched case-insensitively by upper-casing both sides with a fixed locale; the
    // index found in the upper-cased copy is applied to the original title, which relies on
    // upper-casing keeping the length.
    final String normalizedTitle = title.toUpperCase(Locale.ENGLISH);
    for (String marker : getLimitMarkers()) {
      String testMarker = marker.toUpperCase(Locale.ENGLISH);
      if (normalizedTitle.contains(testMarker)) {
        // E.g. 'Atik - €0.01/€0.02 EUR - No Limit Hold'em' holds no marker that comes before ' - '
        // in the array, so it is cut at its first ' - ' and gives 'Atik'.
        return title.substring(0, normalizedTitle.indexOf(testMarker)).trim();
      }
    }
    return title;
  }

  @NotNull
  private String stripTimePrefix(String title) {    
    //Session: 23:26:54  - R$ 200,00 saque permitido seguro Aprovar Troco  - Estadias ilimitadas Hold'em - Sem-limite
    if(title.startsWith("Session: ")) {
      // Both session prefixes return at once with everything after the first ' - ', skipping the
      // other prefix rules. 'Sessão: 01:04 - Saskia - Sem limite Hold'em' becomes 'Saskia - Sem
      // limite Hold'em', which the marker loop then cuts to 'Saskia'.
      return StringUtils.substringAfter( title, " - ");
    }
    
    //Sessão: 23:27 - Saque de R$ 200,00mitido na segurança Aprovar troco permitido - Recargas ilimitadas Hold'em - Sem-limite Tor Norte  - OMAHA/NLH (6-Max)
    if(title.startsWith( "Sessão: " )) {
      return StringUtils.substringAfter( title, " - ");
    }
    
    // Poker Time Left:  63h:10m         Eusebius II - No Limit Hold'em €0.01/€0.02 EUR
    if (title.indexOf( "h:" ) > 0 && title.indexOf( " -" ) > 0) {
      // The title is first cut before the first ' -', so in this case the marker loop later finds
      // no ' - '. The text after the 'm' that follows 'h:' is kept, e.g. 'Poker Time Left:
      // 63h:10m   Eusebius II - No Limit' yields 'Eusebius II'. Because this branch is tested
      // first, a French title written '159h:36m' also lands here.
      title = title.substring( 0, title.indexOf( " -" ) ).trim();
      final int hIndex = title.indexOf( "h:" );
      if (hIndex > 0) {
        final int mIndex = title.indexOf( "m", hIndex + 2 );
        if (mIndex >= 0) {
          title = title.substring( mIndex + 1 ).trim();
        }
      }
    }
    // Temps de poker restant : 165 h 36 m Acrab - Hold'em No Limit 0,01 € /0,02 € EUR
    else if (title.contains( "Temps" ) && title.contains( "restant" )) {
      // Index 22 is the length of 'Temps de poker restant', so the search starts after that phrase
      // and finds the 'm' of the minutes, or the 'h' when there is none: 'Temps de poker restant :
      // 96 h 56 m Atria #2 - Hold'em' keeps 'Atria #2 - Hold'em'.
      int mIndex = title.indexOf( "m", 22 );
      if (mIndex < 0) {
        mIndex = title.indexOf( "h", 22 );
      }
      if (mIndex > 0) {
        title = title.substring( mIndex + 1 ).trim();
      }
    }
    // ID: 193592155-44[ADM ID: N6078624 U104]Maliznie OFUSSAL - No Limit Hold'em €0.01/€0.02 EUR
    else if (title.contains( "ID:" ) && title.contains( "]" )) {
      // Everything up to the last ']' is dropped, so all bracketed id groups go at once: '[ADM ID:
      // ...][Participation ID: ...]Aquarius - No Limit' keeps 'Aquarius - No Limit'.
      title = StringUtils.substringAfterLast( title, "]" );
    }
    return title;
  }

  /**
   * Prints sample results for checking by eye; the trailing comments give the table name expected
   * for each line.
   */
  public static void main(String[] args) {
    PokerStarsTitleParser pokerStarsWindowTitleParser = new PokerStarsTitleParser();

    System.out.println( "'" + pokerStarsWindowTitleParser.extractTableName( "Poker Time Left:  161h:41m         Atik - €0.01/€0.02 EUR - No Limit Hold'em - Logged In as xxxxxx" ) + "'" );    // Atik
    System.out.println( "'" + pokerStarsWindowTitleParser.extractTableName( "Atik - €0.01/€0.02 EUR - No Limit Hold'em - Logged In as xxxxxx" ) + "'" );    // Atik
    System.out.println( "'" + pokerStarsWindowTitleParser.extractTableName( "Poker Time Left:  158h:48m         Alrischa III 3 - €0.01/€0.02 EUR - No Limit Hold'em - Logged In xx xx xxxxxno xx" ) + "'" );    // Alrischa III 3
    System.out.println( "'" + pokerStarsWindowTitleParser.extractTableName( "Temps de poker restant : 159h:36m Roberbauxa II - 0,01 €/0,02 € EUR - Hold'em No Limit - Connecté en tant xx x xaa" ) + "'" );   // Roberbauxa II // En français
    System.out.println( "'" + pokerStarsWindowTitleParser.extractTableName( "Temps de poker restant : 96 h 56 m Atria #2 - Hold'em No Limit 0,10 €/0,25 € EUR - Connecté en tant que SampleUserA" ) + "'" );  // Atria #2
    System.out.println( "'" + pokerStarsWindowTitleParser.extractTableName( "Temps de poker restant\u00a0: 53\u00a0h\u00a043\u00a0m Platzeck - Hold'em No Limit 0,01\u00a0€/0,02\u00a0€ EUR - Connecté en tant que SampleUserB" ) + "'" ); // Platzeck
    System.out.println( "'" + pokerStarsWindowTitleParser.extractTableName( "Temps de poker restant : 161 h 26 m Arneb - Hold'em No Limit 0,01 €/0,02 € EUR - Connecté en tant que SampleUserC" ) + "'" );   // Arneb

    System.out.println( "'" + pokerStarsWindowTitleParser.parseTitle( "Temps de poker restant : 67 h 40 m Mira II - Hold'em No Limit 0,02 €/0,05 € EUR - Connecté en tant que SampleUserD" ) + "'" );

    System.out.println( "'" + pokerStarsWindowTitleParser.isTableWindow( "Temps de poker restant : 67 h 40 m Mira II - Hold'em No Limit 0,02 €/0,05 € EUR - Connecté en tant que SampleUserD", new Rectangle( 300, 200 ) ) + "'" );
    System.out.println( "'" + pokerStarsWindowTitleParser.parseTitle( "Mira II - Hold'em No Limit 0,02 €/0,05 € EUR" ) + "'" );
    System.out.println( "'" + pokerStarsWindowTitleParser.isTableWindow( "Mira II - Hold'em No Limit 0,02 €/0,05 € EUR", new Rectangle( 300, 200 ) ) + "'" );

    System.out.println( "'" + pokerStarsWindowTitleParser.parseTitle( "[ADM ID: M5B33303A64C90CQ][Participation ID: N5B3331FF052B1ZU]Aquarius - No Limit Hold'em €0.01/€0.02 EUR - Logged In as SampleUserE" ) + "'" );
    System.out.println( "'" + pokerStarsWindowTitleParser.parseTitle( "Sessão: 01:04 - Saskia - Sem limite Hold'em €0,01/€0,02 EUR" ) + "'" );

    System.out.println( "'" + pokerStarsWindowTitleParser.parseTitle( "[ADM ID: M6274124655BE3HU][Participation ID: N62751321AA5A3NB]The Big €2 [8-Max, Progressive KO], €2,000 Guaranteed - 50/100 ante\u00a05 - Tournament 3911604168 Table 17 - Logged In as SampleUserF" ) + "'" );
    System.out.println( "'" + pokerStarsWindowTitleParser.isTableWindow( "[ADM ID: M6274124655BE3HU][Participation ID: N62751321AA5A3NB]The Big €2 [8-Max, Progressive KO], €2,000 Guaranteed - 50/100 ante\u00a05 - Tournament 3911604168 Table 17 - Logged In as SampleUserF", new Rectangle( 300, 200 ) ) + "'" );
  }
}
