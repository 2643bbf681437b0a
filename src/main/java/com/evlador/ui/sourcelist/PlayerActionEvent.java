/*
 * Forwards each older method to the model method with the same effect, so listening views are told
 * of changes as usual.
 */
package com.evlador.ui.sourcelist;

import java.util.List;

/**
 * The source list model under the name the older main panel uses, with its method names.
 */
public class PlayerActionEvent extends SourceListModel {

    public void addRootNode(CustomChartSet group) {
        addGroup(group);
    }

    /**
     * The group must first be added with addRootNode, or IllegalArgumentException follows;
     * removeChildNode and removeEntry do the same thing.
     */
    public void addChildNode(ChartPreferenceEntry entry, CustomChartSet group) {
        addItem(entry, group);
    }

    public void removeChildNode(ChartPreferenceEntry entry, CustomChartSet group) {
        removeItem(entry, group);
    }

    public void removeEntry(ChartPreferenceEntry entry, CustomChartSet group) {
        removeItem(entry, group);
    }

    public List<SourceListGroup> getChildren() {
        return getGroups();
    }
}
