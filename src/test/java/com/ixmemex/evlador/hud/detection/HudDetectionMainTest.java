/*
 * Starts two table processes one after the other, the first under the real java launcher and the
 * second under a copy of it named after the poker client. It then starts HudDetectionMain and
 * reads its output round by round. Each table is waited for until it has written a hand, so the
 * second opens last. Every child process is killed in the finally block.
 */
package com.ixmemex.evlador.hud.detection;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static com.ixmemex.evlador.LauncherTest.classPath;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The HUD detection program, started as its users start it, beside two stand-in PokerStars tables:
 * it lists the table whose process is the PokerStars client (a copy of the java launcher by that
 * name) as visible, and not the one that only calls its window PokerStars.
 */
class HudDetectionMainTest {

    /**
     * Home of the running JVM, which supplies the launcher, the copy's source and the lib folder.
     */
    private static final String JAVA_HOME = System.getProperty("java.home");

    @Test
    void listsTheTableOfARunningPokerClientAsVisible() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display, for example xvfb-run");
        Path folder = Files.createTempDirectory("hud-detection");
        // The client is recognised by process name, so copying the launcher under that name makes
        // the second table's process look like the client with no other change.
        Path client = Files.copy(Path.of(JAVA_HOME, "bin", "java"), folder.resolve("PokerStars"));
        File hands = Files.createDirectory(folder.resolve("hands")).toFile();
        List<Process> processes = new ArrayList<>();
        try {
            // the tables open at one place: the client's table opens last, on top, uncovered
            processes.add(start(JAVA_HOME + "/bin/java", "standin.PokerTableStandIn", hands.getPath(), "Vega I"));
            waitForHands(hands, 1);
            processes.add(start(client.toString(), "standin.PokerTableStandIn", hands.getPath(), "Halley II"));
            waitForHands(hands, 2);
            Process detection = start(JAVA_HOME + "/bin/java", HudDetectionMain.class.getName());
            processes.add(detection);
            BufferedReader out = new BufferedReader(new InputStreamReader(detection.getInputStream(), StandardCharsets.UTF_8));
            // Keeps the lines of the current round, starting at each visible header. On a new
            // header, it stops if the round just read named Halley II; otherwise it starts over.
            // The result is the first full round naming that table, or the partial text if output
            // ends first; the wait is bounded at 30 seconds.
            String round = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
                StringBuilder lines = new StringBuilder();
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    if (line.equals("[detection] visible:") && lines.indexOf("Halley II") >= 0) {
                        break;
                    } else if (line.equals("[detection] visible:")) {
                        lines.setLength(0);
                    }
                    lines.append(line).append('\n');
                }
                return lines.toString();
            });
            assertTrue(round.substring(0, Math.max(0, round.indexOf("[detection] non-visible:"))).contains("Halley II"), round);
            assertFalse(round.contains("Vega I"), round);
        } finally {
            processes.forEach(Process::destroyForcibly);
        }
    }

    /** Each table writes its first hand a second after its window shows. */
    private static void waitForHands(File hands, int files) {
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            while (hands.list().length < files) {
                Thread.sleep(200);
            }
        });
    }

    private static Process start(String java, String... mainAndArgs) throws Exception {
        List<String> command = new ArrayList<>(List.of(java, "-cp", classPath()));
        command.addAll(List.of(mainAndArgs));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // Every child gets the Java home's lib folder on the library path, so the copied launcher,
        // which lives outside that home, can still find its libraries.
        builder.environment().put("LD_LIBRARY_PATH", JAVA_HOME + File.separator + "lib");
        if (!mainAndArgs[0].equals(HudDetectionMain.class.getName())) {
            // Table output is discarded so an unread pipe cannot block those processes. Only the
            // detection process keeps its merged output, for the test to read.
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        }
        return builder.start();
    }
}
