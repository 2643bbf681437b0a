/*
 * Runs the hand and tournament actions end to end against a database started in a temporary
 * folder, which the loader fills with one cash hand, one tournament hand and that tournament's
 * summary. Helpers query the database through futures queued at high priority, then build a table
 * on the event thread and select its first row for the actions to work on. Clipboard and database
 * reads are polled until they match. JUnit's OrderAnnotation runs the one test marked
 * Integer.MAX_VALUE after all the unmarked ones, because that test changes the stored tournament.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.TableComponentGroup;
import com.ixmemex.evlador.customformulas.CustomFormulaProcessor;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.queries.TournamentSummaryQuery;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.actions.ExportSingleTournamentAction;
import com.ixmemex.evlador.gui.actions.GetInfoAction;
import com.ixmemex.evlador.gui.actions.RestoreManualChangesAction;
import com.ixmemex.evlador.gui.forms.TournamentEditorDialog;
import com.ixmemex.evlador.gui.tables.RecentHandsTable;
import com.ixmemex.evlador.gui.tables.RecentHandsTableModel;
import com.ixmemex.evlador.gui.tables.TournamentByDayTableModel;
import com.ixmemex.evlador.gui.tables.TournamentTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.model.GameDate;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.model.SummaryRecord;
import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.replayer.HandReplayerFrame;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableType;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.data.xy.XYDataset;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.ixmemex.evlador.SwingDriver.await;
import static com.ixmemex.evlador.SwingDriver.awaitValue;
import static com.ixmemex.evlador.SwingDriver.choose;
import static com.ixmemex.evlador.SwingDriver.click;
import static com.ixmemex.evlador.SwingDriver.find;
import static com.ixmemex.evlador.SwingDriver.onEdt;
import static com.ixmemex.evlador.database.DatabaseJobsTest.STARS_CASH;
import static com.ixmemex.evlador.database.DatabaseJobsTest.startTheDatabaseIn;
import static com.ixmemex.evlador.loader.HandImportChainTest.TOURNAMENT_HAND;
import static com.ixmemex.evlador.loader.HandImportChainTest.TOURNAMENT_SUMMARY;
import static com.ixmemex.evlador.loader.HandImportChainTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * A cash hand and a tournament (hand and summary) imported through the loader into a fresh
 * database; the hand and tournament row actions and menu items run on them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HandAndTournamentJobsTest {

    private static Path root;

    @BeforeAll
    static void importTheHandsIntoANewDatabase() throws Exception {
        // An assumption that fails in @BeforeAll skips the whole class, so without a display no
        // database is started.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        root = Files.createTempDirectory("evlador-jobs");
        // Points user.home at a fresh folder, so files the program writes under the home, such as
        // the edit audit read in the last test, start out absent.
        System.setProperty("user.home", Files.createDirectory(root.resolve("home")).toString());
        startTheDatabaseIn(Files.createDirectory(root.resolve("db")));
        // as the program's start does, before any hand is shown
        CustomFormulaProcessor.getInstance().loadFormulas();
        Services.getInstance().getLoader().start();
        Path folder = Files.createDirectory(root.resolve("hands"));
        Files.writeString(folder.resolve("HH20200115 Aase III.txt"), STARS_CASH);
        Files.writeString(folder.resolve("HH20200115 T2800000000.txt"), TOURNAMENT_HAND + "\n");
        Files.writeString(folder.resolve("TS20200115 T2800000000.txt"), TOURNAMENT_SUMMARY);
        Services.getInstance().getLoader().getLoader().scanPath(folder.toString());
        // The import runs in the background. Three files were written, so setup waits for three
        // HandHistoryFile rows before any test runs.
        awaitValue(() -> count("SELECT COUNT(*) FROM HandHistoryFile") == 3);
    }

    @AfterAll
    static void stopTheDatabase() {
        // The loader is stopped before the database it writes to.
        Services.getInstance().getLoader().stop();
        DatabaseServer.getInstance().stopAsync().awaitTerminated();
    }

    @Test
    void viewHandHistoryTextShowsTheSelectedHandsText() throws Exception {
        // The event passed is null and carries nothing, so the hand shown depends on the row that
        // selectFirstHand selected.
        selectFirstHand(TableType.RING_GAMES);
        SwingUtilities.invokeAndWait(() -> ActionRegistry.getAction(ViewHandHistoryTextAction.class).actionPerformed(null));
        // Waits until the replayer frame is on screen with the cash hand's text, then requires its
        // text panel to be the visible one.
        awaitValue(() -> onEdt(() -> {
            HandReplayerFrame frame = HandReplayerFrame.getInstance();
            for (JTextArea text : find(frame, JTextArea.class)) {
                if (frame.isShowing() && text.getText().startsWith("PokerStars Hand #208976543210")) {
                    return find(frame, HandHistoryTextPanel.class).get(0).isShowing();
                }
            }
            return false;
        }));
    }

    @Test
    void copyRawHandHistoryTextPutsTheHandOnTheClipboard() throws Exception {
        selectFirstHand(TableType.TOURNAMENTS);
        SwingUtilities.invokeAndWait(() -> ActionRegistry.getAction(CopyHandHistoryAction.class).actionPerformed(null));
        // The tournament table type picks the tournament hand. clipboard() gives an empty string
        // while nothing can be read, so the poll keeps trying.
        awaitValue(() -> clipboard().startsWith("PokerStars Hand #208976543999"));
    }

    @Test
    void copyRawTournamentSummaryTextPutsTheSummaryOnTheClipboard() throws Exception {
        TournamentTable table = tournamentsTable();
        // The action is built directly on a table of the stored tournaments, with row 0 selected;
        // that row is the only tournament imported.
        SwingUtilities.invokeAndWait(() -> new CopyTournamentSummaryAction(table, (TournamentTableModel) table.getModel())
                .actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "")));
        // the summary as stored: lines without their trailing blanks
        awaitValue(() -> clipboard().contains(TOURNAMENT_SUMMARY.replaceAll(" +\n", "\n").strip()));
    }

    @Test
    void exportSingleTournamentWritesTheTournamentsHands() throws Exception {
        TournamentTable table = tournamentsTable();
        File file = root.resolve("exported.txt").toFile();
        // This uses invokeLater rather than invokeAndWait because the action opens a file chooser.
        // choose answers that chooser from this thread while the event thread waits on it.
        SwingUtilities.invokeLater(() -> new ExportSingleTournamentAction(table, (TournamentTableModel) table.getModel()).actionPerformed(null));
        choose(file);
        // A closing message follows the export, and the file is read only after it is dismissed.
        assertTrue(click(Messages2.getMessage("button.close")));
        // With one hand exported, the file holds that hand's stripped text followed by two
        // newlines.
        assertEquals(TOURNAMENT_HAND.strip() + "\n\n", Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    /** A day with only cash hands has no tournament: the chart and the table show its net per tournament as 0. */
    @Test
    void tournamentsByDateShowsADayWithoutTournamentsAsZeroPerTournament() {
        List<SummaryRecord> days = List.of(
                new SummaryRecord(new GameDate(new LocalDate(2024, 3, 1)), 2, 40, 2000, 5000, 1),
                new SummaryRecord(new GameDate(new LocalDate(2024, 3, 2)), 0, 25, 0, 0, 0));

        // The chart is built straight from the two rows, with no database, after the filter and
        // chart type are set.
        TournamentsByDateController controller = new TournamentsByDateController();
        controller.setFilter(FilterSet.empty());
        controller.setChartType(TournamentsByDateController.ChartType.NET_PER_TOURNAMENT);
        XYDataset plotted = controller.createTimeSeriesChart(days, TimePeriod.DAY).getXYPlot().getDataset();
        // The chart plots the first day at 15.0 while the table shows 1500 for the same day, a
        // factor of 100 between them. The day without tournaments is 0 in both.
        assertEquals(15.0, plotted.getYValue(0, 0));
        assertEquals(0.0, plotted.getYValue(0, 1));

        TournamentByDayTableModel table = new TournamentByDayTableModel();
        table.load(TimePeriod.DAY, days);
        // Column 6 of the by-day model holds the net per tournament.
        assertEquals(1500L, ((Number) table.getValueAt(0, 6)).longValue());
        assertEquals(0L, ((Number) table.getValueAt(1, 6)).longValue());
    }

    /** A tournament with no buy-in recorded: its take cell is its winnings, as the totals row counts it. */
    @Test
    void aTournamentWithoutABuyInShowsItsWinningsAsTakeLikeTheTotalsRow() {
        DateTime start = new DateTime(2020, 1, 15, 12, 0);
        TournamentTableModel model = new TournamentTableModel();
        model.setTournaments(List.of(new Tournament(1L, null, PokerNetwork.POKER_STARS, "Freeroll", 9,
                GameType.NO_LIMIT_TEXAS_HOLDEM, 3, 3000, 2000, 5000, start, start, "2800000001", false, false, false, 0, "USD", 0)));
        // Column 8 is the take column, and the row's cell and getTotal over that column must both
        // give 5000.
        assertEquals(5000, model.getValueAt(0, 8));
        assertEquals(5000L, model.getTotal(8));
    }

    /** The table sorts newest first: selecting a tournament by its id selects that tournament's row. */
    @Test
    void selectTournamentSelectsThatTournamentsRowInTheSortedTable() throws Exception {
        DateTime start = new DateTime(2020, 1, 15, 12, 0);
        TournamentTableModel model = new TournamentTableModel();
        model.setTournaments(List.of(
                new Tournament(1L, null, PokerNetwork.POKER_STARS, "Early", 100, GameType.NO_LIMIT_TEXAS_HOLDEM, 3, 3000, 0, 0, start, start, "2800000001", false, false, false, 0, "USD", 0),
                new Tournament(2L, null, PokerNetwork.POKER_STARS, "Late", 100, GameType.NO_LIMIT_TEXAS_HOLDEM, 3, 3000, 0, 0, start.plusHours(1), start.plusHours(1), "2800000002", false, false, false, 0, "USD", 0)));
        // Early has id 1 and starts an hour before Late, so newest-first sorting shows it in view
        // row 1. convertRowIndexToModel maps that selection back to model row 0, whose id must be
        // 1.
        long selected = onEdt(() -> {
            TournamentTable table = new TournamentTable(model, e -> { });
            table.selectTournament(1);
            return model.getTournament(table.convertRowIndexToModel(table.getSelectedRow())).getTournamentId();
        });
        assertEquals(1L, selected);
    }

    /** Last: it starts the main window, whose pages then take the hand actions over. */
    @Test
    @Order(Integer.MAX_VALUE)
    void getInfoStoresTheEditAndAuditsItAndRestoreManualChangesReplaysIt() throws Exception {
        // Waits until the launcher has a main window controller, then works through its recent
        // tournaments screen.
        awaitValue(() -> Launcher.getInstance().getMainFrameController() != null);
        MainWindow window = Launcher.getInstance().getMainFrameController();
        SwingUtilities.invokeAndWait(() -> window.selectScreen("recentTournamentsSummary"));
        TournamentTable table = onEdt(() -> find((Container) window.getSelectedScreen().getContent(), TournamentTable.class).get(0));
        // The screen loads its rows in the background, and its one row, the imported tournament,
        // must appear before it is selected.
        awaitValue(() -> onEdt(() -> table.getRowCount() == 1));
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));

        // This uses invokeLater because the action opens the modal editor, which holds its event
        // until the editor closes.
        SwingUtilities.invokeLater(() -> ActionRegistry.getAction(GetInfoAction.class).actionPerformed(null));
        TournamentEditorDialog dialog = await(TournamentEditorDialog.class);
        // the form is filled once the tournament is loaded
        awaitValue(() -> onEdt(() -> find(dialog, JLabel.class).stream().anyMatch(l -> "2800000000".equals(l.getText()))));
        SwingUtilities.invokeAndWait(() -> {
            find(dialog, JTextField.class).get(0).setText("Sunday special");
            // entries, ranking, winnings, bounties, buy-in
            find(dialog, JSpinner.class).get(2).setValue(475);
        });
        assertTrue(click(Translations.get("button.ok")));
        // After OK, the description and the winnings, set in the third spinner, are read back
        // together as one string.
        awaitValue(() -> "Sunday special 475".equals(edited()));
        // The audit file sits under the redirected user.home, so it holds only this run's edits.
        String audit = Files.readString(new File(System.getProperty("user.home"), ".evlador/tournament_edit_audit.txt").toPath());
        assertTrue(audit.contains("PokerStars, 2800000000, 220, 4, 475, 3, \"Sunday special\", 0"), audit);

        // Both edited columns are overwritten directly on the database thread, so only the restore
        // can bring the edit back.
        DatabaseServer.getInstance().runAndWait(() -> DatabaseServer.getInstance().getJdbcTemplate()
                .executeUpdate("UPDATE Tournament SET description = ?, heroWinnings = ?", "lost", 0));
        // The restore action asks for confirmation, and OK lets it replay the saved edit, which
        // the poll then finds.
        SwingUtilities.invokeLater(() -> ActionRegistry.getAction(RestoreManualChangesAction.class).actionPerformed(null));
        assertTrue(click(Translations.get("button.ok")));
        awaitValue(() -> "Sunday special 475".equals(edited()));
    }

    /** The tournament's description and the hero's winnings. */
    private static String edited() throws Exception {
        // The query runs on the database thread through runAndWait, and queryForObject expects a
        // single row, the one imported tournament. TRIM removes any blanks around the converted
        // number, so winnings of 475 read as "Sunday special 475".
        DatabaseServer server = DatabaseServer.getInstance();
        return server.runAndWait(() -> server.getJdbcTemplate().queryForObject("SELECT description || ' ' || TRIM(CHAR(heroWinnings)) FROM Tournament", String.class));
    }

    private static void selectFirstHand(TableType type) throws Exception {
        // The query runs as a future on the database queue, and get blocks this thread until it
        // completes. Only then is the table built on the event thread.
        FutureTask<List<HandRecord2>> hands = AnalysisRepository.loadRecentHands(FilterSet.empty(), type);
        DatabaseServer.getInstance().enqueueFuture(hands, DatabaseTaskPriority.HIGH);
        List<HandRecord2> rows = hands.get();
        SwingUtilities.invokeAndWait(() -> {
            RecentHandsTable table = new RecentHandsTable(new RecentHandsTableModel());
            table.replaceHands(rows);
            // Actions later run with no event, so the table is registered here and a row selected
            // for them to use.
            TableComponentGroup.installOn(table);
            table.setRowSelectionInterval(0, 0);
        });
    }

    private static TournamentTable tournamentsTable() throws Exception {
        // Uses the same queue and priority as selectFirstHand. The model is filled after the table
        // exists, then row 0, the only stored tournament, is selected.
        FutureTask<List<Tournament>> tournaments = TournamentSummaryQuery.createTask(FilterSet.empty());
        DatabaseServer.getInstance().enqueueFuture(tournaments, DatabaseTaskPriority.HIGH);
        List<Tournament> rows = tournaments.get();
        return onEdt(() -> {
            TournamentTableModel model = new TournamentTableModel();
            TournamentTable table = new TournamentTable(model, e -> { });
            model.setTournaments(rows);
            table.setRowSelectionInterval(0, 0);
            return table;
        });
    }

    private static String clipboard() throws Exception {
        // The clipboard is read on the event thread. If it is busy or holds no text, the result is
        // an empty string, which matches no awaited prefix, so callers keep polling.
        return onEdt(() -> {
            try {
                return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            } catch (Exception e) {
                return "";
            }
        });
    }
}
