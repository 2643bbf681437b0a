package com.ixmemex.evlador.jna.mac;

import com.evlador.parser.logger.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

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
            // Errors are merged into the output, so mdfind error text alone would count as a
            // match.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            StringBuilder captured = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                // The output is read to end of stream before waiting; reading first keeps a full
                // pipe from blocking the process.
                while ((line = reader.readLine()) != null) {
                    captured.append(line).append('\n');
                }
            }
            try {
                // The timeout only starts after the output has closed, so a process that keeps it
                // open is not cut off by this limit.
                if (!process.waitFor(PROBE_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    process.destroyForcibly();
                    throw new IOException("mdfind timed out after " + PROBE_TIMEOUT_SECONDS + "s");
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag before turning the interruption into an IOException.
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted waiting for mdfind", e);
            }
            return Optional.of(captured.toString());
        }
    }
}
