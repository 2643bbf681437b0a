/*
 * Consumer callback for finished imports: it refreshes the status bar, then schedules a refresh of
 * the selected screen on the Swing event thread. The screen refresh happens only when the main
 * frame is visible, auto-refresh is on in preferences, and the batch is not a large one with more
 * files still queued.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.Services;

import java.util.function.Consumer;

import javax.swing.SwingUtilities;

public class AutoRefreshListener implements Consumer {
    private static final int MAX_REFRESH_DELAY_MS = 1000;

    public void refreshIfNeeded(Integer importedFiles) {
        MainWindow controller = Launcher.getInstance().getMainFrameController();
        // The status bar counts refresh on every call, even when the screen itself will not refresh.
        controller.getStatusBar().refresh();
        if (!controller.getFrame().isVisible()) {
            return;
        }

        if (!Preferences.getBoolean(UserDefaults.AUTO_REFRESH)) {
            return;
        }

        int queueRemainedItems = Services.getInstance().getLoader().getLoader().getFileQueue().size();
        // The screen is skipped only when more than 1000 files came in and at least 2 remain in
        // the loader's queue. For example, 1500 files with 1 left queued still refreshes.
        if ((importedFiles.intValue() > MAX_REFRESH_DELAY_MS) && queueRemainedItems >= 2) {
            return;
        }

        SwingUtilities.invokeLater(
                () -> Launcher.getInstance().getMainFrameController().refreshSelectedScreen()
        );
    }

    @Override
    public void accept(Object importedFiles) {
        refreshIfNeeded((Integer) importedFiles);
    }
}
