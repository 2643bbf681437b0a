/*
 * Runs one AI hand analysis for FetchAIAnalysisAction off the event thread and then restores the
 * UI. doInBackground calls runAiAnalysis, which hides the fetch button, calls the controller's
 * analyzeHand and fills the AI card on the event thread before returning; done() then closes the
 * progress dialog and re-enables the button on either outcome. State is shared through the panel's
 * fields: canDoAIAnalysis and the raw hand text gate the call, and handAnalysisRequestId,
 * voteAnalysisText and receivedAIAnalysis record its result.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.forms.ProgressDialog2;
import com.ixmemex.evlador.sharkscope.SharkScopeAIAnalysis;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Background worker for one AI hand analysis; it owns the progress dialog and must close it on
 * both success and failure.
 */
class FetchAIAnalysisWorker extends SwingWorker<Void, Void> {
    final ProgressDialog2 progressDialog;
    final FetchAIAnalysisAction action;

    FetchAIAnalysisWorker(FetchAIAnalysisAction action, ProgressDialog2 progressDialog) {
        this.action = action;
        this.progressDialog = progressDialog;
    }

    /**
     * Runs off the event thread and is called only from doInBackground().
     */
    protected Void runAiAnalysis() throws IOException {
        // The fetch button is disabled and hidden for the whole request so that no second analysis
        // can start; done() restores it on both paths.
        SwingUtilities.invokeLater(() -> {
            action.panel.fetchAIAnalysisButton.setEnabled(false);
            action.panel.fetchAIAnalysisButton.setVisible(false);
        });
        // -1 means no request id yet; it stays -1 if the service call throws or is skipped.
        action.panel.handAnalysisRequestId = -1;
        SharkScopeAIAnalysis aiHandAnalysis = null;
        // Both the raw hand text and the permission flag cached by the action are checked again
        // here on the worker thread.
        if (action.panel.sharkScopeHandAnonymizer.hasRawHandText() && action.panel.canDoAIAnalysis) {
            try {
                // Raw map handed to analyzeHand and then to the card builder; it starts empty on
                // every run.
                Map participantNames = new HashMap();
                aiHandAnalysis = SharkScopeController.getInstance().analyzeHand(action.panel.hand, participantNames);
                // The id replaces -1 only when analyzeHand returned a result; a null result throws
                // here and lands in the catch below.
                action.panel.handAnalysisRequestId = aiHandAnalysis.getRequestId();
                // Vote text from an earlier analysis is cleared before the new card is shown.
                action.panel.voteAnalysisText = "";
                // publish sends an empty chunk, and this class does not override process().
                publish();
                // A final copy is needed because aiHandAnalysis is reassigned and so cannot be
                // captured by the lambda.
                final SharkScopeAIAnalysis analysis = aiHandAnalysis;
                // invokeAndWait blocks this thread until the card is filled and the vote box
                // shown, so done() runs only after that; an exception thrown inside it comes back
                // here and is caught below.
                SwingUtilities.invokeAndWait(() -> {
                    action.panel.fillUpAndShowHandAIAnalysisCard(analysis, participantNames, true);
                    action.panel.voteBox.setVisible(true);
                });
                // Refreshing the main frame is queued on the event thread because this code runs
                // on the worker thread.
                SwingUtilities.invokeLater(() -> Launcher.getInstance().getMainFrameController().refreshSelectedScreen());
            } catch (Exception e) {
                // Any failure becomes an IOException that get() rethrows in done(). Only the
                // message is kept, and done() shows it to the user.
                throw new IOException("Error during AI analysis: " + e.getMessage());
            }
        } else {
            // Skipping only logs, and done() then takes the success path, so receivedAIAnalysis is
            // set even though no analysis was fetched.
            Log.error("Raw hand text is empty in SharkScope AI Hand analysis or cannot do AI analysis.");
        }

        // Nothing is returned; done() calls get() only to bring out a failure.
        return null;
    }

    @Override
    protected void done() {
        // done() runs on the event thread. get() rethrows a failure from the background work,
        // wrapped in an ExecutionException, so the catch block handles errors.
        try {
            get();
            // The dialog is stopped, hidden and disposed on both branches, so it never outlives
            // the worker.
            this.progressDialog.stopProgress();
            this.progressDialog.setVisible(false);
            this.progressDialog.dispose();
            // Set only after get() returns without an exception.
            action.panel.receivedAIAnalysis = true;
            action.panel.fetchAIAnalysisButton.setEnabled(true);
            action.panel.fetchAIAnalysisButton.setVisible(true);
        } catch (Exception e) {
            // This catch also receives an InterruptedException or a CancellationException from
            // get(), which take the error path too.
            Log.error("Error occurred while performing AI analysis, error: " + e.getMessage());
            this.progressDialog.stopProgress();
            this.progressDialog.setVisible(false);
            this.progressDialog.dispose();
            // The wrapped message comes from the ExecutionException, so its text normally includes
            // the name of the cause's class.
            action.panel.analysisAITextArea.setText(Translations.getString("handreplayer.ai.error.occurred") + " (" + e.getMessage() + ")");
            action.panel.fetchAIAnalysisButton.setEnabled(true);
            action.panel.fetchAIAnalysisButton.setVisible(true);
        }

    }

    @Override
    protected Void doInBackground() throws Exception {
        // Delegates to runAiAnalysis so that its IOException reaches done() through get().
        return runAiAnalysis();
    }

}
