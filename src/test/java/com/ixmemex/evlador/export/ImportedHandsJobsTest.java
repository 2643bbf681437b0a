/*
 * Imports two cash hands into a fresh database once, keeps their ids in insert order, and checks
 * the player statistics query, the hand verifier and the exporter against them. Statistics are
 * fetched by queuing a FutureTask on the database server and blocking on its result.
 */
package com.ixmemex.evlador.export;

import com.ixmemex.evlador.database.BaseTable;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.customformulas.PlayerQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.TableSizeFilter;
import com.ixmemex.evlador.model.HandStatistics;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.verification.HandVerifier;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.ixmemex.evlador.database.DatabaseJobsTest.startTheDatabaseIn;
import static com.ixmemex.evlador.database.DatabaseJobsTest.STARS_CASH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Two hands imported into a fresh database: the hero raises and wins the first and folds his big
 * blind in the second. The reports count them, a filter changes the count, verification finds
 * them valid and export writes their text.
 */
class ImportedHandsJobsTest {

    /**
     * The hero folds his big blind to a raise, so he is seen in the hand but neither puts money in
     * voluntarily nor raises.
     */
    private static final String FOLDED = String.join("\n",
            "PokerStars Hand #208976543211:  Hold'em No Limit ($0.01/$0.02 USD) - 2020/01/15 12:36:00 CET [2020/01/15 6:36:00 ET]",
            "Table 'Aase III' 6-max Seat #1 is the button",
            "Seat 1: Player1 ($1.99 in chips)",
            "Seat 2: Player2 ($1.68 in chips)",
            "Seat 4: Hero ($2.07 in chips)",
            "Player2: posts small blind $0.01",
            "Hero: posts big blind $0.02",
            "*** HOLE CARDS ***",
            "Dealt to Hero [7h 2c]",
            "Player1: raises $0.04 to $0.06",
            "Player2: folds",
            "Hero: folds",
            "Uncalled bet ($0.04) returned to Player1",
            "Player1 collected $0.05 from pot",
            "*** SUMMARY ***",
            "Total pot $0.05 | Rake $0",
            "Seat 1: Player1 (button) collected ($0.05)",
            "Seat 2: Player2 (small blind) folded before Flop",
            "Seat 4: Hero (big blind) folded before Flop",
            "");

    /**
     * The ids returned by the inserts, in the order above; the verifier checks them.
     */
    private static final List<Integer> handIds = new ArrayList<>();

    @BeforeAll
    static void importTheHandsIntoANewDatabase() throws Exception {
        startTheDatabaseIn(Files.createTempDirectory("evlador-db"));
        for (String text : List.of(STARS_CASH, FOLDED)) {
            // runAndWait runs the insert on the database server's thread and returns the id it
            // gives back.
            handIds.add(DatabaseServer.getInstance().runAndWait(
                    () -> BaseTable.getOrInsertHand(FileDetector.findFileDetectorFor(text).parse(text).get(0))));
        }
    }

    @AfterAll
    static void stopTheDatabase() {
        DatabaseServer.getInstance().stopAsync().awaitTerminated();
    }

    private static HandStatistics heroStatistics(FilterSet filters) throws Exception {
        // Builds the query as a task without running it; enqueueFuture runs it at high priority,
        // and get blocks until the result is ready.
        FutureTask<HandStatistics> task = PlayerQueries.fetchPlayerStats(filters, TableType.RING_GAMES);
        DatabaseServer.getInstance().enqueueFuture(task, DatabaseTaskPriority.HIGH);
        return task.get();
    }

    @Test
    void theHeroFiguresAreCountedFromTheHandsAndFollowTheFilter() throws Exception {
        HandStatistics all = heroStatistics(FilterSet.empty());
        // Both hands are seen, but only the first raised, which also counts as putting money in
        // voluntarily.
        assertEquals(2, all.getFactCount(HandPlayerFact.TIMES_SEEN));
        assertEquals(1, all.getFactCount(HandPlayerFact.VPIP));
        assertEquals(1, all.getFactCount(HandPlayerFact.PREFLOP_RAISED));

        // Neither hand is counted under a heads-up filter, so the figures follow the filter.
        assertEquals(0, heroStatistics(FilterSet.create().withCriterion(new TableSizeFilter(TableSize.HEADS_UP))).getFactCount(HandPlayerFact.TIMES_SEEN));
    }

    @Test
    void verifyingTheHandsFindsThemValid() throws Exception {
        // verify returns a future, and get waits for the result.
        HandVerifier.Result result = HandVerifier.getInstance().verify(handIds).get();
        assertEquals(2, result.verifiedCount);
        assertEquals(0, result.failedCount);
    }

    @Test
    void exportWritesTheTextOfEveryHand(@TempDir File folder) throws Exception {
        new HandHistoryFileExporter(folder).execute();

        // Both hands are written into one file, the prefix followed by 1.
        String written = Files.readString(new File(folder, Exporter.HAND_HISTORY_PREFIX + "1.txt").toPath(), StandardCharsets.UTF_8);
        assertTrue(written.contains("Hand #208976543210"));
        assertTrue(written.contains("Hand #208976543211"));
    }

    @Test
    void exportToAFolderThatIsNotThereFailsInsteadOfReportingSuccess(@TempDir File folder) {
        // The folder does not exist, so execute must throw ExportException.
        assertThrows(ExportException.class, () -> new HandHistoryFileExporter(new File(folder, "removed")).execute());
    }
}
