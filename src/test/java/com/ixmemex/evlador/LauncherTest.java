/*
 * Runs the real program in child JVMs, each with its own temporary home and local application data
 * folder, and reads back what the child printed. The child classes NewUser and DesktopUser start
 * Main on a daemon thread, drive the windows through SwingDriver, and print "SEEN name=value"
 * lines that start collects into a map along with the exit value. The tests then assert on those
 * values and, for a new user, on the log written during shutdown.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.gui.forms.SignInForm;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static com.ixmemex.evlador.SwingDriver.click;
import static com.ixmemex.evlador.SwingDriver.find;
import static com.ixmemex.evlador.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Starts the program as a new user would, in a JVM of its own (the start sets up singletons and
 * the database once per process) with a home folder, and so a database, in a temporary folder:
 * the trial offer comes first, then the disclaimer, then the main window with its pages and the
 * services running behind it; closing that window ends the program with no error in its log.
 */
public class LauncherTest {

    @Test
    void aNewUserGetsPastTheTrialOfferAndTheDisclaimerToTheMainWindowAndItsServices() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        Path home = Files.createTempDirectory("evlador-user");
        // The map holds every SEEN value plus "exit", the child's exit value as text.
        Map<String, String> seen = start(home, "evlador", NewUser.class);
        assertEquals("0", seen.get("exit"), "closing the main window ends the program");
        assertEquals("true", seen.get("trialOffered"), seen.toString());
        assertEquals("4", seen.get("licenceStatus"));
        assertEquals("true", seen.get("trialBanner"));
        assertEquals("true", seen.get("mainWindowShowing"));
        assertEquals("true", seen.get("pageSelected"));
        assertEquals("true", seen.get("databaseRunning"));
        assertEquals("true", seen.get("servicesRunning"), seen.get("threads"));
        assertTrue(Files.isDirectory(home.resolve(".evlador/database")));
        // The log is read from under the LOCALAPPDATA folder that start gives the child, so each
        // run writes its own log.
        String log = Files.readString(home.resolve("appdata/Example Vendor/Evlador/Evlador.log"));
        assertTrue(log.contains("ShutdownHandler.shutdown"), "the exit ran its shutdown");
        // Only the log from the first shutdown line onward is searched for ERROR, so errors
        // earlier in the run do not fail this check.
        String atExit = log.substring(log.indexOf("ShutdownHandler.shutdown"));
        assertFalse(atExit.contains("ERROR"), atExit);
    }

    /** SharkScope Desktop: an account signed in on the sign-in card signs in by itself at the next start
     *  (the gate names it, the form shows it); the gate's Other account signs out and forgets the password. */
    @Test
    void aSharkScopeDesktopSignInIsRememberedAtTheNextStartUntilSignOut() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        Path home = Files.createTempDirectory("desktop-user");
        // Both runs share one home, so the account and password stored by the first run are what
        // the second run starts with; the order of these two calls matters.
        Map<String, String> first = start(home, "sharkscopedesktop", DesktopUser.class, "first");
        Map<String, String> next = start(home, "sharkscopedesktop", DesktopUser.class, "next");
        assertEquals("true", next.get("signedInByItself"), next.toString());
        assertEquals(DesktopUser.ACCOUNT, next.get("formUser"));
        assertEquals("", next.get("passwordAfterSignOut"));
        assertEquals("true", first.get("gateNamesAccount"), first.toString());
    }

    /** Runs the program in a JVM of its own with this home; what it reported, and its exit value. */
    private static Map<String, String> start(Path home, String appName, Class<?> user, String... args) throws Exception {
        // The child runs the same java binary and class path as the test, with the user class as
        // its main class and args passed after it.
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-DappName=" + appName, "-Duser.home=" + home, "-cp", classPath(), user.getName()));
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command);
        // Pointing LOCALAPPDATA inside the home keeps the child's log and data out of the real
        // user's folders.
        builder.environment().put("LOCALAPPDATA", home.resolve("appdata").toString());
        // Standard error is merged into standard output, so reading one stream to its end cannot
        // block on a full second stream.
        builder.redirectErrorStream(true);
        Process process = builder.start();
        Map<String, String> seen = new HashMap<>();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = out.readLine(); line != null; line = out.readLine()) {
                // A line such as "SEEN exit=0" would overwrite the real exit value, which is put
                // last; other output is ignored.
                if (line.startsWith("SEEN ")) {
                    // The limit of 2 keeps any further "=" in the value; a SEEN line with no "="
                    // throws ArrayIndexOutOfBoundsException here.
                    String[] pair = line.substring(5).split("=", 2);
                    seen.put(pair[0], pair[1]);
                }
            }
        }
        // The read loop above already ends only when the child closes its output, so this wait
        // mostly covers the time between that and the exit.
        assertTrue(process.waitFor(3, TimeUnit.MINUTES));
        seen.put("exit", String.valueOf(process.exitValue()));
        return seen;
    }

    /** This test's class path, as Surefire or a launcher's class loader holds it. */
    public static String classPath() throws Exception {
        // Surefire's own class path property wins when set; otherwise the JVM's class path is
        // used.
        String path = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        if (LauncherTest.class.getClassLoader() instanceof URLClassLoader loader) {
            for (URL url : loader.getURLs()) {
                // Each loader URL is put in front, so with URLs a then b and path p the result is
                // "b:a:p" on a system whose separator is a colon.
                path = Paths.get(url.toURI()) + File.pathSeparator + path;
            }
        }
        return path;
    }

    /** The new user's session: started like Main, answered like a user, then inspected. */
    public static final class NewUser {

        /**
         * Names of threads the main window's services run on; the session counts as fully started
         * only when all of them are alive.
         */
        private static final List<String> SERVICE_THREADS = List.of(
                "Hand Consumer", "HUD Service", "Diagnostics Thread", "Database Update Notifier Thread",
                "Session clock thread", "Chip type detector");

        public static void main(String[] args) throws Exception {
            // Starting the ServicesStandIn server first makes the program's configuration point at
            // it before Main reads any address.
            StandInServices.get();
            Thread start = new Thread(() -> Main.main(new String[0]), "start");
            // Main blocks on its dialogs, so it runs on its own daemon thread while this thread
            // answers them; being a daemon it does not keep the JVM alive.
            start.setDaemon(true);
            start.start();
            // click waits up to a minute and returns false if the trial button never shows, which
            // the test then sees as trialOffered=false.
            report("trialOffered", click(Translations.translate("registration.usetrial")));
            report("licenceStatus", LicenseManager.getLicenseStatus());
            click(Translations.translate("disclaimer.acceptandcontinue"));
            // waitFor gives null after a minute without failing; servicesRunning below then
            // reports false, with the thread names printed for the message.
            waitFor(() -> runningThreads().containsAll(SERVICE_THREADS));
            // Main window state is read on the event thread so it is not read while Swing is still
            // changing it.
            SwingUtilities.invokeAndWait(() -> {
                MainWindow window = Launcher.getInstance().getMainFrameController();
                report("mainWindowShowing", Launcher.getInstance().getMainFrame().isShowing());
                report("pageSelected", window.getSelectedScreen() != null);
                report("trialBanner", window.getRegistrationPanel().isShown());
            });
            report("databaseRunning", DatabaseServer.getInstance().isRunning());
            report("servicesRunning", runningThreads().containsAll(SERVICE_THREADS));
            report("threads", runningThreads());
            // The close is sent as a WINDOW_CLOSING event, as the window's close button would send
            // it, so the program's own closing path runs.
            SwingUtilities.invokeLater(() -> Launcher.getInstance().getMainFrame().dispatchEvent(
                    new WindowEvent(Launcher.getInstance().getMainFrame(), WindowEvent.WINDOW_CLOSING)));
            Thread.sleep(60_000); // closing ends the program well before this; if not, it fails
            // Exit value 1 makes the "exit" check in the test fail.
            System.exit(1);
        }

        private static void report(String name, Object value) {
            System.out.println("SEEN " + name + "=" + value);
        }

        /**
         * The names of all live threads, taken from the JVM's stack trace map.
         */
        private static Set<String> runningThreads() {
            return Thread.getAllStackTraces().keySet().stream().map(Thread::getName).collect(Collectors.toSet());
        }

        /** True once a showing label's text holds this text. */
        private static boolean labelShows(String text) throws Exception {
            // String.valueOf turns a null label text into "null", so labels without text do not
            // throw.
            return find(JLabel.class, label -> String.valueOf(label.getText()).contains(text)) != null;
        }
    }

    /** The SharkScope Desktop user's start: "first" signs in on the sign-in card, "next" only looks and signs out. */
    public static final class DesktopUser {
        /**
         * The account the first run types in and the second run expects the sign-in form to show.
         */
        static final String ACCOUNT = "gandalf@example.com";

        public static void main(String[] args) throws Exception {
            StandInServices.get();
            Thread start = new Thread(() -> Main.main(new String[0]), "start");
            start.setDaemon(true);
            start.start();
            // args[0] must be "first" or anything else; with no argument this throws before any
            // check.
            if (args[0].equals("first")) {
                click(Translations.translate("disclaimer.acceptandcontinue"));
                SignInForm form = Launcher.getInstance().signInForm;
                waitFor(() -> form.getSignInButton().isShowing());
                SwingUtilities.invokeAndWait(() -> {
                    // Only direct children of the content panel are filled; JPasswordField is a
                    // JTextField, so the ternary gives it the password and every other text field
                    // the account.
                    for (Component field : form.getContentPanel().getComponents()) {
                        if (field instanceof JTextField) {
                            ((JTextField) field).setText(field instanceof JPasswordField ? "secret" : ACCOUNT);
                        }
                    }
                    form.getSignInButton().doClick();
                });
                // The gate's no-subscription title showing means the sign-in finished; the account
                // label is checked only after that.
                waitFor(() -> NewUser.labelShows(Translations.translate("desktopgate.nosubscription.title")));
                NewUser.report("gateNamesAccount", NewUser.labelShows(ACCOUNT));
            } else {
                // No input: the stored account signs in and the gate is shown.
                NewUser.report("signedInByItself", click(Translations.translate("desktopgate.otheraccount")));
                NewUser.report("formUser", Launcher.getInstance().signInForm.getUsername());
                // Pressing other account signs out; this waits until the stored password is empty
                // so the report below is not read too early.
                waitFor(() -> Preferences.getString(UserDefaults.SHARK_SCOPE_PASSWORD).isEmpty());
                NewUser.report("passwordAfterSignOut", Preferences.getString(UserDefaults.SHARK_SCOPE_PASSWORD));
            }
            // Explicit exit ends the JVM even though Swing's non-daemon threads are still alive.
            System.exit(0);
        }
    }
}
