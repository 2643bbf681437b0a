/*
 * Swing action that starts AI analysis of the hands selected in a recent-hands table, gated by
 * preferences and by SharkScope search availability. actionPerformed gets the table from
 * getSelectedTable. A single selected row only refreshes that selection. Several rows go through
 * confirmAnalysis, then a yes/cancel dialog, and then showSelectedHands on the table.
 * confirmAnalysis and isHandEligible are static so other callers can apply the same gates.
 * isAnalysisEnabled repeats the condition the constructor uses to pick its label.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopeAccess;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.gui.tables.RecentHandsTable;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class AiHandAnalysisAction extends TableSelectionAction {

    private AtomicInteger handsCounter = null;
    private AtomicInteger analysisCounter = null;
    public static final int MAX_HANDS_PER_ANALYSIS = 100;
    /**
     * Searches one hand is counted as using; confirmAnalysis multiplies the hand count by this
     * when comparing against the remaining search budget.
     */
    private static final int SEARCHES_PER_HAND = 5;

    public AiHandAnalysisAction() {
        // The label is chosen once, from the same condition as isAnalysisEnabled, so it reflects
        // the preference as it was when the action was built.
        super(AppConstants.AI_ANALYSIS_ALWAYS_ENABLED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)
                ? Translations.get("action.ai.handanalysis.text")
                : Translations.get("action.ai.handanalysis.text.sharkscope"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        setEnabled(false);
    }

    public static boolean isAnalysisEnabled() {
        return AppConstants.AI_ANALYSIS_ALWAYS_ENABLED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED);
    }

    /**
     * Returns true if the hand exists, has a start time, the AI hand analysis disclaimer
     * has been accepted, and the hand's network matches none of the rooms in
     * {@link PokerRoomInfo#getAllRooms()}.
     */
    public static boolean isHandEligible(final Hand hand) {
        if (hand == null || hand.getStartTime() == null) {
            return false;
        }
        if (Preferences.getInt(UserDefaults.HUD_AI_HAND_ANALYSIS_DISCLAIMER_ACCEPTED) <= 0) {
            return false;
        }
        for (PokerRoomInfo pokerRoomInfo : PokerRoomInfo.getAllRooms()) {
            if (hand.getPokerNetwork() == pokerRoomInfo.getPokerNetwork()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Return true if this count of hands can be analyzed as a group, given SharkScope access;
     * otherwise shows a message and returns false.
     */
    public static boolean confirmAnalysis(final Window parent, final int handCount) {
        if (!isAnalysisEnabled() || handCount <= 0) {
            return false;
        }
        // Access problems are reported before any size limit. The block's constant name,
        // lowercased with Locale.ROOT so the result does not depend on the default locale, forms
        // the suffix of the translation key.
        SharkScopeAccess.Block block = SharkScopeAccess.checkAccess(SharkScopeAccess.Need.SEARCHES);
        if (block != SharkScopeAccess.Block.NONE) {
            MessageDialogs.showError(parent, Translations.get("sharkscope.block." + block.name().toLowerCase(Locale.ROOT)), "", Translations.get("button.close"));
            return false;
        }
        if (handCount > MAX_HANDS_PER_ANALYSIS) {
            MessageDialogs.showError(parent, Translations.get("summary.recenthands.ai.analysis.limit"), "", Translations.get("button.close"));
            return false;
        }
        Integer remaining = Launcher.getInstance().getMainFrameController().getSearchesLeft();
        // A reserve of 10 searches is kept. With 300 remaining, 58 hands need 290 and pass, while
        // 59 hands need 295 and are refused. A null count skips this check entirely.
        if (remaining != null && handCount * SEARCHES_PER_HAND > remaining.intValue() - 10) {
            MessageDialogs.showError(parent, Translations.get("summary.recenthands.ai.analysis.limit.remaining", remaining), "", Translations.get("button.close"));
            return false;
        }
        return true;
    }

    @Override
    public synchronized void actionPerformed(final ActionEvent e) {
        if (!isAnalysisEnabled()) {
            Log.info("AI Analysis not enabled yet.");
            return;
        }
        final RecentHandsTable table = getSelectedTable();
        if (table == null) {
            return;
        }
        final int num = table.getSelectedRowCount();
        if (num == 0) {
            return;
        }
        // A single row needs no confirmation or search check; the table just refreshes its
        // selection on a later pass of the event queue.
        if (num == 1) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    table.refreshSelection();
                }
            });
            return;
        }
        if (!confirmAnalysis(SwingUtilities.getWindowAncestor(table), num)) {
            return;
        }
        // The confirmation dialog opens on a later pass of the event queue. Only a yes answer
        // reaches showSelectedHands; cancelling only logs.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (!MessageDialogs.confirmQuestion(table.getParent(), Translations.get("summary.recenthands.ai.analysis.confirm.message", num),
                        Translations.get("summary.recenthands.ai.analysis.confirm.submessage"), Translations.get("button.yes"), Translations.get("button.cancel"))) {
                    Log.info("Cancelled AI Analysis retrievals - action.");
                    return;
                }
                table.showSelectedHands();
            }
        });
    }

}
