/*
 * Runs the SharkScope jobs end to end against the services StandInServices provides. A database is
 * started once in a temporary folder, and one tournament is uploaded before any test runs. Later
 * tests read that upload back: the sync lookup, the tournament results and the player figures all
 * depend on tournament 4711 sent during setup. Sign-in state lives in the SharkScopeService and
 * SharkScopeController singletons and in Preferences, so the tests share it. The one test that
 * redirects the configuration puts it back in a finally block.
 */
package com.ixmemex.evlador.sharkscope;

import static com.ixmemex.evlador.database.DatabaseJobsTest.startTheDatabaseIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixmemex.evlador.StandInServices;
import com.ixmemex.evlador.database.TournamentRecord;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.SettingsChangedEvent;
import com.ixmemex.evlador.gui.AiHandAnalysisAction;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.model.tournaments.TournamentKey;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppSettings;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.model.Street;
import com.evlador.parser.model.TableDeclaration;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.PokerNetwork;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SharkScope jobs through the program's own clients against the services stand-in: sign-in,
 * SharkScope Sync's upload and lookup, fetching tournament results, a player lookup and AI hand
 * analysis.
 */
class SharkScopeServicesTest {

    /** A tournament as MissingGamesReporter writes it: Villain won 30.00 for a 10.00 + 1.00 buy-in. */
    private static final String UPLOAD = "<Tournament id=\"4711\" useragent=\"test\"><Name>Sunday Test</Name><Currency>USD</Currency>"
            + "<Buyin>10.00</Buyin><Rake>1.00</Rake><Network>allpokerstars</Network><StartDateTime>1700000000</StartDateTime>"
            + "<Flags>NL H</Flags><Entrants Size=\"2\">"
            + "<Player hero=\"true\"><Username>Hero One</Username><Result>-10.00</Result><Position>2</Position></Player>"
            + "<Player><Username>Villain</Username><Result>20.00</Result><Position>1</Position></Player>"
            + "</Entrants></Tournament>";

    /**
     * The database runs as in the program: a player lookup posts the tournaments it found, whose
     * handler waits on the database on the one event-bus thread, ahead of the sign-out event. The
     * data folder, where the SharkScope audit log goes, exists as it does once the program runs.
     */
    @BeforeAll
    static void syncOneTournament() throws Exception {
        // Each run gets a fresh temporary folder, so no earlier run's data reaches these tests.
        startTheDatabaseIn(Files.createTempDirectory("evlador-db"));
        AppSettings.LOG_DIR.mkdirs();
        // Called before the upload, which is the first request sent.
        // failedSignInReportsTheConnectionError later reads this same instance's port to restore
        // the configuration.
        StandInServices.get();
        // Uploads UPLOAD once for the whole class. The results test expects its two entrants, and
        // the lookup expects figures from Villain's single tournament.
        new MissingGamesReporter().reportMissingGames(UPLOAD);
    }

    @Test
    void signInAcceptsTheAccountAndSignOutForgetsIt() throws Exception {
        // Signs in with credentials given directly, the password passed through hashCredential.
        // The assertions then check that the account is visible both on the service and through
        // the controller.
        SharkScopeService.getInstance().withCredentials("player@example.com", SharkScopeController.hashCredential("secret")).signIn();
        assertEquals("player@example.com", SharkScopeService.getInstance().getUserInfo().getUsername());
        assertEquals(SignInState.SIGNED_IN, SharkScopeController.getSignInState());
        assertEquals("player@example.com", SharkScopeController.getInstance().getUserInfo().getUsername());

        // Signing out announces changed settings, after which the account is forgotten.
        AppEventBus.getInstance().post(new SettingsChangedEvent());
        // Sign-out runs on the event-bus thread. The test therefore polls up to 50 times at 100
        // ms, about five seconds, rather than checking once right after posting.
        for (int i = 0; i < 50 && SharkScopeController.getInstance().getUserInfo() != null; i++) {
            Thread.sleep(100);
        }
        assertNull(SharkScopeController.getInstance().getUserInfo());
    }

    @Test
    void signingInAgainUsesTheAccountStoredInThePreferences() throws Exception {
        // Only the preferences supply the account here, and the password is stored in the hashed
        // form hashKey gives.
        Preferences.setString(UserDefaults.SHARK_SCOPE_USERNAME, "stored@example.com");
        Preferences.setString(UserDefaults.SHARK_SCOPE_PASSWORD, SharkScopeService.hashKey("secret"));
        CountDownLatch checked = new CountDownLatch(1);
        // signIn takes a callback that runs when the attempt is done. The latch lets the test wait
        // up to ten seconds for it and fails if it never runs.
        SharkScopeController.getInstance().signIn(checked::countDown);
        assertTrue(checked.await(10, TimeUnit.SECONDS));
        assertEquals("stored@example.com", SharkScopeController.getInstance().getUserInfo().getUsername());
    }

    @Test
    void failedSignInReportsTheConnectionError() throws Exception {
        // freePort gives a port with nothing listening, so the sign-in cannot connect. The service
        // reports that as a SharkScopeException with code -1.
        StandInServices.pointConfigurationAt("http://localhost:" + StandInServices.freePort() + "/");
        try {
            SharkScopeException failure = assertThrows(SharkScopeException.class,
                    () -> SharkScopeService.getInstance().withCredentials("player@example.com", "x").signIn());
            assertEquals(-1, failure.getCode());
        } finally {
            // Restores the configuration to the running port even when an assertion fails, since
            // every other test uses it.
            StandInServices.pointConfigurationAt("http://localhost:" + StandInServices.get().port() + "/");
        }
    }

    @Test
    void syncFindsTheUploadedTournament() {
        // Looks up the id uploaded in setup, on the same network.
        TournamentKey key = new TournamentKey(PokerNetwork.POKER_STARS.getId(), "4711", -1);
        Map<TournamentKey, TournamentInfo> info = new SharkScopeClient2().fetchTournamentInfo(List.of(key));
        // The upload carries no type element; "sng" is what the lookup is expected to report for
        // it.
        assertEquals("sng", info.get(key).getType());
    }

    @Test
    void aCapPotLimitOmahaTournamentIsReportedWithThePotLimitOmahaFlags() {
        DateTime start = new DateTime(2020, 1, 15, 12, 0);
        // The same game type goes through both reporters, once from a stored record and once from
        // a missing tournament, and each must write the pot-limit Omaha flags.
        TournamentRecord record = new TournamentRecord(1, 1000, PokerNetwork.POKER_STARS, "Cap PLO", 9, GameType.CAP_POT_LIMIT_OMAHA,
                3, 0, 0, 0, start, start.plusHours(1), "4712", false, false, false, 1, "Hero One", 10);
        // One XML document comes back per record, so [0] is this record's. The XML is also passed
        // as the failure message, to show what was written.
        String xml = new TournamentReporter().toXmlFromRecords(List.of(record))[0];
        assertTrue(xml.contains("<Flags>PL O</Flags>"), xml);
        Tournament missing = new Tournament(1, 9, PokerNetwork.POKER_STARS, "Cap PLO", 2, GameType.CAP_POT_LIMIT_OMAHA,
                0, 0, 0, 0, start, start.plusHours(1), "4712", false, false, false, 1, "Hero One", 0);
        xml = new MissingGamesReporter().toXmlFromTournaments(List.of(missing))[0];
        assertTrue(xml.contains("<Flags>PL O</Flags>"), xml);
    }

    @Test
    void tournamentResultsComeFromTheSyncedTournament() throws Exception {
        // Reads back the tournament uploaded in setup, by network and id.
        SharkScopeTournamentResult result = SharkScopeController.getInstance().getTournamentResults(PokerNetwork.POKER_STARS, "4711");
        assertEquals(2, result.getTotalEntrants());
        // Index 1 holds Villain, who finished first. The expected 3000 cents is the 30.00 won.
        SharkScopeTournamentEntry winner = result.getTournamentEntries().get(1);
        assertEquals("Villain", winner.getPlayerName());
        assertEquals(1, winner.getPosition());
        assertEquals(3000, winner.getPrizeInCents());
    }

    @Test
    void playerLookupShowsFiguresComputedFromSyncedResults() {
        // The service is enabled before querying, and the query names only the player, with no
        // further filter.
        SharkScopeService.getInstance().enable();
        SharkScopePlayerQueryResponse response = SharkScopeService.getInstance()
                .query(new PlayerFilter(null, new Player(PokerNetwork.POKER_STARS, "Villain")));
        // assertInstanceOf both checks that the lookup succeeded and returns the response cast, so
        // its statistics can be read.
        Map<String, String> figures = assertInstanceOf(SharkScopePlayerQuerySuccessResponse.class, response)
                .getInfo().getStatistics().getStatistics();
        // Villain played one tournament. The stake is 10.00 + 1.00 = 11.00, and profit is 30.00
        // won less that stake, 19.00.
        assertEquals("1", figures.get("Count"));
        assertEquals("19.00", figures.get("Profit"));
        assertEquals("11.00", figures.get("AvStake"));
        // The lookup used one of the day's searches, and the status bar's account shows it.
        assertTrue(SharkScopeController.getInstance().getUserInfo().getRemainingSearches() < 100);
        // As the SharkScope panel shows money: the chosen currency symbol, cents only below ten.
        assertEquals("$19", SharkScopeStatisticType.CURRENCY.format("USD", figures.get("Profit")));
        // 19.00 drops its cents under the rule above. 2.20 keeps them, and the minus sign goes
        // before the symbol.
        assertEquals("-$2.20", SharkScopeStatisticType.CURRENCY.format("USD", "-2.20"));
    }

    @Test
    void handAnalysisLeavesOutFoldedPlayersAndNamesTheHeroInTheAnswer() throws Exception {
        Player ann = new Player(PokerNetwork.POKER_STARS, "Ann");
        Player bob = new Player(PokerNetwork.POKER_STARS, "Bob");
        Player cid = new Player(PokerNetwork.POKER_STARS, "Cid");
        Hand hand = new Hand();
        hand.setTableDeclaration(new TableDeclaration(GameType.NO_LIMIT_TEXAS_HOLDEM, TableSize.SIX_PLAYERS, 5, 10, 0, 0, 0));
        hand.setHero(ann);
        hand.setSeatPlayers(new SeatPlayer(1, ann, 1000, false), new SeatPlayer(2, bob, 1000, false), new SeatPlayer(3, cid, 1000, false));
        hand.setButtonSeatNumber(1);
        hand.setPokerNetwork(PokerNetwork.POKER_STARS);
        hand.setStartTime(new DateTime(2020, 1, 15, 12, 0));
        hand.setActions(List.of(new PlayerAction(bob, PlayerActionType.POSTS_SMALL_BLIND, 5, Street.PREFLOP, false, false, null),
                new PlayerAction(cid, PlayerActionType.POSTS_BIG_BLIND, 10, Street.PREFLOP, false, false, null),
                new PlayerAction(ann, PlayerActionType.RAISES_TO, 30, Street.PREFLOP, false, false, null),
                new PlayerAction(bob, PlayerActionType.FOLDS, 0, Street.PREFLOP, false, false, null),
                new PlayerAction(cid, PlayerActionType.CALLS, 20, Street.PREFLOP, false, false, null)));

        // With the disclaimer accepted and no poker client running, the hand may be analysed.
        Preferences.setInt(UserDefaults.HUD_AI_HAND_ANALYSIS_DISCLAIMER_ACCEPTED, 20200115);
        // The hand must pass the same eligibility check the action uses before the steps below
        // run.
        assertTrue(AiHandAnalysisAction.isHandEligible(hand));

        // As AIAnalysisWorker does it: export anonymised, note who folded, send, put the names back.
        String json = HandHistoryExporter.toJson(hand, new ConversionSettings(true));
        // Read after toJson, since the export is what notes who folded. Bob's preflop fold is the
        // only fold, so the list holds just him.
        assertEquals(List.of(bob), HandHistoryExporter.getFoldedPlayers().stream().map(HandHistoryExporter::findPlayer).toList());
        // The export is anonymised: neither the hero's name nor the folded player's name appears
        // in the JSON that is sent.
        assertTrue(!json.contains("Ann") && !json.contains("Bob"), json);
        SharkScopeAIAnalysis analysis = SharkScopeService.getInstance().analyseHand(json);
        // Puts the real names back into the returned analysis itself, so the step text checked
        // below names the hero again.
        HandHistoryExporter.deanonymizeAnalysis(analysis);
        assertTrue(analysis.getSummary().contains("4 action(s)"), analysis.getSummary());
        // The first listed step names Ann, which shows the hero's name was restored after the
        // anonymised round trip.
        assertEquals("Preflop: Ann raises_to", analysis.getActionList().get(0).getStep());
    }
}
