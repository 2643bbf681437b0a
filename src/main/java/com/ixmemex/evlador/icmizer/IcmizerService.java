/*
 * Reports the status of a locally installed analysis tool and sends hand histories to it. On
 * Windows it does the work itself; on macOS getStatus and both analyse methods hand off to the Mac
 * client. Discovery writes a JSON-RPC 2.0 "discover" call to a named pipe and reads a one-line
 * reply that gives the tool's local HTTP port and whether it accepts imports. That port is kept in
 * a static field that postToImporter reads, so a discovery call (direct or through getStatus) has
 * to come first for posts to reach the tool. Hands, or a tournament's results plus its stored hand
 * histories, are posted as a form on a shared pool with a bounded wait.
 */
package com.ixmemex.evlador.icmizer;

import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.handtext.SummaryHandFormatter;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.sharkscope.SharkScopeTournamentResult;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.util.DefaultFolderPath;
import com.ixmemex.evlador.util.WindowsSystemUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.commonslangrepackaged.StringUtils;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.util.SystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeoutException;

import lombok.SneakyThrows;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.message.BasicNameValuePair;

/**
 * A single shared instance. The port and status are static, so every caller sees the latest
 * discovery.
 */
public class IcmizerService extends IcmizerBase {
    /**
     * Ten worker threads shared by discovery and import posts, so a stalled call holds only one
     * thread.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(10);
    private static final IcmizerService INSTANCE = new IcmizerService();
    private static final String EMPTY = "";
    private static final String PIPE_PATH = "\\\\.\\pipe\\ICMIZER.SharkScopeHandHistoryImport.Discovery.v1";
    /**
     * Stays -1 until a discovery reply supplies a port. discover and getStatus write it, and
     * postToImporter uses it in the import URL.
     */
    private static int port = -1;
    /**
     * The single install folder that isInstalled checks first, under the user's home directory.
     */
    private static final String[] installDirs = new String[]{DefaultFolderPath.getUserHome() + "\\AppData\\Local\\Programs\\icmizer"};
    /**
     * The last status worked out by getStatus; it starts as NOT_INSTALLED.
     */
    private static ICMIZERStatus status = ICMIZERStatus.NOT_INSTALLED;

    private IcmizerService() {
    }

    public static IcmizerBase getInstance() {
        return INSTANCE;
    }

    @Override
    public ICMIZERStatus getStatus() {
        if (SystemUtils.IS_OS_MAC)
            return MacIcmizerClient.getInstance().getStatus();
        try {
            // A null result means the reply was unusable, and a thrown IOException means a timeout
            // or a discovery failure.
            DiscoveryResult discoveryResult = discover();
            if (discoveryResult != null) {
                // Port -1 is what discover reports when the pipe is missing. Without an install
                // this returns at once, leaving the status field and status log untouched. With an
                // install, the "not_running" reason matches no case below, so the status becomes
                // NOT_RUNNING.
                if (discoveryResult.port == -1 && !isInstalled())
                    return ICMIZERStatus.NOT_INSTALLED;
                // The port is kept only when imports are accepted. Other reasons are matched
                // case-insensitively, and any unknown reason counts as NOT_RUNNING.
                if (discoveryResult.getCanAcceptImport()) {
                    port = discoveryResult.port;
                    status = ICMIZERStatus.RUNNING;
                } else if ("login_required".equalsIgnoreCase(discoveryResult.reason))
                    status = ICMIZERStatus.LOGIN_REQUIRED;
                else if ("activation_required".equalsIgnoreCase(discoveryResult.reason))
                    status = ICMIZERStatus.ACTIVATION_REQUIRED;
                else if ("unavailable".equalsIgnoreCase(discoveryResult.reason))
                    status = ICMIZERStatus.NOT_AVAILABLE;
                else if ("not_installed".equalsIgnoreCase(discoveryResult.reason))
                    status = ICMIZERStatus.NOT_INSTALLED;
                else status = ICMIZERStatus.NOT_RUNNING;
            } else {
                // An unusable reply means NOT_RUNNING, unless the install check also fails.
                status = ICMIZERStatus.NOT_RUNNING;
                // Check if ICMIZER/POSTFLOPIZER is installed
                if (!isInstalled())
                    status = ICMIZERStatus.NOT_INSTALLED;
            }
        } catch (IOException e) {
            // Timeouts and other discovery failures arrive here and get the same installed or
            // not-installed split.
            Log.error("ICMIZER: Discovery error: " + e.getMessage());
            if (!isInstalled())
                status = ICMIZERStatus.NOT_INSTALLED;
            else status = ICMIZERStatus.NOT_RUNNING;
        }
        Log.info("ICMIZER status: " + status.name());
        logStatus(status);
        return status;
    }

    /**
     * Three checks run in order, and the first positive one wins: the install folder holding more
     * than five entries, then the installed-app lookup for "ICMIZER", then the lookup for
     * "POSTFLOPIZER". A folder with three files, for example, moves on to the app lookups.
     */
    private boolean isInstalled() {
        boolean isIcmizerInstalled = false;
        boolean isPostflopizerInstalled = false;
        try {
            for (String dir : installDirs) {
                File directory = new File(dir);
                if (directory.exists() && directory.isDirectory()) {
                    File[] files = directory.listFiles();
                    if (files != null)
                        isIcmizerInstalled = files.length > 5; // Check if ICMIZER/POSTFLOPIZER directory has files
                }
                if (isIcmizerInstalled)
                    break;
            }
        } catch (Exception e) {
            Log.error("ICMIZER: Error checking installation: " + e.getMessage());
        }
        if (isIcmizerInstalled) {
            Log.info("ICMIZER: Installed.");
            return isIcmizerInstalled;
        }
        isIcmizerInstalled = WindowsSystemUtils.isInstalledApp("ICMIZER");
        if (isIcmizerInstalled) {
            Log.info("ICMIZER: Installed.");
            return isIcmizerInstalled;
        }
        isPostflopizerInstalled = WindowsSystemUtils.isInstalledApp("POSTFLOPIZER");
        if (isPostflopizerInstalled) {
            Log.info("ICMIZER/POSTFLOPIZER: Installed.");
        }
        return isPostflopizerInstalled;
    }

    @Override
    public DiscoveryResult discover() throws IOException {
        // The pipe work runs on the pool so the wait below can be bounded; a blocking read on the
        // caller's thread could not be.
        Future<DiscoveryResult> future = executor.submit(() -> {
            try ( // Open the Windows named pipe
                  RandomAccessFile pipe = new RandomAccessFile(PIPE_PATH, "rw")) {
                // One JSON-RPC 2.0 call with id 1. Only the first line of the reply is parsed, so
                // the whole reply has to fit on one line.
                String jsonRequest = "{\n  \"jsonrpc\": \"2.0\",\n  \"id\": 1,\n  \"method\": \"discover\",\n  \"params\": {}\n}\n";
                // Write the JSON request to the pipe
                pipe.writeBytes(jsonRequest);
                // Read the response from the pipe
                String response = pipe.readLine();
                // The "jsonrpc" substring test only screens out empty or plainly foreign replies
                // before parsing.
                if (StringUtils.isBlank(response) || !response.contains("jsonrpc")) {
                    Log.error("ICMIZER: Discovery response is not valid JSON: " + response);
                    return null;
                }
                JsonObject jsonResponse = JsonParser.parseString(response).getAsJsonObject();
                // Extract the result field
                if (jsonResponse.has("result")) {
                    JsonObject result = jsonResponse.get("result").getAsJsonObject();
                    // The port, can_accept_import and ready fields must be present. A missing one
                    // throws inside the task, and the caller receives an IOException.
                    int tempPort = result.get("port").getAsInt();
                    String reason = "";
                    if (result.has("reason")) {
                        // A reason that is absent or JSON null leaves the empty string.
                        if (!result.get("reason").isJsonNull())
                            reason = result.get("reason").getAsString();
                    }
                    boolean canAcceptImport = result.get("can_accept_import").getAsBoolean();
                    boolean ready = result.get("ready").getAsBoolean();
                    // The port is stored even when imports are refused.
                    port = tempPort;
                    if (canAcceptImport) {
                        Log.info("ICMIZER: Discovery successful, local port: " + port);
                    }
                    return new DiscoveryResult(tempPort, reason, canAcceptImport, ready);
                } else {
                    Log.info("Received from ICMIZER: " + response);
                    Log.error("ICMIZER: Discovery response missing 'result' field");
                    return null;
                }
            } catch (FileNotFoundException e) {
               // No pipe means no listener, so this reports port -1 with reason "not_running",
               // which getStatus relies on.
               Log.error("ICMIZER: Windows discovery pipe not found.");
                return new DiscoveryResult(-1, "not_running", false, false);
            }
        });
        try {
            // Discovery waits at most 10 seconds; on timeout the task is cancelled with an
            // interrupt. Every failure is rethrown as an IOException.
            return future.get(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            future.cancel(true);
            throw new IOException("Discovery endpoint timed out", e);
        } catch (Exception e) {
            throw new IOException("Discovery error: " + e.getMessage(), e);
        }
    }

    @Override
    public AnalysisResult analyzeHand(String handText, PokerNetwork pokerNetwork) {
        if (SystemUtils.IS_OS_MAC)
            return MacIcmizerClient.getInstance().analyzeHand(handText, pokerNetwork);
        Log.info("ICMIZER: Analyzing ring game hand history: " + truncateForLog(handText));

        // A null tournament tells postToImporter this is a single hand.
        Future<AnalysisResult> future = executor.submit(() -> postToImporter(null, handText));
        return awaitAnalysis(future, "hand");
    }

    @Override
    @SneakyThrows
    public AnalysisResult analyzeTournament(PokerNetwork pokerNetwork, String tournamentNumber) {
        if (SystemUtils.IS_OS_MAC) {
            return MacIcmizerClient.getInstance().analyzeTournament(pokerNetwork, tournamentNumber);
        } else {
            Log.info("ICMIZER: Analyzing tournament with all hands, poker network: " + pokerNetwork + " tournament number: " + tournamentNumber);
            // Tournament results are fetched on that controller's own executor, and a null result
            // fails the task with "Tournament not found".
            Future<SharkScopeTournamentResult> future = SharkScopeController.getInstance().getExecutor().submit(() -> {
                SharkScopeTournamentResult tResults = SharkScopeController.getInstance().getTournamentResults(pokerNetwork, tournamentNumber);
                if (tResults == null)
                    throw new IOException("Tournament not found: " + tournamentNumber);
                return tResults;
            });
            try {
                // This waits with no time limit. Then the stored hands are loaded and the post is
                // made with the usual 30-second bound.
                SharkScopeTournamentResult tournamentResult = future.get(); // Wait for completion
                String tournament = fetchTournamentHands(tournamentResult, pokerNetwork);
                Future<AnalysisResult> analyzeFuture = executor.submit(() -> postToImporter(tournamentResult, tournament));
                return awaitAnalysis(analyzeFuture, "tournament");
            } catch (Exception e) {
                logEvent("failed", "tournament");
                throw new IOException(e);
            }
        }
    }

    @SneakyThrows
    private AnalysisResult awaitAnalysis(Future<AnalysisResult> future, String analyzedType) {
        try {
            // Waits at most 30 seconds. A null or unsuccessful result is logged as "failed", a
            // successful one as "sent".
            AnalysisResult answer = future.get(30, java.util.concurrent.TimeUnit.SECONDS);
            if (answer != null && answer.isSuccess()) {
                Log.info("ICMIZER: Analysis request sent successfully.");
            }
            logEvent(answer != null && answer.isSuccess() ? "sent" : "failed", analyzedType);
            return answer;
        } catch (TimeoutException e) {
            // Cancelling interrupts the worker that is still posting.
            future.cancel(true);
            logEvent("failed", analyzedType);
            return new AnalysisResult(false, "ICMIZER timed out error", "<html><h3><font color='red'>Error: ICMIZER Analysis timed out after 60 seconds.</font></h3></html>");
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the caller's thread still sees the interruption.
            Thread.currentThread().interrupt();
            logEvent("failed", analyzedType);
            throw new IOException("ICMIZER Analysis was interrupted", e);
        } catch (ExecutionException e) {
            logEvent("failed", analyzedType);
            // The cause is the exception postToImporter threw, so its message, such as "HTTP
            // Error: 503", appears in the HTML shown to the user.
            return new AnalysisResult(false, "ICMIZER error:", "<html><h3><font color='red'>Error: " + e.getCause().getMessage() + "</font></h3></html>");
        }
    }

    @SneakyThrows
    private String fetchTournamentHands(SharkScopeTournamentResult tournament, PokerNetwork pokerNetwork) {
        String tournamentNumber = tournament.getId();
        // The tournament is found on the database thread by the id in the fetched results together
        // with the network.
        Tournament tournamentt = DatabaseServer.getInstance().runAndWait(() -> TournamentQueries.findTournament(tournamentNumber, pokerNetwork));
        if (tournamentt == null)
            throw new IOException("Tournament not found with number: " + tournamentNumber);
        // The hand-history load is queued at high priority, and get() blocks until the database
        // thread has run it.
        FutureTask<List<String>> result = AnalysisRepository.loadHandHistories(tournamentt.getTournamentId());
        DatabaseServer.getInstance().enqueueFuture(result, DatabaseTaskPriority.HIGH);
        List<String> handHists = result.get();
        if (handHists == null) {
            throw new IOException("Hand histories retrieval failed for tournament number: " + tournamentNumber);
        }
        Log.info("ICMIZER: Processing tournament hands for tournament number: " + tournamentNumber + ", found " + handHists.size() + " hands");
        // Hands are separated by a blank line, for example "h1\n\nh2\n\nh3" for three hands.
        return String.join("\n\n", handHists);
    }

    private String parseHandHistory(String handHistory) {
        FileDetector detector = FileDetector.findFileDetectorFor(handHistory);
        if (detector != null) {
            List<Hand> result = detector.parse(handHistory);
            Hand hand = result.get(0);
            return SummaryHandFormatter.format(hand, false).getText();
        }
        return null;
    }

    private String truncateForLog(String handHistory) {
        // Only the first 100 characters reach the log.
        return handHistory.length() > 100 ? handHistory.substring(0, 100) : handHistory;
    }

    @SneakyThrows
    private AnalysisResult postToImporter(SharkScopeTournamentResult tournament, String handHistory) {
        // A new HTTP client is made for each post and closed when the post ends.
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            // Uses the port saved by the last discovery.
            String importUrl = "http://localhost:" + port + "/v1/import/sharkscope";
            HttpPost post = new HttpPost(importUrl);
            List<NameValuePair> formData = new ArrayList<>();
            if (tournament != null) {
                // The tournament is sent as its toString form and the hands as raw text, in a
                // UTF-8 url-encoded form.
                formData.add(new BasicNameValuePair("tournament_json", tournament.toString()));
            } else {
                formData.add(new BasicNameValuePair("tournament_json", null));
            }
            formData.add(new BasicNameValuePair("hand_histories", handHistory));
            post.setEntity(new UrlEncodedFormEntity(formData, StandardCharsets.UTF_8));
            try (CloseableHttpResponse response = client.execute(post)) {
                int statusCode = response.getCode();
                // Any reply other than 200 becomes an IOException. The catch below wraps it again
                // but keeps its message.
                if (statusCode != 200) {
                    throw new IOException("HTTP Error: " + statusCode);
                }
                String result = EntityUtils.toString(response.getEntity());
                return toAnalysisResult(result);
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * This is only reached after a 200 reply, so every result it builds reports success.
     */
    private AnalysisResult toAnalysisResult(String jsonString) {
        // The response body is not inspected.
        return new AnalysisResult(true, "ICMIZER Analysis", "<html><br><h2>Open ICMIZER for more details.</h2></html>");
    }
}
