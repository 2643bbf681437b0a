/*
 * Receives row-count updates as a Consumer, updates the toolbar every time, and then schedules a
 * view refresh on the Swing event thread. No refresh is scheduled if the main frame is hidden, if
 * auto-refresh is turned off, or while a large load is still queued.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.Services;

import java.util.function.Consumer;

import javax.swing.SwingUtilities;

public class AutoRefreshListener implements Consumer {

    private static final int ROW_THRESHOLD = 1000;

    public void onRefreshCount(final Integer rowCount) {
        final MainPanel mainPanel = Launcher.getInstance().getMainFrameController();
        mainPanel.getToolbar().update();
        if (!mainPanel.getFrame().isVisible()) {
            return;
        }

        if (!Preferences.getBoolean(UserDefaults.AUTO_REFRESH)) {
            return;
        }

        final int filesLeftToLoad = Services.getInstance().getLoader().getQueue().getPendingFiles().size();
        // For example, 1500 rows with 2 pending files skips the refresh, while 1500 rows with 1
        // pending file, or 800 rows with any queue, refreshes.
        if ((rowCount > ROW_THRESHOLD) && (filesLeftToLoad >= 2)) {
            return;
        }

        SwingUtilities.invokeLater(() -> Launcher.getInstance().getMainFrameController().refreshView());
    }

    @Override
    public void accept(Object refreshCount) {
        // The raw Consumer is cast here, so a non-Integer argument throws ClassCastException.
        onRefreshCount((Integer) refreshCount);
    }

}
