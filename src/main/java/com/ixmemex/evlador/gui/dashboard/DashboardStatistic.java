/*
 * Groups the Swing pieces for one dashboard figure: a title label, primary and secondary value
 * components, and two small gray labels. A single valueFunction maps a PlayerStatsHolder to a
 * Double. updateValue and updateSecondaryValue both apply it, so callers show two figures by
 * passing different stats holders. The description becomes the tooltip of the title and both value
 * components. Hidden instances ignore updates, which lets createHidden pass a null function.
 */
package com.ixmemex.evlador.gui.dashboard;

import com.ixmemex.evlador.database.PlayerStatsHolder;
import com.ixmemex.evlador.gui.components.NumberLabel;
import com.ixmemex.evlador.gui.components.ValueComponent;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.preferences.FontStyleType;

import java.awt.Color;
import java.util.function.Function;

import javax.swing.JLabel;

public class DashboardStatistic {
    private final JLabel titleLabel;
    private final ValueComponent valueComponent;
    /**
     * Field initializers run before the constructor body, so both gray labels exist even for
     * hidden instances.
     */
    private final JLabel primaryLabel = createValueLabel();
    private final ValueComponent secondaryValueComponent;
    private final JLabel secondaryLabel = createValueLabel();
    private final Function<PlayerStatsHolder, Double> valueFunction;
    private final boolean hidden;

    public DashboardStatistic(String title, ValueComponent primaryValueComponent, ValueComponent secondaryValueComponent, Function<PlayerStatsHolder, Double> valueFunction, String description) {
        this(title, primaryValueComponent, secondaryValueComponent, valueFunction, description, false);
    }

    /**
     * Both value components must be non-null because their tooltips are set here.
     */
    public DashboardStatistic(String title, ValueComponent primaryValueComponent, ValueComponent secondaryValueComponent, Function<PlayerStatsHolder, Double> valueFunction, String description, boolean hidden) {
        this.hidden = hidden;
        titleLabel = createTitleLabel(title);
        this.secondaryValueComponent = secondaryValueComponent;
        this.valueComponent = primaryValueComponent;
        this.valueFunction = valueFunction;

        titleLabel.setToolTipText(description);
        valueComponent.setToolTipText(description);
        this.secondaryValueComponent.setToolTipText(description);
    }

    private JLabel createValueLabel() {
        JLabel label = new JLabel();
        label.setForeground(Color.GRAY);
        label.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_SMALLER_LABEL));
        return label;
    }

    private JLabel createTitleLabel(String title) {
        JLabel label = new JLabel(title);
        label.setFont(Fonts.getDefaultFont());
        return label;
    }

    public JLabel getPrimaryLabel() {
        return primaryLabel;
    }

    public JLabel getSecondaryLabel() {
        return secondaryLabel;
    }

    public JLabel getTitleLabel() {
        return titleLabel;
    }

    public ValueComponent getSecondaryValueComponent() {
        return secondaryValueComponent;
    }

    public ValueComponent getValueComponent() {
        return valueComponent;
    }

    public void updateValue(PlayerStatsHolder stats) {
        // Returning before apply keeps the null function of hidden instances from being called.
        if (hidden) return;

        getValueComponent().setValue(valueFunction.apply(stats));
    }

    public void updateSecondaryValue(PlayerStatsHolder stats) {
        if (hidden) return;

        getSecondaryValueComponent().setValue(valueFunction.apply(stats));
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Gives a placeholder with empty text and fresh NumberLabels whose update methods do nothing.
     */
    public static DashboardStatistic createHidden() {
        return new DashboardStatistic("", new NumberLabel(), new NumberLabel(), null, "", true);
    }

}
