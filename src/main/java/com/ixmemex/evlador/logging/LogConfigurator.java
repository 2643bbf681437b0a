package com.ixmemex.evlador.logging;

import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * Sets up handlers on the shared "com.evlador" logger; each call adds another handler, so
 * calling a method twice duplicates every log line.
 */
public class LogConfigurator {

    private static final Logger logger = Logger.getLogger("com.evlador");

    public static void addConsoleHandler() {
        // Stops records also reaching the root logger's console handler, which would print each
        // line twice.
        logger.setUseParentHandlers(false);
        Handler consoleHandler = new ConsoleHandler();
        consoleHandler.setFormatter(new LogFormatter());
        logger.addHandler(consoleHandler);
    }

    public static void addFileHandler(File file) {
        try {
            // Canonicalising first gives a real parent even for a bare relative name, where
            // getParentFile() would be null.
            file.getCanonicalFile().getParentFile().mkdirs();
        } catch (IOException e) {
            Log.error("Can't create folder for log file: " + file + ", error: " + e.getMessage());
        }
        // Create a FileHandler that writes to the log file
        try {
            // false means the file is truncated on each start, not appended to.
            FileHandler fileHandler = new FileHandler(file.getAbsolutePath(), false);
            fileHandler.setFormatter(new LogFormatter());
            logger.addHandler(fileHandler);
        } catch (IOException e) {
            // A logger that cannot write its file is treated as fatal at startup.
            throw new RuntimeException("Error occurred when initializing logger, could be user writing rights problem: " + e.getMessage());
        }
    }
}
