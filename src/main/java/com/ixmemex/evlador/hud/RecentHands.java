/*
 * Keeps the five most recent hand summaries, newest first, with a starred flag for each, and
 * reports every star change to the listener given at construction.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.gui.WindowHelper;
import com.google.common.collect.Lists;
import com.evlador.parser.summary.HandSummary;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.BiConsumer;

public class RecentHands {

    /**
     * Sorted by hand start time, descending, so first() is the newest and last() the oldest.
     * Because the TreeSet compares only start times, two summaries with the same start time count
     * as one entry.
     */
    private final SortedSet<HandSummary> handSummaries = new TreeSet<>(
            Comparator.comparing((HandSummary handSummary) -> handSummary.getHand().getStartTime()).reversed());

    private final Map<HandSummary, Boolean> starredMap = new LinkedHashMap<>();
    private final BiConsumer<HandSummary, Boolean> starListener;

    public RecentHands(BiConsumer<HandSummary, Boolean> starListener) {
        this.starListener = starListener;
    }

    public void add(HandSummary handSummary) {
        WindowHelper.checkEventDispatchThread();
        if (handSummaries.contains(handSummary)) {
            return;
        }
        handSummaries.add(handSummary);
        starredMap.put(handSummary, false);
        // Removes hands from the oldest end until five remain, and drops each removed hand's
        // starred flag as well.
        while (handSummaries.size() > 5) {
            HandSummary oldest = handSummaries.last();
            handSummaries.remove(oldest);
            starredMap.remove(oldest);
        }
    }

    /**
     * Stores the flag even for a summary not in the list, then passes the new value to the
     * listener.
     */
    public void setStarred(HandSummary handSummary, boolean starred) {
        starredMap.put(handSummary, starred);
        starListener.accept(handSummary, starred);
    }

    public boolean isStarred(HandSummary handSummary) {
        return starredMap.getOrDefault(handSummary, false);
    }

    public List<HandSummary> getHands() {
        return Lists.newArrayList(handSummaries);
    }

    public int count() {
        return handSummaries.size();
    }
}
