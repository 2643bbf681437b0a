/*
 * Two separate builds share one object: box calls go to a wrapped BoxBuilder, and the with methods
 * collect sections in call order. build picks the section panel as soon as any section was given,
 * so box settings made on the same builder are then ignored.
 */
package com.ixmemex.evlador.gui.layout;

import com.ixmemex.evlador.gui.toolbar.BoxBuilder;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Builds either a Box, through the same steps as BoxBuilder (horizontal unless stated), or the
 * main window's content area from its sections: title, toolbar, source list bar, content and
 * registration banner, top to bottom, where only the content takes the spare height. Sections stay
 * direct children of the built panel, so each can be removed from it later.
 */
public class ComponentBuilder {

    /**
     * Starts as BoxBuilder.create(); horizontal and vertical replace it with a new builder,
     * dropping whatever was added to the old one.
     */
    private BoxBuilder box = BoxBuilder.create();
    private final List<JComponent> sections = new ArrayList<>();
    /**
     * Marks which section gets the spare height; build compares sections with it by identity.
     */
    private JComponent content;

    private ComponentBuilder() {
    }

    public static ComponentBuilder create() {
        return new ComponentBuilder();
    }

    /** Lays the box out left to right; call it before anything is added. */
    public ComponentBuilder horizontal() {
        box = BoxBuilder.horizontal();
        return this;
    }

    /** Lays the box out top to bottom; call it before anything is added. */
    public ComponentBuilder vertical() {
        box = BoxBuilder.vertical();
        return this;
    }

    public ComponentBuilder add(Component component) {
        box.add(component);
        return this;
    }

    public ComponentBuilder gap(int size) {
        box.gap(size);
        return this;
    }

    public ComponentBuilder addGap(int width, int height) {
        box.rigidArea(width, height);
        return this;
    }

    public ComponentBuilder center() {
        box.center();
        return this;
    }

    public ComponentBuilder margin(int margin) {
        box.margin(margin);
        return this;
    }

    public ComponentBuilder border(Border border) {
        box.border(border);
        return this;
    }

    public ComponentBuilder setBorder(Border border) {
        return border(border);
    }

    public ComponentBuilder withTitle(JComponent title) {
        sections.add(title);
        return this;
    }

    public ComponentBuilder withToolbar(JComponent toolbar) {
        sections.add(toolbar);
        return this;
    }

    public ComponentBuilder withSourceList(JComponent sourceList) {
        sections.add(sourceList);
        return this;
    }

    public ComponentBuilder withContent(JComponent content) {
        this.content = content;
        // If this is called twice, the last component is the content and the earlier one is laid
        // out as a plain row.
        sections.add(content);
        return this;
    }

    public ComponentBuilder withRegistration(JComponent registration) {
        sections.add(registration);
        return this;
    }

    /** The content area if sections were given, else the box. */
    public JComponent build() {
        if (sections.isEmpty()) {
            return box.build();
        }
        JPanel panel = new JPanel(new GridBagLayout());
        // One constraints object serves every row; GridBagLayout keeps its own copy on each add,
        // so later changes here don't move earlier rows.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.weightx = 1;
        for (JComponent section : sections) {
            // gridy starts at RELATIVE, which is -1, so the first section lands in row 0, the
            // second in row 1, and so on in the order the with methods were called.
            constraints.gridy++;
            boolean isContent = section == content;
            // Other sections keep their preferred height and stretch only sideways, since weightx
            // is 1 for every row.
            constraints.fill = isContent ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
            constraints.weighty = isContent ? 1 : 0;
            panel.add(section, constraints);
        }
        return panel;
    }
}
