/*
 * Keeps, per table, the start time of the newest recently started hand. The constructor registers
 * the cache on the application event bus, so each HandParsedEvent feeds onHandReceived.
 * getRecentTables drops tables not seen for ten minutes, then returns a sorted immutable snapshot.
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
import java.util.Set;

import org.joda.time.DateTime;

public class RecentTableActivityCache {

    /**
     * The key combines poker network and table name; the value is the latest hand start time seen
     * for that table.
     */
    private final Map<TableKey, DateTime> lastSeenByTable = Maps.newConcurrentMap();

    public RecentTableActivityCache() {
        AppEventBus.getInstance().register(this);
    }

    private void pruneStaleTables() {
        // Iterates over a copy of the keys so entries can be removed during the loop.
        Set<TableKey> keys = ImmutableSet.copyOf(lastSeenByTable.keySet());
        for (TableKey tableKey : keys) {
            DateTime lastSeen = lastSeenByTable.get(tableKey);
            if (lastSeen != null && lastSeen.isBefore(DateTime.now().minusMinutes(10))) {
                lastSeenByTable.remove(tableKey);
            }
        }
    }

    @Subscribe
    public void onHandReceived(HandParsedEvent event) {
        Hand hand = event.getHand();
        DateTime startTime = hand.getStartTime();
        // Hands that started ten or more minutes ago are ignored and never enter the map.
        if (!startTime.isAfter(DateTime.now().minusMinutes(10))) {
            return;
        }
        String tableName = hand.getTableName();
        TableKey tableKey = new TableKey(hand.getPokerNetwork(), tableName);
        DateTime lastSeen = lastSeenByTable.get(tableKey);
        if (lastSeen == null) {
            lastSeenByTable.put(tableKey, startTime);
        } else if (lastSeen.isBefore(startTime)) {
            lastSeenByTable.put(tableKey, startTime);
        }
    }

    public Map<TableKey, DateTime> getRecentTables() {
        pruneStaleTables();
        // The returned map is a copy sorted by TableKey's natural ordering, so later updates do
        // not show up in it.
        return ImmutableSortedMap.copyOf(lastSeenByTable);
    }

}
