/*
 * Keeps at most five hand summaries, newest first by hand start time, each with a selected
 * (starred) flag, and serves them through the RecentHands methods. Changes to a flag are forwarded
 * to the listener given at construction.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.gui.WindowUtils;
import com.google.common.collect.Lists;
import com.evlador.parser.summary.HandSummary;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.BiConsumer;

public class RecentHandsTracker extends RecentHands {

    /**
     * The TreeSet compares by start time alone, so a second summary with the same start time
     * counts as already present and is not added.
     */
    private final SortedSet<HandSummary> summaries = new TreeSet<>(Comparator.comparing((HandSummary model) -> model.getHand().getStartTime()).reversed());
    /**
     * Keyed by HandSummary equality rather than by the start-time comparator used for the set.
     */
    private final Map<HandSummary, Boolean> selections = new LinkedHashMap<>();    
    private final BiConsumer<HandSummary, Boolean> selectionListener;
    
    public RecentHandsTracker(BiConsumer<HandSummary, Boolean> selectionListener) {
        super(selectionListener);
        this.selectionListener = selectionListener;
    }

    public void add(HandSummary summary) {
        // Adding must happen on the Swing event dispatch thread, as checked here.
        WindowUtils.checkEventDispatchThread();

        if (summaries.contains(summary)) {
            return;
        }

        summaries.add(summary);
        selections.put(summary, false);

        // The last element is the oldest. A new hand older than the five held is added and then
        // removed at once; for example, adding a sixth, newer hand evicts the oldest of the five.
        while (summaries.size() > 5) {
            HandSummary toRemove = summaries.last();
            summaries.remove(toRemove);
            selections.remove(toRemove);
        }
    }

    /**
     * Membership is not checked, and the listener is notified even when the flag does not change;
     * a hand not in the set still gains a selections entry.
     */
    public void setSelected(HandSummary summary, boolean selected) {
        selections.put(summary, selected);
        selectionListener.accept(summary, selected);
    }

    public boolean isSelected(HandSummary summary) {
        return selections.getOrDefault(summary, false);
    }

    public List<HandSummary> getSummaries() {
        return Lists.newArrayList(summaries);
    }

    public int size() {
        return summaries.size();
    }

    @Override
    public void setStarred(HandSummary summary, boolean starred) {
        setSelected(summary, starred);
    }

    @Override
    public boolean isStarred(HandSummary summary) {
        return isSelected(summary);
    }

    @Override
    public List<HandSummary> getHands() {
        return getSummaries();
    }

    @Override
    public int count() {
        return size();
    }

}
