/*
 * Keeps, for each table (keyed by poker network and table name), the latest hand start time seen
 * within the last ten minutes, fed by hand events from the application event bus. onHand writes
 * into a concurrent map as events arrive, and getRecentTables first drops entries older than ten
 * minutes, then returns a sorted immutable copy.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandParsedEvent;
import com.ixmemex.evlador.model.TableKey;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.evlador.parser.model.Hand;

import java.util.Map;

import org.joda.time.DateTime;

public class RecentTableTracker {

    private final Map<TableKey, DateTime> recentTables = Maps.newConcurrentMap();

    public RecentTableTracker() {
        // Registering here lets the bus deliver each HandParsedEvent to the @Subscribe method
        // onHand.
        AppEventBus.getInstance().register(this);
    }

    private void pruneOldEntries() {
        // Iterates over a snapshot of the keys so entries can be removed from the live map during
        // the loop.
        final ImmutableSet<TableKey> keys = ImmutableSet.copyOf(recentTables.keySet());
        for (TableKey key : keys) {
            final DateTime dateTime = recentTables.get(key);
            if (dateTime != null && dateTime.isBefore(DateTime.now().minusMinutes(10))) {
                recentTables.remove(key);
            }
        }
    }

    @Subscribe
    public void onHand(final HandParsedEvent event) {
        final Hand hand = event.getHand();
        final DateTime startTime = hand.getStartTime();
        // Hands that started ten or more minutes ago are dropped before they can create or refresh
        // an entry.
        if (!startTime.isAfter(DateTime.now().minusMinutes(10))) {
            return;
        }
        final String name = hand.getTableName();
        final TableKey key = new TableKey(hand.getPokerNetwork(), name);
        DateTime dateTime = recentTables.get(key);
        if (dateTime == null) {
            recentTables.put(key, startTime);
        } else {
            // Only a later start time replaces the stored one; with 12:05 stored, a hand starting
            // at 12:03 leaves it unchanged.
            if (dateTime.isBefore(startTime)) {
                recentTables.put(key, startTime);
            }
        }
    }

    public Map<TableKey, DateTime> getRecentTables() {
        pruneOldEntries();
        // The copy is ordered by TableKey's natural ordering and is not changed by later events.
        return ImmutableSortedMap.copyOf(recentTables);
    }
}
