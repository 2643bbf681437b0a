/*
 * Builds a utility window that lists every operating-system window reported by the window getter.
 * Each row carries the window's owning process, its bounds, the poker network mapped from its
 * process id, and whether that network's title parser treats it as a table or a tournament window.
 * collectWindowInfo performs the scan. refresh runs the scan on a SwingWorker background thread
 * and passes the rows to the table model in done(). setFrameVisible shows or hides the frame and
 * starts a refresh each time, and this object is registered as the form's refresh listener.
 */
package com.ixmemex.evlador.gui.hud;

import com.ixmemex.evlador.gui.AppStartup;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.forms.HeadsUpDiagnosticsTableModel;
import com.ixmemex.evlador.gui.forms.RefreshableTableForm;
import com.ixmemex.evlador.gui.muckedcards.TableWindowState;
import com.ixmemex.evlador.hud.OsWindow;
import com.ixmemex.evlador.hud.WindowsGetter;
import com.ixmemex.evlador.jna.PidScanner;
import com.ixmemex.evlador.jna.ProcessIdToPokerRoomClientMap;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.windowtitle.WindowTitleParsers;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

public class HudDiagnosticsWindow {

    private final JFrame frame;
    private final RefreshableTableForm formController;
    private final HeadsUpDiagnosticsTableModel statisticsView;
    /**
     * True until the frame is first made visible; that first show goes through showCentered, and
     * later calls use setVisible directly without recentering.
     */
    private boolean firstShow;

    public HudDiagnosticsWindow() {
        firstShow = true;
        formController = new RefreshableTableForm();
        statisticsView = formController.getModel();
        frame = new JFrame(Messages2.getMessage("headupdisplaydiagnostics.title"));
        // On Mac OS X, use the small window style
        frame.getRootPane().putClientProperty("Window.style", "small");
        WindowUtils.applyUtilityStyle(frame);
        frame.getContentPane().add(formController.getRootPanel());
        frame.pack();
        // The minimum size is half the packed preferred size, using integer division, so a 601x400
        // preferred size gives a 300x200 minimum.
        frame.setMinimumSize(new Dimension(frame.getPreferredSize().width / 2, frame.getPreferredSize().height / 2));
        // A null reference component centers the frame on the screen.
        frame.setLocationRelativeTo(null);
        WindowUtils.installCloseKeys(frame);
        formController.setRefreshListener(this);
    }

    public static void main(String[] args) {
        AppStartup.initialize();
        HudDiagnosticsWindow window = new HudDiagnosticsWindow();
        window.setFrameVisible(true);
    }


    /**
     * Every window becomes a row, poker or not. When the pid has no mapped client, pokerNetwork
     * stays null, and isTable and isTournament are then false without any parser being consulted.
     */
    public static List<TableWindowState> collectWindowInfo() {
        Log.info("getting poker room diagnostics");

        final ProcessIdToPokerRoomClientMap processIdToPokerRoomClientMap = PidScanner.getInstance().getProcessIdToPokerRoomClientMap();
        final List<TableWindowState> pokerWindows = new ArrayList<>();
        final List<OsWindow> allWindows = WindowsGetter.getInstance().getWindows();

        for (OsWindow watchedWindow : allWindows) {
            final long pid = watchedWindow.getPid();
            final PokerRoomClient roomClient = processIdToPokerRoomClientMap.get(pid);
            final PokerNetwork pokerNetwork = roomClient != null ? roomClient.getNetwork() : null;
            // The parser is chosen per network; the table check looks at both title and bounds,
            // while the tournament check below uses only the title.
            final boolean isTable = pokerNetwork != null && WindowTitleParsers.getParser(pokerNetwork).isTableWindow(watchedWindow.getTitle(), watchedWindow.getBounds());
            final boolean isTournament = pokerNetwork != null && WindowTitleParsers.getParser(pokerNetwork).isTournamentTitle(watchedWindow.getTitle());
            final long windowId = watchedWindow.getWindowId();
            final Point location = watchedWindow.getBounds().getLocation();
            final Dimension size = watchedWindow.getBounds().getSize();
            final String label = watchedWindow.getTitle();
            final String process = watchedWindow.getProcessName();
            final TableWindowState tableWindowState = new TableWindowState(pid, windowId, process, label, location, size, pokerNetwork, isTable, isTournament);
            pokerWindows.add(tableWindowState);
        }

        // The count covers all windows scanned, not just poker tables.
        Log.info("Found " + pokerWindows.size() + " windows in total");
        return pokerWindows;
    }

    public void refresh() {
        // The scan runs in doInBackground so that enumerating windows does not block the event
        // thread.
        SwingWorker<List<TableWindowState>, Void> worker = new SwingWorker<List<TableWindowState>, Void>() {
            @Override
            protected List<TableWindowState> doInBackground() {
                return collectWindowInfo();
            }

            @Override
            protected void done() {
                try {
                    // done() runs on the event dispatch thread, so the model is updated there.
                    // get() rethrows a failure from the scan wrapped in ExecutionException, which
                    // is logged, and the table keeps its previous rows.
                    statisticsView.setRows(get());
                }
                catch (InterruptedException | ExecutionException e) {
                    Log.error(e);
                }
            }
        };
        worker.execute();
    }

    public void setFrameVisible(boolean visible) {
        if (firstShow && visible) {
            WindowUtils.showCentered(frame);
            firstShow = false;
        } else {
            frame.setVisible(visible);
        }
        // Runs on hide as well as show, so each call triggers a rescan.
        refresh();
    }

}
