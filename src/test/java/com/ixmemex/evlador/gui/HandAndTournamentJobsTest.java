package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.TableComponentGroup;
import com.ixmemex.evlador.customformulas.CustomFormulaProcessor;
import com.ixmemex.evlador.database.DatabaseChecker;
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
import com.ixmemex.evlador.gui.tables.TournamentTable;
import com.ixmemex.evlador.gui.tables.TournamentTableModel;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.replayer.HandReplayerFrame;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.model.TableType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * A cash hand and a tournament (hand and summary) imported through the loader into a fresh
 * database; the hand and tournament row actions and menu items run on them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HandAndTournamentJobsTest {

    private static final String CASH_HAND = String.join("\n",
            "PokerStars Hand #208976543210:  Hold'em No Limit ($0.01/$0.02 USD) - 2020/01/15 12:34:56 CET [2020/01/15 6:34:56 ET]",
            "Table 'Aase III' 6-max Seat #4 is the button",
            "Seat 1: Player1 ($2.00 in chips)",
            "Seat 2: Player2 ($1.74 in chips)",
            "Seat 4: Hero ($2.00 in chips)",
            "Player1: posts small blind $0.01",
            "Player2: posts big blind $0.02",
            "*** HOLE CARDS ***",
            "Dealt to Hero [Ah Kd]",
            "Hero: raises $0.04 to $0.06",
            "Player1: folds",
            "Player2: calls $0.04",
            "*** FLOP *** [2c 7d Jh]",
            "Player2: checks",
            "Hero: bets $0.08",
            "Player2: folds",
            "Uncalled bet ($0.08) returned to Hero",
            "Hero collected $0.13 from pot",
            "*** SUMMARY ***",
            "Total pot $0.13 | Rake $0",
            "Board [2c 7d Jh]",
            "Seat 1: Player1 (small blind) folded before Flop",
            "Seat 2: Player2 (big blind) folded on the Flop",
            "Seat 4: Hero (button) collected ($0.13)",
            "");

    private static final String TOURNAMENT_HAND = String.join("\n",
            "PokerStars Hand #208976543999: Tournament #2800000000, $1.98+$0.22 USD Hold'em No Limit - Level IV (50/100) - 2020/01/15 12:44:56 CET [2020/01/15 6:44:56 ET]",
            "Table '2800000000 1' 9-max Seat #2 is the button",
            "Seat 1: Player1 (3000 in chips)",
            "Seat 2: Hero (2500 in chips)",
            "Seat 3: Player3 (1500 in chips)",
            "Player1: posts the ante 10",
            "Hero: posts the ante 10",
            "Player3: posts the ante 10",
            "Player3: posts small blind 50",
            "Player1: posts big blind 100",
            "*** HOLE CARDS ***",
            "Dealt to Hero [Ac Ad]",
            "Hero: raises 2390 to 2490 and is all-in",
            "Player3: folds",
            "Player1: calls 2390",
            "*** FLOP *** [Kc 8h 3s]",
            "*** TURN *** [Kc 8h 3s] [2d]",
            "*** RIVER *** [Kc 8h 3s 2d] [7c]",
            "*** SHOW DOWN ***",
            "Player1: shows [Kh Ks] (three of a kind, Kings)",
            "Hero: shows [Ac Ad] (a pair of Aces)",
            "Player1 collected 5060 from pot",
            "Hero finished the tournament in 3rd place",
            "*** SUMMARY ***",
            "Total pot 5060 | Rake 0",
            "Board [Kc 8h 3s 2d 7c]",
            "Seat 1: Player1 (big blind) showed [Kh Ks] and won (5060) with three of a kind, Kings",
            "Seat 2: Hero (button) showed [Ac Ad] and lost with a pair of Aces",
            "Seat 3: Player3 (small blind) folded before Flop",
            "");

    private static final String TOURNAMENT_SUMMARY = String.join("\n",
            "PokerStars Tournament #2800000000, No Limit Hold'em",
            "Buy-In: $1.98/$0.22 USD",
            "4 players",
            "Total Prize Pool: $7.92 USD",
            "Tournament started 2020/01/15 12:00:00 CET [2020/01/15 6:00:00 ET]",
            "  1: Player1 (Germany), $4.75 (60%)",
            "  2: Player4 (Brazil), $3.17 (40%)",
            "  3: Hero (Netherlands), ",
            "  4: Player3 (Canada), ",
            "You finished in 3rd place.",
            "");

    private static Path root;

    @BeforeAll
    static void importTheHandsIntoANewDatabase() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        root = Files.createTempDirectory("evlador-jobs");
        System.setProperty("user.home", Files.createDirectory(root.resolve("home")).toString());
        System.setProperty("java.util.prefs.userRoot", Files.createDirectory(root.resolve("prefs")).toString());
        Preferences.setString(UserDefaults.DATABASE_LOCATION, Files.createDirectory(root.resolve("db")).toString());
        new DatabaseChecker().checkAndStartDatabase(null, null);
        // as the program's start does, before any hand is shown
        CustomFormulaProcessor.getInstance().loadFormulas();
        Services.getInstance().getLoader().start();
        Path folder = Files.createDirectory(root.resolve("hands"));
        Files.writeString(folder.resolve("HH20200115 Aase III.txt"), CASH_HAND);
        Files.writeString(folder.resolve("HH20200115 T2800000000.txt"), TOURNAMENT_HAND);
        Files.writeString(folder.resolve("TS20200115 T2800000000.txt"), TOURNAMENT_SUMMARY);
        Services.getInstance().getLoader().getLoader().scanPath(folder.toString());
        awaitTrue(() -> count("SELECT COUNT(*) FROM HandHistoryFile") == 3);
    }

    @AfterAll
    static void stopTheDatabase() {
        Services.getInstance().getLoader().stop();
        DatabaseServer.getInstance().stopAsync().awaitTerminated();
    }

    @Test
    void viewHandHistoryTextShowsTheSelectedHandsText() throws Exception {
        selectFirstHand(TableType.RING_GAMES);
        SwingUtilities.invokeAndWait(() -> ActionRegistry.getAction(ViewHandHistoryTextAction.class).actionPerformed(null));
        awaitTrue(() -> onEventThread(() -> {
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
        awaitTrue(() -> clipboard().startsWith("PokerStars Hand #208976543999"));
    }

    @Test
    void copyRawTournamentSummaryTextPutsTheSummaryOnTheClipboard() throws Exception {
        TournamentTable table = tournamentsTable();
        SwingUtilities.invokeAndWait(() -> new CopyTournamentSummaryAction(table, (TournamentTableModel) table.getModel())
                .actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "")));
        // the summary as stored: lines without their trailing blanks
        awaitTrue(() -> clipboard().contains(TOURNAMENT_SUMMARY.replaceAll(" +\n", "\n").strip()));
    }

    @Test
    void exportSingleTournamentWritesTheTournamentsHands() throws Exception {
        TournamentTable table = tournamentsTable();
        File file = root.resolve("exported.txt").toFile();
        SwingUtilities.invokeLater(() -> new ExportSingleTournamentAction(table, (TournamentTableModel) table.getModel()).actionPerformed(null));
        JFileChooser chooser = await(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        click(Messages2.getMessage("button.close"));
        assertEquals(TOURNAMENT_HAND.strip() + "\n\n", Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    /** Last: it starts the main window, whose pages then take the hand actions over. */
    @Test
    @Order(Integer.MAX_VALUE)
    void getInfoStoresTheEditAndAuditsItAndRestoreManualChangesReplaysIt() throws Exception {
        awaitTrue(() -> Launcher.getInstance().getMainFrameController() != null);
        MainWindow window = Launcher.getInstance().getMainFrameController();
        SwingUtilities.invokeAndWait(() -> window.selectScreen("recentTournamentsSummary"));
        TournamentTable table = onEventThread(() -> find((Container) window.getSelectedScreen().getContent(), TournamentTable.class).get(0));
        awaitTrue(() -> onEventThread(() -> table.getRowCount() == 1));
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));

        SwingUtilities.invokeLater(() -> ActionRegistry.getAction(GetInfoAction.class).actionPerformed(null));
        TournamentEditorDialog dialog = await(TournamentEditorDialog.class);
        // the form is filled once the tournament is loaded
        awaitTrue(() -> onEventThread(() -> find(dialog, JLabel.class).stream().anyMatch(l -> "2800000000".equals(l.getText()))));
        SwingUtilities.invokeAndWait(() -> {
            find(dialog, JTextField.class).get(0).setText("Sunday special");
            // entries, ranking, winnings, bounties, buy-in
            find(dialog, JSpinner.class).get(2).setValue(475);
        });
        click(Translations.get("button.ok"));
        awaitTrue(() -> "Sunday special 475".equals(edited()));
        String audit = Files.readString(new File(System.getProperty("user.home"), ".evlador/tournament_edit_audit.txt").toPath());
        assertTrue(audit.contains("PokerStars, 2800000000, 220, 4, 475, 3, \"Sunday special\", 0"), audit);

        DatabaseServer.getInstance().runAndWait(() -> DatabaseServer.getInstance().getJdbcTemplate()
                .executeUpdate("UPDATE Tournament SET description = ?, heroWinnings = ?", "lost", 0));
        SwingUtilities.invokeLater(() -> ActionRegistry.getAction(RestoreManualChangesAction.class).actionPerformed(null));
        click(Translations.get("button.ok"));
        awaitTrue(() -> "Sunday special 475".equals(edited()));
    }

    /** The tournament's description and the hero's winnings. */
    private static String edited() throws Exception {
        DatabaseServer server = DatabaseServer.getInstance();
        return server.runAndWait(() -> server.getJdbcTemplate().queryForObject("SELECT description || ' ' || TRIM(CHAR(heroWinnings)) FROM Tournament", String.class));
    }

    private static void selectFirstHand(TableType type) throws Exception {
        FutureTask<List<HandRecord2>> hands = AnalysisRepository.loadRecentHands(FilterSet.empty(), type);
        DatabaseServer.getInstance().enqueueFuture(hands, DatabaseTaskPriority.HIGH);
        List<HandRecord2> rows = hands.get();
        SwingUtilities.invokeAndWait(() -> {
            RecentHandsTable table = new RecentHandsTable(new RecentHandsTableModel());
            table.replaceHands(rows);
            TableComponentGroup.installOn(table);
            table.setRowSelectionInterval(0, 0);
        });
    }

    private static TournamentTable tournamentsTable() throws Exception {
        FutureTask<List<Tournament>> tournaments = TournamentSummaryQuery.createTask(FilterSet.empty());
        DatabaseServer.getInstance().enqueueFuture(tournaments, DatabaseTaskPriority.HIGH);
        List<Tournament> rows = tournaments.get();
        return onEventThread(() -> {
            TournamentTableModel model = new TournamentTableModel();
            TournamentTable table = new TournamentTable(model, e -> { });
            model.setTournaments(rows);
            table.setRowSelectionInterval(0, 0);
            return table;
        });
    }

    private static String clipboard() throws Exception {
        return onEventThread(() -> {
            try {
                return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            } catch (Exception e) {
                return "";
            }
        });
    }

    /** Waits for a showing window of this type, or holding a component of this type. */
    private static <T extends Component> T await(Class<T> type) throws Exception {
        List<T> found = new ArrayList<>();
        awaitTrue(() -> onEventThread(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing()) {
                    found.addAll(type.isInstance(window) ? List.of(type.cast(window)) : find(window, type));
                }
            }
            return !found.isEmpty();
        }));
        return found.get(0);
    }

    /** Waits for a showing button with this text and clicks it. */
    private static void click(String text) throws Exception {
        AbstractButton[] button = new AbstractButton[1];
        awaitTrue(() -> onEventThread(() -> {
            for (Window window : Window.getWindows()) {
                for (AbstractButton b : window.isShowing() ? find(window, AbstractButton.class) : List.<AbstractButton>of()) {
                    if (text.equals(b.getText())) {
                        button[0] = b;
                    }
                }
            }
            return button[0] != null;
        }));
        SwingUtilities.invokeLater(button[0]::doClick);
    }

    private static <T> T onEventThread(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    private static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    private static int count(String sql, Object... args) throws Exception {
        DatabaseServer server = DatabaseServer.getInstance();
        return server.runAndWait(() -> server.getJdbcTemplate().queryForInt(sql, args));
    }

    private static void awaitTrue(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            Thread.sleep(100);
        }
    }
}
