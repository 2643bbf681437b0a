/*
 * Checks that TitleParserRegistry turns table window titles from several networks into keys, and
 * tells table windows from other windows by title and by shape. A key is either a cash table's
 * name or a tournament id and table number joined by a hyphen. Some cases also run the older
 * WindowTitleParsers on the same titles, so both parsers must keep producing the same keys.
 */
package com.ixmemex.evlador.titleparser;

import com.evlador.parser.model.PokerNetwork;
import com.ixmemex.evlador.windowtitle.WindowTitleParsers;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TitleParserRegistryTest {

    @Test
    void cashTitleGivesTheTableNameAndTournamentTitleTheTournamentAndTable() {
        String cash = "Halley II - $0.01/$0.02 USD - No Limit Hold'em - Logged In as Hero";
        assertFalse(TitleParserRegistry.isTournament(PokerNetwork.POKER_STARS, cash));
        // The cash key is the text before the first " - " separator.
        assertEquals("Halley II", TitleParserRegistry.parseWindowTitle(PokerNetwork.POKER_STARS, cash));

        String tournament = "$1.00 NLHE - Tournament 3911604168 Table 17 - Blinds $10/$20 - Logged In as Hero";
        assertTrue(TitleParserRegistry.isTournament(PokerNetwork.POKER_STARS, tournament));
        // The number after "Tournament" and the number after "Table" combine into 3911604168-17.
        assertEquals("3911604168-17", TitleParserRegistry.parseWindowTitle(PokerNetwork.POKER_STARS, tournament));

        // The networks whose parsers joined under other names in the registry.
        assertEquals("999990-1", TitleParserRegistry.parseWindowTitle(PokerNetwork.REVOLUTION, "Tournament: 999990 : Table 1 - x"));
        assertEquals("4711-1", TitleParserRegistry.parseWindowTitle(PokerNetwork.MERGE_NETWORK, "Table #4711 (6 max) - Table 3 - NL"));
    }

    @Test
    void onlyTableShapedWindowsAreCandidates() {
        String cash = "Halley II - $0.01/$0.02 USD - No Limit Hold'em - Logged In as Hero";
        // 800 by 560 is wider than it is tall, the shape the registry accepts for this title.
        assertTrue(TitleParserRegistry.isCandidateWindow(PokerNetwork.POKER_STARS, cash, new WindowBounds(0, 0, 800, 560)));
        // A portrait window of the same title, and the lobby, are not tables.
        assertFalse(TitleParserRegistry.isCandidateWindow(PokerNetwork.POKER_STARS, cash, new WindowBounds(0, 0, 400, 700)));
        // The lobby title is refused even at table size, so both the title and the bounds must
        // pass.
        assertFalse(TitleParserRegistry.isCandidateWindow(PokerNetwork.POKER_STARS, "PokerStars Lobby - Logged In as Hero", new WindowBounds(0, 0, 800, 560)));
    }

    @Test
    void poker888TournamentTitlesGiveTheTournamentAndTable() {
        // Sample titles of the English and Spanish layouts: the id ends the title, and a space
        // follows each marker.
        String english = "826123739 Table #8 [4-40] FLH Fairytale Fantasy Mega Event II W/ 21,960 ID #32723791";
        String spanish = "131537172 NHO $1000 Super Turbo Nº de mesa: 005 Nº. de ID: 18294819 NLH 15/30 (2)";
        // The id after "ID #" comes first and the table number after "Table #" second.
        assertEquals("32723791-8", TitleParserRegistry.parseWindowTitle(PokerNetwork._888_POKER, english));
        // The Spanish table number keeps its leading zeros, giving 005 rather than 5.
        assertEquals("18294819-005", TitleParserRegistry.parseWindowTitle(PokerNetwork._888_POKER, spanish));
        // The older parsers give the same keys.
        assertEquals("32723791-8", WindowTitleParsers.parseTitle(PokerNetwork._888_POKER, english));
        assertEquals("18294819-005", WindowTitleParsers.parseTitle(PokerNetwork._888_POKER, spanish));
    }

    @Test
    void revolutionTournamentTableWindowGivesItsTableNumber() {
        // The documented form, where the table number ends the title.
        String tournament = "Tournament: 999990 : Table 2";
        assertTrue(TitleParserRegistry.isCandidateWindow(PokerNetwork.REVOLUTION, tournament, new WindowBounds(0, 0, 800, 560)));
        // The older parsers see the same table.
        assertTrue(WindowTitleParsers.isTableWindow(PokerNetwork.REVOLUTION, tournament, new Rectangle(0, 0, 800, 560)));
        assertEquals("999990-2", WindowTitleParsers.parseTitle(PokerNetwork.REVOLUTION, tournament));
    }
}
