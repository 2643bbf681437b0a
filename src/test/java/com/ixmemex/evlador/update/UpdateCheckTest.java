/*
 * Checks the update feed and the broadcast messages against the services reached through
 * StandInServices. The update test reads the release channel's feed through install4j's
 * UpdateChecker and lets UpdateSelector choose an entry for the current version. The broadcast
 * test runs BroadcastMessageChecker twice and counts the dialogs that show. Both tests undo what
 * they change on the shared services or preferences in finally blocks.
 */
package com.ixmemex.evlador.update;

import static com.ixmemex.evlador.SwingDriver.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.ixmemex.evlador.StandInServices;
import com.ixmemex.evlador.gui.dialogs.BroadcastMessageDialog;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptorEntry;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import standin.ServicesStandIn;

import org.junit.jupiter.api.Test;

class UpdateCheckTest {

    @Test
    void updateCheckFindsAnUpdateOnlyWhenOneIsOffered() throws Exception {
        ServicesStandIn standIn = StandInServices.get();
        String feed = UpdateChannel.feedUrl(AppUpdater.buildBaseUrl(), UpdateChannel.RELEASE);
        // With nothing offered, the selector returns null for the current version.
        assertNull(latest(feed));
        standIn.offerUpdate("99.0.0");
        try {
            assertEquals("99.0.0", latest(feed).getNewVersion());
        } finally {
            // Withdrawn in finally, so later checks against the same services again see no update.
            standIn.offerUpdate(null);
        }
    }

    /**
     * Fetches the descriptor in unattended mode and picks among its entries for
     * AppConstants.currentVersion on Platform2.ofOther().
     */
    private static UpdateDescriptorEntry latest(String feed) throws Exception {
        return UpdateSelector.selectEntry(UpdateChecker.getUpdateDescriptor(feed, ApplicationDisplayMode.UNATTENDED).getEntries(),
                AppConstants.currentVersion, Platform2.ofOther());
    }

    @Test
    void aBroadcastMessageIsShownOnce() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        // Saved so the finally block can put the read ids back after this test has read the
        // message.
        String readIds = Preferences.getString(UserDefaults.USER_BROADCAST_MESSAGES_READ_IDS);
        try {
            StandInServices.get().addBroadcast(424242, "Stand-in news");
            new BroadcastMessageChecker().run();
            List<BroadcastMessageDialog> shown = waitForDialogs(1);
            assertEquals(1, shown.size());
            // OK is clicked on the event-dispatch thread, as Swing requires, before the checker
            // runs a second time.
            SwingUtilities.invokeAndWait(() -> okButton(shown.get(0)).doClick());

            new BroadcastMessageChecker().run();
            assertEquals(0, waitForDialogs(0).size());
        } finally {
            Preferences.setString(UserDefaults.USER_BROADCAST_MESSAGES_READ_IDS, readIds);
        }
    }

    private static List<BroadcastMessageDialog> waitForDialogs(int expected) throws Exception {
        List<BroadcastMessageDialog> dialogs = List.of();
        // && binds tighter than ||, so the loop always runs at least five rounds, about half a
        // second, even when the count already matches. This keeps a wait for zero dialogs from
        // passing before a late dialog could show. Past round five it stops once the count
        // matches, and after 20 rounds, about two seconds, at most.
        for (int i = 0; i < 20 && dialogs.size() != expected || i < 5; i++) {
            Thread.sleep(100);
            // Waiting on an empty task lets events already queued, such as showing a dialog, run
            // before the windows are listed.
            SwingUtilities.invokeAndWait(() -> { });
            dialogs = Arrays.stream(Window.getWindows())
                    .filter(w -> w instanceof BroadcastMessageDialog && w.isShowing())
                    .map(w -> (BroadcastMessageDialog) w)
                    .collect(Collectors.toList());
        }
        return dialogs;
    }

    private static AbstractButton okButton(java.awt.Container container) {
        // Finds the button by its translated label, so the lookup follows the current language.
        return find(container, AbstractButton.class).stream()
                .filter(button -> Translations.get("broadcast.ok.button").equals(button.getText())).findFirst().orElse(null);
    }
}
