/*
 * Fluent wrapper around a Swing Box: a factory picks horizontal or vertical layout, chained calls
 * append components, spacers and styling, and getBox hands back the finished container. Alignment
 * flags are builder state that every later add applies to each component it receives.
 */
package com.ixmemex.evlador.gui.layout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.border.Border;

public class BoxBuilder {

  private final Box box;
  /**
   * Alignment flags can only be switched on, never cleared, and they affect only components added
   * after the flag is set.
   */
  private boolean centerX = false;
  private boolean topY = false;
  private boolean leftX = false;

  private BoxBuilder(Box box) {
    this.box = box;
  }

  public static BoxBuilder createHorizontal() {
    Box box = Box.createHorizontalBox();
    return new BoxBuilder(box);
  }

  public static BoxBuilder createVertical() {
    Box box = Box.createVerticalBox();
    return new BoxBuilder(box);
  }

  /**
   * Both centerX and leftX write alignmentX, so when both are set the left alignment wins because
   * it is applied second.
   */
  public BoxBuilder add(JComponent button) {
    if (centerX) button.setAlignmentX(Component.CENTER_ALIGNMENT);
    if (leftX) button.setAlignmentX(Component.LEFT_ALIGNMENT);
    if (topY) button.setAlignmentY(Component.TOP_ALIGNMENT);
    box.add(button);
    return this;
  }

  public BoxBuilder addHorizontalGlue() {
    box.add(Box.createHorizontalGlue());
    return this;
  }

  public BoxBuilder addVerticalGlue() {
    box.add(Box.createVerticalGlue());
    return this;
  }

  public BoxBuilder addRigidArea(int width, int height) {
    box.add(Box.createRigidArea(new Dimension(width, height)));
    return this;
  }

  public BoxBuilder setBorder(Border emptyBorder) {
    box.setBorder(emptyBorder);
    return this;
  }

  /**
   * Returns the live Box rather than a copy, so builder calls made afterwards still change the
   * returned container.
   */
  public Box getBox() {
    return box;
  }

  public BoxBuilder setOpaque(boolean bool) {
    box.setOpaque(bool);
    return this;
  }

  public BoxBuilder setBackground(Color color) {
    box.setBackground(color);
    return this;
  }

  public BoxBuilder addHorizontalStrut(int width) {
    box.add(Box.createHorizontalStrut(width));
    return this;
  }

  public BoxBuilder addVerticalStrut(int height) {
    box.add(Box.createVerticalStrut(height));
    return this;
  }

  /**
   * The filler takes the three given sizes, so it can grow only between the minimum and the
   * maximum.
   */
  public BoxBuilder addFiller(Dimension minimumSize, Dimension preferredSize, Dimension maximumSize) {
    box.add(new Box.Filler(minimumSize, preferredSize, maximumSize));
    return this;
  }

  public BoxBuilder alignCenterX() {
    centerX = true;
    return this;
  }

  public BoxBuilder alignTopY() {
    topY = true;
    return this;
  }

  public BoxBuilder alignLeftX() {
    leftX = true;
    return this;
  }

    /**
     * Aliases that delegate to the X and Y alignment setters and to the strut methods, with the
     * same effect.
     */
    public BoxBuilder alignLeft() {
        return alignLeftX();
    }

    public BoxBuilder alignTop() {
        return alignTopY();
    }

    public BoxBuilder addVerticalGap(int height) {
        return addVerticalStrut(height);
    }

    public BoxBuilder addHorizontalGap(int width) {
        return addHorizontalStrut(width);
    }
}
