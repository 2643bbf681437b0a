/*
 * Static factories for rows of toolbar buttons built from actions. createSegmentedButtons tags
 * each button with JButton.buttonType and JButton.segmentPosition client properties (only, first,
 * middle or last) and, when a ButtonGroup is given, makes them grouped toggles; createBox then
 * lays any such buttons out in a row. createToolbar builds a strip of fixed 22x20 plain buttons,
 * and createSingleSegmentButton a lone toggle. Colours follow darkMode, which is read when the
 * class loads, so every later call uses that night-view setting.
 */
package com.ixmemex.evlador.gui.toolbar;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

import org.apache.commons.lang3.SystemUtils;

public class SegmentedButtons {

    /**
     * Read once at class initialization; a later theme switch does not affect buttons built after
     * it.
     */
    private static final boolean darkMode = ThemeManager.getInstance().isNightViewMode();

    /**
     * Adds the buttons left to right in list order, with no gaps between them.
     */
    public static JComponent createBox(List<? extends AbstractButton> buttons) {

        Box box = Box.createHorizontalBox();

        for(AbstractButton button: buttons) {
            box.add(button);
        }

        return box;
    }

    /**
     * Without a group this makes a plain JButton; with one, a JToggleButton added to the group, so
     * selecting one segment deselects the others.
     */
    private static AbstractButton createButton(String buttonType, String position, ButtonGroup buttonGroup, Action action) {
        AbstractButton myButton;
        if (buttonGroup == null) {
            myButton = new JButton(action);
        } else {
            if (SystemUtils.IS_OS_MAC) {
                myButton = new JToggleButton(action);
            } else {
                 // Off macOS the foreground is reset on every paint: while enabled it is white in
                 // dark mode and the night background colour otherwise, and while disabled it is
                 // light gray.
                 myButton = new JToggleButton(action) {
                    @Override
                    protected void paintComponent(Graphics g) {
                        if (this.isEnabled()) {
                            this.setForeground( darkMode ? Color.WHITE : AppConstants.NIGHT_BACKGROUND);
                        } else {
                            this.setForeground(Color.LIGHT_GRAY);
                        }
                        super.paintComponent(g);
                    }
                };
            }

            // On macOS a selected segment gets white text and an unselected one the theme colour;
            // elsewhere the theme colour is set in both states, and the paint override decides the
            // disabled colour.
            myButton.addChangeListener(e -> {

                JToggleButton changed = (JToggleButton) e.getSource();
                if (SystemUtils.IS_OS_MAC) {
                    if (changed.isSelected()) {
                        changed.setForeground(Color.WHITE);
                    } else {
                        changed.setForeground( darkMode ? Color.WHITE : AppConstants.NIGHT_BACKGROUND);
                    }
                } else {
                    changed.setForeground( darkMode ? Color.WHITE : AppConstants.NIGHT_BACKGROUND);
                }
            });

            buttonGroup.add(myButton);
        }
        myButton.setFocusable(false);

        // These client properties only take effect where the look and feel reads them; for three
        // actions the positions come out as first, middle and last.
        myButton.putClientProperty("JButton.buttonType", buttonType);
        myButton.putClientProperty("JButton.segmentPosition", position);

        // Dark mode sets the starting colours here; later the listener, and off macOS the paint
        // override, may replace the foreground.
        if (darkMode) {
            myButton.setBackground(AppConstants.NIGHT_BACKGROUND);
            myButton.setForeground(AppConstants.NIGHT_FOREGROUND);
        }

        return myButton;
    }

    /**
     * Needs at least one action, because actions[0] is always read. One action gives only; two
     * give first and last; four give first, middle, middle and last.
     */
    private static List<AbstractButton> createSegments(ButtonGroup buttonGroup, String buttonType, Action... actions) {

        List<AbstractButton> buttons = new ArrayList<>();
        if (actions.length == 1) {
            buttons.add(createButton(buttonType, "only", buttonGroup, actions[0]));
        } else {
            buttons.add(createButton(buttonType, "first", buttonGroup, actions[0]));
            // Covers indexes 1 to length - 2, so with exactly two actions it adds nothing.
            for(int index = 1; index < actions.length - 1; index++) {
                buttons.add(createButton(buttonType, "middle", buttonGroup, actions[index]));
            }
            buttons.add(createButton(buttonType, "last", buttonGroup, actions[actions.length - 1]));
        }
        return buttons;
    }

    /**
     * Every segment gets the segmentedTextured type and the small size variant.
     */
    public static List<AbstractButton> createSegmentedButtons(ButtonGroup buttonGroup, Action... actions) {
        List<AbstractButton> result = createSegments(buttonGroup, "segmentedTextured", actions);
        for (AbstractButton abstractButton : result) {
            abstractButton.putClientProperty("JComponent.sizeVariant", "small");
        }
        return result;
    }

    /**
     * Builds a standalone toggle with no ButtonGroup and the single-segment position, so it
     * switches on and off by itself.
     */
    public static AbstractButton createSingleSegmentButton(Action action) {
        AbstractButton button = new JToggleButton(action);
        if (darkMode) {
            button.setBackground(AppConstants.NIGHT_BACKGROUND);
            button.setForeground(AppConstants.NIGHT_FOREGROUND);
        }

        // Selected shows white text; unselected goes back to the night foreground in dark mode or
        // black otherwise.
        button.addChangeListener(e -> {

            JToggleButton changed = (JToggleButton) e.getSource();
            if (changed.isSelected()) {
                changed.setForeground(Color.WHITE);
            } else {
                if (darkMode) {
                    button.setForeground(AppConstants.NIGHT_FOREGROUND);
                } else {
                    changed.setForeground(Color.BLACK);
                }
            }
        });


        button.setFocusable(false);
        button.putClientProperty("JButton.buttonType", "segmentedTextured");
        button.putClientProperty("JButton.segmentPosition", "only");
        button.putClientProperty("JComponent.sizeVariant", "small");

        return button;
    }

    /**
     * Each action becomes a fixed-size button in a transparent, left-aligned row; on macOS the row
     * gets a gray outline.
     */
    public static JComponent createToolbar(Action... actions) {

        Box box = Box.createHorizontalBox();
        box.setOpaque(false);
        box.setAlignmentX(Component.LEFT_ALIGNMENT);

        if (SystemUtils.IS_OS_MAC) {
            box.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        }

        // True only for the first action, so only that button is built without a divider.
        boolean first = true;
        for (Action action : actions) {
            JButton actionButton = createToolbarButton(action, first);
            box.add(actionButton);
            first = false;

            if (darkMode) {
                actionButton.setBackground(AppConstants.NIGHT_BACKGROUND);
                actionButton.setForeground(AppConstants.NIGHT_FOREGROUND);
            }
        }

        return box;
    }

    private static JButton createToolbarButton(Action action, boolean first) {
        JButton actionButton = new JButton(action);

        // On macOS each button after the first gets a one-pixel gray left border that separates it
        // from the one before.
        if (SystemUtils.IS_OS_MAC) {
            actionButton.setBackground(new Color(0.94F, 0.94F, 0.94F));
            // Opaque is needed for the light gray fill above to be painted.
            actionButton.setOpaque(true);
            if (first) {
                actionButton.setBorder(null);
            } else {
                actionButton.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.GRAY));
            }
        }

        // Minimum, preferred and maximum are all 22x20, so the Box can neither stretch nor shrink
        // the button.
        Dimension d = new Dimension(22, 20);
        actionButton.setMinimumSize(d);
        actionButton.setPreferredSize(d);
        actionButton.setMaximumSize(d);
        actionButton.setFocusable(false);

        // In dark mode the night colours replace the macOS gray fill set above.
        if (darkMode) {
            actionButton.setBackground(AppConstants.NIGHT_BACKGROUND);
            actionButton.setForeground(AppConstants.NIGHT_FOREGROUND);
        }

        return actionButton;
    }

}
