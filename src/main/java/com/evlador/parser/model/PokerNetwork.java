/*
 * Lists each supported network with a fixed numeric id, a settings name, a display text and two
 * flags, and offers linear lookups by each key plus filters that split the networks into open and
 * closed ones. Every lookup returns null rather than throwing when nothing matches, so callers
 * must check the result. toString gives the display text, so string concatenation shows that text
 * and not the constant name.
 */
package com.evlador.parser.model;

import com.evlador.parser.filedetector.FileDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * The poker networks the library reads. The id is stored in the database as casinoid and never
 * changes; the internal name is stored in settings and filters; the text is shown to the user.
 */
public enum PokerNetwork {

    /**
     * Arguments are id, internal name, display text, closed, tournament results available; ids run
     * 1 to 20 and must stay unique, or findById returns only the first constant with a given id.
     */
    FULL_TILT_POKER(1, "FullTilt", "Full Tilt Poker", true, true),
    POKER_STARS(2, "PokerStars", "PokerStars", false, true),
    ONGAME(3, "Ongame", "Ongame", true, false),
    CEREUS_NETWORK(4, "Cereus", "Cereus", true, false),
    WINAMAX_POKER(5, "Winamax", "Winamax", false, true),
    MERGE_NETWORK(6, "Merge", "Merge Network", false, false),
    PARTY_POKER(7, "PartyPoker", "partypoker", false, false),
    BARRIERE_POKER(8, "Barriere", "Barri\u00e8re Poker", true, false),
    _888_POKER(9, "888Poker", "888poker", false, true),
    IPOKER(10, "iPoker", "iPoker", false, false),
    REVOLUTION(11, "Revolution", "Revolution", false, false),
    WINNING_NETWORK(12, "WPN", "Winning Poker Network", false, true),
    GGPOKER(13, "GGPoker", "GGPoker", false, true),
    PAIWANGLUO(14, "PaiWangLuo", "PaiWangLuo", false, false),
    BETCLIC(15, "Betclic", "Betclic", false, false),
    COINPOKER(16, "CoinPoker", "CoinPoker", false, false),
    GLOBAL_POKER(17, "GlobalPoker", "Global Poker", false, false),
    SHARKSCOPE_POKER_SIM(18, "SharkScopePokerSim", "SharkScope Poker Sim", false, false),
    UNIBET(19, "Unibet", "Unibet Poker", false, false),
    BETRIVERS(20, "BetRivers", "BetRivers", false, false);

    private final int id;
    private final String internalName;
    private final String text;
    /**
     * Drives getOpenPokerNetworks and getClosedPokerNetworks, which between them list every
     * constant exactly once.
     */
    private final boolean closed;
    private final boolean tournamentResultsAvailable;

    PokerNetwork(int id, String internalName, String text, boolean closed, boolean tournamentResultsAvailable) {
        this.id = id;
        this.internalName = internalName;
        this.text = text;
        this.closed = closed;
        this.tournamentResultsAvailable = tournamentResultsAvailable;
    }

    public int getId() {
        return id;
    }

    public String getInternalName() {
        return internalName;
    }

    public String getText() {
        return text;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * The detector of the network's files, or null when the library has no parser for them.
     */
    public FileDetector getFileDetector() {
        return FileDetector.forNetwork(this);
    }

    /**
     * Whether the network writes tournament summary files that give finishing places and prizes.
     */
    public boolean isTournamentResultsAvailable() {
        return tournamentResultsAvailable;
    }

    @Override
    public String toString() {
        // Display text, not the constant name; use name() or getInternalName() where a stable key
        // is needed.
        return text;
    }

    /**
     * Returns null for an unknown id.
     */
    public static PokerNetwork findById(long id) {
        // Linear scan over values(); the long argument is compared against the int id after
        // widening, so a value beyond int range never matches and gives null.
        for (PokerNetwork network : values()) {
            if (network.id == id) {
                return network;
            }
        }
        return null;
    }

    public static PokerNetwork findByInternalName(String internalName) {
        for (PokerNetwork network : values()) {
            // The stored name is the receiver of equals, so a null argument gives null instead of
            // throwing; the match is case-sensitive.
            if (network.internalName.equals(internalName)) {
                return network;
            }
        }
        return null;
    }

    public static PokerNetwork findByText(String text) {
        for (PokerNetwork network : values()) {
            // Exact, case-sensitive match on the display text, so any spelling variant returns
            // null.
            if (network.text.equals(text)) {
                return network;
            }
        }
        return null;
    }

    public static List<PokerNetwork> getOpenPokerNetworks() {
        // Builds a new list on every call, in declaration order, so a caller may modify it without
        // affecting the enum or other callers.
        List<PokerNetwork> result = new ArrayList<>();
        for (PokerNetwork network : values()) {
            if (!network.closed) {
                result.add(network);
            }
        }
        return result;
    }

    public static List<PokerNetwork> getClosedPokerNetworks() {
        List<PokerNetwork> result = new ArrayList<>();
        for (PokerNetwork network : values()) {
            if (network.closed) {
                result.add(network);
            }
        }
        return result;
    }
}
