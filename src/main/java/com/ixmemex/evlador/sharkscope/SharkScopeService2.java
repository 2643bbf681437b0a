/*
 * Runs SharkScope player queries on the executor shared with SharkScopeService and caches each
 * response by its FilterKey. query blocks on a miss and fills the cache; queryAsync always submits
 * a QueryTask and caches its result from a callback; queryInBackground returns a loading response
 * at once and later posts a PlayerSharkScopeEvent. A QueryTask turns most failures into error
 * responses but rethrows credential, session and API exceptions wrapped in a RuntimeException.
 * Transient responses never enter the cache.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.LoginElsewhereEvent;
import com.ixmemex.evlador.event.PlayerSharkScopeEvent;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.evlador.parser.logger.Log;

import java.util.concurrent.Callable;
import org.jetbrains.annotations.NotNull;

/**
 * Singleton that runs SharkScope player queries, caches their results and publishes tournament
 * results on the application event bus.
 */
public class SharkScopeService2 {
    /**
     * SharkScopeException code on which execute returns an error response that keeps the code.
     */
    private static final int DAILY_QUOTA_CODE = 102002;
    /**
     * SharkScopeException code on which execute posts a LoginElsewhereEvent before returning its
     * usual error response.
     */
    private static final int RATE_LIMIT_CODE = 101024;

    /**
     * Created eagerly, and the private constructor blocks any other instance, so all callers share
     * one cache.
     */
    private static final SharkScopeService2 INSTANCE = new SharkScopeService2();

    public static SharkScopeService2 getInstance() {
        return INSTANCE;
    }

    private SharkScopeService2() {
    }

    /**
     * Shared by all three query paths; entries written by queryAsync or background tasks are read
     * by later query calls on other threads.
     */
    private final SharkScopeCache cache = new SharkScopeCache();

    public void clearCache() {
        cache.clear();
    }

    /**
     * call delegates to execute, so the same fetch and error handling runs on the executor and
     * synchronously in query.
     */
    private class QueryTask implements Callable {

        private final FilterKey request;

        public QueryTask(FilterKey request) {
            this.request = request;
        }

        public SharkScopePlayerQueryResponse execute() {
            try {
                final SharkScopePlayerQueryResponse response = new PlayerStatsFetcher().fetchPlayerStats(request);

                // publish the player's tournament results
                if (response instanceof SharkScopePlayerQuerySuccessResponse) {
                    SharkScopePlayerQuerySuccessResponse successResponse = (SharkScopePlayerQuerySuccessResponse) response;
                    ImmutableList<TournamentResult> tournaments = successResponse.getPlayerInfo().getTournaments();
                    // Runs only for a success response, before it is returned, so every successful
                    // fetch publishes its tournaments even when the response is later served from
                    // the cache without refetching.
                    new ResultPublisher().publish(tournaments);
                }
                return response;
            } catch (InvalidCredentialsException | ExpiredSessionException | SharkScopeApiException exception) {
                // Wrapped so they escape as unchecked exceptions; SharkScopeWorker unwraps the
                // root cause and signs the user out on these types.
                throw new RuntimeException(exception);
            } catch (SharkScopeException exception) {
                int code = exception.getCode();
                // A used-up daily quota returns at once, keeping its code and skipping the generic
                // failure log.
                if (code == DAILY_QUOTA_CODE) {
                    Log.error("SharkScope daily searches quota used up");
                    return new SharkScopePlayerQueryErrorResponse(code, exception.getMessage());
                }
                // On this error a LoginElsewhereEvent is posted for the logged-in-elsewhere alert,
                // and then an error response is still returned.
                if (code == RATE_LIMIT_CODE) {
                    AppEventBus.getInstance().post(new LoginElsewhereEvent());
                }
                Log.error("SharkScope query failed for player " + request.getPlayer() + " with filter = " + request.getFilterString());
                Log.error(exception);
                // Unlike the quota case, this response carries only the message and no code.
                return new SharkScopePlayerQueryErrorResponse(exception.getMessage());
            } catch (Exception exception) {
                Log.error("SharkScope query failed for player " + request.getPlayer() + " with filter = " + request.getFilterString());
                Log.error(exception);
                return new SharkScopePlayerQueryErrorResponse(exception.getMessage());
            }
        }

        @Override
        public Object call() {
            return execute();
        }
    }

    public void queryAsync(FilterKey key) {
        QueryTask queryTask = new QueryTask(key);
        // The cast relies on the shared executor returning a ListenableFuture from submit.
        ListenableFuture<SharkScopePlayerQueryResponse> responseListenableFuture = (ListenableFuture<SharkScopePlayerQueryResponse>) SharkScopeService.getInstance().getExecutor().submit(queryTask);
        Futures.addCallback(
                responseListenableFuture,
                new FutureCallback<SharkScopePlayerQueryResponse>() {
                    public void cacheResult(SharkScopePlayerQueryResponse response) {
                        // Transient responses are not cached, so the next query tries the server
                        // again.
                        if (!(response instanceof SharkScopePlayerQueryTransientResponse)) {
                            cache.put(key, response);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Throwable throwable) {
                        Log.warning(throwable.getMessage());
                    }

                    @Override
                    public void onSuccess(SharkScopePlayerQueryResponse result) {
                        cacheResult(result);
                    }
                },
                SharkScopeService.getInstance().getExecutor());
    }

    /**
     * Blocks the caller on a cache miss. Error responses are cached too, so a failure is returned
     * again until the cache entry expires.
     */
    public SharkScopePlayerQueryResponse query(FilterKey key) {
        SharkScopePlayerQueryResponse cached = cache.get(key);
        if (cached != null) {
            return cached;
        } else {
            // Runs the fetch on the caller's thread; wrapped credential exceptions propagate out
            // of this method.
            SharkScopePlayerQueryResponse response = new QueryTask(key).execute();
            if (!(response instanceof SharkScopePlayerQueryTransientResponse)) {
                cache.put(key, response);
            }
            return response;
        }
    }

    /**
     * Never blocks. On a miss it returns a loading response at once and later posts a
     * PlayerSharkScopeEvent with the real response.
     */
    public SharkScopePlayerQueryResponse queryInBackground(FilterKey key) {
        SharkScopePlayerQueryResponse cached = cache.get(key);
        if (cached != null) {
            return cached;
        } else {
            // The task goes through query, which checks the cache again and stores the response,
            // so calls after it finishes are hits. Until then, each miss submits another task.
            SharkScopeService.getInstance().getExecutor().submit(() -> {
                SharkScopePlayerQueryResponse response;
                try {
                    response = SharkScopeService2.this.query(key);
                } catch (RuntimeException exception) {
                    Log.error("SharkScope query failed for player " + key.getPlayer() + " with filter = " + key.getFilterString());
                    Log.error(exception);
                    response = new SharkScopePlayerQueryErrorResponse(exception.getMessage());
                }
                AppEventBus.getInstance().post(new PlayerSharkScopeEvent(key.getPlayer(), response));
            });
            // The loading response is not cached, so the next call checks the cache again.
            return new SharkScopePlayerQueryLoadingResponse();
        }
    }

    public static class ResultPublisher {
        /**
         * Posts one event per tournament; an empty list posts nothing.
         */
        public void publish(ImmutableList<TournamentResult> results) {
            for (TournamentResult tournament : results) {
                // Each tournament result is wrapped in its own CredentialsHolder and posted
                // separately, in list order.
                CredentialsHolder event = new CredentialsHolder(tournament);
                AppEventBus.getInstance().post(event);
            }
        }
    }
}
