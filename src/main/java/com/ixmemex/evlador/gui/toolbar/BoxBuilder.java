package com.ixmemex.evlador.gui.toolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Fluent builder for a Swing Box. Every mutator returns this so calls can be chained; build,
 * getBox and getComponent hand out the same live Box. Gaps, struts and glue run along the box's
 * own axis (horizontal unless stated).
 */
public class BoxBuilder {

    private Box box;
    private int axis;
    private Float alignmentX;
    private Float alignmentY;

    private BoxBuilder(int axis) {
        this.axis = axis;
        this.box = new Box(axis);
    }

    /** A horizontal builder. */
    public static BoxBuilder create() {
        return new BoxBuilder(BoxLayout.X_AXIS);
    }

    public static BoxBuilder builder() {
        return create();
    }

    public static BoxBuilder start() {
        return create();
    }

    public static BoxBuilder box() {
        return create();
    }

    public static BoxBuilder panel() {
        return create();
    }

    public static BoxBuilder horizontal() {
        return create();
    }

    public static BoxBuilder createHorizontal() {
        return create();
    }

    public static BoxBuilder horizontalBuilder() {
        return create();
    }

    public static BoxBuilder vertical() {
        return new BoxBuilder(BoxLayout.Y_AXIS);
    }

    public static BoxBuilder createVertical() {
        return vertical();
    }

    public static BoxBuilder verticalBuilder() {
        return vertical();
    }

    /**
     * Switches the axis; the box is made anew, so this belongs right after create, before anything
     * is added.
     */
    public BoxBuilder vertical(boolean vertical) {
        int newAxis = vertical ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS;
        if (newAxis != axis) {
            Box newBox = new Box(newAxis);
            newBox.setBorder(box.getBorder());
            newBox.setOpaque(box.isOpaque());
            newBox.setBackground(box.getBackground());
            for (Component child : box.getComponents()) {
                newBox.add(child);
            }
            axis = newAxis;
            box = newBox;
        }
        return this;
    }

    private boolean isVertical() {
        return axis == BoxLayout.Y_AXIS;
    }

    /** Alignment set by alignLeft and the like applies to the components added after it. */
    public BoxBuilder add(Component component) {
        if (component instanceof JComponent) {
            if (alignmentX != null) {
                ((JComponent) component).setAlignmentX(alignmentX);
            }
            if (alignmentY != null) {
                ((JComponent) component).setAlignmentY(alignmentY);
            }
        }
        box.add(component);
        return this;
    }

    /** Sets the border of the box. */
    public BoxBuilder add(Border border) {
        return border(border);
    }

    public BoxBuilder border(Border border) {
        box.setBorder(border);
        return this;
    }

    public BoxBuilder setBorder(Border border) {
        return border(border);
    }

    /** An empty border of the same width on every side. */
    public BoxBuilder margin(int margin) {
        return border(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
    }

    /** An empty border: vertical above and below, horizontal left and right. */
    public BoxBuilder margins(int vertical, int horizontal) {
        return border(BorderFactory.createEmptyBorder(vertical, horizontal, vertical, horizontal));
    }

    public BoxBuilder opaque(boolean opaque) {
        box.setOpaque(opaque);
        return this;
    }

    public BoxBuilder setOpaque(boolean opaque) {
        return opaque(opaque);
    }

    /** Fills the background: the same as opaque. */
    public BoxBuilder fill(boolean fill) {
        return opaque(fill);
    }

    public BoxBuilder background(Color color) {
        box.setBackground(color);
        return this;
    }

    public BoxBuilder setBackground(Color color) {
        return background(color);
    }

    public BoxBuilder alignLeft() {
        alignmentX = Component.LEFT_ALIGNMENT;
        box.setAlignmentX(Component.LEFT_ALIGNMENT);
        for (Component child : box.getComponents()) {
            if (child instanceof JComponent) {
                ((JComponent) child).setAlignmentX(Component.LEFT_ALIGNMENT);
            }
        }
        return this;
    }

    public BoxBuilder leftAligned() {
        return alignLeft();
    }

    public BoxBuilder alignTop() {
        alignmentY = Component.TOP_ALIGNMENT;
        return this;
    }

    /** A gap of the given length along the axis. */
    public BoxBuilder gap(int size) {
        box.add(isVertical() ? Box.createVerticalStrut(size) : Box.createHorizontalStrut(size));
        return this;
    }

    /** A fixed gap of the given width and height. */
    public BoxBuilder gap(int width, int height) {
        return rigidArea(width, height);
    }

    public BoxBuilder addGap(int size) {
        return gap(size);
    }

    public BoxBuilder strut(int size) {
        return gap(size);
    }

    public BoxBuilder addStrut(int size) {
        return gap(size);
    }

    public BoxBuilder addSpace(int size) {
        return gap(size);
    }

    public BoxBuilder addSpacing(int size) {
        return gap(size);
    }

    public BoxBuilder spacing(int size) {
        return gap(size);
    }

    public BoxBuilder padding(int size) {
        return gap(size);
    }

    public BoxBuilder addPadding(int size) {
        return gap(size);
    }

    public BoxBuilder space(int width, int height) {
        return rigidArea(width, height);
    }

    public BoxBuilder rigidArea(int width, int height) {
        box.add(Box.createRigidArea(new Dimension(width, height)));
        return this;
    }

    public BoxBuilder addRigidArea(int width, int height) {
        return rigidArea(width, height);
    }

    public BoxBuilder horizontalStrut(int width) {
        box.add(Box.createHorizontalStrut(width));
        return this;
    }

    public BoxBuilder addHorizontalStrut(int width) {
        return horizontalStrut(width);
    }

    public BoxBuilder verticalStrut(int height) {
        box.add(Box.createVerticalStrut(height));
        return this;
    }

    public BoxBuilder verticalGap(int height) {
        return verticalStrut(height);
    }

    public BoxBuilder addVerticalStrut(int height) {
        return verticalStrut(height);
    }

    /** Glue along the axis: it takes the spare room, pushing what follows to the far end. */
    public BoxBuilder glue() {
        box.add(isVertical() ? Box.createVerticalGlue() : Box.createHorizontalGlue());
        return this;
    }

    public BoxBuilder addGlue() {
        return glue();
    }

    public BoxBuilder grow() {
        return glue();
    }

    public BoxBuilder fill() {
        return glue();
    }

    public BoxBuilder center() {
        return glue();
    }

    /** Puts what follows at the far end of the box. */
    public BoxBuilder nextRow() {
        return glue();
    }

    public BoxBuilder addHorizontalGlue() {
        box.add(Box.createHorizontalGlue());
        return this;
    }

    public BoxBuilder addVerticalGlue() {
        box.add(Box.createVerticalGlue());
        return this;
    }

    public Box build() {
        return box;
    }

    public Box getBox() {
        return box;
    }

    public JComponent getComponent() {
        return box;
    }
}
