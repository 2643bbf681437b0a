/*
 * SourceListView.selectNode uses only the key to find and select the matching item.
 */
package com.evlador.ui.sourcelist;

/**
 * An entry of the source list that can be found and selected by its key.
 */
public interface SourceListNode {

    String getKey();
}
