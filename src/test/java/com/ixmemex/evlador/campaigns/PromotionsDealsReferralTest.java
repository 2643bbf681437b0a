/*
 * Checks promotions, the sign-up deal and the refer-a-friend dialog for a trial user. The setup
 * points the preferences root at an empty folder and registers one promotion on the shared
 * ServicesStandIn server, whose get also points the program's configuration at it. The tests load
 * promotions from that server, try to activate the deal, and inspect the dialog's controls on the
 * event thread.
 */
package com.ixmemex.evlador.campaigns;

import static com.ixmemex.evlador.SwingDriver.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.ixmemex.evlador.PromotionsClient;
import com.ixmemex.evlador.StandInServices;
import com.ixmemex.evlador.deals.DealsActivationController;
import com.ixmemex.evlador.gui.dialogs.ReferToFriendDialog;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The promotions are what the vendor's server offers; a user without a licence (a trial) can
 * neither activate the sign-up deal nor invite a friend.
 */
class PromotionsDealsReferralTest {

    @BeforeAll
    static void trialUserAndOnePromotion() throws Exception {
        // A new empty preferences root means no licence stored by any earlier run applies here.
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
        // get starts the server and rewrites the configuration if that has not happened yet in
        // this JVM, so the promotion is served at the address the program uses.
        StandInServices.get().addPromotion("spring", "Spring rakeback", "Ten per cent back until May.");
    }

    @Test
    void promotionsShowWhatTheServerOffers() throws Exception {
        // No copy kept by an earlier run stands in for the download.
        Files.deleteIfExists(Path.of(AppConstants.DATA_DIR, "Promotions", "campaigns.json"));
        // Exactly one title is expected, so the server offering anything more fails this check.
        assertEquals(List.of("Spring rakeback"), Promotions.loadPromotions().stream().map(Campaign::title).toList());
        String page = PromotionsClient.fetchCampaignPage();
        assertTrue(page.contains("Spring rakeback"), page);
    }

    @Test
    void theDealIsRefusedWithoutALicence() {
        // Activation is refused without a licence, whatever the account and password given.
        assertEquals(DealsActivationController.ActivationStatus.CANNOT_ACTIVATE,
                DealsActivationController.getInstance().activate("me@example.com", "secret"));
    }

    @Test
    void referAFriendSendsNothingWithoutALicence() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        List<String> controls = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // The dialog is built and read on the event thread and never shown; find walks its
            // content pane without checking showing.
            ReferToFriendDialog dialog = new ReferToFriendDialog(null);
            for (Component component : find(dialog.getContentPane(), Component.class)) {
                if (component instanceof JTextField) {
                    controls.add("friend's e-mail enabled " + component.isEnabled());
                } else if (component instanceof JButton button && button.getText().equals(Translations.get("refertofriend.send"))) {
                    controls.add("send enabled " + button.isEnabled());
                }
            }
            // Disposed inside the same task so its resources are released whether or not it
            // matched.
            dialog.dispose();
        });
        // Entries follow find's depth-first order, so the friend's e-mail field must come before
        // the send button in the dialog's tree.
        assertEquals(List.of("friend's e-mail enabled false", "send enabled false"), controls);
    }
}
