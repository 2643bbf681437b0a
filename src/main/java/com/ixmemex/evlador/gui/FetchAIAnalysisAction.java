/*
 * Turns a click into a background AI analysis of the panel's hand. It stores the permission result
 * first, shows a refusal in the AI card and stops when analysis is denied, and otherwise resets
 * the AI view, opens a progress dialog and starts a FetchAIAnalysisWorker that receives both this
 * action and the dialog. The worker reaches the panel only through this action's panel field.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.forms.ProgressDialog2;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that starts an AI analysis of the hand shown in the panel; it works directly on the
 * panel's package-visible fields.
 */
class FetchAIAnalysisAction extends AbstractAction {
    final HandHistoryTextPanel panel;

    FetchAIAnalysisAction(HandHistoryTextPanel panel, String name) {
        super(name);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Permission is re-checked on every click and cached on the panel, because the background
        // worker reads canDoAIAnalysis again before calling the service.
        panel.canDoAIAnalysis = panel.isAIAnalysisAllowed();

        // When analysis is not allowed, the refusal message goes into the same text area and its
        // card is shown, so the user sees why nothing happened.
        if (!panel.canDoAIAnalysis) {
            panel.analysisAITextArea.setText(Translations.getString("handreplayer.ai.analysis.forbidden"));
            panel.requestFocusInWindow();
            panel.selectCard("AI_ANALYSIS");
            return;
        }

        // The vote box is hidden until a new analysis arrives, so it never refers to an earlier
        // result.
        panel.voteBox.setVisible(false);

        // The text area is emptied rather than given a waiting message; the waiting text appears
        // only in the dialog.
        panel.analysisAITextArea.setText("");
        panel.analysisAITextArea.repaint();
        // Only the AI analysis toggle stays selected, which keeps the view buttons in step with
        // the card shown.
        panel.formattedButton.setSelected(false);
        panel.rawTextButton.setSelected(false);
        panel.twoPlusTwoButton.setSelected(false);
        panel.handAnalysisAIButton.setSelected(true);
        // The dialog is placed over panel.cards, and startProgress runs only after it is visible.
        ProgressDialog2 importDialog = ProgressDialog2.create(panel.cards, "AI Analysis", Translations.getString("handreplayer.ai.performing.analysis"));
        importDialog.pack();
        importDialog.setAlwaysOnTop(true);
        // The dialog is non-modal so this handler returns at once; a modal dialog would block the
        // event thread before the worker could start.
        importDialog.setModal(false);
        importDialog.setVisible(true);
        importDialog.startProgress();

        // The analysis runs on a SwingWorker thread, and the worker's done() closes this dialog.
        new FetchAIAnalysisWorker(this, importDialog).execute();
    }
}
