/*
 * Holds a fixed title and key and a changeable icon; equals is not overridden, so equality is
 * identity and two items with the same key are different items.
 */
package com.evlador.ui.sourcelist;

import javax.swing.Icon;

/**
 * A selectable entry of the source list: a title shown with an optional icon, and a key that
 * names the screen it stands for.
 */
public class SourceListItem implements SourceListNode {

    private final String title;
    private final String key;
    private Icon icon;

    public SourceListItem(String title, String key) {
        this.title = title;
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getKey() {
        return key;
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * The view shows a new icon only after its refresh.
     */
    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return title;
    }
}
