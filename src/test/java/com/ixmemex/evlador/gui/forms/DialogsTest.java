/*
 * Shows dialogs from the forms package on a real display and drives them as a user would, from the
 * test thread through SwingDriver and event-thread calls. Modal dialogs are opened with
 * invokeLater, which leaves the test thread free to find and click their buttons. One-element
 * arrays carry the dialogs out of the lambdas. Preferences are redirected to a temporary folder
 * before any test runs, and each test is skipped when no display is present.
 */
package com.ixmemex.evlador.gui.forms;

import static com.ixmemex.evlador.SwingDriver.awaitValue;
import static com.ixmemex.evlador.SwingDriver.click;
import static com.ixmemex.evlador.SwingDriver.find;
import static com.ixmemex.evlador.SwingDriver.waitFor;
import static com.ixmemex.evlador.preferences.UserDefaults.SHARK_SCOPE_ENABLED;
import static com.ixmemex.evlador.preferences.UserDefaults.SHARK_SCOPE_PASSWORD;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.SharkScopePreferencesPanel;
import com.ixmemex.evlador.gui.dialogs.TextInputDialog;
import com.ixmemex.evlador.gui.iconrule.KeywordTextPane;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.translations.Messages2;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Opens the progress dialog and the SharkScope account form on screen (under Xvfb) and works
 * them as a user would.
 */
class DialogsTest {

    @BeforeAll
    static void privatePreferences() throws Exception {
        // java.util.prefs reads this property for its user store on Unix-like systems, so settings
        // written here land in a fresh folder.
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
    }

    @BeforeEach
    void needsScreen() {
        // A failing assumption skips each test rather than failing it.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
    }

    @Test
    void progressDialogShowsProgressAndCancelReachesTheListener() throws Exception {
        AtomicInteger cancels = new AtomicInteger();
        // A one-element array lets the lambdas that run on the event thread hand the dialog back.
        ProgressDialog[] dialog = new ProgressDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new ProgressDialog(null);
            dialog[0].setMessage("Importing hands");
            dialog[0].setMaximum(10);
            dialog[0].setValue(4);
            dialog[0].addCancelListener(e -> cancels.incrementAndGet());
            dialog[0].pack();
            dialog[0].setVisible(true);
        });
        // The checks run in a second event, after the one that showed the dialog. The first button
        // is the cancel button, and doClick calls its listeners at once, so the count is 1 before
        // the dialog is disposed.
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(dialog[0].isShowing());
            assertEquals("Importing hands", find(dialog[0], JLabel.class).get(0).getText());
            assertEquals(4, find(dialog[0], JProgressBar.class).get(0).getValue());
            find(dialog[0], AbstractButton.class).get(0).doClick();
            dialog[0].dispose();
        });
        assertEquals(1, cancels.get());
    }

    @Test
    void accountFormGivesBackWhatTheUserTyped() throws Exception {
        AddAccountDialog[] dialog = new AddAccountDialog[1];
        List<Boolean> cancelledWhenTold = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new AddAccountDialog(null);
            dialog[0].setEmail("old@example.com");
            // The listener records isCancelled at the moment it is told, so the test sees what the
            // dialog reported then.
            dialog[0].setActionListener(e -> cancelledWhenTold.add(dialog[0].isCancelled()));
            dialog[0].pack();
        });
        // Modal: it shows inside an event of its own while the test types into it.
        SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
        // setVisible holds its event while the modal dialog is open, so this thread polls every 20
        // ms until the dialog shows.
        while (!dialog[0].isShowing()) {
            Thread.sleep(20);
        }
        SwingUtilities.invokeAndWait(() -> {
            find(dialog[0], JTextField.class).get(0).setText("player@example.com");
            find(dialog[0], JPasswordField.class).get(0).setText("s3cret");
            // The default button is the one Enter would press, and here it confirms the form.
            dialog[0].getRootPane().getDefaultButton().doClick();
        });
        // An empty event returns only after the events queued by the click, such as the dialog
        // closing, have run.
        SwingUtilities.invokeAndWait(() -> { });

        assertFalse(dialog[0].isShowing());
        // The listener was told exactly once, and the dialog was not cancelled at that moment.
        assertEquals(List.of(false), cancelledWhenTold);
        assertEquals("player@example.com", dialog[0].getEmail());
        assertArrayEquals("s3cret".toCharArray(), dialog[0].getPassword());
        SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
    }

    @Test
    void accountDetailsConfirmedUntouchedKeepTheStoredPassword() throws Exception {
        // The saved value is the hash of a known password. After the form is confirmed untouched
        // it must be the same hash, so an untouched form must not replace it.
        String stored = SharkScopeService.hashKey("s3cret");
        Preferences.setString(SHARK_SCOPE_PASSWORD, stored);
        Preferences.setBoolean(SHARK_SCOPE_ENABLED, true);
        waitFor(() -> Launcher.getInstance().getMainFrame()); // told of the change on OK
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new JFrame();
            frame[0].add(new SharkScopePreferencesPanel().createContent());
            frame[0].pack();
            frame[0].setVisible(true);
        });
        // Opens the account form from the panel, then confirms it without typing anything.
        assertTrue(click(Messages2.getMessage("preferences.sharkscope.details")));
        assertTrue(click(Messages2.getMessage("button.ok")));
        // Waits until no account dialog is left before reading the preference.
        awaitValue(() -> find(AddAccountDialog.class, d -> true) == null);
        assertEquals(stored, Preferences.getString(SHARK_SCOPE_PASSWORD));
        SwingUtilities.invokeAndWait(() -> frame[0].dispose());
    }

    @Test
    void filterNameDialogGivesTheNameOnSaveAndNothingOnCancel() throws Exception {
        // Cancel gives null, and Save gives the text the field was opened with, "My filter".
        assertNull(askForName("Cancel"));
        assertEquals("My filter", askForName("Save"));
    }

    @Test
    void ruleEditorColoursAWordOnTheKeyThatCompletesIt() throws Exception {
        KeywordTextPane[] pane = new KeywordTextPane[1];
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            pane[0] = new KeywordTextPane("an");
            frame[0] = new JFrame();
            frame[0].add(pane[0]);
            frame[0].pack();
            frame[0].setVisible(true);
            // The caret at 2 sits after "an", so the typed 'd' completes the word "and".
            pane[0].setCaretPosition(2);
            pane[0].dispatchEvent(new KeyEvent(pane[0], KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'd'));
        });
        // Checked in a later event, after the insertion and any styling it triggers, so the first
        // character must already carry the keyword colour.
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("and", pane[0].getText());
            assertEquals(new Color(102, 14, 122), StyleConstants.getForeground(pane[0].getStyledDocument().getCharacterElement(0).getAttributes()));
            frame[0].dispose();
        });
    }

    /** Opens the name dialog as the filter bar does, presses the button, and gives what came back. */
    private static String askForName(String button) throws Exception {
        // showInputDialog holds its event until a button is pressed, so it runs through
        // invokeLater while this thread clicks. The counter shows when the call has returned and
        // name[0] is set.
        String[] name = new String[1];
        AtomicInteger returned = new AtomicInteger();
        SwingUtilities.invokeLater(() -> {
            name[0] = TextInputDialog.showInputDialog(null, "Name", "Save filter", "My filter", new String[]{"Save", "Cancel"});
            returned.incrementAndGet();
        });
        assertTrue(click(button));
        awaitValue(() -> returned.get() == 1);
        return name[0];
    }
}
