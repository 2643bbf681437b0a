/*
 * Answers player stats lookups, serving from a cache first and otherwise running a
 * SharkScopePlayerQuery through QueryTask. query runs on the calling thread and stores every
 * result; queryAsync hands query to the controller's executor and posts its outcome as a
 * PlayerStatsEvent; queryInBackground runs QueryTask on that executor and stores results in a
 * callback. QueryTask posts tournament results as events and maps most SharkScope failures to
 * error responses. The cache is the one shared state, used from both caller and executor threads.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.LoginElsewhereEvent;
import com.ixmemex.evlador.event.PlayerStatsEvent;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.evlador.parser.logger.Log;

import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton front for player queries: checks the cache, runs the query, and maps failures to error
 * responses.
 */
public class SharkScopeService {
   private static final int QUOTA_ERROR_CODE = 102002;
   private static final int ERROR_CODE_101024 = 101024;

   /**
    * The cache field is an instance field, so it is set up while INSTANCE is built even though it
    * is declared below the constructor.
    */
   private static final SharkScopeService INSTANCE = new SharkScopeService();

   public static SharkScopeService getInstance() {
      return INSTANCE;
   }

   private SharkScopeService() {
   }

   private final SharkScopeCache cache = new SharkScopeCache();

   /**
    * Empties the cache, so the next lookup on any path goes to SharkScope again.
    */
   public void clear() {
      cache.clear();
   }

   public void queryInBackground(PlayerFilter request) {
      QueryTask command = new QueryTask(request);

      // The callback runs on the same executor as the task, so the store happens off the caller's
      // thread; the future is not returned, so callers cannot wait for it.
      Futures.addCallback(SharkScopeController.getInstance().getExecutor().submit(command), new FutureCallback<SharkScopePlayerQueryResponse>() {
         public void onSuccess(SharkScopePlayerQueryResponse result) {
            // Found responses are not cached by the background path.
            if (!(result instanceof SharkScopeFoundResponse)) {
               cache.store(request, result);
            }
         }

         // Reached when run() rethrows a wrapped exception; nothing is stored, so a later lookup
         // tries again.
         public void onFailure(@NotNull Throwable throwable) {
            Log.warning(throwable.getMessage());
         }
      }, SharkScopeController.getInstance().getExecutor());
   }

   public SharkScopePlayerQueryResponse query(PlayerFilter playerFilter) {
      // Cached entries older than the configured duration are not returned.
      SharkScopePlayerQueryResponse result = cache.find(playerFilter);
      if (result != null) {
         return result;
      }

      QueryTask command = new QueryTask(playerFilter);
      // run() throws a RuntimeException for request, logged-out and SharkScopeError failures; then
      // nothing is cached and the exception reaches the caller.
      result = command.run();

      // Error responses are cached too, so a failed lookup is not retried until it expires.
      cache.store(playerFilter, result);
      return result;
   }

   public SharkScopePlayerQueryResponse queryAsync(final PlayerFilter playerFilter) {
      SharkScopePlayerQueryResponse result = cache.find(playerFilter);
      if (result != null) {
         return result;
      }

      // Returns a loading placeholder at once; the real result arrives later through a
      // PlayerStatsEvent.
      SharkScopeController.getInstance().getExecutor().submit(() -> {
         SharkScopePlayerQueryResponse result1;
         try {
            // Going through query means this path also caches; a RuntimeException is caught below
            // and becomes an error response that is posted but not cached.
            result1 = query(playerFilter);
         }
         catch (RuntimeException e) {
            Log.error("SharkScope query failed for player " + playerFilter.getPlayer() + " with filter = " + playerFilter.getFilterString());
            Log.error(e);
            result1 = new SharkScopePlayerQueryErrorResponse(e.getMessage());
         }
         // Posted on the executor thread for both outcomes, so each submitted lookup yields one
         // event.
         AppEventBus.getInstance().post(new PlayerStatsEvent(playerFilter.getPlayer(), result1));
      });

      // A cache hit above returns the stored response directly and posts no event.
      return new SharkScopeLoadingResponse();
   }

   public static class ResultPublisher {
      public void publish(ImmutableList<SharkScopeTournamentResult> results) {
         for (SharkScopeTournamentResult tournamentResult : results) {
            TournamentFoundEvent event = new TournamentFoundEvent(tournamentResult);
            AppEventBus.getInstance().post(event);
         }
      }
   }

   /**
    * call() serves the executor path, while query calls run() directly.
    */
   private class QueryTask implements Callable {
      private final PlayerFilter request;

      public QueryTask(PlayerFilter request) {
         this.request = request;
      }

      public SharkScopePlayerQueryResponse run() {
         try {
            final SharkScopePlayerQuery query = new SharkScopePlayerQuery();
            SharkScopePlayerQueryResponse result = query.execute(request);
            // Tournament results of a successful query are posted as events before the response is
            // returned.
            if (result instanceof SharkScopePlayerQuerySuccessResponse) {
               ImmutableList<SharkScopeTournamentResult> tournamentResults = ((SharkScopePlayerQuerySuccessResponse) result).getInfo().getTournamentResults();
               // One TournamentFoundEvent per result, in list order, posted on the current thread
               // before run returns.
               new ResultPublisher().publish(tournamentResults);
            }
            return result;
         }
         catch (SharkScopeRequestException | SharkScopeLoggedOutException | SharkScopeError e) {
            // These types match here first, so they leave run(); the later catch clauses do not
            // see an exception thrown from this one.
            throw new RuntimeException(e);
         }
         catch (SharkScopeException e) {
            int errorCode = e.getCode();
            // Quota exhaustion keeps its code in the response and skips the generic failure
            // logging.
            if (errorCode == QUOTA_ERROR_CODE) {
               Log.error("SharkScope daily searches quota used up");
               // Only this error response carries the code as well as the message.
               return new SharkScopePlayerQueryErrorResponse(errorCode, e.getMessage());
            }

            else if (errorCode == ERROR_CODE_101024) {
               // After posting, control falls through to the generic logging and message-only
               // error response.
               AppEventBus.getInstance().post(new LoginElsewhereEvent());
            }

            Log.error("SharkScope query failed for player " + request.getPlayer() + " with filter = " + request.getFilterString());
            Log.error(e);
            return new SharkScopePlayerQueryErrorResponse(e.getMessage());
         }
         catch (Exception e) {
            Log.error("SharkScope query failed for player " + request.getPlayer() + " with filter = " + request.getFilterString());
            Log.error(e);
            return new SharkScopePlayerQueryErrorResponse(e.getMessage());
         }
      }

      @Override
      public Object call() {
         return run();
      }
   }
}
