/*
 * Checks that single preferences are written, read back and reset, that filter settings survive a
 * save and a fresh load, and that each key is read through the getter of its default's type. It
 * also checks that the preferences pane opens on the expected page and that the installation id
 * stays the same across calls. All tests share one java.util.prefs user root in a temporary
 * folder, set before any of them runs.
 */
package com.ixmemex.evlador.preferences;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import com.ixmemex.evlador.StandInServices;
import com.ixmemex.evlador.filter.FilterSettings;
import com.ixmemex.evlador.model.BuyIn;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.AppDiagnostics;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PreferencesTest {

    @BeforeAll
    static void privatePreferences() throws Exception {
        // The file-based java.util.prefs backend reads this property when it first loads, so it
        // has to be set before any preference is touched.
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
    }

    @Test
    void preferenceIsWrittenReadBackAndResetToItsDefault() {
        // Two values are written, and the integer is read back at once before the reset.
        Preferences.setInt(UserDefaults.ICON_THRESHOLD, 80);
        Preferences.setString(UserDefaults.USERNAME, "holder");
        assertEquals(80, Preferences.getInt(UserDefaults.ICON_THRESHOLD));

        // Resetting to defaults has to restore the icon threshold but keep the username written
        // just before.
        com.ixmemex.evlador.defaults.PreferenceDefaults.applyDefaults();

        assertEquals(UserDefaults.ICON_THRESHOLD.getDefaultValue(), Preferences.getInt(UserDefaults.ICON_THRESHOLD));
        // The licence holder survives a reset.
        assertEquals("holder", Preferences.getString(UserDefaults.USERNAME));
    }

    @Test
    void twoChosenDescriptionBuyInsAreBackAfterARestart() {
        // Two buy-ins are saved through one instance.
        FilterSettings saved = new FilterSettings();
        saved.addDescriptionBuyIn(BuyIn.of(110));
        saved.addDescriptionBuyIn(BuyIn.of(550));
        saved.savePreferences();

        // A fresh instance that loads from the preferences stands for the next start of the
        // application.
        FilterSettings restarted = new FilterSettings();
        restarted.loadPreferences();

        // Set equality, so the order they come back in doesn't matter. Both 110 and 550 must be
        // there.
        assertEquals(Set.of(BuyIn.of(110), BuyIn.of(550)), restarted.getDescriptionBuyIns());
    }

    @Test
    void everyKeyIsReadByTheGetterOfItsDefaultsType() {
        // The type of each key's default picks the getter. Any key whose getter can't read its own
        // default throws, and key.name() names the key in the failure.
        for (UserDefaults key : UserDefaults.values()) {
            Object value = key.getDefaultValue();
            assertDoesNotThrow(() -> {
                if (value instanceof Boolean) Preferences.getBoolean(key);
                else if (value instanceof Integer) Preferences.getInt(key);
                else if (value instanceof Long) Preferences.getLong(key);
                else if (value instanceof Double) Preferences.getDouble(key);
                else Preferences.getString(key);
            }, key.name());
        }
        // The getters cast rather than convert: reading the integer threshold as a boolean throws
        // ClassCastException.
        assertThrows(ClassCastException.class, () -> Preferences.getBoolean(UserDefaults.ICON_THRESHOLD));
    }

    @Test
    void theSecondShortcutOfThePreferencesPaneSelectsTheHudLayoutsPage() throws Exception {
        // The currency page reads the SharkScope metadata, and the audit log goes to the data folder.
        AppSettings.LOG_DIR.mkdirs();
        StandInServices.get();
        // A one-element array, because the lambda can't assign a local variable but can fill an
        // array.
        String[] selected = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            PreferencesPane pane = new PreferencesPane();
            // Applies the pending selection. The tree is then the view of the scroll pane that is
            // the pane's first component.
            pane.selectPendingNode();
            JTree tree = (JTree) ((JScrollPane) pane.getComponent().getComponent(0)).getViewport().getView();
            selected[0] = tree.getSelectionPath().getLastPathComponent().toString();
        });
        // The expected selection is the translated HUD-layouts title, compared as the node's
        // toString text.
        assertEquals(Messages2.getMessage("preferences.hud.layouts"), selected[0]);
    }

    @Test
    void instanceIdIsMadeOnceAndKept() {
        // Analytics, the features check and the licence server identify the installation by it.
        String id = AppDiagnostics.getInstanceId();
        // The id is not empty, and a second call returns the same value.
        assertFalse(id.isEmpty());
        assertEquals(id, AppDiagnostics.getInstanceId());
    }
}
