/*
 * Handles a click on the AI analysis control of a HandHistoryTextPanel by writing straight into
 * the panel's package-visible fields. It refreshes the permission flag, and on refusal shows the
 * forbidden message and returns; otherwise it shows the running message, leaves only the AI view
 * button selected, opens a wait dialog and hands itself and the dialog to an AIAnalysisWorker. The
 * flag is stored before the worker starts.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.forms.IndefiniteWaitDialog;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AIAnalysisAction extends AbstractAction {

    final HandHistoryTextPanel panel;

    AIAnalysisAction(HandHistoryTextPanel panel, String name) {
        super(name);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {

        // Re-checks permission on each click and stores it; the worker reads canDoAIAnalysis
        // later.
        panel.canDoAIAnalysis = panel.isAIAnalysisAllowed();
        if (!panel.canDoAIAnalysis) {
            panel.analysisAITextArea.setText(Messages2.getMessage("handreplayer.ai.analysis.forbidden"));
            panel.requestFocusInWindow();
            // On refusal the message is shown in the AI card and no worker starts.
            panel.selectCard("AI_ANALYSIS");
            return;
        }

        // The vote box is hidden before each new run begins.
        panel.voteBox.setVisible(false);
        // 1. Show message "AI analysis is running"
        panel.analysisAITextArea.setText(Messages2.getMessage("handreplayer.ai.performing.analysis"));
        panel.analysisAITextArea.repaint();


        // Makes the AI view the only selected view button.
        panel.formattedButton.setSelected(false);
        panel.rawTextButton.setSelected(false);
        panel.twoPlusTwoButton.setSelected(false);
        panel.handAnalysisAIButton.setSelected(true);

        // A non-modal, always-on-top wait dialog so the UI stays usable; the worker's done() stops
        // and disposes it.
        IndefiniteWaitDialog card = IndefiniteWaitDialog.createForComponent(panel.cards, "AI Analysis", Messages2.getMessage("handreplayer.ai.performing.analysis"));
        card.pack();
        card.setAlwaysOnTop(true);
        card.setModal(false);
        card.setVisible(true);
        card.start();

        AIAnalysisWorker worker = new AIAnalysisWorker(this, card);
        worker.execute();

    }



}
