package com.ixmemex.evlador.jna.mac;

import com.evlador.parser.logger.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Fallback for {@link LaunchServices#isInstalled(String)} when Launch Services cannot be used.
 *
 * <p>Answers whether an application bundle with the given name is known to Spotlight, using
 * the {@code mdfind} command.
 */
public final class SpotlightAppInstallationProbe {

    private static final long PROBE_TIMEOUT_SECONDS = 5L;

    private final CommandRunner runner;

    public SpotlightAppInstallationProbe() {
        this(new ProcessBuilderRunner());
    }

    /** Uses {@code runner} to run {@code mdfind}. */
    public SpotlightAppInstallationProbe(CommandRunner runner) {
        this.runner = runner;
    }

    /**
     * @param appName matched against the {@code kMDItemFSName} attribute.
     * @return {@code true} if Spotlight returns any
     *         {@code com.apple.application-bundle} with that filesystem name;
     *         {@code false} when the name is null or blank, when nothing is
     *         found, or when {@code mdfind} fails.
     */
    public boolean isInstalled(String appName) {
        if (appName == null || appName.isBlank()) {
            return false;
        }
        // Single quotes are doubled so a quote in the name cannot end the quoted string early.
        String query = "kMDItemFSName == '" + appName.replace("'", "''")
                + "' && kMDItemContentType == 'com.apple.application-bundle'";
        try {
            Optional<String> output = runner.run(Arrays.asList("mdfind", query));
            // Any non-blank output counts as installed; mdfind lists matching paths one per line.
            return output.isPresent() && !output.get().isBlank();
        } catch (IOException e) {
            Log.warning("Spotlight installation probe for '" + appName
                    + "' failed: " + e.getMessage());
            return false;
        }
    }

    /** Runs a command and returns its output. */
    public interface CommandRunner {
        /**
         * @return the output of the command.
         * @throws IOException if the command cannot be run or does not finish in time.
         */
        Optional<String> run(List<String> command) throws IOException;
    }

    private static final class ProcessBuilderRunner implements CommandRunner {
        @Override
        public Optional<String> run(List<String> command) throws IOException {
            // Errors are discarded, so mdfind error text is never taken as a match.
            Process process = new ProcessBuilder(command)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            StringBuilder captured = new StringBuilder();
            FutureTask<Void> reading = new FutureTask<>(() -> {
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    // The output is read while waiting; reading keeps a full pipe from blocking
                    // the process.
                    while ((line = reader.readLine()) != null) {
                        captured.append(line).append('\n');
                    }
                }
                return null;
            });
            Thread readerThread = new Thread(reading, "mdfind-output");
            readerThread.setDaemon(true);
            readerThread.start();
            try {
                // The timeout runs while the output is being read, so a process that keeps it
                // open is still cut off by this limit.
                if (!process.waitFor(PROBE_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    process.destroyForcibly();
                    throw new IOException("mdfind timed out after " + PROBE_TIMEOUT_SECONDS + "s");
                }
                if (process.exitValue() != 0) {
                    throw new IOException("mdfind exited with status " + process.exitValue());
                }
                reading.get(PROBE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before turning the interruption into an IOException.
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted waiting for mdfind", e);
            } catch (ExecutionException e) {
                throw new IOException("Could not read mdfind output", e.getCause());
            } catch (TimeoutException e) {
                throw new IOException("mdfind output did not close after "
                        + PROBE_TIMEOUT_SECONDS + "s", e);
            }
            return Optional.of(captured.toString());
        }
    }
}
