/*
 * Serves a web page for activating a free trial deal, falling back to a Swing screen for
 * filtering. The browser talks to handleMessage: a ready message gets the state JSON from
 * buildState, and an activate message checks the form, then starts a worker thread and replies at
 * once with the working state. The worker clears working and hands the status to finishActivation
 * on the EDT, which sets outcomeKey and pushes fresh state through sendState. The volatile working
 * and outcomeKey fields are shared by the message thread, the worker and the EDT.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.DealActivation;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.deals.DealsActivationController;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

/**
 * The web page for activating the SharkScope free trial deal: shows the
 * activation content, takes an account form and reports the outcome.
 */
public final class DealActivationPage extends WebScreenHost {

    /** The activation content, loaded on first use. */
    private volatile String activationHtml;

    /** True while the activation request is in flight. */
    private volatile boolean working;
    /** The outcome notice key of the last failed attempt, or null. */
    private volatile String outcomeKey;

    public DealActivationPage(String id) {
        super(id, Translations.get("sourcelist.deals"), "deal-activations.html");
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new com.ixmemex.evlador.DealActivationPage<>();
    }

    /** Passes the filter on to the Swing screen, if there is one. */
    @Override
    public void applyFilter(FilterSet filterSet) {
        AbstractTabPanel slot = getSwingScreen();
        if (slot != null) {
            slot.applyFilter(filterSet);
        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    private String buildState() {
        if (activationHtml == null) {
            activationHtml = DealActivation.loadActivationPage();
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("title", getTitle());
        payload.addProperty("html", activationHtml);
        payload.addProperty("canActivate", DealActivation.isSilverEdition());
        payload.addProperty("working", working);
        // With no key the outcome property is JSON null and failed is false, so the page shows no
        // notice.
        payload.addProperty("outcome",
                outcomeKey == null ? null : Translations.get(outcomeKey));
        payload.addProperty("failed", outcomeKey != null);
        String holder = LicenseManager.getLicenseHolder();
        payload.addProperty("email",
                StringUtils.isNotBlank(holder) && holder.contains("@") ? holder : "");
        JsonObject labels = new JsonObject();
        labels.addProperty("email", Translations.get("preferences.sharkscope.addaccount.email"));
        labels.addProperty("password", Translations.get("preferences.sharkscope.addaccount.password"));
        labels.addProperty("confirm", Translations.get("preferences.sharkscope.addaccount.password.again"));
        labels.addProperty("create", Translations.get("preferences.sharkscope.addaccount.create"));
        labels.addProperty("working", Translations.get("dealactivation.working"));
        payload.add("labels", labels);
        payload.addProperty("nightView",
                ThemeManager.getInstance().isNightViewMode());
        return payload.toString();
    }

    private void sendState() {
        // Ships the current state to the page on the EDT.
        SwingUtilities.invokeLater(() -> sendToBrowser(buildState()));
    }

    @Override
    protected String handleMessage(String message) {
        try {
            JsonObject request = JsonParser.parseString(message).getAsJsonObject();
            String type = request.has("type") ? request.get("type").getAsString() : "";
            // A message without a type becomes "", which falls to the default and gets status
            // unknown.
            switch (type) {
                case "ready":
                    return buildState();
                case "clear":
                    // Forget the outcome on display.
                    outcomeKey = null;
                    return "{\"status\":\"ok\"}";
                case "activate":
                    // While working is true, any further activate gets busy, so a second worker is
                    // not started for the same request.
                    if (working) {
                        return "{\"status\":\"busy\"}";
                    }
                    // A missing email, password or confirm field makes getAsString throw on null,
                    // which the catch below turns into a null reply.
                    String email = request.get("email").getAsString();
                    String password = request.get("password").getAsString();
                    String error = DealActivation.validateDealForm(
                            email, password, request.get("confirm").getAsString());
                    // A validation failure shows its key as the outcome and returns without
                    // starting the worker.
                    if (error != null) {
                        outcomeKey = error;
                        return buildState();
                    }
                    // The flag is set before the thread starts, so the state returned just below
                    // already reports working.
                    working = true;
                    outcomeKey = null;
                    // Only the email is trimmed; the password is passed exactly as typed.
                    activateTrial(email.trim(), password);
                    // Returns the working state at once; the outcome arrives later through
                    // sendState.
                    return buildState();
                default:
                    return "{\"status\":\"unknown\"}";
            }
        } catch (RuntimeException error) {
            // The request may carry a password, so it is not logged.
            Log.error("Bad request from the deal activations page", error);
            return null;
        }
    }

    /** Runs the activation on a daemon thread and reports the outcome on the EDT. */
    private void activateTrial(String email, String password) {
        Thread runner = new Thread(() -> {
            DealsActivationController.ActivationStatus status;
            try {
                status = DealsActivationController.getInstance().activate(email, password);
            } catch (Exception error) {
                Log.error("Cannot activate SharkScope free trial: " + error.getMessage());
                // Any exception from the controller becomes UNKNOWN_ERROR, which outcomeKeyFor
                // maps to the try-again-later key.
                status = DealsActivationController.ActivationStatus.UNKNOWN_ERROR;
            }
            final DealsActivationController.ActivationStatus outcome = status;
            // The flag is cleared on the worker thread before the EDT handoff, so a new activate
            // may be accepted before the outcome is shown.
            working = false;
            SwingUtilities.invokeLater(() -> finishActivation(outcome));
        }, "deal-activation");
        runner.setDaemon(true);
        runner.start();
    }

    private void finishActivation(DealsActivationController.ActivationStatus status) {
        // On success the notice is cleared and the state is shipped before the dialog, so the page
        // stops showing working first. Declining the dialog leaves the application running with
        // that state.
        if (status == DealsActivationController.ActivationStatus.ACTIVATED) {
            // On success, offer to quit so a restart picks up the trial.
            outcomeKey = null;
            sendState();
            if (MessageDialogs.showInformation(getContent(),
                    Translations.get("dealactivation.quit.and.restart"), "",
                    Translations.get("button.quit"))) {
                Log.info("Shutting down application. Restart to activate SharkScope free trial.");
                System.exit(0);
            }
            return;
        }
        outcomeKey = outcomeKeyFor(status);
        sendState();
    }

    /** The notice key for a failed activation result. */
    static String outcomeKeyFor(DealsActivationController.ActivationStatus status) {
        // The default branch covers UNKNOWN_ERROR and every other status not listed, including
        // ACTIVATED if it were passed here.
        switch (status) {
            case CANNOT_ACTIVATE:
                return "dealactivation.cannot.activate";
            case ALREADY_ACTIVATED:
                return "dealactivation.already.activated";
            case CANNOT_CREATE_USER:
                return "dealactivation.cannot.create.user";
            default:
                return "dealactivation.server.error.try.again.later";
        }
    }
}
