/*
 * Event-bus subscriber that reads the remaining search count from each posted account and logs it
 * only when it differs from the value last stored.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.eventbus.Subscribe;
import com.evlador.parser.logger.Log;

import java.util.concurrent.atomic.AtomicInteger;

import static com.ixmemex.evlador.translations.Messages2.formatMessage;

public class SharkScopeSearchesRemainingListener {

    /**
     * Starts at Integer.MAX_VALUE, so the first real count is logged unless it equals that value.
     */
    private final AtomicInteger remainingSearches = new AtomicInteger(Integer.MAX_VALUE);

    @Subscribe
    public void onSearchesRemainingChanged(SharkScopeAccount sharkScopeAccount) {
        int newValue = sharkScopeAccount.getRemainingSearches();
        if (newValue != remainingSearches.get()) {
            Log.info(formatMessage("Sharkscope searches remaining: {0}", newValue));
            remainingSearches.set(newValue);
        }
    }
}
