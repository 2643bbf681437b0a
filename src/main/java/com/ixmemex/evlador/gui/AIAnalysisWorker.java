/*
 * Runs a SharkScope AI hand analysis off the Swing event thread and then updates the panel reached
 * through the action. doInBackground hands off to performAnalysis, which disables the fetch
 * button, resets the request id, exports the hand as anonymised JSON, records folded players,
 * sends the hand to the service, stores the request id and raw response, de-anonymises the summary
 * and posts the card update back to the event thread. done then closes the wait dialog, either
 * marks the analysis as received or writes the error text, and re-enables the button in both
 * cases. All results pass through fields on action.panel.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.forms.IndefiniteWaitDialog;
import com.ixmemex.evlador.sharkscope.ConversionSettings;
import com.ixmemex.evlador.sharkscope.HandHistoryExporter;
import com.ixmemex.evlador.sharkscope.SharkScopeAIAnalysis;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.logger.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

class AIAnalysisWorker extends SwingWorker<Void, Void> {

    final IndefiniteWaitDialog card;
    final AIAnalysisAction action;

    AIAnalysisWorker(AIAnalysisAction aiAnalysisAction, IndefiniteWaitDialog card) {
        this.action = aiAnalysisAction;
        this.card = card;
    }

    protected Void performAnalysis() throws Exception {

        // Disabled until done() runs; done() re-enables it on success and on failure.
        SwingUtilities.invokeLater(() -> action.panel.fetchAIAnalysisButton.setEnabled(false));

        // -1 stands for no request; it stays so if the guard below fails or the service call
        // throws before an id is stored.
        action.panel.handAnalysisRequestId = -1;

        SharkScopeAIAnalysis analysis = null;

        // 2. Take source hand history
        // 3. Anonymise it using SharkScope anonymization algorithm but remember who was removed from the hand
        if (action.panel.sharkScopeHandAnonymizer.hasRawHandText() && action.panel.canDoAIAnalysis) {
            try {
                String handHistoryAnonymized = HandHistoryExporter.toJson(action.panel.hand, new ConversionSettings(true));
                List<String> foldedPlayers = HandHistoryExporter.getFoldedPlayers();
                Map<String, Boolean> folds = new HashMap<>();
                if (foldedPlayers != null && !foldedPlayers.isEmpty()) {
                    for (String playerName : foldedPlayers) {
                        // Each folded name is resolved through findPlayer and keyed by that
                        // player's getName() with value true, so repeated names collapse into one
                        // entry.
                        folds.put(HandHistoryExporter.findPlayer(playerName).getName(), true);
                    }
                }
                analysis = SharkScopeService.getInstance().analyseHand(handHistoryAnonymized);
                action.panel.handAnalysisRequestId = analysis.getRequestId();
                action.panel.voteAnalysisText = analysis.getOriginalAnalysisResponse();

                publish();

                if (analysis != null && analysis.getSummary() != null) {
                    HandHistoryExporter.deanonymizeAnalysis(analysis);
                }

                // These Swing calls are posted to the event thread.
                final SharkScopeAIAnalysis result = analysis;
                SwingUtilities.invokeLater(() -> {
                    action.panel.fillUpAndShowHandAIAnalysisCard(result, folds, true);
                    action.panel.voteBox.setVisible(true);
                });

            } catch (Exception e) {
                // get() in done() rethrows this wrapped in an ExecutionException, and that
                // exception's message is what ends up in the text area.
                throw new Exception("Error during AI analysis: " + e.getMessage(), e);
            }
        } else {
            // Nothing is thrown here, so done() takes its success branch: the dialog closes and
            // receivedAIAnalysis becomes true without any card being shown.
            Log.error("Raw hand text is empty in SharkScope AI Hand analysis or cannot do AI analysis.");
        }

        return null;
    }

    @Override
    protected void done() {
        try {
            get();
            card.stop();
            card.setVisible(false);
            card.dispose();
            action.panel.receivedAIAnalysis = true;
            action.panel.fetchAIAnalysisButton.setEnabled(true);
        } catch (Exception e) {
            Log.error("Error occurred while performing AI analysis", e);
            // Both branches stop, hide and dispose the wait dialog before touching the panel.
            card.stop();
            card.setVisible(false);
            card.dispose();
            action.panel.analysisAITextArea.setText(Messages2.getMessage("handreplayer.ai.error.occurred") + " (" + e.getMessage() + ")");
            action.panel.fetchAIAnalysisButton.setEnabled(true);
        }
    }

    @Override
    protected Void doInBackground() throws Exception {
        return performAnalysis();
    }
}
