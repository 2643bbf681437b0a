/*
 * Talks to a local ICMIZER over HTTP. discover fetches the configured discovery URL, and getStatus
 * turns the reply into a status and stores the reported port, which requestAnalysis then uses to
 * build the import endpoint. analyzeHand sends one hand as a ring game. analyzeTournament looks
 * the tournament up through SharkScope, pulls its hands from the database, converts each to 2+2
 * text and sends them in one form post. Every network call runs on the shared pool with a timeout,
 * and getStatus has to succeed first, or requests go to the default port 9080.
 */
package com.ixmemex.evlador.icmizer;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.database.tasks.HandHistoryQuery;
import com.ixmemex.evlador.database.criteria.TournamentHandQuery;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.handtext.SummaryHandFormatter;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.sharkscope.SharkScopeTournament;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PokerNetwork;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.SneakyThrows;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The private constructor and the static instance make this a single shared client, so every
 * caller uses the same pool, port and mapper.
 */
public class MacIcmizerClient extends IcmizerBase {

    /**
     * Shared by discovery and both analysis paths; at most ten requests run at once, and later
     * submissions queue behind them.
     */
    private final ExecutorService executor = java.util.concurrent.Executors.newFixedThreadPool(10);

    /**
     * Built during class initialization; the executor and mapper field initializers run inside
     * this constructor call.
     */
    private static final MacIcmizerClient instance = new MacIcmizerClient();


    private static final String EMPTY = "";

    private MacIcmizerClient() {
    }

    /**
     * Returns the one instance; callers must not expect a fresh pool or port per call.
     */
    public static MacIcmizerClient getInstance() {
        return instance;
    }

    /**
     * Maps discovery to a status: a reply not flagged running gives NOT_RUNNING, while any
     * discovery failure, including timeout or a bad status code, gives NOT_INSTALLED.
     */
    public ICMIZERStatus getStatus() {
        try {
            DiscoveryResult result = discover();
            // The port is stored only on a running reply, so a port learned earlier survives a
            // later NOT_RUNNING check.
            if (result != null && result.running) {
                setPort(result.port);
                return ICMIZERStatus.RUNNING;
            } else {
                return ICMIZERStatus.NOT_RUNNING;
            }
        } catch (IOException ignored) {
            // The IOException is logged and not rethrown; callers only see the resulting status.
            Log.error("ICMIZER: Discovery error: " + ignored.getMessage());
            return ICMIZERStatus.NOT_INSTALLED;
        }
    }

    /**
     * Only the analysis endpoint uses this port; discovery does not.
     */
    private static int port = 9080;

    /**
     * Discovery calls the configured icmizer_discovery_url, never the port set through setPort. The request
     * runs on the shared pool so the caller waits at most 5 seconds.
     */
    public DiscoveryResult discover() throws IOException {

        // Each call creates its own HttpClient, and try-with-resources closes it when the task
        // ends.
        final Future<DiscoveryResult> future = executor.submit(() -> {
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                HttpGet request = new HttpGet(AppConfig.getProperty("icmizer_discovery_url"));
                // The handler runs while the response is open; a non-200 status becomes an
                // IOException, which reaches the caller wrapped in the ExecutionException branch
                // below.
                return httpClient.execute(request, response -> {
                    if (response.getCode() != 200) {
                        throw new IOException("Discovery failed with status: " + response.getCode());
                    }
                    // The body is read into a string and mapped onto DiscoveryResult; a missing
                    // key keeps the field default (port -1, booleans false).
                    return mapper.readValue(EntityUtils.toString(response.getEntity()), DiscoveryResult.class);
                });
            }
        });

        try {
            // Wait for result with a timeout
            return future.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            // Cancel the task if it times out
            future.cancel(true);
            // cancel(true) interrupts the pool thread that runs the request before the timeout is
            // reported as an IOException.
            throw new IOException("Discovery endpoint timed out", e);
        } catch (Exception e) {
            // Any failure inside the task, including a non-200 status or unreadable JSON, ends up
            // here as an IOException, so getStatus reports NOT_INSTALLED, not NOT_RUNNING.
            throw new IOException("Discovery error: " + e.getMessage(), e);

        }
    }

    /**
     * Writes the static port, so the change applies to every later analysis request, not just one
     * instance.
     */
    public void setPort(int port) {
        this.port = port;
    }

    @SneakyThrows
    public AnalysisResult analyzeHand(String handHistory, PokerNetwork pokerNetwork)  {
        // Only the first 100 characters of the hand reach the log, via truncate.
        Log.info("ICMIZER: Analyzing ring game hand history: " + truncate(handHistory));

        // A null tournament makes requestAnalysis send an empty tournament_json field, which marks
        // the request as a ring game.
        final Future<AnalysisResult> future = executor.submit(() -> requestAnalysis(null, handHistory));

        try {
            // The 60 seconds include time spent queued in the pool, so with ten tasks already
            // running a queued hand can time out before its request even starts.
            return future.get(60, TimeUnit.SECONDS); // Get result with timeout
        } catch (TimeoutException e) {
            future.cancel(true); // Cancel the task if it times out
            // Through @SneakyThrows this checked exception leaves a method that declares none.
            throw new IOException("ICMIZER Analysis timed out after 60 seconds", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt(); // Preserve interrupt status
            throw new IOException("ICMIZER Analysis was interrupted", e);
        } catch (ExecutionException e) {
            // An IOException from the task is rethrown unwrapped so callers see the original
            // message; @SneakyThrows lets these checked exceptions pass without a throws clause.
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            // requestAnalysis wraps every Exception as an IOException, so only other throwables,
            // such as an Error, reach this wrapping.
            throw new IOException("Execution error: " + e.getMessage(), e);
        }
    }

    @SneakyThrows
    public AnalysisResult analyzeTournament(PokerNetwork pokerNetwork, String tournamentNumber) {
        Log.info("ICMIZER: Analyzing tournament with all hands, poker network: " + pokerNetwork + " tournament number: " + tournamentNumber);

        final Future<AnalysisResult> future = executor.submit(() -> {
            // The lookup runs inside the task so that it counts toward the 60-second limit.
            final SharkScopeTournament tournament = SharkScopeService.getInstance().findTournament(pokerNetwork, tournamentNumber);
            if (tournament == null) {
                // A missing tournament fails the send before any database query or HTTP request is
                // made.
                throw new IOException("Tournament not found: " + tournamentNumber);
            }
            // The tournament object is passed along, so its toString becomes the tournament_json
            // field.
            return requestAnalysis(tournament, buildTournamentHands(tournament));
        });

        try {
            return future.get(60, TimeUnit.SECONDS);

        } catch (TimeoutException e) {
            future.cancel(true); // Cancel the task if it times out
            throw new IOException("ICMIZER Analysis timed out after 60 seconds", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt(); // Preserve interrupt status
            throw new IOException("ICMIZER Analysis was interrupted", e);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof IOException) {
                // Unwrapped as in analyzeHand, so "Tournament not found" reaches the caller with
                // its own message.
                throw (IOException) e.getCause();
            }
            throw new IOException("Execution error: " + e.getMessage(), e);
        }
    }

    @SneakyThrows
    private String buildTournamentHands(SharkScopeTournament tournament) {
        final String tournamentId = tournament.getTournamentId();
        // The network is taken from the name stored on the SharkScope tournament, not from the
        // PokerNetwork given to analyzeTournament.
        PokerNetwork pokerNetwork = PokerNetwork.findByText(tournament.getNetwork());
        FutureTask<List<String>> handHistoryQuery = HandHistoryQuery.create(TournamentHandQuery.create(tournament.getTournamentId(), pokerNetwork).build());
        // Runs at HIGH priority on the database queue; get() below blocks the executor thread
        // until the queue has run it.
        DatabaseServer.getInstance().enqueueFuture(handHistoryQuery, DatabaseTaskPriority.HIGH);
        // get has no timeout of its own; when the outer 60-second limit cancels the task, the
        // interrupt makes this get throw InterruptedException.
        final List<String> handHistories = handHistoryQuery.get();
        final List<String> convertedHands = new ArrayList<>();
        // An empty list is not an error here: it continues and sends an empty hand_histories
        // value.
        if (handHistories == null) {
            throw new IOException("Hand histories retrieval failed for tournament ID: " + tournamentId);
        }
        Log.info("ICMIZER: Processing tournament hands for tournament ID: " + tournamentId + ", found " + handHistories.size() + " hands");
        // A hand that cannot be detected or converted is logged and skipped, so one bad hand does
        // not abort the whole tournament.
        for (String handHistory : handHistories) {
            try {
                String formattedText = convertHand(handHistory);
                if (formattedText != null) {
                    convertedHands.add(formattedText);
                } else {
                    Log.warning("Failed to convert hand history to 2+2 format: " + truncate(handHistory) + ", skipping");
                }
            } catch (Exception e) {
                // Log the error and the original hand history for troubleshooting
                Log.warning("Failed to convert hand history to 2+2 format, error: " + e.getMessage() + ", hand: " + truncate(handHistory) + ", skipping");
            }
        }

        // Hands are separated by a blank line in the request body.
        return String.join("\n\n", convertedHands);
    }

    private String convertHand(String handHistory) {
        // Picks a parser by looking at the text; a null detector means the format is not
        // recognized, and the null returned below makes the caller log and skip the hand.
        FileDetector detector = FileDetector.findFileDetectorFor(handHistory);
        if (detector != null) {
            final List<Hand> gameList = detector.parse(handHistory);
            // Only the first parsed hand is kept; an empty parse result throws here and the caller
            // skips that hand.
            return SummaryHandFormatter.format(gameList.get(0), false).getText();
        }
        return null;
    }

    /**
     * Shortens logged text to at most 100 characters, for example a 2,000-character hand is logged
     * as its first 100.
     */
    private String truncate(String handHistory) {
        return handHistory.length() > 100 ? handHistory.substring(0, 100) : handHistory;
    }


    private AnalysisResult requestAnalysis(SharkScopeTournament tournament, String handHistories) throws IOException {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            // Reads the static port at request time, so a setPort from a getStatus running on
            // another thread applies to the next request.
            String endpoint = "http://localhost:" + port + "/v1/import/sharkscope";
            HttpPost post = new HttpPost(endpoint);
            // Prepare request
            List<NameValuePair> params = new ArrayList<>();
            if (tournament != null) {
                params.add(new BasicNameValuePair("tournament_json", tournament.toString()));
            } else {
                params.add(new BasicNameValuePair("tournament_json", null));
            }
            params.add(new BasicNameValuePair("hand_histories", handHistories));
            // The charset is set explicitly so non-ASCII characters in the hand text are encoded
            // as UTF-8.
            post.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));

            // Execute and get the response.
            try (CloseableHttpResponse response = httpClient.execute(post)) {
                final int status = response.getCode();
                if (status != 200) {
                    throw new IOException("HTTP Error: " + status);
                }
                // The whole body is read into a string before parsing; a parse failure is wrapped
                // by the catch below.
                return parseAnalysis(EntityUtils.toString(response.getEntity()));
            }
        } catch (Exception e) {
            // The original exception is kept as the cause; an IOException thrown above is wrapped
            // once more, keeping its message.
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * getString throws if "title" or "analysis" is missing or is not a string, and requestAnalysis
     * turns that into an IOException.
     */
    private AnalysisResult parseAnalysis(String jsonString) {
        // A body that is not a JSON object makes this constructor throw, which also becomes an
        // IOException in requestAnalysis.
        JSONObject jsonResponse = new JSONObject(jsonString);
        String title = jsonResponse.getString("title");
        String analysis = jsonResponse.getString("analysis");
        // Uses the two-argument constructor, so every reply that parses counts as a success.
        return new AnalysisResult(title, analysis);
    }

    /**
     * Declared after discover but set when the singleton is constructed, so it is ready before any
     * task uses it.
     */
    private final ObjectMapper mapper = new ObjectMapper();
}
