/*
 * Describes each product feature as an enum constant with its offer, the packs that grant it, the
 * SharkScope access it needs (or null), an optional prerequisite feature, and the screen ids and
 * web screens it owns. Once every constant is built, a static block indexes every screen id into
 * one map. Class initialisation fails if two constants claim the same id. forScreenId answers
 * lookups from that map, with a prefix rule for classic saved charts. Offer decides whether a
 * feature is offered at all, from two flags of a FeatureAccess.Context.
 */
package com.ixmemex.evlador.features;

import com.ixmemex.evlador.sharkscope.SharkScopeAccess;
import com.ixmemex.evlador.web.WebScreen;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A product feature: where it is offered, which packs grant it, the SharkScope access it needs,
 * the feature it requires, and the web screens and screen ids that belong to it.
 * {@link #forScreenId} resolves a screen id to its feature.
 */
public enum Feature {

    /**
     * Constants that pass a Set of screen ids feed BY_SCREEN_ID, so an id string may appear in
     * only one constant across the whole enum. HOME is granted by both the BASE and MINIMUM packs.
     */
    HOME(Offer.BOTH, EnumSet.of(Pack.BASE, Pack.MINIMUM),
            null,
            Set.of("home"),
            WebScreen.HOME),

    SHARKSCOPE_WELCOME(Offer.SHARKSCOPE_DESKTOP, EnumSet.of(Pack.BASE, Pack.MINIMUM),
            SharkScopeAccess.Need.SIGN_IN,
            Set.of("sharkScopeWelcome"),
            WebScreen.SHARKSCOPE_WELCOME),

    SHARKSCOPE_SYNC(Offer.SHARKSCOPE_ACCOUNT, EnumSet.of(Pack.SHARKSCOPE),
            SharkScopeAccess.Need.SUBSCRIPTION,
            Set.of("sharkScopeSync"),
            WebScreen.SHARKSCOPE_SYNC),

    TODAYS_SCHEDULE(Offer.BOTH, EnumSet.of(Pack.SHARKSCOPE),
            SharkScopeAccess.Need.SUBSCRIPTION,
            Set.of("todaysSchedule"),
            WebScreen.TODAYS_SCHEDULE),

    INSIGHTS(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("insights"),
            WebScreen.INSIGHTS),
    /**
     * These one-line constants use the same five-argument form as those above: no SharkScope need
     * and one screen id each.
     */
    PREFLOP_AGGRESSION_LEAK_DETECTOR(Offer.BOTH, EnumSet.of(Pack.BASE), null,
            Set.of("preflopAggressionLeakDetector"), WebScreen.PREFLOP_AGGRESSION_LEAK_DETECTOR),
    POSITIONAL_AWARENESS_LEAK_DETECTOR(Offer.BOTH, EnumSet.of(Pack.BASE), null,
            Set.of("positionalAwarenessLeakDetector"), WebScreen.POSITIONAL_AWARENESS_LEAK_DETECTOR),
    BLIND_STEALING_LEAK_DETECTOR(Offer.BOTH, EnumSet.of(Pack.BASE), null,
            Set.of("blindStealingLeakDetector"), WebScreen.BLIND_STEALING_LEAK_DETECTOR),
    POCKET_PAIRS_LEAK_DETECTOR(Offer.BOTH, EnumSet.of(Pack.BASE), null,
            Set.of("pocketPairsLeakDetector"), WebScreen.POCKET_PAIRS_LEAK_DETECTOR),
    SUITED_CONNECTORS_LEAK_DETECTOR(Offer.BOTH, EnumSet.of(Pack.BASE), null,
            Set.of("suitedConnectorsLeakDetector"), WebScreen.SUITED_CONNECTORS_LEAK_DETECTOR),
    /**
     * One feature may own several ids and screens; both dashboard ids resolve to DASHBOARD through
     * forScreenId.
     */
    DASHBOARD(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("tournamentDashboard", "ringGameDashboard"),
            WebScreen.TOURNAMENT_DASHBOARD, WebScreen.RING_GAME_DASHBOARD),
    DETAILED_STATISTICS(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("detailedStatistics.TOURNAMENTS", "detailedStatistics.RING_GAMES"),
            WebScreen.DETAILED_STATISTICS),
    /**
     * Offered only on SharkScope desktop, and granted only by the SHARKSCOPE pack, yet it passes
     * no SharkScope need.
     */
    GLOBAL_COMPARISON(Offer.SHARKSCOPE_DESKTOP, EnumSet.of(Pack.SHARKSCOPE),
            null,
            Set.of("compareToSelfPanelTOURNAMENTS", "compareToSelfPanelRING_GAMES"),
            WebScreen.TOURNAMENT_GLOBAL_COMPARISON, WebScreen.RING_GAME_GLOBAL_COMPARISON),
    SELF_COMPARISON(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("selfComparison.TOURNAMENTS", "selfComparison.RING_GAMES"),
            WebScreen.SELF_COMPARISON),
    BANKROLL(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("tournamentBankroll", "ringGameBankroll"),
            WebScreen.TOURNAMENT_BANKROLL, WebScreen.RING_GAME_BANKROLL),
    COMBINED_BANKROLL(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("combinedBankroll"),
            WebScreen.COMBINED_BANKROLL),
    SESSION_OVERVIEW(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("sessionOverview"),
            WebScreen.SESSION_OVERVIEW),
    SESSION_HISTORY(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("sessionHistory"),
            WebScreen.SESSION_HISTORY),
    RECENT_HANDS(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("tournamentRecentHandsSummary", "ringGameRecentHandsSummary"),
            WebScreen.RECENT_HANDS),
    RECENT_TOURNAMENTS(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("recentTournamentsSummary"),
            WebScreen.RECENT_TOURNAMENTS),
    HAND_TYPES(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("tournamentGameHandTypesSummary", "ringGameHandTypesSummary"),
            WebScreen.HAND_TYPES),
    HAND_MATRIX(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("tournamentGameHandTypesMatrixSummary", "ringGameHandTypesMatrixSummary"),
            WebScreen.HAND_TYPES_MATRIX),
    PLAYERS(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("tournamentPlayerSummary", "ringGamePlayerSummary"),
            WebScreen.PLAYERS),
    POSITIONS(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("tournamentPositionSummary", "ringGamePositionSummary"),
            WebScreen.POSITIONS),
    STAKE_LEVELS(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("ringGameStakeLevelSummary"),
            WebScreen.STAKE_LEVELS),
    BY_DATE(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("handsByDaySummary", "tournamentsByDaySummary"),
            WebScreen.HANDS_BY_DATE, WebScreen.TOURNAMENTS_BY_DATE),
    TOURNAMENTS_BY_TYPE(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("tournamentsByTypeSummary"),
            WebScreen.TOURNAMENTS_BY_TYPE),
    ALL_IN_EQUITY(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("tournamentAllinEquityChart", "ringGameAllinEquityChart"),
            WebScreen.TOURNAMENT_ALL_IN_EQUITY, WebScreen.RING_GAME_ALL_IN_EQUITY),
    TOURNAMENT_FINISHES(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("tournamentFinishes"),
            WebScreen.TOURNAMENT_FINISHES),
    /**
     * These ids use a capital C, so the case-sensitive "customchart." prefix test in forScreenId
     * does not match them; they reach CUSTOM_CHART through the map instead.
     */
    CUSTOM_CHART(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            Set.of("customChart.TOURNAMENTS", "customChart.RING_GAMES"),
            WebScreen.CUSTOM_CHART),

    /**
     * Constants from here down to HUD pass no screen ids and no screens, so forScreenId never
     * returns them.
     */
    HAND_MATRIX_EXTRAS(Offer.BOTH, EnumSet.of(Pack.BASE), null),

    /**
     * SEARCHES is the need for the SharkScope-backed features here, while SCHEDULE_CARD asks for
     * SUBSCRIPTION and ICMIZER_LINK for none.
     */
    AI_HAND_ANALYSIS(Offer.BOTH, EnumSet.of(Pack.SHARKSCOPE), SharkScopeAccess.Need.SEARCHES),

    SHARKSCOPE_HUD_FIGURES(Offer.BOTH, EnumSet.of(Pack.SHARKSCOPE), SharkScopeAccess.Need.SEARCHES),

    FETCH_TOURNAMENT_RESULTS(Offer.BOTH, EnumSet.of(Pack.SHARKSCOPE), SharkScopeAccess.Need.SEARCHES),

    SCHEDULE_CARD(Offer.BOTH, EnumSet.of(Pack.SHARKSCOPE), SharkScopeAccess.Need.SUBSCRIPTION),

    ICMIZER_LINK(Offer.BOTH, EnumSet.of(Pack.SHARKSCOPE), null),

    VERSION_9_STATISTICS(Offer.BOTH, EnumSet.of(Pack.BASE),
            null),
    SNG_EXPLOIT_LAYOUT(Offer.BOTH, EnumSet.of(Pack.BASE),
            null),
    CUSTOM_FORMULAS(Offer.BOTH, EnumSet.of(Pack.BASE),
            null),
    HAND_TRACKING(Offer.BOTH, EnumSet.of(Pack.BASE),
            null),
    HUD(Offer.BOTH, EnumSet.of(Pack.BASE),
            null),

    /**
     * CUSTOM_FORMULAS is declared above, so it already exists when this constant's constructor
     * receives it as the required feature.
     */
    CUSTOM_STATISTICS(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            CUSTOM_FORMULAS,
            Set.of("customStatistics"),
            WebScreen.CUSTOM_STATISTICS),
    STATISTICS_REFERENCE(Offer.BOTH, EnumSet.of(Pack.BASE), null,
            Set.of("statisticsReference"), WebScreen.STATISTICS_REFERENCE),
    NEWS(Offer.BOTH, EnumSet.of(Pack.BASE, Pack.MINIMUM),
            null,
            Set.of("news"),
            WebScreen.NEWS),
    PROMOTIONS(Offer.BOTH, EnumSet.of(Pack.BASE, Pack.MINIMUM),
            null,
            Set.of("promotionsPage"),
            WebScreen.PROMOTIONS),
    /**
     * Per Offer.offeredOn, this is offered only when the context is neither SharkScope desktop nor
     * has a SharkScope account.
     */
    DEAL_ACTIVATIONS(Offer.POKER_COPILOT_WITHOUT_SHARKSCOPE,
            EnumSet.of(Pack.BASE),
            null,
            Set.of("dealActivationsPage"),
            WebScreen.DEAL_ACTIVATIONS),

    /**
     * Uses the constructor without screen ids: it owns a screen, but no id lookup leads to it. The
     * same holds for the constants below.
     */
    PREFERENCES(Offer.BOTH, EnumSet.of(Pack.BASE, Pack.MINIMUM),
            null,
            WebScreen.PREFERENCES),
    DIAGNOSTICS(Offer.BOTH, EnumSet.of(Pack.BASE, Pack.MINIMUM),
            null,
            WebScreen.DIAGNOSTICS),

    REPLAYER(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            WebScreen.REPLAYER),

    DIALS(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            WebScreen.TOURNAMENT_DIALS, WebScreen.RING_GAME_DIALS),

    HUD_POPUP(Offer.BOTH, EnumSet.of(Pack.BASE),
            null,
            WebScreen.HUD_POPUP);

    private final Offer offer;
    /**
     * Read-only view over the EnumSet given by each constant.
     */
    private final Set<Pack> packs;
    private final SharkScopeAccess.Need sharkScopeNeed;
    private final Feature requires;
    private final Set<WebScreen> screens;
    /**
     * Kept as passed in; every constant with ids supplies an immutable Set.of, and the others get
     * an empty Set.of().
     */
    private final Set<String> screenIds;
    // Screen ids of saved classic custom charts start with this prefix.
    private static final String CLASSIC_SAVED_CHART_PREFIX = "customchart.";
    /**
     * Maps each screen id to its single owning feature; filled once in the static block and only
     * read afterwards.
     */
    private static final Map<String, Feature> BY_SCREEN_ID;

    static {
        // Enum constants are initialised before this block runs, so values() already holds every
        // fully built constant.
        BY_SCREEN_ID = new HashMap<>();
        for (Feature feature : values()) {
            for (String screenId : feature.screenIds) {
                // put returns the earlier owner of the id; a non-null result means a duplicate,
                // and the exception makes class initialisation fail with
                // ExceptionInInitializerError.
                if (BY_SCREEN_ID.put(screenId, feature) != null) {
                    throw new IllegalStateException("screen id " + screenId + " is in two features");
                }
            }
        }
    }

    public enum Offer {
        BOTH,
        SHARKSCOPE_DESKTOP,
        SHARKSCOPE_ACCOUNT,
        POKER_COPILOT_WITHOUT_SHARKSCOPE;

        /**
         * Example: a context that is not SharkScope desktop but has an account yields true for
         * BOTH and SHARKSCOPE_ACCOUNT, and false for SHARKSCOPE_DESKTOP and
         * POKER_COPILOT_WITHOUT_SHARKSCOPE.
         */
        boolean offeredOn(FeatureAccess.Context context) {
            // A switch expression over an enum must cover every constant, so adding an Offer
            // without a case here stops compilation.
            return switch (this) {
                case BOTH -> true;
                case SHARKSCOPE_DESKTOP -> context.isSharkScopeDesktop();
                case SHARKSCOPE_ACCOUNT -> context.isSharkScopeDesktop() || context.hasSharkScopeAccount();
                case POKER_COPILOT_WITHOUT_SHARKSCOPE -> !context.isSharkScopeDesktop() && !context.hasSharkScopeAccount();
            };
        }
    }

    /**
     * Feature with no screen ids and no required feature; the screens may be empty.
     */
    Feature(Offer offer, Set<Pack> packs, SharkScopeAccess.Need sharkScopeNeed, WebScreen... screens) {
        this(offer, packs, sharkScopeNeed, null, Set.of(), screens);
    }

    /**
     * Feature with screen ids but no required feature.
     */
    Feature(Offer offer, Set<Pack> packs, SharkScopeAccess.Need sharkScopeNeed, Set<String> screenIds,
            WebScreen... screens) {
        this(offer, packs, sharkScopeNeed, null, screenIds, screens);
    }

    /**
     * All other constructors end here; fields are set once and never change.
     */
    Feature(Offer offer, Set<Pack> packs, SharkScopeAccess.Need sharkScopeNeed, Feature requires,
            Set<String> screenIds, WebScreen... screens) {
        this.offer = offer;
        this.screenIds = screenIds;
        this.packs = Collections.unmodifiableSet(packs);
        this.sharkScopeNeed = sharkScopeNeed;
        this.requires = requires;
        // Copies the varargs into an EnumSet, so repeated screens collapse and no screens gives an
        // empty set.
        EnumSet<WebScreen> screenSet = EnumSet.noneOf(WebScreen.class);
        Collections.addAll(screenSet, screens);
        this.screens = Collections.unmodifiableSet(screenSet);
    }

    public Offer offer() {
        return offer;
    }

    public Set<Pack> packs() {
        return packs;
    }

    /**
     * Null for every constant built without a SharkScope need.
     */
    public SharkScopeAccess.Need sharkScopeNeed() {
        return sharkScopeNeed;
    }

    /**
     * Null unless the constant named a prerequisite; only CUSTOM_STATISTICS does, naming
     * CUSTOM_FORMULAS.
     */
    public Feature requires() {
        return requires;
    }

    /**
     * Returns null for a null id or an id no feature owns.
     */
    public static Feature forScreenId(String screenId) {
        if (screenId == null) {
            return null;
        }
        // The prefix test comes before the map, so ids such as "customchart.abc" resolve to
        // CUSTOM_CHART without a map entry.
        if (screenId.startsWith(CLASSIC_SAVED_CHART_PREFIX)) {
            return CUSTOM_CHART;
        }
        return BY_SCREEN_ID.get(screenId);
    }

    /**
     * Unmodifiable EnumSet built in the constructor; empty for features that own no screen.
     */
    public Set<WebScreen> screens() {
        return screens;
    }
}
