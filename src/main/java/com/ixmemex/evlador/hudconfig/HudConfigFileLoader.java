package com.ixmemex.evlador.hudconfig;

import com.ixmemex.evlador.gui.actions.ConnectActions;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

/**
 * Takes .sshud files the operating system hands the application and loads them into the
 * import session for preview. Files arriving before start-up has finished are held until
 * {@link #flushPending()} is called.
 */
public final class HudConfigFileLoader {

    /** A path in a command line is quoted when it holds blanks; otherwise it ends at whitespace. */
    private static final Pattern HUD_FILE = Pattern.compile(
            "\"([^\"]+\\.sshud)\"|(\\S+\\.sshud)(?=\\s|$)", Pattern.CASE_INSENSITIVE);

    /**
     * Guarded by the lock on this list, together with started, which is never reset.
     */
    private static final List<File> pending = new ArrayList<>();
    private static boolean started;

    private HudConfigFileLoader() {}

    public static boolean isHudFile(File file) {
        // The extension check ignores case, and Locale.ROOT keeps the lowercasing independent of
        // the user's locale.
        return file.getName().toLowerCase(Locale.ROOT).endsWith(".sshud");
    }

    /** The HUD files mentioned in a program's command line. */
    public static List<File> findHudFiles(String commandLine) {
        List<File> files = new ArrayList<>();
        Matcher matcher = HUD_FILE.matcher(commandLine);
        while (matcher.find()) {
            // Group 1 is a quoted path without its quotes and group 2 an unquoted one. `"C:\My
            // HUDs\a.sshud" b.sshud` gives two files.
            files.add(new File(matcher.group(1) != null ? matcher.group(1) : matcher.group(2)));
        }
        return files;
    }

    /**
     * Loads a {@link #isHudFile(File) HUD file} for import; a file arriving during start-up is
     * held until start-up has finished.
     */
    public static void openFile(File file) {
        if (!isHudFile(file)) {
            return;
        }
        synchronized (pending) {
            // The check and the add share one lock with flushPending, so a file cannot be queued
            // after the held files were taken and then never load.
            if (!started) {
                pending.add(file);
                return;
            }
        }
        loadFile(file);
    }

    /** Loads the held files once start-up has finished; later files load at once. */
    public static void flushPending() {
        List<File> held;
        synchronized (pending) {
            started = true;
            // The copy is loaded outside the lock, so reading files does not block openFile on
            // other threads.
            held = new ArrayList<>(pending);
            pending.clear();
        }
        held.forEach(HudConfigFileLoader::loadFile);
    }

    private static void loadFile(File file) {
        String content;
        try {
            // A file over the size limit is not read; an oversized placeholder makes the
            // session reject it.
            content = file.length() > HudConfigManager.MAX_BYTES
                    ? "x".repeat(HudConfigManager.MAX_BYTES + 1)
                    : Files.readString(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.warning("Could not read HUD configuration " + file + ": " + e.getMessage());
            // An unreadable file still reaches the session, as empty text, and the page still
            // opens.
            content = "";
        }
        HudConfigManager.getInstance().load(file.getName(), content);
        // The page is shown on the Swing event thread, whichever thread the file arrived on.
        SwingUtilities.invokeLater(ConnectActions::showConfigurationPage);
    }
}
