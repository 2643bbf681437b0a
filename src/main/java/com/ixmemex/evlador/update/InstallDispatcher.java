/*
 * Launches an installer file and returns at once: the started process is neither kept nor waited
 * for, and a failure to start surfaces as IOException.
 */
package com.ixmemex.evlador.update;

import com.evlador.parser.logger.Log;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Path;

/**
 * Starts a downloaded, verified installer: a Windows installer is run as a program; on other
 * platforms the file is opened with the program the desktop uses for it.
 */
final class InstallDispatcher {

    private InstallDispatcher() {
    }

    static void dispatch(final Path installer, final Platform2 platform) throws IOException {
        Log.info("Starting installer " + installer + " on " + platform);
        if (platform.isWindows()) {
            // The absolute path keeps the launch independent of the working directory.
            new ProcessBuilder(installer.toAbsolutePath().toString()).start();
        } else {
            // Desktop.getDesktop throws UnsupportedOperationException where the desktop is
            // unsupported, which is not an IOException.
            Desktop.getDesktop().open(installer.toFile());
        }
    }
}
