/*
 * Starts a separate table process that writes hands into a temporary home, then runs the HUD
 * Diagnostics main in this JVM and searches its frames for that table's row. Both system
 * properties are set before either program starts, so each reads the temporary home. The table
 * process is killed in the finally block whatever the outcome.
 */
package com.ixmemex.evlador.gui.hud;

import com.ixmemex.evlador.translations.Translations;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

import static com.ixmemex.evlador.LauncherTest.classPath;
import static com.ixmemex.evlador.SwingDriver.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The stand-alone HUD Diagnostics window, started as its users start it beside a stand-in
 * PokerStars table: it lists the table's window with its poker room, ticked as a table.
 */
class HudDiagnosticsTest {

    @Test
    void listsAPokerStarsTableWithItsRoomAsATable() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        Path home = Files.createTempDirectory("evlador-user");
        System.setProperty("appName", "evlador");
        System.setProperty("user.home", home.toString());
        // A child JVM on the test class path runs standin.PokerTableStandIn with the folder to
        // write to and its window title. Its output is dropped so an unread pipe cannot stall it.
        Process table = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", classPath(),
                "standin.PokerTableStandIn", home.toString(), "Halley II")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            // the table writes its first hand a second after its window shows
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
                while (home.toFile().list().length < 1) {
                    Thread.sleep(200);
                }
            });
            // Runs in this JVM and opens its window on its own; the loop below finds it among the
            // frames.
            HudDiagnostics.main(new String[0]);
            // assertTimeoutPreemptively runs the loop on another thread and aborts it after 30
            // seconds. Every 200 ms the loop scans all frames on the event thread for the showing
            // one with the translated diagnostics title. found stays null until that window lists
            // the table.
            String row = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
                String[] found = new String[1];
                while (found[0] == null) {
                    Thread.sleep(200);
                    SwingUtilities.invokeAndWait(() -> {
                        for (Frame frame : Frame.getFrames()) {
                            if (frame.isShowing() && Translations.translate("headupdisplaydiagnostics.title").equals(frame.getTitle())) {
                                found[0] = tableRow(frame);
                            }
                        }
                    });
                }
                return found[0];
            });
            assertEquals("PokerStars|true", row);
        } finally {
            table.destroyForcibly();
        }
    }

    /** The poker room and table flag of the listed window of the stand-in table; null if not listed. */
    private static String tableRow(Container window) {
        for (JTable table : find(window, JTable.class)) {
            TableModel model = table.getModel();
            for (int row = 0; row < model.getRowCount(); row++) {
                // Column 1 holds the window title, matched by prefix so any text after the table
                // name does not matter.
                if (String.valueOf(model.getValueAt(row, 1)).startsWith("Halley II")) {
                    return model.getValueAt(row, 4) + "|" + model.getValueAt(row, 5);
                }
            }
        }
        return null;
    }
}
