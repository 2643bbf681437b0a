/*
 * Loads one hand by id: it runs a database query as a high-priority task, waits for the resulting
 * text, finds a parser that recognises that text and returns the first hand it parses. Any
 * failure, including the case where no parser fits, reaches the caller as a RuntimeException
 * naming the hand id.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.services.DatabaseQueryService;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.model.Hand;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class HandLoader {

    public static Hand loadHand(int handId) {
        try {

            Callable<String> task = () -> DatabaseQueryService.getInstance().getChipTypeName(handId);

            Future<String> future = DatabaseTaskService.getInstance().submitCallable(task, DatabaseTaskPriority.HIGH);

            // Blocks the calling thread until the queued task completes; a failure inside the task
            // arrives here as an ExecutionException.
            String oneHandRawText = future.get();
            final FileDetector fileDetector = FileDetector.findFileDetectorFor(oneHandRawText);
            if (fileDetector == null) {
                // This exception is caught by the handler below and wrapped a second time.
                throw new RuntimeException("Recorder: Unable to load hand for handid " + handId + ": can't find suitable parser");
            }
            // Only the first parsed hand is kept; an empty result throws, and that is wrapped
            // below as well.
            return fileDetector.parse(oneHandRawText).get(0);
        } catch (Exception ex) {
            throw new RuntimeException("Recorder: Unable to load hand for handid " + handId, ex);
        }
    }

}
