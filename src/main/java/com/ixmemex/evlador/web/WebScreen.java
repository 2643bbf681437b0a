/*
 * Lists the screens that can be shown as web content. Each constant carries a key and a released
 * flag. propertyName builds the name of the property that switches a screen on by inserting the
 * key between a fixed prefix and suffix. isReleased is package-private and simply returns the
 * flag. Every constant declared here passes true for that flag.
 */
package com.ixmemex.evlador.web;

/**
 * Screens that can be shown as web content. Each has a key, from which the
 * name of its enabling property is made, and a released flag.
 */
public enum WebScreen {

    SHELL("shell", true),

    HOME("home", true),

    HAND_TYPES_MATRIX("handtypesmatrix", true),

    TOURNAMENT_BANKROLL("tournamentbankroll", true),

    RECENT_HANDS("recenthands", true),

    TOURNAMENT_DASHBOARD("tournamentdashboard", true),

    RING_GAME_DASHBOARD("ringgamedashboard", true),

    BLIND_STEALING_LEAK_DETECTOR("blindstealingleakdetector", true),

    POCKET_PAIRS_LEAK_DETECTOR("pocketpairsleakdetector", true),

    SUITED_CONNECTORS_LEAK_DETECTOR("suitedconnectorsleakdetector", true),

    POSITIONAL_AWARENESS_LEAK_DETECTOR("positionalawarenessleakdetector", true),

    PREFLOP_AGGRESSION_LEAK_DETECTOR("preflopaggressionleakdetector", true),

    CUSTOM_STATISTICS("customstatistics", true),

    STATISTICS_REFERENCE("statisticsreference", true),

    PREFERENCES("preferences", true),

    RING_GAME_BANKROLL("ringgamebankroll", true),

    CUSTOM_CHART("customchart", true),

    TOURNAMENT_ALL_IN_EQUITY("tournamentallinequity", true),

    RING_GAME_ALL_IN_EQUITY("ringgameallinequity", true),

    HAND_TYPES("handtypes", true),

    POSITIONS("positions", true),

    STAKE_LEVELS("stakelevels", true),

    COMBINED_BANKROLL("combinedbankroll", true),

    TOURNAMENT_FINISHES("tournamentfinishes", true),

    PLAYERS("players", true),

    RECENT_TOURNAMENTS("recenttournaments", true),

    TOURNAMENTS_BY_TYPE("tournamentsbytype", true),

    TOURNAMENTS_BY_DATE("tournamentsbydate", true),

    DETAILED_STATISTICS("detailedstatistics", true),

    SESSION_OVERVIEW("sessionoverview", true),

    SESSION_HISTORY("sessionhistory", true),

    INSIGHTS("insights", true),

    HANDS_BY_DATE("handsbydate", true),

    PROMOTIONS("promotions", true),

    NEWS("news", true),

    TODAYS_SCHEDULE("todaysschedule", true),

    HUD_POPUP("hudpopup", true),

    TOURNAMENT_GLOBAL_COMPARISON("tournamentglobalcomparison", true),

    RING_GAME_GLOBAL_COMPARISON("ringgameglobalcomparison", true),

    SELF_COMPARISON("selfcomparison", true),

    SHARKSCOPE_WELCOME("sharkscopewelcome", true),

    SHARKSCOPE_SYNC("sharkscopesync", true),

    DEAL_ACTIVATIONS("dealactivations", true),

    DIAGNOSTICS("diagnostics", true),

    REPLAYER("replayer", true),

    TOURNAMENT_DIALS("tournamentdials", true),

    RING_GAME_DIALS("ringgamedials", true);

    /**
     * Each key here is written in lower case with no separators and goes into the property name
     * unchanged, so two constants sharing a key would share one property.
     */
    private final String key;
    private final boolean released;

    WebScreen(String key, boolean released) {
        this.key = key;
        this.released = released;
    }

    /** The name of the property that turns this screen on */
    public String propertyName() {
        // For example, HAND_TYPES_MATRIX gives "feature.webscreen.handtypesmatrix.enabled".
        return "feature.webscreen." + key + ".enabled";
    }

    /**
     * Visible only within this package; each constant as declared returns true.
     */
    boolean isReleased() {
        return released;
    }
}
