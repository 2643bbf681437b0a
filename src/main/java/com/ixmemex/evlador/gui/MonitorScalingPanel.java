/*
 * Builds a panel with one row per screen device reported by the local graphics environment. Each
 * row shows the monitor's number and current resolution, a scaling caption and a percent spinner.
 * A spinner starts at the value DisplayScaling holds for that device index, clamped to 80..300.
 * Every change is written back through DisplayScaling.setScale, and then the HUD controller is
 * asked to update.
 */
package com.ixmemex.evlador.gui;

import static com.ixmemex.evlador.gui.fonts.FontUtils.getNormalLabelFont;
import static com.ixmemex.evlador.translations.Translations.translate;

import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.hud.DisplayScaling;
import com.ixmemex.evlador.hud.HudController;
import com.ixmemex.evlador.util.NightViewColors;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class MonitorScalingPanel {

    /**
     * Each click changes the scaling by one percentage point.
     */
    private static final int SPINNER_STEP = 1;

    /**
     * Bounds shared by the spinner model and the clamp applied to the stored starting value.
     */
    public static final int MIN_SCALING = 80;
    public static final int MAX_SCALING = 300;

    public JComponent buildPanel() {
        JPanel panel = new JPanel();
        panel.setBackground(NightViewColors.panelBackgroundColor);

        // Only two cells per row are filled: an empty string, then the boxed row of monitor label,
        // caption, spinner and "%" sign.
        FormLayout formLayout = new FormLayout("right:pref, 4dlu, fill:pref, 4dlu, fill:pref, 4dlu, left:pref:grow", "pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(formLayout, panel);
        builder.setDefaultDialogBorder();

        JComponent[][] components = createMonitorRows();
        // Row order follows the order of the devices in the screen device array.
        for (int i = 0; i < components.length; i++) {
            JComponent[] monitorRow = components[i];
            // Slot 0 is the monitor label, slot 1 the caption and slot 2 the spinner, as filled in
            // createMonitorRows.
            JComponent valueRowComponent = BoxBuilder.horizontal()
                    .border(BorderFactory.createEmptyBorder(2, 0, 2, 0))
                    .add(monitorRow[0])
                    .gap(30, 5)
                    .add(monitorRow[1])
                    .gap(5, 5)
                    .add(monitorRow[2])
                    .gap(5, 5)
                    .add(new JLabel("%"))
                    .grow()
                    .build();
            builder.append("");
            builder.append(valueRowComponent);
            builder.nextLine();
        }
        JScrollPane scrollPane = new JScrollPane(panel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

    private JComponent[][] createMonitorRows() {
        // Get the graphics environment
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();

        // Get all graphics devices = monitors connected to the system
        GraphicsDevice[] screenDevices = env.getScreenDevices();
        // One row of three components per device; with no devices the panel stays empty.
        JComponent[][] components = new JComponent[screenDevices.length][3];
        for (int index = 0; index < screenDevices.length; index++) {
            GraphicsDevice screenDevice = screenDevices[index];
            DisplayMode dm = screenDevice.getDisplayMode();
            // The displayed number is 1-based, while the index passed to the spinner stays
            // 0-based. For example, device 0 at 1920x1080 shows "<monitor> 1: 1920 x 1080".
            JLabel monitorLabel = createMonitorLabel(index + 1, dm.getWidth(), dm.getHeight());
            JLabel scalingLabel = createScalingLabel();
            JSpinner spinner = createScalingSpinner(index);
            components[index][0] = monitorLabel;
            components[index][1] = scalingLabel;
            components[index][2] = spinner;
        }
        return components;
    }

    private JLabel createMonitorLabel(int monitorNum, int monitorWidth, int monitorHeight) {
        String monitor = translate("preferences.monitors.monitor");
        String label = monitor + " " + monitorNum + ": " + monitorWidth + " x " + monitorHeight;
        JLabel monitorLabel = new JLabel(label, SwingConstants.CENTER);
        WindowHelper.styleComponent(monitorLabel);
        return monitorLabel;
    }

    private JLabel createScalingLabel() {
        // Trailing spaces widen the gap before the spinner.
        String scaleLabel = translate("preferences.monitors.scaling") + "   ";
                JLabel monitorLabel = new JLabel(scaleLabel, SwingConstants.CENTER);
        monitorLabel.setToolTipText(translate("hud.menu.tooltip.usedisplayscaling"));
        return monitorLabel;
    }

    private JSpinner createScalingSpinner(final int index) {
        // Integer.parseInt throws NumberFormatException if the stored value is not a decimal
        // integer.
        String currentScaling = DisplayScaling.getScaleValues(index)[index];
        int numValue = Integer.parseInt(currentScaling);
        // Clamping is needed because SpinnerNumberModel rejects an out-of-range start value. For
        // example, 50 becomes 80 and 350 becomes 300.
        if (numValue < MIN_SCALING) {
            numValue = MIN_SCALING;
        } else if (numValue > MAX_SCALING) {
            numValue = MAX_SCALING;
        }
        SpinnerNumberModel model = new SpinnerNumberModel(numValue, MIN_SCALING, MAX_SCALING, SPINNER_STEP);
        final JSpinner spinner = new JSpinner(model);
        spinner.setFont(getNormalLabelFont());
        spinner.addChangeListener(event -> {
            // The value is an Integer because the model was built from ints; it is saved for this
            // device index on every step, before the HUD refresh.
            DisplayScaling.setScale(index, (Integer) spinner.getValue());
            HudController.getInstance().update();
        });
        return spinner;
    }
}
