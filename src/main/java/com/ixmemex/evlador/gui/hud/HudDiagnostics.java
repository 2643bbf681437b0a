/*
 * Shows a utility window that lists every native window the poker-room detection sees, with what
 * it recognises about each. The constructor builds the frame around a HudDiagnosticsPanel and
 * shares that panel's model. setFrameVisible shows or hides the frame and then triggers
 * refreshAsync, which runs collectWindowDiagnostics on a SwingWorker thread and hands the result
 * to the model on the Swing event thread. collectWindowDiagnostics can also be called on its own,
 * and it logs one line per window.
 */
package com.ixmemex.evlador.gui.hud;

import com.ixmemex.evlador.gui.AppStartup;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.forms.HudDiagnosticsModel;
import com.ixmemex.evlador.gui.forms.HudDiagnosticsPanel;
import com.ixmemex.evlador.gui.muckedhands.OsWindow;
import com.ixmemex.evlador.hud.WindowManager;
import com.ixmemex.evlador.jna.PidScanner;
import com.ixmemex.evlador.jna.ProcessIdToPokerRoomClientMap;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomMatcher;
import com.ixmemex.evlador.process.ProcessMatcher;
import com.ixmemex.evlador.titleparser.TitleParserRegistry;
import com.ixmemex.evlador.translations.Translations;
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

public class HudDiagnostics {

    private final JFrame frame;
    private final HudDiagnosticsPanel panel = new HudDiagnosticsPanel();
    private final HudDiagnosticsModel model = panel.getModel();
    /**
     * Lets the first show go through WindowHelper.packAndShow; later calls only toggle visibility.
     */
    private boolean firstShow = true;

    public HudDiagnostics() {
        frame = new JFrame(Translations.translate("headupdisplaydiagnostics.title"));
        frame.getRootPane().putClientProperty("Window.style", "small");
        WindowHelper.makeUtilityFrame(frame);
        frame.getContentPane().add(panel.getContentPanel());
        frame.pack();
        // The minimum size is half the packed preferred size in each direction, e.g. 800x600
        // preferred gives 400x300.
        frame.setMinimumSize(new Dimension(frame.getPreferredSize().width / 2, frame.getPreferredSize().height / 2));
        // A null reference centres the frame on the screen.
        frame.setLocationRelativeTo(null);
        WindowHelper.bindEscapeKey(frame);
        panel.setDiagnostics(this);
    }

    public static void main(String[] args) {
        AppStartup.initialize();
        HudDiagnostics hudDiagnostics = new HudDiagnostics();
        hudDiagnostics.setFrameVisible(true);
    }

    public static List<OsWindow> collectWindowDiagnostics() {
        Log.info("getting poker room diagnostics");
        ProcessIdToPokerRoomClientMap processIdToPokerRoomClientMap = PidScanner.getInstance().getProcessIdToPokerRoomClientMap();
        // Skip our own process's windows.
        long selfPid = ProcessHandle.current().pid();
        List<OsWindow> result = new ArrayList<>();
        // Converts each window from the hud package's OsWindow into the diagnostics OsWindow row
        // type, which has the same simple name.
        for (com.ixmemex.evlador.hud.OsWindow window : WindowManager.getInstance().getAllWindows()) {
            long ownerPid = window.getOwnerPid();
            if (ownerPid == selfPid) {
                continue;
            }
            // Windows whose process matches no poker-room client get a null network, and both
            // table checks are then false without consulting a title parser.
            PokerRoomClient client = PokerRoomMatcher.findByProcess(ownerPid, window.getOwnerName(), processIdToPokerRoomClientMap);
            PokerNetwork network = (client != null) ? client.getNetwork() : null;
            boolean isPokerTable = network != null && TitleParserRegistry.getParser(network).isCandidateWindow(window.getTitle(), window.getBoundsRect());
            boolean isPossibleTournamentTable = network != null && TitleParserRegistry.getParser(network).isTournament(window.getTitle());
            long windowId = window.getWindowId();
            Point position = window.getBounds().getLocation();
            Dimension size = window.getBounds().getSize();
            String title = window.getTitle();
            String ownerName = window.getOwnerName();
            boolean isIos = ProcessMatcher.test(ownerPid);
            result.add(new OsWindow(ownerPid, windowId, ownerName, title, position, size, network, isPokerTable, isPossibleTournamentTable, isIos));
            Log.info("hud-diagnostic window: pid=" + ownerPid
                    + " owner=\"" + ownerName + "\""
                    + " network=" + (network == null ? "unrecognised" : network.getText())
                    + " title=\"" + title + "\""
                    + " bounds=" + size.width + "x" + size.height + "@" + position.x + "," + position.y
                    + (isIos ? " ios=true" : ""));
        }
        Log.info("Found " + result.size() + " windows in total");
        return result;
    }

    public void refreshAsync() {
        new SwingWorker<List<OsWindow>, Void>() {
            @Override
            protected List<OsWindow> doInBackground() {
                // Runs off the event thread, so the window scan does not block the UI.
                return collectInBackground();
            }

            protected List<OsWindow> collectInBackground() {
                return collectWindowDiagnostics();
            }

            @Override
            protected void done() {
                try {
                    // done runs on the event thread, so the model is updated there. get rethrows
                    // any failure of the background scan, which is only logged, and the model
                    // keeps its previous rows.
                    model.setWindows(get());
                }
                catch (InterruptedException | ExecutionException e) {
                    Log.error("Update table error", e);
                }
            }
        }.execute();
    }

    public void setFrameVisible(boolean b) {
        if (firstShow && b) {
            WindowHelper.packAndShow(frame);
            firstShow = false;
        }
        else {
            frame.setVisible(b);
        }
        // Refreshes on every call, including when the frame is being hidden.
        refreshAsync();
    }
}
