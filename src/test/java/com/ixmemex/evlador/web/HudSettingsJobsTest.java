/*
 * Drives the HUD settings the way a user does: through the Head up display options action, the HUD
 * layout reset and the HUD configuration page's web bridge, checking what each one stores. Before
 * any test runs, user.home is pointed at a new temporary folder and the java.util.prefs.userRoot
 * property at a folder inside it. Swing work goes through the event-dispatch thread. Actions that
 * open a modal confirmation or file dialog are queued with invokeLater, so the test thread stays
 * free to answer them.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.StandInServices;
import com.ixmemex.evlador.gui.actions.HeadUpDisplayOptionsAction;
import com.ixmemex.evlador.gui.actions.PreferencesAction;
import com.ixmemex.evlador.gui.actions.ResetHudLayoutsAction;
import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.ixmemex.evlador.gui.hud.HudSettingsPanel;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.HudLayout;
import com.ixmemex.evlador.hud.Theme;
import com.ixmemex.evlador.hudconfig.HudConfigManager;
import com.ixmemex.evlador.model.Offset;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.AppSettings;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.ixmemex.evlador.SwingDriver.await;
import static com.ixmemex.evlador.SwingDriver.awaitValue;
import static com.ixmemex.evlador.SwingDriver.click;
import static com.ixmemex.evlador.SwingDriver.find;
import static com.ixmemex.evlador.SwingDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The HUD settings as the Head up display options, the HUD menu and the preferences page's HUD
 * configuration part change them, in a private home and preferences.
 */
class HudSettingsJobsTest {

    /**
     * The temporary folder used as user.home for every test here; the exported configuration file
     * is written inside it.
     */
    private static Path home;

    @BeforeAll
    static void privateHomeAndPreferences() throws Exception {
        // Without a display every test in the class is skipped, since they all open real windows.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        home = Files.createTempDirectory("evlador-hud");
        System.setProperty("user.home", home.toString());
        System.setProperty("java.util.prefs.userRoot", Files.createDirectory(home.resolve("prefs")).toString());
        // the program's start makes its log folder; the preferences pages ask the services
        AppSettings.LOG_DIR.mkdirs();
        StandInServices.get();
    }

    @Test
    void aChangeOnTheHudGeneralPageIsStoredAndKept() throws Exception {
        // The check box is found by this translated label, so the test follows the current
        // language.
        String label = Messages2.getMessage("preferences.hud.showmuckedcards");
        boolean before = Preferences.getBoolean(UserDefaults.SHOW_MUCKED_CARDS_ON_HUD);
        // Opening the options and clicking happen in one event-dispatch task, so the preferences
        // frame already exists when the box is searched for.
        SwingUtilities.invokeAndWait(() -> {
            new HeadUpDisplayOptionsAction().actionPerformed(null);
            checkBox(PreferencesAction.getPreferencesFrame(), label).doClick();
        });
        // The click flips whatever value was stored before, so the test works from either starting
        // state.
        assertEquals(!before, Preferences.getBoolean(UserDefaults.SHOW_MUCKED_CARDS_ON_HUD));
        // the page made afresh shows the stored choice
        assertEquals(!before, onEdt(() -> checkBox((Container) new HudSettingsPanel().buildMainPanel(), label).isSelected()));
    }

    @Test
    void resetHudLayoutsPutsTheDefaultPositionsBack() throws Exception {
        // a panel moved on a six-seat PokerStars table
        File moved = new File(AppConstants.HUD_LAYOUTS_DIR, PokerNetwork.POKER_STARS.getText() + "/" + Theme.DEFAULT.getText() + "/06.json");
        moved.getParentFile().mkdirs();
        // Six offsets, one per seat, written to the file for a six-seat layout of the default
        // theme on PokerStars.
        Files.writeString(moved.toPath(), "{\"offsets\":[{\"x\":0.1,\"y\":0.1},{\"x\":0.2,\"y\":0.2},{\"x\":0.3,\"y\":0.3},"
                + "{\"x\":0.4,\"y\":0.4},{\"x\":0.5,\"y\":0.5},{\"x\":0.6,\"y\":0.6}]}");
        // Seat index 1 reads the second offset, (0.2, 0.2), which proves the written file is in
        // use before the reset.
        assertEquals(Offset.of(0.2, 0.2), HudLayout.getSeatOffset(PokerNetwork.POKER_STARS, Theme.DEFAULT, TableSize.SIX_PLAYERS, 1));

        // Queued with invokeLater because the reset asks for confirmation; the test thread then
        // clicks OK in that dialog.
        SwingUtilities.invokeLater(() -> new ResetHudLayoutsAction().actionPerformed(null));
        assertTrue(click(Translations.get("button.ok")));

        // After the reset the seat no longer has the written offset, and the layout file is
        // deleted.
        assertNotEquals(Offset.of(0.2, 0.2), HudLayout.getSeatOffset(PokerNetwork.POKER_STARS, Theme.DEFAULT, TableSize.SIX_PLAYERS, 1));
        assertFalse(moved.exists());
    }

    @Test
    void aHudConfigurationIsExportedImportedAppliedAndUndone() throws Exception {
        // The active ring-game preset; its statistics list needs at least two entries for the swap
        // below.
        HudConfiguration layout = HudConfiguration.getActivePreset(TableType.RING_GAMES);
        List<HUDStatistic> before = Preferences.getInstance().getHUDStatistics(TableType.RING_GAMES, layout);
        File file = home.resolve("Mine.sshud").toFile();

        // Export: the page sends the title and the layouts ticked
        JsonObject export = JsonParser.parseString("{\"title\":\"Mine\",\"layouts\":[{\"table\":\"RING_GAMES\",\"id\":\""
                + layout.getName() + "\"}]}").getAsJsonObject();
        // Queued with invokeLater because the export opens a file dialog, which choose answers
        // from this thread.
        SwingUtilities.invokeLater(() -> HudWebBridge.handleAction("hudExport", export, null));
        choose(file);
        // The file is written only after the dialog closes, so the test waits until it has
        // content.
        awaitValue(() -> file.length() > 0);
        JsonObject written = JsonParser.parseString(Files.readString(file.toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("Mine", written.get("title").getAsString());
        JsonArray statistics = written.getAsJsonArray("layouts").get(0).getAsJsonObject().getAsJsonArray("statistics");
        assertEquals(before.get(0).name(), statistics.get(0).getAsString());

        // two statistics swapped in the file
        List<HUDStatistic> swapped = new ArrayList<>(before);
        Collections.swap(swapped, 0, 1);
        // Statistics are written by their enum names, so the swap is made by replacing the first
        // two names in the file.
        statistics.set(0, new JsonPrimitive(swapped.get(0).name()));
        statistics.set(1, new JsonPrimitive(swapped.get(1).name()));
        Files.writeString(file.toPath(), written.toString(), StandardCharsets.UTF_8);

        SwingUtilities.invokeLater(() -> HudWebBridge.handleAction("hudImportOpen", new JsonObject(), null));
        choose(file);
        // Opening an import only loads a preview stage; nothing is stored until hudImportApply.
        awaitValue(() -> "preview".equals(HudConfigManager.getInstance().toJson().get("stage").getAsString()));
        assertEquals("Mine", HudConfigManager.getInstance().toJson().get("title").getAsString());

        SwingUtilities.invokeAndWait(() -> HudWebBridge.handleAction("hudImportApply", new JsonObject(), null));
        // Apply stores the swapped order for the same preset, and the undo below puts the earlier
        // order back.
        assertEquals(swapped, Preferences.getInstance().getHUDStatistics(TableType.RING_GAMES, layout));

        SwingUtilities.invokeAndWait(() -> HudWebBridge.handleAction("hudImportUndo", new JsonObject(), null));
        assertEquals(before, Preferences.getInstance().getHUDStatistics(TableType.RING_GAMES, layout));
    }

    /** Picks this file in the file dialog that shows, as a user would. */
    private static void choose(File file) throws Exception {
        FileDialog dialog = await(FileDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            dialog.setDirectory(file.getParent());
            dialog.setFile(file.getName());
            // Directory and file are set before the dialog is hidden, so hiding it ends the modal
            // wait with that file as the choice.
            dialog.setVisible(false);
        });
    }

    private static JCheckBox checkBox(Container container, String text) {
        // orElseThrow makes a missing label fail the test here, rather than later with a null.
        return find(container, JCheckBox.class).stream().filter(box -> text.equals(box.getText())).findFirst().orElseThrow();
    }
}
