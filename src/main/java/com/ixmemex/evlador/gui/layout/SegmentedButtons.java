/*
 * Static factories for rows of buttons styled as segmented controls. The segment creators mark
 * each button's position (only, first, middle or last) and button type with client properties that
 * the macOS look and feel reads to draw the joined shape. They also group toggles so that only one
 * can be selected, and set text colors for each selection state. createSegmentedBar draws its own
 * borders and dividers instead, and toBox lays any of these lists out in a horizontal row.
 */
package com.ixmemex.evlador.gui.layout;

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
   * Adds the buttons in list order with no spacing; sizes and borders stay as set on each button.
   */
  public static JComponent toBox(List<? extends AbstractButton> buttons) {
    Box box = Box.createHorizontalBox();
    for (JComponent button : buttons) {
      box.add(button);
    }
    return box;
  }

  /**
   * With a null group the result is a plain JButton that never stays selected; with a group it is
   * a JToggleButton added to that group.
   */
  private static AbstractButton createSegmentButton(String buttonType, String segmentPosition, ButtonGroup buttonGroup, Action action) {
    AbstractButton button;
    if (buttonGroup == null) {
      button = new JButton(action);
    }
    else {
      if (SystemUtils.IS_OS_MAC) {
        button = new JToggleButton(action);
      }
      else {

        //noinspection SerializableInnerClassWithNonSerializableOuterClass
        button = new JToggleButton(action) {

              @Override
              protected void paintComponent(Graphics g) {
                if (isEnabled()) {
                  setForeground(Color.BLACK);
                } else {
                  setForeground(Color.LIGHT_GRAY);
                }
                super.paintComponent(g);
              }
            };

      }
      // Selected buttons get white text on macOS; every other case gets black. Off macOS, the
      // painting override sets the color again before drawing.
      button.addChangeListener(e -> {
        JToggleButton but = (JToggleButton) e.getSource();
        if (SystemUtils.IS_OS_MAC && but.isSelected()) {
          but.setForeground(Color.WHITE);
        }
        else {
          but.setForeground(Color.BLACK);
        }
      });
      buttonGroup.add(button);
    }
    button.setFocusable(false);
    // The "JButton.buttonType" and "JButton.segmentPosition" client properties are read by the
    // macOS Aqua look and feel to draw connected segments.
    button.putClientProperty("JButton.buttonType", buttonType);
    button.putClientProperty("JButton.segmentPosition", segmentPosition);
    return button;
  }

  /**
   * One action gives "only"; with n actions the positions are first, n-2 middles, last. For 3
   * actions that is first, middle, last. For 2 actions the loop runs zero times, giving first and
   * last. At least one action is required, because an empty array makes actions[0] throw.
   */
  private static List<AbstractButton> createSegmentRow(ButtonGroup buttonGroup, String type, Action... actions) {
    List<AbstractButton> result = new ArrayList<>();
    if (actions.length == 1) {
      result.add(createSegmentButton(type, "only", buttonGroup, actions[0]));
    }
    else {
      result.add(createSegmentButton(type, "first", buttonGroup, actions[0]));
      for (int i = 1; i < actions.length-1; i++) {
        result.add(createSegmentButton(type, "middle", buttonGroup, actions[i]));
      }
      result.add(createSegmentButton(type, "last", buttonGroup, actions[actions.length - 1]));
    }
    return result;
  }

  public static List<AbstractButton> createSegmentedToggles(ButtonGroup buttonGroup, Action... actions) {
    // Uses the textured segmented style and the small size variant for every button in the row.
    List<AbstractButton> result = createSegmentRow(buttonGroup, "segmentedTextured", actions);
    for (AbstractButton button : result) {
      button.putClientProperty("JComponent.sizeVariant", "small");
    }
    return result;
  }

  /**
   * A stand-alone toggle outside any group. Unlike grouped toggles, it turns its text white when
   * selected on every OS, not only on macOS.
   */
  public static AbstractButton createSingleToggle(Action action) {
    AbstractButton button = new JToggleButton(action);
    button.addChangeListener(e -> {
      JToggleButton but = (JToggleButton) e.getSource();
      if (but.isSelected()) {
        but.setForeground(Color.WHITE);
      } else {
        but.setForeground(Color.BLACK);
      }
    });
    button.setFocusable(false);
    button.putClientProperty("JButton.buttonType", "segmentedTextured");
    button.putClientProperty("JButton.segmentPosition", "only");
    button.putClientProperty("JComponent.sizeVariant", "small");
    return button;
  }

  /**
   * Toolbar strip of fixed-size plain buttons, left-aligned and transparent. On macOS it gets a
   * gray outline, and every button after the first gets a one-pixel gray divider on its left edge.
   */
  public static JComponent createSegmentedBar(Action... actions) {
    Box box = Box.createHorizontalBox();
    box.setOpaque(false);
    box.setAlignmentX(Component.LEFT_ALIGNMENT);
    if (SystemUtils.IS_OS_MAC) {
      box.setBorder(BorderFactory.createLineBorder(Color.GRAY));
    }
    // The first button is tracked so that it gets no left divider, since the box's own border
    // already draws that edge.
    boolean isFirst = true;
    for (Action action : actions) {
      box.add(createToolbarButton(action, isFirst));
      isFirst = false;
    }
    return box;
  }

  private static JButton createToolbarButton(Action action, boolean isFirst) {
    JButton button = new JButton(action);
    if (SystemUtils.IS_OS_MAC) {
      button.setBackground(new Color(240, 240, 240));
      button.setOpaque(true);
      if (isFirst) {
        button.setBorder(null);
      } else {
        button.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.GRAY));
      }
    }
    // Minimum, preferred and maximum sizes are all 22 by 20, so the horizontal box can never
    // stretch or squeeze these buttons.
    Dimension size = new Dimension(22, 20);
    button.setMinimumSize(size);
    button.setPreferredSize(size);
    button.setMaximumSize(size);
    button.setFocusable(false);
    return button;
  }

}
