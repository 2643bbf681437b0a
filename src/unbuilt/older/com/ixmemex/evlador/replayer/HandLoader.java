/*
 * Loads one stored hand by id. It fetches the hand's history text through a high-priority database
 * job, waits for it, picks a parser that matches the text and returns the first hand parsed. Every
 * failure, including text that no parser recognises, is raised as a RuntimeException naming the
 * hand id.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.StatisticsQueries;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.model.Hand;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class HandLoader {

  public static Hand loadHand(final int handId) {
    try {
      final Callable<String> handTextCallable = () -> StatisticsQueries.getInstance().findHandHistoryText(handId);
      final Future<String> handTextFuture = DatabaseServer.getInstance().submit(handTextCallable, DatabaseTaskPriority.HIGH);
      final String handText = handTextFuture.get();

      final FileDetector fileDetector = FileDetector.findFileDetectorFor(handText);
      if (fileDetector == null) {
        throw new RuntimeException("Recorder: Unable to load hand for handid " + handId + ": can't find suitable parser");
      }
      return fileDetector.parse(handText).get(0);
    } catch (Exception e) {
      throw new RuntimeException("Recorder: Unable to load hand for handid " + handId, e);
    }
  }
}
