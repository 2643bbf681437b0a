package com.ixmemex.evlador.loader.language;

import com.ixmemex.evlador.report.UserReportSender;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Decides whether a language sample should be sent. A sample is sent at most once per sample key,
 * and at most {@link #MAX_SAMPLES_PER_SITE} send attempts are made by one recorder. The keys of
 * sent samples are persisted as a JSON set, so they are not sent again after a restart.
 */
public class LanguageSampleRecorder {

    /** Maximum number of send attempts made by one recorder. */
    public static final int MAX_SAMPLES_PER_SITE = 3;

    private static final Type SET_TYPE = new TypeToken<Set<String>>() {
    }.getType();
    private static final Gson gson = new Gson();

    private final File file;
    private final SampleSender sender;
    /**
     * Holds the keys loaded from the file plus those sent in this run. The sentCount field, by
     * contrast, is never persisted.
     */
    private final Set<String> sentSites = new LinkedHashSet<>();
    private int sentCount;

    public LanguageSampleRecorder(File file, SampleSender sender) {
        this.file = file;
        this.sender = sender;
        load();
    }

    /**
     * Sends the sample and records its key on success, if that key has not been sent before and
     * the attempt limit is not yet reached. Returns whether a sample was sent.
     */
    public synchronized boolean trySend(LanguageSample sample, String text) {
        String site = sample.key();
        // The limit counts attempts, not successes. Three failed sends also block all later
        // samples from this recorder.
        if (sentSites.contains(site) || sentCount >= MAX_SAMPLES_PER_SITE) {
            return false;
        }

        // The counter goes up before sending, so a send that throws still uses up an attempt.
        sentCount++;
        try {
            sender.send(sample, text);
        } catch (IOException | RuntimeException e) {
            Log.warning("Could not send language sample for " + site + ": " + e.getMessage());
            return false;
        }

        // A key is recorded and persisted only after a successful send, so a failed key may be
        // retried while attempts remain.
        sentSites.add(site);
        save();
        Log.info("Sent language sample for " + site);
        return true;
    }

    private void load() {
        if (!file.exists()) {
            return;
        }
        try {
            Set<String> saved = gson.fromJson(Files.readString(file.toPath(), StandardCharsets.UTF_8), SET_TYPE);
            if (saved != null) {
                sentSites.addAll(saved);
            }
        } catch (IOException | JsonSyntaxException e) {
            Log.warning("Language sample record " + file + " could not be read: " + e.getMessage());
            // A file that cannot be read or parsed counts as empty, so previously sent keys may be
            // sent again.
            sentSites.clear();
        }
    }

    private void save() {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The whole set is rewritten on every save. A write failure is only logged, and the
            // in-memory set still blocks resends for this run.
            Files.writeString(file.toPath(), gson.toJson(sentSites, SET_TYPE), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.warning("Language sample record " + file + " could not be written: " + e.getMessage());
        }
    }

    /** Sends a language sample. Throws when the send failed. */
    public interface SampleSender {
        void send(LanguageSample sample, String text) throws IOException;
    }

    /** Sends the sample as a user report. */
    static final class LoggingSampleSender implements SampleSender {

        @Override
        public void send(LanguageSample sample, String text) throws IOException {
            try {
                UserReportSender.sendReport(
                        "Language sample: site=" + sample.site() + ", language=" + sample.language()
                                + ", reason=file not recognised",
                        text,
                        ""
                );
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }
}
