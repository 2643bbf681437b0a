/*
 * Runs hand analyses in the background on a pool of five threads and tracks each one by a
 * caller-chosen UUID in two concurrent maps, one for status and one for finished results. A caller
 * submits, polls getStatus until it reads COMPLETED or FAILED, and then calls takeAnalysis once to
 * collect the result. Feedback calls bypass the pool and run on the caller's thread.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.util.ThreadFactories;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SharkScopeAIAnalysisService
{
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(5, ThreadFactories.named("SharkScope AI Analysis Service Thread"));
    /**
     * takeAnalysis removes results, so a second call for the same UUID returns null, while the
     * status stays in statusById.
     */
    private final ConcurrentHashMap<UUID, SharkScopeAIAnalysis> analysesById = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, SharkScopeAIAnalysisRequestStatus> statusById = new ConcurrentHashMap<>();

    private final SharkScopeAIAnalysisClient analysisClient;

    public static final String SERVICE_NAME = "SharkScope AI Analysis Service";

    public SharkScopeAIAnalysisService(SharkScopeCredentials credentials, SharkScopeLabels urlProvider)
    {
        this.analysisClient = new SharkScopeAIAnalysisClient(credentials, urlProvider);
    }

    /**
     * Stops accepting tasks and waits at most one second; tasks still running are not interrupted
     * and can keep going after this returns.
     */
    public void shutdown()
    {
        executor.shutdown();
        try
        {
            executor.awaitTermination(1, TimeUnit.SECONDS);
        }
        catch (InterruptedException ignored)
        {
        }
    }

    /**
     * Reusing a UUID overwrites its status. Once the executor has been shut down, the request is
     * marked FAILED at once and no task runs.
     */
    public void submitAnalysis(UUID uuid, String hand, PokerNetwork network, long handNumber)
    {
        if (executor.isShutdown())
        {
            Log.error("Service: SharkScope AI Analysis Service is shutdown");
            statusById.put(uuid, SharkScopeAIAnalysisRequestStatus.FAILED);
            return;
        }
        statusById.put(uuid, SharkScopeAIAnalysisRequestStatus.SUBMITTED);
        executor.submit(new AnalysisTask(uuid, hand, network, handNumber));
    }

    /**
     * Returns null for a UUID that was never submitted.
     */
    public SharkScopeAIAnalysisRequestStatus getStatus(UUID uuid)
    {
        return statusById.get(uuid);
    }

    public SharkScopeAIAnalysis takeAnalysis(UUID uuid)
    {
        return analysesById.remove(uuid);
    }

    public boolean sendFeedback(String requestId, String feedback, String originalResponse, String hand)
    {
        return analysisClient.sendFeedback(requestId, feedback, originalResponse, hand);
    }

    class AnalysisTask implements Runnable
    {
        private final UUID uuid;
        private final String hand;
        private final PokerNetwork network;
        private final long handNumber;

        public AnalysisTask(UUID uuid, String hand, PokerNetwork network, long handNumber)
        {
            this.uuid = uuid;
            this.hand = hand;
            this.network = network;
            this.handNumber = handNumber;
        }

        @Override
        public void run()
        {
            try
            {
                // Both times are truncated to whole seconds before subtracting, so a run from 10.9
                // s to 12.1 s is logged as 2 seconds.
                long startTimeInSeconds = System.currentTimeMillis() / 1000;
                Log.info("Starting SharkScope AI Analysis query for hand #" + handNumber + " with network = " + network);
                statusById.put(uuid, SharkScopeAIAnalysisRequestStatus.STARTED);
                SharkScopeAIAnalysis analysis = analysisClient.requestAnalysis(hand, network, handNumber);
                // requestAnalysis can return null, and ConcurrentHashMap rejects null values with
                // a NullPointerException, so that case ends in the catch block with status FAILED.
                analysesById.put(uuid, analysis);
                statusById.put(uuid, SharkScopeAIAnalysisRequestStatus.COMPLETED);
                Log.info("SharkScope AI Analysis query completed for hand #" + handNumber + " with network = " + network);

                long endTimeInSeconds = System.currentTimeMillis() / 1000;
                Log.info("SharkScope AI Analysis query took " + (int) (endTimeInSeconds - startTimeInSeconds) + " seconds");
            }
            catch(Exception e)
            {
                // Any exception, including checked ones rethrown through @SneakyThrows in the
                // client, ends up here, and only its message is logged.
                Log.error("SharkScope AI Analysis query failed for hand #" + handNumber + " with network = " + network + ", error: " + e.getMessage());
                statusById.put(uuid, SharkScopeAIAnalysisRequestStatus.FAILED);
            }
        }

    }
}
