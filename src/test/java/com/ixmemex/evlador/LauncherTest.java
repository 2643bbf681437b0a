package com.ixmemex.evlador;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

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
class LauncherTest {

    @Test
    void aNewUserGetsPastTheTrialOfferAndTheDisclaimerToTheMainWindowAndItsServices() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        Path home = Files.createTempDirectory("evlador-user");
        ProcessBuilder builder = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-DappName=evlador", "-Duser.home=" + home,
                "-cp", classPath(), NewUser.class.getName());
        builder.environment().put("LOCALAPPDATA", home.resolve("appdata").toString());
        builder.redirectErrorStream(true);
        Process process = builder.start();
        Map<String, String> seen = new HashMap<>();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = out.readLine(); line != null; line = out.readLine()) {
                if (line.startsWith("SEEN ")) {
                    String[] pair = line.substring(5).split("=", 2);
                    seen.put(pair[0], pair[1]);
                }
            }
        }
        assertTrue(process.waitFor(3, TimeUnit.MINUTES));
        assertEquals(0, process.exitValue(), "closing the main window ends the program");
        assertEquals("true", seen.get("trialOffered"), seen.toString());
        assertEquals("4", seen.get("licenceStatus"));
        assertEquals("true", seen.get("trialBanner"));
        assertEquals("true", seen.get("mainWindowShowing"));
        assertEquals("true", seen.get("pageSelected"));
        assertEquals("true", seen.get("databaseRunning"));
        assertEquals("true", seen.get("servicesRunning"), seen.get("threads"));
        assertTrue(Files.isDirectory(home.resolve(".evlador/database")));
        String log = Files.readString(home.resolve("appdata/Example Vendor/Evlador/Evlador.log"));
        assertTrue(log.contains("ShutdownHandler.shutdown"), "the exit ran its shutdown");
        String atExit = log.substring(log.indexOf("ShutdownHandler.shutdown"));
        assertFalse(atExit.contains("ERROR"), atExit);
    }

    /** This test's class path, as Surefire or a launcher's class loader holds it. */
    private static String classPath() throws Exception {
        String path = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        if (LauncherTest.class.getClassLoader() instanceof URLClassLoader loader) {
            for (URL url : loader.getURLs()) {
                path = Paths.get(url.toURI()) + File.pathSeparator + path;
            }
        }
        return path;
    }

    /** The new user's session: started like Main, answered like a user, then inspected. */
    public static final class NewUser {

        private static final List<String> SERVICE_THREADS = List.of(
                "Hand Consumer", "HUD Service", "Diagnostics Thread", "Database Update Notifier Thread",
                "Session clock thread", "Chip type detector");

        public static void main(String[] args) throws Exception {
            StandInServices.get();
            Thread start = new Thread(() -> Main.main(new String[0]), "start");
            start.setDaemon(true);
            start.start();
            report("trialOffered", click(Translations.translate("registration.usetrial")));
            report("licenceStatus", LicenseManager.getLicenseStatus());
            click(Translations.translate("disclaimer.acceptandcontinue"));
            waitFor(() -> runningThreads().containsAll(SERVICE_THREADS));
            SwingUtilities.invokeAndWait(() -> {
                MainWindow window = Launcher.getInstance().getMainFrameController();
                report("mainWindowShowing", Launcher.getInstance().getMainFrame().isShowing());
                report("pageSelected", window.getSelectedScreen() != null);
                report("trialBanner", window.getRegistrationPanel().isShown());
            });
            report("databaseRunning", DatabaseServer.getInstance().isRunning());
            report("servicesRunning", runningThreads().containsAll(SERVICE_THREADS));
            report("threads", runningThreads());
            SwingUtilities.invokeLater(() -> Launcher.getInstance().getMainFrame().dispatchEvent(
                    new WindowEvent(Launcher.getInstance().getMainFrame(), WindowEvent.WINDOW_CLOSING)));
            Thread.sleep(60_000); // closing ends the program well before this; if not, it fails
            System.exit(1);
        }

        private static void report(String name, Object value) {
            System.out.println("SEEN " + name + "=" + value);
        }

        private static Set<String> runningThreads() {
            return Thread.getAllStackTraces().keySet().stream().map(Thread::getName).collect(Collectors.toSet());
        }

        static void waitFor(BooleanSupplier condition) throws InterruptedException {
            for (int i = 0; i < 240 && !condition.getAsBoolean(); i++) {
                Thread.sleep(250);
            }
        }

        /** Clicks the showing button with this text once it appears; false if it never does. */
        static boolean click(String text) throws Exception {
            AbstractButton[] button = new AbstractButton[1];
            waitFor(() -> {
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window window : Window.getWindows()) {
                            find(window, text, button);
                        }
                    });
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return button[0] != null;
            });
            if (button[0] == null) {
                return false;
            }
            SwingUtilities.invokeLater(button[0]::doClick);
            return true;
        }

        private static void find(Component component, String text, AbstractButton[] found) {
            if (component instanceof AbstractButton && component.isShowing()
                    && text.equals(((AbstractButton) component).getText())) {
                found[0] = (AbstractButton) component;
            }
            if (component instanceof Container) {
                for (Component child : ((Container) component).getComponents()) {
                    find(child, text, found);
                }
            }
        }
    }
}
