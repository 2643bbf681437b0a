/*
 * Stores parser errors as deduplicated error reports, on its own thread. errorReported may be
 * called from any thread and adds to a concurrent queue; run first queues the errors the parser
 * reporter already lists, then drains the queue, waits up to ten seconds and repeats until stop.
 * For each error it cuts the hand text from the file, hashes it with network and user, and saves a
 * report only when that hash is new.
 */
package com.ixmemex.evlador.loadtask;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.ErrorReport;
import com.ixmemex.evlador.database.ErrorReportDao;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Hashes;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.parsingsupport.exceptions.ParserError;
import com.evlador.parser.parsingsupport.exceptions.ParserErrorListener;
import com.evlador.parser.parsingsupport.exceptions.ParserErrorReporter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.apache.commons.lang3.StringUtils;

public class ParserErrorReporter2 implements ParserErrorListener, Runnable {

    /**
     * Filled by errorReported and the startup file list, drained only by run; errorReported does
     * not notify, so new errors wait for the next ten-second timeout.
     */
    ConcurrentLinkedQueue<ParserError> pendingErrors = new ConcurrentLinkedQueue<>();

    /**
     * Set true in the constructor, so run loops as soon as it starts; stop clears it and wakes the
     * waiting thread.
     */
    private boolean running = false;

    public ParserErrorReporter2() {
        this.running = true;
    }

    @Override
    public void errorReported(ParserError parserError) {
        pendingErrors.add(parserError);
    }

    /**
     * notify needs the monitor held by synchronized(this); it cuts the ten-second wait short so
     * run exits without delay.
     */
    public void stop() {
        if (running) {
            this.running = false;

            synchronized (this) {
                this.notify();
            }
        }
    }

    @Override
    public void run() {

        Log.info("-------------------- Parser Error Reporter Started -------------------- ");

        ParserErrorReporter.setErrorListener(this);

        // first read files with errors
        Iterable<String> fileList = ParserErrorReporter.getFileList();
        for (String f : fileList) {
            ParserError parserError = ParserErrorReporter.getError(f);
            pendingErrors.add(parserError);
        }

        while (running) {

            // process pending errors
            while (!pendingErrors.isEmpty()) {

                ParserError parserError = pendingErrors.poll();
                String filename = parserError.getFilename();

                try {
                    Hand previousHand = parserError.getPreviousHand();
                    Log.info("New hand history error found, file: " + filename + ", error: " + parserError.getError());

                    // dont save tournament playing errors
                    if (parserError.getError() != null && parserError.getError().contains("tournament is still playing")) {
                        Log.info("Ignoring tournament playing error: " + parserError.getError());
                        continue;
                    }

                    String errorHandText = extractHandText(filename, previousHand);

                    String hash;
                    String text = parserError.getPokerNetwork() + LicenseManager.describeUser() + errorHandText;
                    // The same network, user and hand text always give the same hash, which is
                    // what lets the exists check below catch a repeated error.
                    hash = Hashes.sha1HexUtf8(text).toLowerCase(Locale.ENGLISH);

                    String systemProperties = describeSystem();
                    String appVersion = AppSettings.APP_NAME_WITH_VERSION;
                    ErrorReport errorReport = new ErrorReport(hash, parserError.getPokerNetwork(), parserError.getFilename(), appVersion, systemProperties, parserError.getError(), errorHandText, null, 0);
                    FutureTask<Boolean> existsByHash = ErrorReportDao.existsByHash(hash);
                    DatabaseServer.getInstance().submit(Executors.callable(existsByHash), DatabaseTaskPriority.MEDIUM);

                    // The FutureTask runs on the database thread; get() blocks until it finishes,
                    // and a failure is logged by the catch for this file only.
                    boolean alreadyExists = existsByHash.get();
                    if (!alreadyExists) {
                        ErrorReportDao.saveReport(errorReport);
                        Log.info("Inserted hand history error to database from file: " + filename);
                    } else {
                        Log.warning("Already processed error report for file: " + filename);
                    }

                } catch (Exception ex) {
                    Log.error("Error reporter error, file: " + filename + ", error: " + ex.getMessage());
                }
            }

            if (running) {
                // wait
                synchronized (this) {
                    try {
                        // sleep up to 10 seconds between polls
                        this.wait(10 * 1000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

        }

        Log.info("-------------------- Parser Error Reporter Ended -------------------- ");

    }

    /**
     * Joins every system property as key=value followed by a comma, skipping any key whose
     * lowercase form contains "path", such as java.class.path or java.library.path. The cast
     * assumes all keys are strings.
     */
    public static String describeSystem() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<Object, Object> entry : System.getProperties().entrySet()) {
            String key = (String)entry.getKey();
            if (key.toLowerCase(Locale.ENGLISH).contains("path")) {
                continue;
            }
            builder.append(key);
            builder.append("=");
            builder.append(entry.getValue());
            builder.append(",");
        }
        return builder.toString();
    }

    /**
     * Copies the hand that follows previousHand in the file, or starts at the file's beginning
     * when previousHand is null. It finds the line holding the previous hand number and starting
     * with its header, skips to the next blank line, then copies non-blank lines joined by CRLF.
     * Blank lines are skipped until over 100 characters are copied, then the next one ends the
     * hand; copying also stops past 4500 characters. If the header is never found the result is
     * empty.
     */
    public String extractHandText(String filename, Hand previousHand) {
        try (BufferedReader br = new BufferedReader(new FileReader(filename))) {
            String s;

            String handNumber = null;
            String handInfoLine = "NOT_FOUND_HAND_LINE";
            boolean foundHandNumber = false;
            boolean foundHandText = false;

            // parse info from previous parsed hand
            if (previousHand != null) {
                handNumber = "" + previousHand.getHandNumber();
                String previousHandText = previousHand.getHandHistoryText();
                int indexOf = previousHandText.indexOf("\n");
                if (indexOf > 5) {
                    // The prefix drops the last five characters of the first line, so a
                    // 40-character header gives a 35-character prefix; a header of five characters
                    // or fewer keeps the uppercase marker, which a lowercased line can never start
                    // with.
                    handInfoLine = previousHandText.substring(0, indexOf - 5).toLowerCase(Locale.ENGLISH);
                }
            } else {
                foundHandText = true;
            }

            // parse hand history
            StringBuilder handText = new StringBuilder();
            while ((s = br.readLine()) != null) {
                if (!foundHandText) {
                    if (s.contains(handNumber)) {
                        if (s.toLowerCase(Locale.ENGLISH).startsWith(handInfoLine)) {
                            foundHandNumber = true;
                        }
                    }
                    if (foundHandNumber) {
                        String normalized = s;
                        if (StringUtils.isBlank(normalized)) {
                            // The blank line that ends the previous hand switches copying on; that
                            // line itself is not appended.
                            foundHandText = true;
                        }
                    }

                }

                if (foundHandText) {
                    String nonAsciiRemoved = s;
                    if (StringUtils.isNotBlank(nonAsciiRemoved)) {
                        handText.append(nonAsciiRemoved).append("\r\n");
                    } else {
                        // blank line break
                        if (handText.length() > 100) {
                            break;
                        }
                    }
                }

                // break if we have enough characters
                if (handText.length() > 4500) {
                    break;
                }
            }
            return handText.toString();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // rethrows any throwable unchecked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
