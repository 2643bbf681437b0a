/*
 * Opens a stored hand in a replayer window, preferring the web replayer when its screen flag is on
 * and falling back to the Swing HandReplayerFrame otherwise. loadAndShow fetches the hand text
 * through the database task service on a SwingWorker thread, then shows it from done() on the
 * event thread. The single eagerly created instance holds the Swing frame for its whole life,
 * while the web bridge is a lazily created static shared by showHand and reset. hideWindow,
 * disposeWindow, bringToFront, isCardsVisible and setAutoplay act on the Swing frame only.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.replayer.HandLoader2;
import com.ixmemex.evlador.replayer.HandReplayerFrame;
import com.ixmemex.evlador.services.DatabaseQueryService;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.web.ReplayerBridge;
import com.ixmemex.evlador.web.WebScreen;
import com.ixmemex.evlador.web.WebScreenFlags;
import com.evlador.parser.logger.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

public class HandReplayerLauncher {
    private final HandReplayerFrame replayer;
    private static final HandReplayerLauncher INSTANCE = new HandReplayerLauncher();

    private HandReplayerLauncher() {
        replayer = HandReplayerFrame.getInstance();
    }

    public static HandReplayerLauncher getInstance() {
        return INSTANCE;
    }

    public void loadAndShow(final int handIndex, final int startStreet, final int startAction, final String defaultHeroName) {
        // load hand off the AWT event thread
        SwingWorker<String, Void> swingWorker = new SwingWorker<String, Void>() {
            @Override
            protected String doInBackground() throws InterruptedException, ExecutionException {
                return loadHandText();
            }

            private String loadHandText() throws InterruptedException, ExecutionException {
                Callable<String> callable = () -> DatabaseQueryService.getInstance().getChipTypeName(handIndex);
                // The query is queued at HIGH priority, and get() blocks this worker thread until
                // the query has run. A failure inside the query reaches done as an
                // ExecutionException.
                return DatabaseTaskService.getInstance().submitCallable(callable, DatabaseTaskPriority.HIGH).get();
            }

            @Override
            protected void done() {
                try {
                    // The fetched string is passed to showHand as the hand text. If the wait was
                    // interrupted, nothing is shown; if the load failed, the failure is only
                    // logged.
                    String handText = get();
                    showHand(handText, startStreet, startAction, defaultHeroName, handIndex);
                } catch (InterruptedException e) {
                    // do nothing
                } catch (ExecutionException e) {
                    Log.error("Failed to load hand history text");
                    Log.error(e);
                }
            }
        };
        swingWorker.execute();
    }

    /** The web replayer, created on first use while its screen is enabled. */
    private static ReplayerBridge replayerWindow = null;

    /**
     * synchronized guards the lazy creation so that concurrent callers share one bridge. The
     * method returns null when the web replayer flag is off or openWindow returns null, which
     * sends callers to the Swing frame.
     */
    private static synchronized ReplayerBridge obtainReplayerWindow() {
        if (!WebScreenFlags.isEnabled(WebScreen.REPLAYER)) {
            return null;
        }
        if (replayerWindow == null) {
            replayerWindow = new ReplayerBridge();
        }
        return replayerWindow.openWindow() == null ? null : replayerWindow;
    }

    private void showHand(String handText, final int startStreet, final int startAction, String defaultHeroName, final int handIndex) {
        ReplayerBridge bridge = obtainReplayerWindow();
        if (bridge != null) {
            com.evlador.parser.model.Hand hand = HandLoader2.loadHand(handText, defaultHeroName);
            if (hand == null) {
                Log.error("Cannot show hand due to hand parsing error.");
                return;
            }
            // isCardsVisible reads the Swing frame's replay options even on this path, so the web
            // replayer follows the Swing frame's card-visibility setting.
            bridge.load(hand, startStreet, startAction, isCardsVisible(), handText, handIndex);
            javax.swing.JFrame window = bridge.getWindow();
            if (window != null) {
                // An iconified window is restored to NORMAL before it is made visible and raised.
                if (window.getState() == javax.swing.JFrame.ICONIFIED) {
                    window.setState(javax.swing.JFrame.NORMAL);
                }
                window.setVisible(true);
                window.toFront();
            }
            return;
        }
        // On the Swing fallback, loadHand reports a parse failure as false. The start street and
        // action are written into the frame's replay options only after a successful load.
        if (!replayer.loadHand(handText, defaultHeroName)) {
            Log.error("Cannot show hand due to hand parsing error.");
            return;
        }
        replayer.getReplayOptions().setStartStreet(startStreet);
        replayer.getReplayOptions().setStartAction(startAction);
        if (replayer.getState() == JFrame.ICONIFIED) {
            replayer.setState(JFrame.NORMAL);
        }

        replayer.setVisible(true);
    }

    public void hideWindow() {
        replayer.hideWindow();
    }

    public void disposeWindow() {
        replayer.disposeWindow();
    }

    public void reset() {
        // When the web replayer is available, reset asks it to show its analysis instead of
        // resetting the Swing frame; reaching it also goes through openWindow.
        ReplayerBridge bridge = obtainReplayerWindow();
        if (bridge != null) {
            bridge.requestShowAnalysis();
            return;
        }
        replayer.reset();
    }

    public void bringToFront() {
        replayer.bringToFront();
    }

    public boolean isCardsVisible() {
        return replayer.getReplayOptions().isCardsVisible();
    }

    public void setAutoplay(boolean autoPlay) {
        replayer.setAutoplay(autoPlay);
    }
}
