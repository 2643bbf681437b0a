package com.ixmemex.evlador.web;

import java.util.Map;

/**
 * Maps web statistics pages to their help-page topics.
 */
final class StatisticsHelpTopics {

    /** Topic of the hand types matrix pages. */
    private static final String MATRIX_TOPIC = "13x13-formatted-matrix-heat-map";

    /** Topic used instead of the matrix topic when hand types are preferred. */
    private static final String HAND_TYPES_TOPIC = "hand-types";

    /**
     * Keys are page ids; a few carry a table type suffix such as ".RING_GAMES". Map.ofEntries
     * rejects duplicate keys and null values when the class loads.
     */
    static final Map<String, String> TOPIC_BY_PAGE = Map.ofEntries(
            Map.entry("home", "getting-started"),
            Map.entry("ringGameDashboard", "basic-statistics"),
            Map.entry("tournamentDashboard", "basic-statistics"),
            Map.entry("detailedStatistics.RING_GAMES", "detailed-statistics"),
            Map.entry("detailedStatistics.TOURNAMENTS", "detailed-statistics"),
            Map.entry("ringGameBankroll", "bankroll"),
            Map.entry("tournamentBankroll", "bankroll"),
            Map.entry("combinedBankroll", "combined-bankroll"),
            Map.entry("sessionOverview", "session-overview"),
            Map.entry("ringGameRecentHandsSummary", "recent-hands"),
            Map.entry("tournamentRecentHandsSummary", "recent-hands"),
            Map.entry("recentTournamentsSummary", "recent-tournaments"),
            Map.entry("ringGameHandTypesSummary", "hand-types"),
            Map.entry("tournamentGameHandTypesSummary", "hand-types"),
            Map.entry("ringGameHandTypesMatrixSummary", "13x13-formatted-matrix-heat-map"),
            Map.entry("tournamentGameHandTypesMatrixSummary", "13x13-formatted-matrix-heat-map"),
            Map.entry("ringGamePlayerSummary", "players"),
            Map.entry("tournamentPlayerSummary", "players"),
            Map.entry("ringGamePositionSummary", "position"),
            Map.entry("tournamentPositionSummary", "position"),
            Map.entry("ringGameStakeLevelSummary", "stake-level"),
            Map.entry("handsByDaySummary", "hands-by-date"),
            Map.entry("tournamentsByDaySummary", "tournaments-by-date"),
            Map.entry("tournamentsByTypeSummary", "tournaments-by-type"),
            Map.entry("ringGameAllinEquityChart", "all-in-equity"),
            Map.entry("tournamentAllinEquityChart", "all-in-equity"),
            Map.entry("tournamentFinishes", "tournament-finishes"),
            Map.entry("customChart.RING_GAMES", "custom-chart"),
            Map.entry("customChart.TOURNAMENTS", "custom-chart"),
            Map.entry("statisticsReference", "hud-statistics"),
            Map.entry("preflopAggressionLeakDetector", "pre-flop-aggression"),
            Map.entry("positionalAwarenessLeakDetector", "positional-awareness"),
            Map.entry("blindStealingLeakDetector", "blind-stealing"),
            Map.entry("pocketPairsLeakDetector", "pocket-pairs"),
            Map.entry("suitedConnectorsLeakDetector", "suited-connectors"),
            Map.entry("sharkScopeWelcome", "sharkscope"),
            Map.entry("sharkScopeSync", "sharkscope-sync"));

    private StatisticsHelpTopics() {
    }

    /**
     * The topic for {@code pageId}, or {@code null} when the page has no mapping.
     * With {@code preferHandTypes} the matrix topic is replaced by the hand-types topic.
     */
    static String topicFor(String pageId, boolean preferHandTypes) {
        // A null page id gives null rather than an exception, since the immutable map rejects null
        // lookups.
        String topic = pageId == null ? null : TOPIC_BY_PAGE.get(pageId);
        // Only the matrix topic is swapped; every other topic is returned unchanged whatever
        // preferHandTypes says.
        if (preferHandTypes && MATRIX_TOPIC.equals(topic)) {
            return HAND_TYPES_TOPIC;
        }
        return topic;
    }

    /**
     * The help link for a page: {@code templateUrl} with its {@code {topic}}
     * placeholder filled in when the page maps to a topic, otherwise {@code fallbackUrl}.
     */
    static String topicLink(String pageId, boolean preferHandTypes,
                            String templateUrl, String fallbackUrl) {
        String topic = topicFor(pageId, preferHandTypes);
        // Falls back when the page has no topic, the template is null, or it has no {topic}
        // placeholder to fill.
        if (topic == null || templateUrl == null || !templateUrl.contains("{topic}")) {
            return fallbackUrl;
        }
        // Every occurrence of the placeholder is replaced.
        return templateUrl.replace("{topic}", topic);
    }
}
