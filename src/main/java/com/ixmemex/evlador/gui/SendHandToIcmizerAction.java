/*
 * Sends one hand's history text to ICMIZER for analysis and reports the outcome in dialogs. The
 * menu action reads the current table selection and proceeds only when exactly one hand is
 * selected. The static method, also callable directly, picks a client by operating system, checks
 * that ICMIZER is running, and then offers a web page, shows a status error, or submits the hand.
 * Any exception along the way is logged with the hand id and shown to the user.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.tables.RecentHandsTable;
import com.ixmemex.evlador.icmizer.AnalysisResult;
import com.ixmemex.evlador.icmizer.ErrorResults;
import com.ixmemex.evlador.icmizer.ICMIZERStatus;
import com.ixmemex.evlador.icmizer.IcmizerBase;
import com.ixmemex.evlador.icmizer.IcmizerService;
import com.ixmemex.evlador.icmizer.MacIcmizerClient;
import com.ixmemex.evlador.replayer.HandLoader;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.BrowserUtil;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.SystemUtils;

public class SendHandToIcmizerAction extends TableSelectionAction {

    public SendHandToIcmizerAction() {
        super(Translations.translate("action.send.hand.to.icmizer"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        RecentHandsTable table = getSelectedTable();
        if (table == null) {
            return;
        }

        // With no selection or several hands selected, nothing happens.
        List<Integer> indexes = table.getSelectedHandIds();
        if (indexes == null || indexes.size() != 1) {
            return;
        }

        sendHandToIcmizer(Launcher.getInstance().getMainFrame(), indexes.get(0));
    }

    public static void sendHandToIcmizer(Window parent, int id) {

        // The click is logged before any checks, so it is counted even when ICMIZER is
        // unavailable.
        IcmizerBase.logClick("hand");

        try {
            IcmizerBase icmizerService;
            // Only Windows has the named-pipe client; elsewhere ICMIZER is reached over HTTP on
            // localhost. Both are used only through the IcmizerBase interface.
            if (!SystemUtils.IS_OS_WINDOWS) {
                icmizerService = MacIcmizerClient.getInstance();
            } else {
                icmizerService = IcmizerService.getInstance();
            }
            // The hand is loaded before the status check, so a load failure reaches the catch
            // block even when ICMIZER is not running.
            Hand hand = HandLoader.loadHand(id);
            ICMIZERStatus status = icmizerService.getStatus();

            if (status != ICMIZERStatus.RUNNING) {
                AnalysisResult r = ErrorResults.forStatus(status);
                // Not installed and not running get a question dialog offering to open a web page;
                // any other status that is not running shows the message and title from
                // ErrorResults.
                if (status == ICMIZERStatus.NOT_INSTALLED || status == ICMIZERStatus.NOT_RUNNING) {
                    String message = status == ICMIZERStatus.NOT_INSTALLED ?
                            Translations.translate("handreplayer.icmizer.not.installed") :
                            Translations.translate("handreplayer.icmizer.not.running");
                    if (MessageDialogs.confirmQuestion(parent,
                            message + "<br>" + Translations.translate("handreplayer.icmizer.note") + "<br>",
                            Translations.translate("handreplayer.icmizer.url"),
                            Translations.translate("button.open.link"), Translations.translate("button.close"))) {
                        IcmizerBase.logWebLink();
                        BrowserUtil.open("https://www.icmizer.com/icmizer-sharkscope-desktop/?source=sc&product=both");
                    }
                    return;
                } else {
                    JOptionPane.showMessageDialog(parent, r.getMessage(), r.getTitle(), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            // A non-null result is always shown: warnings in a warning dialog and anything else as
            // an error. A null result gets a generic error message.
            AnalysisResult result = icmizerService.analyzeHand(hand.getHandHistoryText(), hand.getPokerNetwork());
            if (result != null) {
                if (result.isWarning()) {
                    MessageDialogs.showWarning(parent, result.getMessage(), result.getTitle(), Translations.translate("button.ok"));
                } else {
                    JOptionPane.showMessageDialog(parent, result.getMessage(), result.getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            } else {
                JOptionPane.showMessageDialog(parent, "ICIMIZER unknown error", "ICIMIZER Unknown error", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            // Catches everything, including a failed hand load, and shows the exception message to
            // the user.
            Log.error("ICMIZER: " + id, e);
            MessageDialogs.showError(parent, "Unable to send hand to ICMIZER, error: " + e.getMessage(), "", Translations.translate("button.ok"));
        }
    }
}
