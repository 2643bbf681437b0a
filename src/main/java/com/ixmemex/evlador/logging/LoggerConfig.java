/*
 * Attaches LogFormatter-based handlers to the com.evlador logger, one for the console and one for
 * a given file; each call adds a new handler, so calling one twice duplicates output.
 */
package com.ixmemex.evlador.logging;

import java.io.File;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

public class LoggerConfig {

    private static final Logger LOGGER = Logger.getLogger("com.evlador");

    public static void addConsoleHandler() {
        // Keeps records from also reaching the parent handlers, which would print them a second
        // time.
        LOGGER.setUseParentHandlers(false);
        Handler consoleHandler = new ConsoleHandler();
        consoleHandler.setFormatter(new LogFormatter());
        LOGGER.addHandler(consoleHandler);
    }

    public static void addFileHandler(File logFile) {
        // force the creation of the log file folder
        try {
            // Creates any missing parent folders; a failure is only reported, because the
            // FileHandler below then fails and throws.
            logFile.getCanonicalFile().getParentFile().mkdirs();
        } catch (IOException e) {
            // if it fails here, we'll just throw an exception below... so
            // nothing much to do here
            System.err.println("Can't create folder for log file: " + logFile);
            e.printStackTrace();
        }

        try {
            // Append is false, so an existing log file is overwritten each time this runs.
            FileHandler fileHandler = new FileHandler(logFile.getAbsolutePath(), false);
            fileHandler.setFormatter(new LogFormatter());
            LOGGER.addHandler(fileHandler);
        } catch (IOException e) {
            throw new RuntimeException("Error occurred when initializing logger, could be user writing rights problem: " + e.getMessage());
        }
    }
}
