/*
 * Adapts SourceListView to an older calling style. It keeps the model in a typed field and
 * forwards addRoot, addSelectionListener and getSelection to the base class's group and selection
 * methods, casting selected items to ChartPreferenceEntry.
 */
package com.evlador.ui.sourcelist;

import java.util.function.Consumer;

/**
 * The source list view under the name the older main panel uses, with its method names.
 */
public class SourceTree extends SourceListView {

    /**
     * Kept here so that getModel returns it typed as PlayerActionEvent.
     */
    private final PlayerActionEvent model;

    public SourceTree(PlayerActionEvent model) {
        super(model);
        this.model = model;
    }

    @Override
    public PlayerActionEvent getModel() {
        return model;
    }

    public void addRoot(CustomChartSet group) {
        addGroup(group);
    }

    public void addSelectionListener(Consumer<ChartPreferenceEntry> listener) {
        // If the selected item is not a ChartPreferenceEntry, the cast throws ClassCastException
        // inside the wrapped listener.
        setSelectionListener(item -> listener.accept((ChartPreferenceEntry) item));
    }

    public ChartPreferenceEntry getSelection() {
        return (ChartPreferenceEntry) getSelectedItem();
    }
}
