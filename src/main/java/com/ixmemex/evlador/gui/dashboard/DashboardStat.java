/*
 * Base for dashboard statistics: each instance pairs a title label with a primary and a secondary
 * value component and one function from StatisticRow to Double. A caller passes a row to
 * updatePrimary or updateSecondary, and each runs the same function and pushes the result into its
 * own component, so two rows can sit side by side. Subclasses only pass a title, the components,
 * the function and a tooltip to the constructor. A hidden instance ignores every update.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.components.NumberLabel;
import com.ixmemex.evlador.gui.components.ValueComponent;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.model.StatisticRow;
import com.ixmemex.evlador.preferences.FontStyleType;

import java.awt.Color;
import java.util.function.Function;

import javax.swing.JLabel;

public class DashboardStat {

    /**
     * This is read once from the theme manager when the object is built, and later theme changes
     * do not update it.
     */
    protected boolean enabled = ThemeManager.getInstance().isNightViewMode();
    private final JLabel titleLabel;
    private final ValueComponent primaryComponent;
    private final JLabel firstValueLabel;
    private final ValueComponent secondaryComponent;
    private final JLabel secondValueLabel;
    /**
     * Both update methods share this function; it is null in the placeholder from
     * createHiddenStat, where the hidden check keeps it from being applied.
     */
    private final Function<StatisticRow, Double> valueFunction;
    private final boolean hidden;

    public DashboardStat(String title,
                         ValueComponent primaryComponent,
                         ValueComponent secondaryComponent,
                         Function<StatisticRow, Double> valueFunction,
                         String tooltip) {
        // Defaults hidden to false, so the stat accepts updates.
        this(title, primaryComponent, secondaryComponent, valueFunction, tooltip, false);
    }

    public DashboardStat(String title,
                         ValueComponent primaryComponent,
                         ValueComponent secondaryComponent,
                         Function<StatisticRow, Double> valueFunction,
                         String tooltip,
                         boolean hidden) {
        this.firstValueLabel = createValueLabel();
        this.secondValueLabel = createValueLabel();
        this.hidden = hidden;
        this.titleLabel = createTitleLabel(title);
        this.secondaryComponent = secondaryComponent;
        this.primaryComponent = primaryComponent;
        this.valueFunction = valueFunction;
        // The same tooltip goes on the title and on both value components, so hovering over any
        // part of the stat shows one description.
        titleLabel.setToolTipText(tooltip);
        this.primaryComponent.setToolTipText(tooltip);
        this.secondaryComponent.setToolTipText(tooltip);
    }

    private JLabel createValueLabel() {
        JLabel label = new JLabel();
        label.setForeground(Color.GRAY);
        label.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_NORMAL_LABLE));
        return label;
    }

    private JLabel createTitleLabel(String title) {
        JLabel label = new JLabel(title);
        label.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_TITLE_LABLE));
        return label;
    }

    public JLabel getFirstValueLabel() {
        return firstValueLabel;
    }

    public JLabel getSecondValueLabel() {
        return secondValueLabel;
    }

    public JLabel getTitleLabel() {
        return titleLabel;
    }

    public ValueComponent getSecondaryComponent() {
        return secondaryComponent;
    }

    public ValueComponent getPrimaryComponent() {
        return primaryComponent;
    }

    public void updatePrimary(StatisticRow row) {
        // Return before applying the function, because a hidden stat can carry a null function
        // that would throw here.
        if (hidden) {
            return;
        }

        getPrimaryComponent().setValue(valueFunction.apply(row));
    }

    public void updateSecondary(StatisticRow row) {
        if (hidden) {
            return;
        }
        getSecondaryComponent().setValue(valueFunction.apply(row));
    }

    public boolean isHidden() {
        return hidden;
    }

    public static DashboardStat createHiddenStat() {
        // Placeholder with an empty title and tooltip and a null function; setting hidden to true
        // makes both update methods return before the function is reached.
        return new DashboardStat("", new NumberLabel(), new NumberLabel(), null, "", true);
    }

}
