/*
 * Menu action bound to the platform menu key plus G that starts disabled. When run with the AI
 * analysis preference on, it asks the hand history table to refresh its navigation on the Swing
 * event thread.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.tables.HandHistoryTable;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.evlador.parser.logger.Log;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class HandAnalysisAction extends TableAction {

    public HandAnalysisAction() {
        // The label is picked once, at construction, from the AppSettings flag and the stored
        // preference, so later preference changes do not relabel the action.
        super(AppSettings.SHARKSCOPE_AUTHENTICATED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED) ?
                Messages2.getMessage("action.ai.handanalysis.text") :
                Messages2.getMessage("action.ai.handanalysis.text.sharkscope"));
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        setEnabled(false);
    }

    @Override
    public synchronized void actionPerformed(ActionEvent e) {
        // Without the preference the action only logs and returns; the table is not touched.
        if (!Preferences.getBoolean(UserDefaults.AI_ANALYSIS_ENABLED)) {
            Log.info("AI Analysis not enabled yet.");
            return;
        }
        final HandHistoryTable handHistoryTable = getTable();
        if (handHistoryTable != null) {
            SwingUtilities.invokeLater(() -> handHistoryTable.refreshNavigation());
        }
    }
}
