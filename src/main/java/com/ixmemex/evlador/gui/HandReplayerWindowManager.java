/*
 * Singleton front for the shared hand replayer frame. showHand fetches a hand's history text
 * through the database task queue off the event thread, then loads it into the replayer and shows
 * it at a given street and action. The other methods pass window and HUD requests straight to the
 * frame.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.StatisticsQueries;
import com.ixmemex.evlador.replayer.HandReplayerFrame;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.evlador.parser.logger.Log;

import java.awt.Frame;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.SwingWorker;

public class HandReplayerWindowManager {

    /**
     * Obtained when INSTANCE is built during class initialization, so every caller drives the same
     * frame.
     */
    private final HandReplayerFrame replayer = HandReplayerFrame.getInstance();
    private static final HandReplayerWindowManager INSTANCE = new HandReplayerWindowManager();

    private HandReplayerWindowManager() {
    }

    public static HandReplayerWindowManager getInstance() {
        return INSTANCE;
    }

    public void showHand(final int handId, final int x, final int y, final String tableName) {
        // doInBackground runs on a worker thread and blocks there on the database future. done
        // runs on the event dispatch thread, which is why the frame is touched only from
        // displayHand.
        new SwingWorker<String, Object>() {

            private String loadHandText() throws InterruptedException, ExecutionException {
                Callable<String> databaseTask = () -> StatisticsQueries.getInstance().findHandHistoryText(handId);
                // The lookup is queued on DatabaseServer with HIGH priority instead of running on
                // this thread, and get waits until it finishes or fails.
                Future<String> future = DatabaseServer.getInstance().submit(databaseTask, DatabaseTaskPriority.HIGH);
                return future.get();
            }

            @Override
            protected String doInBackground() throws InterruptedException, ExecutionException {
                return loadHandText();
            }

            @Override
            protected void done() {
                try {
                    // get does not block here because done runs after the background step has
                    // ended. An interruption is dropped silently, and a failed lookup arrives
                    // wrapped in ExecutionException and is logged.
                    String handText = get();
                    displayHand(handText, x, y, tableName);
                } catch (InterruptedException ignored) {
                } catch (ExecutionException e) {
                    Log.error("Failed to load hand history text");
                    Log.error(e);
                }
            }
        }.execute();
    }

    private void displayHand(String handText, int x, int y, String tableName) {
        // A parse failure only logs and leaves the frame as it was. On success, x and y become the
        // start street and start action, and an iconified window is restored before it is shown.
        boolean success = replayer.loadHand(handText, tableName);
        if (success) {
            replayer.getReplayOptions().setStartStreet(x);
            replayer.getReplayOptions().setStartAction(y);
            if (replayer.getState() == Frame.ICONIFIED) {
                replayer.setState(Frame.NORMAL);
            }
            replayer.setVisible(true);
        } else {
            Log.error("Cannot show hand due to hand parsing error.");
        }
    }

    public void showWindow() {
        replayer.setVisible(true);
    }

    public void hideWindow() {
        replayer.hideWindow();
    }

    public void closeWindow() {
        replayer.disposeWindow();
    }

    public void bringToFront() {
        replayer.bringToFront();
    }

    public boolean isHudEnabled() {
        return replayer.getReplayOptions().isHudEnabled();
    }

    public void setHudEnabled(boolean b) {
        replayer.getReplayOptions().setHudEnabled(b);
    }
}
