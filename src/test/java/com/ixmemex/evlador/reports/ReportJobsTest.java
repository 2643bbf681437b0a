/*
 * Imports three cash hands and two tournaments into a fresh database in a temporary home, then
 * opens the main window once for every test. Each test selects a report page through show and
 * polls with awaitEquals until the page's background load shows figures traced from those hands.
 * find, labels, after, rows and series read what the pages show: labels in component-tree order,
 * table cells as rendered, and chart values rounded to cents. Methods run in @Order order. Only
 * the session test is annotated, with Integer.MAX_VALUE, so it runs after all the others, since it
 * imports another hand.
 */
package com.ixmemex.evlador.reports;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.loader.HandImportChainTest;
import com.ixmemex.evlador.PageComponent;
import com.ixmemex.evlador.chart.ChartDomain;
import com.ixmemex.evlador.chart.ChartStatistic;
import com.ixmemex.evlador.comparetoself.CompareToSelfDistribution;
import com.ixmemex.evlador.comparetoself.CompareToSelfOption;
import com.ixmemex.evlador.comparetoself.CompareToSelfPanel;
import com.ixmemex.evlador.comparetoself.RectangleOverlayPanel;
import com.ixmemex.evlador.comparetoself.StatisticsType;
import com.ixmemex.evlador.comparetoself.statisticsreader.ValuePair;
import com.ixmemex.evlador.database.CompareToSelfDao;
import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.BankrollChartPanel2;
import com.ixmemex.evlador.gui.YearlyAggregator;
import com.ixmemex.evlador.gui.comparetoself.CompareToSelfChartPanel;
import com.ixmemex.evlador.gui.dashboard.TournamentsPlayed;
import com.ixmemex.evlador.model.DateSummary;
import com.ixmemex.evlador.model.GameDate;
import com.ixmemex.evlador.model.Money;
import com.ixmemex.evlador.model.StatisticRow;
import com.ixmemex.evlador.model.tournaments.Snapshot;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.DateFormatter2;
import com.evlador.ui.sourcelist.SourceListGroup;
import com.evlador.ui.sourcelist.SourceListItem;
import com.evlador.parser.model.TableType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.ui.Layer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.xy.XYDataset;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The report pages as the main window builds and refreshes them, over three cash hands and two
 * tournaments imported through the loader into a new database. Cash (USD 0.01/0.02, rake 0): the
 * hero raises on the button and takes the blinds and a flop bet (+0.07, AKo); takes a walk in the
 * big blind (+0.01, 72o); on the 16th calls an all-in on the button with AA against KK and wins
 * the 4.02 pot (+2.02). Tournaments ($1.98+$0.22, 4 entries): on the 15th the hero goes out 3rd
 * with AA against KK all in (2500 chips, pot 5060, big blind 100), on the 16th wins a pot of 50
 * with a raise to 60 (big blind 20) and finishes 1st for $4.75.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReportJobsTest {

    /**
     * The two cash hands of the import chain test plus the all-in on the second day. All three are
     * joined with blank lines into one file at setup.
     */
    private static final String[] CASH = {HandImportChainTest.CASH_HAND_1, HandImportChainTest.CASH_HAND_2, String.join("\n",
            "PokerStars Hand #208976543212:  Hold'em No Limit ($0.01/$0.02 USD) - 2020/01/16 12:40:00 CET [2020/01/16 6:40:00 ET]",
            "Table 'Aase III' 6-max Seat #4 is the button",
            "Seat 1: Player1 ($2.00 in chips)",
            "Seat 2: Player2 ($1.74 in chips)",
            "Seat 4: Hero ($2.00 in chips)",
            "Player1: posts small blind $0.01",
            "Player2: posts big blind $0.02",
            "*** HOLE CARDS ***",
            "Dealt to Hero [As Ah]",
            "Hero: raises $0.04 to $0.06",
            "Player1: raises $1.94 to $2 and is all-in",
            "Player2: folds",
            "Hero: calls $1.94 and is all-in",
            "*** FLOP *** [2c 7d Jh]",
            "*** TURN *** [2c 7d Jh] [4s]",
            "*** RIVER *** [2c 7d Jh 4s] [9c]",
            "*** SHOW DOWN ***",
            "Player1: shows [Kc Kd] (a pair of Kings)",
            "Hero: shows [As Ah] (a pair of Aces)",
            "Hero collected $4.02 from pot",
            "*** SUMMARY ***",
            "Total pot $4.02 | Rake $0",
            "Board [2c 7d Jh 4s 9c]",
            "Seat 1: Player1 (small blind) showed [Kc Kd] and lost with a pair of Kings",
            "Seat 2: Player2 (big blind) folded before Flop",
            "Seat 4: Hero (button) showed [As Ah] and won ($4.02) with a pair of Aces")};

    /**
     * The first tournament's hand and summary come from the import chain test.
     */
    private static final String T1_HAND = HandImportChainTest.TOURNAMENT_HAND;

    private static final String T1_SUMMARY = HandImportChainTest.TOURNAMENT_SUMMARY;

    /**
     * Hero raises to 60, both others fold and 40 is returned. Hero collects the 50 pot, a net gain
     * of 30 chips, which is 1.5 big blinds of 20.
     */
    private static final String T2_HAND = String.join("\n",
            "PokerStars Hand #208976544000: Tournament #2800000001, $1.98+$0.22 USD Hold'em No Limit - Level I (10/20) - 2020/01/16 13:00:00 CET [2020/01/16 7:00:00 ET]",
            "Table '2800000001 1' 9-max Seat #1 is the button",
            "Seat 1: Hero (1500 in chips)",
            "Seat 2: Player1 (1500 in chips)",
            "Seat 3: Player3 (1500 in chips)",
            "Player1: posts small blind 10",
            "Player3: posts big blind 20",
            "*** HOLE CARDS ***",
            "Dealt to Hero [Qs Qh]",
            "Hero: raises 40 to 60",
            "Player1: folds",
            "Player3: folds",
            "Uncalled bet (40) returned to Hero",
            "Hero collected 50 from pot",
            "Hero: doesn't show hand",
            "*** SUMMARY ***",
            "Total pot 50 | Rake 0",
            "Seat 1: Hero (button) collected (50)",
            "Seat 2: Player1 (small blind) folded before Flop",
            "Seat 3: Player3 (big blind) folded before Flop");

    /**
     * Four entries and first place for $4.75. The last, empty element makes the joined text end
     * with a newline.
     */
    private static final String T2_SUMMARY = String.join("\n",
            "PokerStars Tournament #2800000001, No Limit Hold'em",
            "Buy-In: $1.98/$0.22 USD",
            "4 players",
            "Total Prize Pool: $7.92 USD",
            "Tournament started 2020/01/16 12:30:00 CET [2020/01/16 6:30:00 ET]",
            "  1: Hero (Netherlands), $4.75 (60%)",
            "  2: Player1 (Germany), $3.17 (40%)",
            "  3: Player3 (Canada), ",
            "  4: Player4 (Brazil), ",
            "You finished in 1st place.",
            "");

    /**
     * The watched hand folder, kept so the session test can add a file to it later.
     */
    private static Path hands;
    private static MainWindow window;

    @BeforeAll
    static void importTheHandsAndOpenTheMainWindow() throws Exception {
        Path root = Files.createTempDirectory("evlador-reports");
        // user.home points at the temporary root, so anything the application derives from the
        // home folder lands there.
        System.setProperty("user.home", root.toString());
        // The prefs root and the database location are set before the database starts, since
        // starting it reads the location.
        System.setProperty("java.util.prefs.userRoot", Files.createDirectory(root.resolve("prefs")).toString());
        Preferences.setString(UserDefaults.DATABASE_LOCATION, Files.createDirectory(root.resolve("db")).toString());
        new DatabaseChecker().checkAndStartDatabase(null, null);
        hands = Files.createDirectory(root.resolve("hands"));
        // The three cash hands, separated by two blank lines, with a closing newline.
        Files.writeString(hands.resolve("HH20200115 Aase III.txt"), String.join("\n\n\n", CASH) + "\n", StandardCharsets.UTF_8);
        Files.writeString(hands.resolve("HH20200115 T2800000000.txt"), T1_HAND + "\n", StandardCharsets.UTF_8);
        Files.writeString(hands.resolve("HH20200116 T2800000001.txt"), T2_HAND + "\n", StandardCharsets.UTF_8);
        // Unlike the folder tests, the loader is started here, so scanned files are imported into
        // the database.
        Services.getInstance().getLoader().start();
        // Waits for three imported hand files before the summaries are written, so the hands are
        // read first.
        importFolder(3);
        // the summaries after the hands, as a client writes them (a hand read after its summary
        // sets the tournament's buy-in to the header's, without the fee)
        Files.writeString(hands.resolve("TS20200115 T2800000000.txt"), T1_SUMMARY, StandardCharsets.UTF_8);
        // After this, five files in all have been imported.
        Files.writeString(hands.resolve("TS20200116 T2800000001.txt"), T2_SUMMARY, StandardCharsets.UTF_8);
        importFolder(5);
        Launcher.getInstance();
        SwingUtilities.invokeAndWait(() -> {
            window = Launcher.getInstance().getMainFrameController();
            // The split pane becomes the frame's content at a fixed 1400×900 and the frame is
            // shown, so pages get real sizes when they lay out.
            window.getFrame().setContentPane(window.getSplitPane());
            window.getFrame().setSize(1400, 900);
            window.getFrame().setVisible(true);
        });
    }

    @AfterAll
    static void stopTheLoaderAndTheDatabase() {
        // The loader stops before the database it writes to.
        Services.getInstance().getLoader().stop();
        DatabaseServer.getInstance().stopAsync().awaitTerminated();
    }

    @Test
    void theDashboardsShowTheFiguresOfTheHands() throws Exception {
        // Winnings 0.07 + 0.01 + 2.02 = $2.10. At 0.02 a big blind that is 105 big blinds over 3
        // hands, or 3,500 per 100. Hero raised preflop in 2 of 3 hands: 67%.
        PageComponent ring = show("ringGameDashboard");
        // 105 big blinds over 3 hands; raised on the button twice
        awaitEquals(List.of("3", "$2.10", "3,500.00", "67%"),
                () -> dashboard(ring, "handsplayed", "totalwinnings", "bigblindswon100hands", "preflopraise"));

        // Buy-ins 2 × 2.20 = 4.40 against 4.75 won: +0.35, an 8% return, one of two in the money.
        // The big blinds are −2500/100 + 30/20 = −23.5 over 2 hands, or −1,175 per 100.
        PageComponent tournaments = show("tournamentDashboard");
        // buy-ins 4.40, prize 4.75; -25 + 1.5 big blinds over 2 hands
        awaitEquals(List.of("2", "$0.35", "8%", "50%", "-1,175.00"), () -> dashboard(tournaments,
                "tournamentsplayed", "tournamentwinnings", "returnoninvestment", "inthemoney", "bigblindswon100hands"));
        // The page version's count, from the tournament totals it loads
        TournamentsPlayed played = new TournamentsPlayed();
        // The snapshot query runs on the database thread through runAndWait. The FutureTask it
        // returns is run right there and read with get.
        played.updatePrimary(new StatisticRow(null, DatabaseServer.getInstance().runAndWait(() -> {
            FutureTask<Snapshot> totals = TournamentQueries.loadSnapshot(FilterSet.empty());
            totals.run();
            return totals.get();
        })));
        // The widget has to show the same count of 2 as the dashboard.
        assertEquals("2", played.getPrimaryComponent().getText());
    }

    /** The dashboard's figure beside each title. */
    private static List<String> dashboard(PageComponent page, String... titles) {
        // One figure per title: the first label after the translated title, or null while the
        // title isn't shown yet, which keeps the poll going.
        List<String> figures = new ArrayList<>();
        for (String title : titles) {
            figures.add(after(labels(page), Translations.get("dashboard." + title + ".title"), 1));
        }
        return figures;
    }

    @Test
    void detailedStatisticsCountTheHeroActionsInAllAndByPosition() throws Exception {
        // The ring-game detailed statistics page.
        PageComponent page = show("detailedStatistics.RING_GAMES");
        // Waits for the hand count after "#" to reach 3 before reading all labels at once.
        awaitEquals("3", () -> after(labels(page), "#", 1));
        // Labels come in component-tree order, which the sublists and offsets below rely on.
        List<String> labels = onEdt(() -> labels(page));
        // all, then EP, MP, CO, BTN, SB, BB: both button hands played, the big blind walk not
        assertEquals(List.of("67%", "2/3", "--", "(0)", "--", "(0)", "--", "(0)", "100%", "(2)", "--", "(0)", "0%", "(1)"),
                labels.subList(labels.indexOf("VPiP") + 1, labels.indexOf("VPiP") + 15));
        // flops seen in the first and the all-in hand, showdown in the all-in hand
        assertEquals(List.of("67%", "2/3", "50%", "1/2"),
                List.of(after(labels, "FS", 1), after(labels, "FS", 2), after(labels, "WtS", 1), after(labels, "WtS", 2)));
    }

    @Test
    void theSummaryTablesGroupTheHandsAndTheTournaments() throws Exception {
        // The hand-type table also lists hand types with no hands, so rows containing "| 0 |" are
        // dropped. The rest are sorted as strings.
        JTable handTypes = table(show("ringGameHandTypesSummary"));
        awaitEquals(List.of("72o | 1 | $0.01", "AA | 1 | $2.02", "AKo | 1 | $0.07"),
                () -> rows(handTypes, "Hand", "Hand count", "Money won ($)").stream().filter(r -> !r.contains("| 0 |")).sorted().toList());

        // All three hands share one stake level and total $2.10.
        JTable stakes = table(show("ringGameStakeLevelSummary"));
        awaitEquals(List.of("$0.01/$0.02 No Limit Hold'em (6-max) | 3 | $2.10"), () -> rows(stakes, "Stake level", "Hand count", "Money won ($)"));

        // Big blind: the walk, +0.01. Button: 0.07 + 2.02 = 2.09.
        JTable positions = table(show("ringGamePositionSummary"));
        awaitEquals(List.of("BIG_BLIND | 1 | $0.01", "BUTTON | 2 | $2.09"),
                () -> rows(positions, "Position", "Hand count", "Money won ($)").stream().sorted().toList());

        // First day 0.07 + 0.01 = 0.08 over two hands; second day the all-in, 2.02.
        JTable days = table(show("handsByDaySummary"));
        awaitEquals(List.of("2020-01-15 | 2 | $0.08", "2020-01-16 | 1 | $2.02"),
                () -> rows(days, "Date", "Hands played", "Money won ($)").stream().sorted().toList());
        // the year view adds up the months' big blinds won with their fractions
        assertEquals(2.75, YearlyAggregator.aggregateByYear(List.of(
                new DateSummary(new GameDate(new LocalDate(2020, 1, 1)), 1, 0, 0, 1.5, 0),
                new DateSummary(new GameDate(new LocalDate(2020, 2, 1)), 1, 0, 0, 1.25, 0))).get(0).getBigBlindsWon());

        // First day: out third with no prize, −2.20 and 0% in the money. Second day: 4.75 − 2.20 =
        // 2.55.
        JTable tournamentDays = table(show("tournamentsByDaySummary"));
        awaitEquals(List.of("2020-01-15 | 1 | -$2.20 | 0%", "2020-01-16 | 1 | $2.55 | 100%"),
                () -> rows(tournamentDays, "Date", "Tournaments played", "Net winnings", "ITM").stream().sorted().toList());

        // One type for both tournaments: buy-ins 4.40, net 0.35, one of two in the money.
        JTable types = table(show("tournamentsByTypeSummary"));
        awaitEquals(List.of("$2.20 4 Players | 2 | $4.40 | $0.35 | 50%"),
                () -> rows(types, "Type", "Tournaments played", "Total buy in", "Net winnings", "ITM"));

        // 3rd of 4 is a third of the way up, 1st the top
        ChartPanel finishes = find(show("tournamentFinishes").getContent(), ChartPanel.class).get(0);
        // Bars are read only while the plot is a category plot with a dataset. Otherwise the empty
        // map keeps the poll waiting for the load.
        awaitEquals(Map.of("30-40%", 1, "90-100%", 1), () -> {
            Map<String, Integer> bars = new TreeMap<>();
            if (finishes.getChart().getPlot() instanceof CategoryPlot plot && plot.getDataset() != null) {
                CategoryDataset bucket = plot.getDataset();
                for (int i = 0; i < bucket.getColumnCount(); i++) {
                    // Only the first row's non-zero columns are kept, each keyed by its bucket
                    // label.
                    if (bucket.getValue(0, i).intValue() > 0) {
                        bars.put(String.valueOf(bucket.getColumnKey(i)), bucket.getValue(0, i).intValue());
                    }
                }
            }
            return bars;
        });
    }

    @Test
    void refreshingTheHandTypesKeepsTheSelectedHandType() throws Exception {
        // Waits for the AA row before choosing a row.
        JTable handTypes = table(show("ringGameHandTypesSummary"));
        awaitEquals(true, () -> rows(handTypes, "Hand").contains("AA"));
        // The last row is selected, and its hand type is remembered as the choice to keep.
        Object chosen = onEdt(() -> {
            int last = handTypes.getRowCount() - 1;
            handTypes.setRowSelectionInterval(last, last);
            return handTypes.getValueAt(last, 0);
        });
        List<Object> reloads = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // The listener is added in the same event-thread task that starts the refresh, so no
            // reload event can slip in before it.
            handTypes.getModel().addTableModelListener(reloads::add);
            window.refreshSelectedScreen();
        });
        // The selection is compared only after the model has reported at least one change.
        awaitEquals(false, reloads::isEmpty);
        // The selected row, wherever it now is, must still hold the remembered hand type.
        assertEquals(chosen, onEdt(() -> handTypes.getValueAt(handTypes.getSelectedRow(), 0)));
    }

    @Test
    void theBankrollChartsAddUpTheWinningsHandByHandAndDayByDay() throws Exception {
        // Running total hand by hand: 0, 0.07, 0.07 + 0.01, then + 2.02 = 2.10.
        PageComponent ring = show("bankroll.ringgames");
        awaitEquals(List.of(List.of(0.0, 0.07, 0.08, 2.10)), () -> series(ring));
        // 0, then −2.20 after the first tournament, then −2.20 + 2.55 = 0.35.
        PageComponent tournaments = show("tournamentBankroll");
        awaitEquals(List.of(List.of(0.0, -2.20, 0.35)), () -> series(tournaments));
        // total, ring games, tournaments at the end of the 15th and of the 16th
        PageComponent combined = show("combinedBankroll");
        // End of the first day: −2.20 + 0.08 = −2.12. End of the second: 0.35 + 2.10 = 2.45.
        awaitEquals(List.of(List.of(-2.12, 2.45), List.of(0.08, 2.10), List.of(-2.20, 0.35)), () -> series(combined));
    }

    @Test
    void theBigBlindsWonChartByDayShowsWholeBigBlinds() throws Exception {
        // 3.5 + 0.5 big blinds on the 15th, 101 on the 16th
        TimeSeries byDay = ChartStatistic.TOTAL_WINNINGS_BB_CHART_STATISTIC
                .prepareTimeSeries(FilterSet.empty(), ChartDomain.DAY, TableType.RING_GAMES);
        // 0.07/0.02 + 0.01/0.02 = 3.5 + 0.5 = 4 on the first day; 2.02/0.02 = 101 on the second.
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < byDay.getItemCount(); i++) {
            values.add(byDay.getValue(i).doubleValue());
        }
        assertEquals(List.of(4.0, 101.0), values);
    }

    @Test
    void theExchangeRatesAreFetchedFromTheDayOfTheFirstHand() throws Exception {
        // hands on the 15th and the 16th: the rates must start on the 15th
        assertEquals(DateFormatter2.dayId(new DateTime(2020, 1, 15, 12, 0)), AnalysisRepository.earliestDayKey());
    }

    @Test
    void theTrendlineCanBeSwitchedBeforeTheBankrollHasLoaded() throws Exception {
        // A new chart panel whose data has not been loaded; its first check box is the trendline
        // switch.
        BankrollChartPanel2 chart = onEdt(BankrollChartPanel2::new);
        JCheckBox trendline = find(chart.getPanel(), JCheckBox.class).get(0);
        // Two clicks toggle the box and back, so the stored choice must equal the initial state.
        boolean before = onEdt(trendline::isSelected);
        // twice, so the stored trendline choice ends as it was
        SwingUtilities.invokeAndWait(trendline::doClick);
        SwingUtilities.invokeAndWait(trendline::doClick);
        assertEquals(before, Preferences.getBoolean(UserDefaults.TOURNAMENT_BANKROLL_INCLUDE_TRENDLINE));
    }

    @Test
    void theAllInEquityChartsSetTheWinningsBesideTheirValueAtTheAllIn() throws Exception {
        // AA against KK all in before the flop: about 82% of the pot
        PageComponent ring = show("ringGameAllinEquityChart");
        // The first series is the real winnings: 0, then the 2.02 won.
        awaitEquals(List.of(0.0, 2.02), () -> series(ring).get(0));
        // The second series' last value is the all-in value as net winnings. Adding back Hero's
        // 2.00 stake and dividing by the 4.02 pot gives the equity share; at 82% that is 0.82 ×
        // 4.02 − 2.00 ≈ 1.30.
        double ringEquity = (series(ring).get(1).get(1) + 2.00) / 4.02;
        // The band 0.78 to 0.86 allows for how the equity is worked out.
        assertTrue(ringEquity > 0.78 && ringEquity < 0.86, "equity " + ringEquity);

        PageComponent tournament = show("tournamentsAllinEquityChart");
        // In the tournament Hero lost the 2500 he put in.
        awaitEquals(List.of(0.0, -2500.0), () -> series(tournament).get(0));
        // The same rebuild: add back the 2500 stake and divide by the 5060 pot.
        double tournamentEquity = (series(tournament).get(1).get(1) + 2500) / 5060;
        assertTrue(tournamentEquity > 0.78 && tournamentEquity < 0.86, "equity " + tournamentEquity);
    }

    @Test
    void theCompareToSelfPanelShowsAndDrawsTheWinningsPer100HandsInTheSameUnits() throws Exception {
        Preferences.setBoolean(UserDefaults.GLOBAL_GOMPARISON_SHOW_GRAPHICS, true); // read as the bars' panel loads
        // The panel is made only after the graphics preference is set.
        CompareToSelfPanel panel = new CompareToSelfPanel(TableType.RING_GAMES);
        String title = ChartStatistic.WINNINGS_PER_100_HANDS.getTitle();
        // never reported: the own stats only; $2.10 over 3 hands
        panel.refresh(FilterSet.empty(), StatisticsType.AVERAGE);
        // $2.10 over 3 hands × 100 = 70.00, shown as the first label after the statistic's title.
        awaitEquals("70.00", () -> after(find(panel, JLabel.class).stream().map(JLabel::getText).toList(), title, 1));
        // reported today and released: the comparison, with the winners at -2.00
        CompareToSelfDao.saveStatistics(List.of(new ValuePair("WINNING_1_AVERAGE_TAKEIN100H", "-2"), new ValuePair("GC_RELEASE", "1")));
        // The last report date is stored as a yyyyMMdd number for today, so the panel counts the
        // statistics as reported.
        Preferences.setInt(UserDefaults.STATISTICS_REPORT_LAST_TIME, Integer.parseInt(DateTime.now().toString("yyyyMMdd")));
        panel.refresh(FilterSet.empty(), StatisticsType.AVERAGE);
        // Own figure first, comparison second, both read after the same title.
        awaitEquals(List.of("70.00", "-2.00"), () -> {
            List<String> labels = find(panel, JLabel.class).stream().map(JLabel::getText).toList();
            return List.of(String.valueOf(after(labels, title, 1)), String.valueOf(after(labels, title, 2)));
        });
        // 72 whole units above the winners, drawn unscaled, in the row's bar at y 106
        BufferedImage image = new BufferedImage(400, 110, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            RectangleOverlayPanel bars = find(panel, RectangleOverlayPanel.class).get(0);
            bars.setSize(image.getWidth(), image.getHeight());
            bars.paint(image.getGraphics());
        });
        // Counts the pixels of that exact colour across row 107. There must be 72, one per unit of
        // 70 − (−2).
        assertEquals(72, (int) IntStream.range(0, 400).filter(x -> image.getRGB(x, 107) == 0xFF00FF00).count());
        // refreshed again while shown: the new content is laid out, not left at size 0
        JFrame frame = onEdt(JFrame::new);
        SwingUtilities.invokeAndWait(() -> {
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
        });
        panel.refresh(FilterSet.empty(), StatisticsType.AVERAGE);
        // Done only when the −2.00 label has a width greater than 0, that is, once the refreshed
        // content has been laid out.
        awaitEquals(true, () -> find(panel, JLabel.class).stream().anyMatch(l -> "-2.00".equals(l.getText()) && l.getWidth() > 0));
        // Disposed, so the frame doesn't remain among the open windows that clickInDialog
        // searches.
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    void theCompareToSelfChartMarksTheHeroAtHisWentToShowdownPercentage() throws Exception {
        DatabaseServer server = DatabaseServer.getInstance();
        // Runs on the database thread. It stores the statistic's row and four steps 0–25, 25–50,
        // 50–75 and 75–100 with counts 10, 9, 8 and 7.
        server.runAndWait(() -> { // a distribution of the players' went-to-showdown percentages, 0 to 100
            server.getJdbcTemplate().executeUpdate("INSERT INTO PlayerStatisticsCalc (Name, Value) VALUES (?, ?)", "WTSP_RG", 1);
            for (int step = 0; step < 4; step++) {
                server.getJdbcTemplate().executeUpdate("INSERT INTO PlayerDistributionsCalc (Distribution, Step, Name, \"Min\", \"Max\", Count) VALUES (?, ?, ?, ?, ?, ?)",
                        "ALL", step, "WTSP_RG", step * 25, step * 25 + 25, 10 - step);
            }
            return null;
        });
        CompareToSelfChartPanel chart = onEdt(CompareToSelfChartPanel::new);
        // The chart loads the went-to-showdown distribution for ring games on the event thread.
        SwingUtilities.invokeAndWait(() -> chart.loadData(CompareToSelfOption.WENT_TO_SHOWDOWN, CompareToSelfDistribution.ALL, TableType.RING_GAMES));
        // two flops seen (the AKo and the all-in hand), one of them to showdown: 50%, not the count 1
        awaitEquals(50.0, () -> ((ValueMarker) ((XYPlot) find(chart, ChartPanel.class).get(0).getChart().getPlot())
                .getDomainMarkers(Layer.FOREGROUND).iterator().next()).getValue());
    }

    @Test
    void aSavedCustomChartIsListedUnderBothGroupsAndStoredUntilDeleted() throws Exception {
        // Save opens a modal dialog, so it is clicked without waiting; the confirmation and the
        // notice that follows are answered in turn.
        PageComponent page = show("customChart.RING_GAMES");
        click(page.getContent(), Translations.translate("customchart.save"), false);
        clickInDialog(option("yes"));
        clickInDialog(option("ok"));
        // One stored chart, listed once under the ring-game group with the cash-game key prefix
        // and once under the tournament group with its own prefix.
        awaitEquals(List.of(1, 1, 1), () -> List.of(Preferences.getInstance().getCustomCharts().size(),
                charts(window.getRingGamesGroup(), "customchart.cashgame."), charts(window.getTournamentsGroup(), "customchart.tournament.")));

        // The saved chart's entry in the ring-game group is the first whose key starts with
        // "customchart.".
        SourceListItem item = onEdt(() -> window.getRingGamesGroup().getItems().stream()
                .filter(i -> i.getKey().startsWith("customchart.")).findFirst().get());
        PageComponent chart = show(item.getKey());
        // The first item of the entry's popup menu opens a confirmation, so it is clicked later on
        // the event thread; accepting it must empty the store and both groups.
        SwingUtilities.invokeLater(() -> ((JMenuItem) chart.getPopupMenu(item).getComponent(0)).doClick());
        clickInDialog(option("yes"));
        awaitEquals(List.of(0, 0, 0), () -> List.of(Preferences.getInstance().getCustomCharts().size(),
                charts(window.getRingGamesGroup(), "customchart.cashgame."), charts(window.getTournamentsGroup(), "customchart.tournament.")));
    }

    @Test
    void thePlayersPageKeepsANoteForAPlayerAndSearchesByName() throws Exception {
        PageComponent page = show("ringGamePlayerSummary");
        // All time, so all three players of the cash hands are listed.
        click(page.getContent(), Translations.get("playersummary.allTime"));
        JTable players = table(page);
        awaitEquals(List.of("Hero", "Player1", "Player2"), () -> rows(players, "Player").stream().sorted().toList());

        SwingUtilities.invokeAndWait(() -> {
            // Player2's row is found in display order and selected before the notes are opened.
            int row = rows(players, "Player").indexOf("Player2");
            players.setRowSelectionInterval(row, row);
        });
        click(page.getContent(), Translations.get("playersummary.notes"));
        SwingUtilities.invokeAndWait(() -> find(page.getContent(), JTextArea.class).get(0).setText("Calls too wide"));
        // Read right after the text is set, with no wait, so the note is written to
        // playerNotes.xml as soon as it is typed.
        assertTrue(Files.readString(Path.of(AppConstants.APP_DATA_DIR, "playerNotes.xml")).contains("Calls too wide"));

        // The has-notes switch leaves only Player2; a second click brings back all 3.
        click(page.getContent(), Translations.get("playersummary.hasnotes"));
        awaitEquals(List.of("Player2"), () -> rows(players, "Player"));
        click(page.getContent(), Translations.get("playersummary.hasnotes"));
        awaitEquals(3, () -> rows(players, "Player").size());

        // The editable combo box is the name search.
        JComboBox<?> search = find(page.getContent(), JComboBox.class).stream().filter(JComboBox::isEditable).findFirst().get();
        // "layer1" is part of "Player1" only, and the filter must apply before the next
        // event-thread task reads the table.
        SwingUtilities.invokeAndWait(() -> ((JTextComponent) search.getEditor().getEditorComponent()).setText("layer1"));
        assertEquals(List.of("Player1"), onEdt(() -> rows(players, "Player")));
        // Saving puts the search first in the box's history and stores it Base64-encoded in the
        // preference.
        click(page.getContent(), Translations.get("playersummary.save.search"));
        assertEquals("layer1", onEdt(() -> search.getItemAt(0)));
        assertEquals("layer1", new String(Base64.getDecoder().decode(Preferences.getString(UserDefaults.PLAYER_SEARCH_HISTORY))));
    }

    @Test
    @Order(Integer.MAX_VALUE) // it adds a hand
    void theSessionOverviewCountsTheHandsPlayedInTheSessionUntilResetSession() throws Exception {
        PageComponent page = show("sessionOverview");
        // The current New York time, written as the hand's ET time, so the hand falls inside the
        // current session.
        String now = DateTime.now(DateTimeZone.forID("America/New_York")).toString("yyyy/MM/dd H:mm:ss");
        // A copy of the walk hand with a new hand number, so it is not taken as a duplicate,
        // stamped with that time.
        Files.writeString(hands.resolve("HH20991231 Aase III.txt"), CASH[1].replace("#208976543211", "#208976543300")
                .replace("2020/01/15 12:35:56 CET [2020/01/15 6:35:56 ET]", now + " ET") + "\n", StandardCharsets.UTF_8);
        // The sixth file.
        importFolder(6);
        // Only this hand is in the session: 1 hand, no tournaments, $0.01.
        awaitEquals(List.of("1", "0", "$0.01"), () -> sessionFigures(page));

        // Reset session opens a dialog whose button has the same title, so the first click doesn't
        // wait.
        click(page.getContent(), Translations.translate("resetsession.title"), false);
        clickInDialog(Translations.translate("resetsession.title"));
        awaitEquals(List.of("0", "0", "$0.00"), () -> sessionFigures(page));
    }

    private static List<String> sessionFigures(PageComponent page) {
        // Each figure is the label just before its translated title.
        List<String> labels = labels(page);
        return List.of(labels.get(labels.indexOf(Translations.get("sessionoverview.handsplayed")) - 1),
                labels.get(labels.indexOf(Translations.get("sessionoverview.tournamentsplayed")) - 1),
                labels.get(labels.indexOf(Translations.get("sessionoverview.dollarswon")) - 1));
    }

    private static void importFolder(int files) throws Exception {
        // Rescans the folder and counts HandHistoryFile rows on the database thread. The count is
        // the total so far (3, then 5, then 6), not the files added by this scan.
        Services.getInstance().getLoader().getLoader().scanPath(hands.toString());
        DatabaseServer server = DatabaseServer.getInstance();
        awaitEquals(files, () -> server.runAndWait(() -> server.getJdbcTemplate().queryForInt("SELECT COUNT(*) FROM HandHistoryFile")));
    }

    /** Selects the page as a click in the page list does, which refreshes it with the filter. */
    private static PageComponent show(String key) throws Exception {
        // Selection and reading the selected page happen in one event-thread task.
        return onEdt(() -> {
            window.selectScreen(key);
            return window.getSelectedScreen();
        });
    }

    private static <T> T onEdt(Callable<T> task) throws Exception {
        // Wrapping the task in a FutureTask lets invokeAndWait run it and get return its result,
        // or throw an ExecutionException wrapping what it threw.
        FutureTask<T> future = new FutureTask<>(task);
        SwingUtilities.invokeAndWait(future);
        return future.get();
    }

    /** Waits for a page's background load to show the expected value, at most 30 seconds. */
    private static void awaitEquals(Object expected, Callable<Object> actual) throws Exception {
        Object seen = null;
        // Polls every 100 ms for up to 30 s. On timeout the final assertEquals reports the last
        // value seen.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            // Already on the event thread, the call is made directly, since invokeAndWait can't be
            // called from there. Otherwise a RuntimeException becomes its text, so a page that is
            // still loading keeps the poll going instead of failing it.
            seen = SwingUtilities.isEventDispatchThread() ? actual.call() : onEdt(() -> {
                try {
                    return actual.call();
                } catch (RuntimeException e) {
                    return e.toString();
                }
            });
            if (expected.equals(seen)) {
                return;
            }
        }
        assertEquals(expected, seen);
    }

    private static <T> List<T> find(Component component, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Pre-order and depth-first, including the component itself, so the result follows the
        // component tree's order.
        if (type.isInstance(component)) {
            found.add(type.cast(component));
        }
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    private static List<String> labels(PageComponent page) {
        // Labels without text are dropped, so offsets count only labels that show something.
        return find(page.getContent(), JLabel.class).stream().map(JLabel::getText).filter(t -> t != null).toList();
    }

    private static String after(List<String> labels, String title, int offset) {
        int at = labels.indexOf(title);
        // Uses the first occurrence of the title. For ["#", "3"], after(labels, "#", 1) is "3"; a
        // missing title or an offset past the end gives null.
        return at < 0 || at + offset >= labels.size() ? null : labels.get(at + offset);
    }

    private static JTable table(PageComponent page) {
        // The first table found on the page.
        return find(page.getContent(), JTable.class).get(0);
    }

    /** The rows as shown: each listed column's text, or a hidden money column's amount as its renderer writes it. */
    private static List<String> rows(JTable table, String... columns) {
        List<String> rows = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            List<String> cells = new ArrayList<>();
            for (String column : columns) {
                int shown = -1;
                for (int c = 0; c < table.getColumnCount(); c++) {
                    // If several view columns share a name, the last one wins.
                    shown = table.getColumnName(c).equals(column) ? c : shown;
                }
                if (shown >= 0) {
                    // The cell is rendered as the table would draw it. Its label text, with HTML
                    // tags stripped and trimmed, is what the user reads.
                    Component cell = table.prepareRenderer(table.getCellRenderer(row, shown), row, shown);
                    cells.add(((JLabel) cell).getText().replaceAll("<[^>]*>", "").trim());
                } else {
                    int model = -1;
                    for (int c = 0; c < table.getModel().getColumnCount(); c++) {
                        model = table.getModel().getColumnName(c).equals(column) ? c : model;
                    }
                    // A column that isn't shown is read from the model, at the model row of this
                    // view row, and formatted as its Money currency formats the amount.
                    Money money = (Money) table.getModel().getValueAt(table.convertRowIndexToModel(row), model);
                    cells.add(money.getCurrencyType().format(money.getAmount()));
                }
            }
            // Cells are joined with " | ", the form the expected strings use.
            rows.add(String.join(" | ", cells));
        }
        return rows;
    }

    /** Each series of the page's chart, its values rounded to cents. */
    private static List<List<Double>> series(PageComponent page) {
        List<List<Double>> all = new ArrayList<>();
        // A missing chart or a plot that isn't an XYPlot gives an empty list, which keeps
        // awaitEquals polling.
        JFreeChart chart = find(page.getContent(), ChartPanel.class).get(0).getChart();
        if (chart != null && chart.getPlot() instanceof XYPlot plot) {
            for (int d = 0; d < plot.getDatasetCount(); d++) {
                XYDataset data = plot.getDataset(d);
                for (int s = 0; data != null && s < data.getSeriesCount(); s++) {
                    List<Double> values = new ArrayList<>();
                    for (int i = 0; i < data.getItemCount(s); i++) {
                        // Rounded to cents, so 2.0999999 becomes 2.10 and compares equal to the
                        // expected literal.
                        values.add(Math.round(data.getYValue(s, i) * 100) / 100.0);
                    }
                    all.add(values);
                }
            }
        }
        return all;
    }

    private static int charts(SourceListGroup group, String prefix) {
        // Counts the group's entries whose key starts with the prefix.
        return (int) group.getItems().stream().filter(i -> i.getKey().startsWith(prefix)).count();
    }

    private static void click(Component content, String text) throws Exception {
        // Waits for the click's own work, for buttons that open no modal dialog.
        click(content, text, true);
    }

    /** Clicks the button with this text; without waiting when the click opens a modal dialog. */
    private static void click(Component content, String text, boolean wait) throws Exception {
        // The first button with exactly this text; get throws if there is none.
        AbstractButton button = onEdt(() -> find(content, AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText())).findFirst().get());
        if (wait) {
            SwingUtilities.invokeAndWait(button::doClick);
        } else {
            // invokeLater keeps this thread free while the modal dialog holds the event thread.
            SwingUtilities.invokeLater(button::doClick);
        }
    }

    /** Clicks the button of a showing dialog once it shows; its owner waits in the event thread. */
    private static void clickInDialog(String text) throws Exception {
        // Holds the button the lambda finds, since the lambda can't assign a local variable.
        AbstractButton[] button = new AbstractButton[1];
        awaitEquals(true, () -> {
            for (Window dialog : Window.getWindows()) {
                if (dialog instanceof JDialog && dialog.isShowing()) {
                    // Searches every showing JDialog; if several buttons match, the last one found
                    // is kept.
                    find(dialog, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).forEach(b -> button[0] = b);
                }
            }
            return button[0] != null;
        });
        // Clicked later on the event thread, since closing this dialog can lead straight into
        // another modal one.
        SwingUtilities.invokeLater(button[0]::doClick);
    }

    private static String option(String button) {
        // The option pane's button text from UIManager is the text the shown dialog uses, whatever
        // the locale.
        return UIManager.getString("OptionPane." + button + "ButtonText");
    }
}
