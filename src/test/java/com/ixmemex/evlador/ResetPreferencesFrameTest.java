/*
 * Runs the reset-preferences window in a child JVM with its own home, whose User class sets two
 * preferences, opens the window and clicks through reset, Yes and OK. The window quits the JVM
 * itself, so a shutdown hook prints the preference values at exit into a file the test then reads.
 * The test passes when the child exited with 0 and the hook's line shows the colour threshold at
 * 25 and the user name unchanged.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static com.ixmemex.evlador.LauncherTest.classPath;
import static com.ixmemex.evlador.SwingDriver.click;
import static com.ixmemex.evlador.translations.Translations.translate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The reset-preferences window, started as its users start it in a JVM of its own (it quits when
 * done): after Yes every preference is back at its default, the user name is kept, and it quits.
 */
class ResetPreferencesFrameTest {

    @Test
    void yesPutsThePreferencesBackToTheirDefaultsKeepsTheUserNameAndQuits() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        Path home = Files.createTempDirectory("evlador-user");
        ProcessBuilder builder = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-DappName=evlador", "-Duser.home=" + home,
                "-cp", classPath(),
                User.class.getName());
        builder.environment().put("LOCALAPPDATA", home.resolve("appdata").toString());
        // Output goes to a file, so nothing has to drain the child's output while the test waits
        // for it.
        builder.redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile());
        Process process = builder.start();
        boolean ended = process.waitFor(1, TimeUnit.MINUTES);
        // Called after the wait so that a child that did not end is killed before the test fails;
        // exitValue below then has a value to give.
        process.destroyForcibly();
        assertTrue(ended);
        String out = Files.readString(home.resolve("out.txt"), StandardCharsets.UTF_8);
        assertEquals(0, process.exitValue(), out);
        // 25 differs from the 40 that User set, so it shows the reset happened; Hero shows the
        // user name survived it.
        assertTrue(out.contains("SEEN colorThreshold=25 username=Hero"), out);
    }

    /** The user: sets two preferences, starts the window, presses its button, Yes, then OK. */
    public static final class User {

        public static void main(String[] args) throws Exception {
            Preferences.setInt(UserDefaults.COLOR_THRESHOLD, 40);
            Preferences.setString(UserDefaults.USERNAME, "Hero");
            // The hook is the only place to read the values, because the window ends the JVM
            // without returning to this method.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("SEEN colorThreshold="
                    + Preferences.getInt(UserDefaults.COLOR_THRESHOLD) + " username=" + Preferences.getString(UserDefaults.USERNAME))));
            ResetPreferencesFrame.main(args);
            // The clicks must come in this order: the menu item opens the confirmation, Yes
            // answers it, OK closes the message that follows; each waits up to a minute for its
            // button.
            for (String text : new String[] {translate("menu.file.resetpreferences"), translate("button.yes"), translate("button.ok")}) {
                click(text);
            }
            // The window's own exit should end the JVM during this sleep; reaching exit 1 fails
            // the test's exit check.
            Thread.sleep(30_000);
            System.exit(1);
        }
    }
}
