package com.ixmemex.evlador.process;

import com.evlador.parser.logger.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Lists running processes (PID -> full command) using the
 * {@link ProcessHandle} API or, as a fallback, {@code ps}.
 */
public final class PsProcessTable {

    /** {@code ps -axww -o pid=,command=} lists every process with a full, untruncated command. */
    private static final String[] PS_COMMAND = {"ps", "-axww", "-o", "pid=,command="};

    /** If fewer than this many processes were found via {@link ProcessHandle}, {@code ps} is tried. */
    private static final int MIN_HANDLE_RESULTS = 2;

    /** Set once a {@code ps} warning has been logged, so it is logged only once. */
    private static volatile boolean psWarningLogged = false;

    private PsProcessTable() {
    }

    /**
     * Returns a map of PID -> full command path for all running processes.
     *
     * <p>Prefers {@link ProcessHandle}. Falls back to {@code ps} when
     * {@link ProcessHandle} returns fewer than {@link #MIN_HANDLE_RESULTS} processes;
     * if {@code ps} yields nothing, the {@link ProcessHandle} result is returned.
     */
    public static Map<Long, String> listProcesses() {
        // Two or more entries count as a real listing; fewer suggests restricted visibility, so ps
        // is tried.
        Map<Long, String> fromHandle = listViaProcessHandles();
        if (fromHandle.size() >= MIN_HANDLE_RESULTS) {
            return fromHandle;
        }
        Map<Long, String> fromPs = listViaPs();
        // An empty ps result keeps the smaller handle result instead of returning nothing.
        return fromPs.isEmpty() ? fromHandle : fromPs;
    }

    /** Enumerates processes via {@link ProcessHandle#allProcesses()}. */
    static Map<Long, String> listViaProcessHandles() {
        Map<Long, String> result = new HashMap<>();
        try {
            // Prefers the executable path and uses the full command line only when that is absent.
            ProcessHandle.allProcesses().forEach(handle -> {
                ProcessHandle.Info info = handle.info();
                String command = info.command().or(info::commandLine).orElse(null);
                if (command != null && !command.isBlank()) {
                    result.put(handle.pid(), command);
                }
            });
        } catch (Throwable t) {
            Log.warning("ProcessHandle process listing failed: " + t.getMessage());
        }
        return result;
    }

    /** Lists processes by running {@code ps}. */
    static Map<Long, String> listViaPs() {
        try {
            Process process = new ProcessBuilder(PS_COMMAND)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
            // Output is read fully before waiting, so a full pipe cannot block ps while the wait
            // runs.
            StringBuilder sb = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            }
            // The stream has reached end of file, so this mostly catches a process that has closed
            // its output but not exited.
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                // The flag is shared by both failure kinds, so only the first ps problem of either
                // kind is logged.
                if (!psWarningLogged) {
                    psWarningLogged = true;
                    Log.warning("ps process listing timed out.");
                }
                return new HashMap<>();
            }
            return parsePsOutput(sb.toString());
        } catch (Throwable t) {
            if (!psWarningLogged) {
                psWarningLogged = true;
                Log.warning("ps process listing unavailable (" + t.getMessage() + ").");
            }
            return new HashMap<>();
        }
    }

    /** Parses {@code ps ... -o pid=,command=} output into a PID -> command map. */
    public static Map<Long, String> parsePsOutput(String output) {
        Map<Long, String> result = new HashMap<>();
        if (output == null || output.isEmpty()) {
            return result;
        }
        for (String line : output.split("\n", -1)) {
            String trimmed = line.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            // Splits at the first whitespace run only, so spaces inside the command are kept: "
            // 42 /bin/a b" gives 42 and "/bin/a b".
            String[] parts = trimmed.split("\\s+", 2);
            if (parts.length < 2) {
                continue;
            }
            long pid;
            try {
                pid = Long.parseLong(parts[0]);
            } catch (NumberFormatException e) {
                continue;
            }
            String command = parts[1].trim();
            if (!command.isEmpty()) {
                result.put(pid, command);
            }
        }
        return result;
    }
}
