/*
 * Builds a frame's bottom status bar and keeps its text current. attachTo picks one of two
 * layouts. With an authenticated account, an account label and a subscription link go on the left
 * and the status label on the right, updated from events on the application bus. Otherwise the
 * status label goes in the center, plus a memory readout in developer mode. refreshStatus counts
 * hands, tournaments and data folder size on the database server, then writes the formatted text
 * through setStatusText.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.database.StatisticsQueries;
import com.ixmemex.evlador.database.TournamentQueries;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandStartedEvent;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.sharkscope.SharkScopeAccount;
import com.ixmemex.evlador.sharkscope.SharkScopeStatusFormatter;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.BrowserLauncher;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.ErrorReporter;
import com.ixmemex.evlador.util.FileSizes;
import com.ixmemex.evlador.util.SystemInfo;
import com.evlador.ui.components.BottomBarPanel;
import com.evlador.ui.components.LabelFactory;
import com.google.common.eventbus.Subscribe;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import org.jdesktop.swingx.JXHyperlink;

public class StatusBar {

    private final BottomBarPanel bottomBar = new BottomBarPanel();
    /**
     * Shows the text for StatusCounts.EMPTY until the first refreshStatus completes.
     */
    private final JLabel statusLabel = createStatusLabel();

    public static String formatStatus(StatusCounts counts) {
        return buildStatusText(counts.getHandCount(), counts.getTournamentCount(), counts.getDatabaseSize());
    }

    private static String buildStatusText(int handCount, int tournamentCount, long databaseSize) {
        String line = Messages2.getMessage("bottombar.hands", handCount);
        if (AppSettings.DEV_MODE) {
            int cacheSize = Services.getInstance().getGui().getCount();
            long uptimeSeconds = ManagementFactory.getRuntimeMXBean().getUptime() / 1000;
            // Integer hands per second from the GUI cache count over JVM uptime in seconds; the
            // guard avoids dividing by zero in the first second. E.g. 4500 cached over 90 s gives
            // 50.
            long progessRate = uptimeSeconds > 0 ? cacheSize / uptimeSeconds : 0;
            line += " (" + progessRate + " hands/sec)";
        }
        line += ",  " + Messages2.getMessage("bottombar.tournaments", tournamentCount);
        // The size part is dropped when the size is zero, as it is for in-memory databases and for
        // the EMPTY placeholder.
        if (databaseSize > 0) line += ",  " + Messages2.getMessage("bottombar.database", FileSizes.formatBytes(databaseSize));
        return line;
    }

    private JLabel createStatusLabel() {
        JLabel label = new JLabel(formatStatus(StatusCounts.EMPTY));
        label.setFont(label.getFont().deriveFont(11f));
        label.setOpaque(false);
        return label;
    }

    public void setStatusText(String text) {
        statusLabel.setText(text);
    }

    public void setBarVisible(boolean visible) {
        bottomBar.getPanel().setVisible(visible);
    }

    public BottomBarPanel attachTo(JFrame frame) {
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The layout is chosen once, when attaching; a later change of this flag does not rebuild
        // the bar.
        if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
            addSharkScopeLinks();
        } else {
            bottomBar.addToCenter(statusLabel);
            if (AppSettings.DEV_MODE) bottomBar.addToCenter(createMemoryLabel());
        }
        bottomBar.attach(frame);
        return bottomBar;
    }

    private void addSharkScopeLinks() {
        final JLabel label = LabelFactory.createLabel("");
        label.setFont(label.getFont().deriveFont(11f));
        final JXHyperlink link = new JXHyperlink(new AbstractAction(Messages2.getMessage("bottombar.sharkscope.upgradesubscription")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                BrowserLauncher.openUrl(AppSettings.getBuyUrl());
            }
        });
        bottomBar.addToLeft(label);
        link.setFocusable(false);
        link.setFont(link.getFont().deriveFont(11f));
        bottomBar.addToLeft(link);
        bottomBar.addToRight(statusLabel);
        // Anonymous subscriber registered on the application event bus; both handlers post their
        // UI changes with invokeLater because events may arrive off the EDT.
        Object registerObject = new Object() {
            @Subscribe
            public void onAccountChanged(SharkScopeAccount account) {
                SwingUtilities.invokeLater(() -> {
                    label.setText("<html>" + SharkScopeStatusFormatter.buildStatusText(account));
                    // A null account counts as not stand-alone, so it shows the upgrade text.
                    boolean standAlone = account != null && account.isStandAlone();
                    if (standAlone) {
                        link.setText(Messages2.getMessage("bottombar.sharkscope.purchasesubscription"));
                    } else {
                        link.setText(Messages2.getMessage("bottombar.sharkscope.upgradesubscription"));
                    }
                });
            }

            @Subscribe
            public void onHandStarted(HandStartedEvent event) {
                // A new hand resets the label to the status built for no account and leaves the
                // link text as it was.
                SwingUtilities.invokeLater(() -> label.setText("<html>" + SharkScopeStatusFormatter.buildStatusText(null)));
            }
        };
        AppEventBus.getInstance().register(registerObject);
    }

    private JLabel createMemoryLabel() {
        final JLabel label = LabelFactory.createLabel("");
        label.setFont(label.getFont().deriveFont(11f));
        // A Swing Timer fires on the EDT every 2 seconds, so the label update needs no
        // invokeLater; the first reading appears only after the first delay.
        Timer timer = new Timer(2000, e -> label.setText("Mem: " + SystemInfo.getMemoryUsage()));
        timer.start();
        return label;
    }

    public void refreshStatus() {
        SwingWorker worker = new SwingWorker() {

            protected StatusCounts collectCounts() {
                int handCount = StatisticsQueries.getInstance().countAllHands();
                int tournamentCount = TournamentQueries.countTournaments();
                // In-memory mode reports zero, which formatStatus then leaves out of the text.
                long databaseSize = AppSettings.MEMDB ? 0 : FileSizes.directorySize(new File(AppSettings.userDataPath));
                return new StatusCounts(handCount, tournamentCount, databaseSize);
            }

            @Override
            protected void done() {
                try {
                    // get returns the StatusCounts from collectCounts; a failure in any query
                    // arrives as ExecutionException, is reported, and leaves the previous text in
                    // place.
                    String status = formatStatus((StatusCounts) get());
                    setStatusText(status);
                } catch (InterruptedException | ExecutionException e) {
                    ErrorReporter.report(e);
                }
            }

            @Override
            protected Object doInBackground() {
                return collectCounts();
            }

        };
        // The worker runs as a plain task on the database server instead of through execute;
        // SwingWorker.run still calls doInBackground there and then schedules done on the EDT.
        DatabaseServer.getInstance().submit(Executors.callable(worker), DatabaseTaskPriority.MEDIUM);
    }

}
