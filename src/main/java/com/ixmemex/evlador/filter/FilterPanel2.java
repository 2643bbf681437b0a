/*
 * Builds a white vertical Swing box that stacks a type-filter panel above a size-filter panel,
 * both bound to the same FilterSettings, under a thin grey bottom rule with inset padding. A
 * listener on the settings tints the box pink while the chip type is play money and white
 * otherwise. reset, apply, selectAll and clearAll each forward a single call to the type filter
 * and leave the size filter alone.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.model.ChipType;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.CompoundBorder;

public class FilterPanel2 {

    private static final Color PLAY_MONEY_BACKGROUND = new Color(0xffeded);
    private static final Color DEFAULT_BACKGROUND = Color.WHITE;

    private final FilterSettings model;
    private final FilterPanel3 typeFilter;
    private final FilterPanel sizeFilter;
    private final JComponent panel;

    public FilterPanel2(boolean reportMode, FilterSettings settings) {

        model = settings;

        typeFilter = new FilterPanel3(reportMode, settings);
        sizeFilter = new FilterPanel(settings);

        // A one-pixel line on the bottom edge only, plus empty padding of 2 top, 14 left, 4 bottom
        // and 4 right pixels.
        CompoundBorder innerBox = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0x878787)), BorderFactory.createEmptyBorder(2, 14, 4, 4));

        panel = BoxBuilder.createVertical()
                .add(typeFilter.getPanel())
                .add(sizeFilter.getComponent())
                .setOpaque(true)
                .setBackground(Color.WHITE)
                .setBorder(innerBox)
                .addVerticalGlue()
                .getBox();

        // The listener ignores its flag and re-reads the chip type on every settings event; the
        // direct call after it sets the first colour, since no event has fired yet.
        settings.addListener(booleanFlag -> updateBackground());
        updateBackground();
    }

    private void updateBackground() {
        final ChipType chipType = model.getChipType();
        // Only PLAY_MONEY gives the pink tint; any other chip type, and null, falls through to
        // white.
        panel.setBackground(chipType == ChipType.PLAY_MONEY ? PLAY_MONEY_BACKGROUND : DEFAULT_BACKGROUND);
    }

    public JComponent getPanel() {
        return panel;
    }

    public FilterSettings getModel() {
        return model;
    }

    public FilterPanel3 getTypeFilter() {
        return typeFilter;
    }

    public FilterPanel getSizeFilter() {
        return sizeFilter;
    }

    public void reset() {
        typeFilter.show();
    }

    public void apply() {
        typeFilter.enableForTournaments();
    }

    public void selectAll() {
        typeFilter.enableForRingGames();
    }

    public void clearAll() {
        typeFilter.enableAll();
    }
}
