/*
 * Listens on a Guava event bus for user info updates and logs the remaining search count whenever
 * it changes.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.translations.Translations;
import com.google.common.eventbus.Subscribe;
import com.evlador.parser.logger.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class SharkScopeSearchCountListener {

    /**
     * Starts at Integer.MAX_VALUE, so the first event is logged unless its count is also
     * MAX_VALUE.
     */
    private final AtomicInteger remainingSearches = new AtomicInteger(Integer.MAX_VALUE);

    @Subscribe
    public void onSearchCountChanged(SharkScopeUserInfo userInfo) {
        int newCount = userInfo.getRemainingSearches();
        if (newCount != remainingSearches.get()) {
            Log.info(Translations.format("Sharkscope searches remaining: {0}", Integer.valueOf(newCount)));
            remainingSearches.set(newCount);
        }
    }

}
