/*
 * Shows a half-transparent overlay over its parent with a rounded box in the middle that holds a
 * summary panel and a cancel button. Visibility is counted: each setVisible(true) must be matched
 * by a setVisible(false) before the overlay hides. Clicking the cancel button counts as one hide.
 * Callers attach their own cancel handling through addCancelListener. VerticalCenterLayout places
 * the single child: FlowLayout centers it horizontally, and the layout then shifts it down so it
 * is also centered vertically.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.components.SummaryPanel;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class CancelDialogPanel extends JPanel {

    private static final Color translucentWhite = new Color(1.0f, 1, 1, 0.5f);

    public CancelDialogPanel() {

        // The listeners do nothing, but having them makes Swing deliver mouse, motion and key
        // events to this overlay instead of to the components beneath it.
        addMouseListener(new MouseAdapter() {
        });
        addMouseMotionListener(new MouseMotionAdapter() {
        });
        addKeyListener(new KeyAdapter() {
        });

        summaryPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        cancelButton.setAlignmentX(Component.CENTER_ALIGNMENT);

        // Paints a filled rounded rectangle with 20-pixel corner arcs in the graphics' current
        // color, without calling super. Nothing is painted when the Graphics is not a Graphics2D.
        JPanel blackPanel = new JPanel() {
            protected void paintComponent(Graphics g) {
                if (g instanceof Graphics2D) {
                    Graphics2D graphics2D = (Graphics2D) g;
                    graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    graphics2D.fillRoundRect(0, 0, getWidth(), getHeight(), 20, 20);
                }
            }
        };
        blackPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        blackPanel.add(
                BoxBuilder
                        .createVertical()
                        .add(summaryPanel).addRigidArea(0, 5)
                        .add(cancelButton)
                        .getBox()
        );
        // The 10-pixel empty border keeps the summary and button clear of the rounded corners.
        blackPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Non-opaque tells Swing to paint what lies underneath first, so the 50% alpha background
        // filled in paintComponent blends over it.
        setOpaque(false);
        setBackground(translucentWhite);
        setLayout(new VerticalCenterLayout());

        // Glue on both sides, and then above and below, centers the rounded box inside the
        // overlay.
        Box box = BoxBuilder
                .createHorizontal()
                .addHorizontalGlue()
                .add(blackPanel)
                .addHorizontalGlue()
                .getBox();
        Box container = BoxBuilder
                .createVertical()
                .addVerticalGlue()
                .add(box)
                .addVerticalGlue()
                .getBox();
        add(container, BorderLayout.CENTER);
    }

    /**
     * Instance field initializers run before the constructor body, so both components already
     * exist when the constructor aligns and adds them.
     */
    private final JButton cancelButton = createCancelButton();
    private final SummaryPanel summaryPanel = createSummaryPanel();

    @NotNull
    private SummaryPanel createSummaryPanel() {
        final SummaryPanel summaryPanel = new SummaryPanel();
        summaryPanel.setOpaque(false);
        return summaryPanel;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Fills only the area being repainted, using the translucent background color.
        Rectangle clipRect = g.getClipBounds();
        g.setColor(getBackground());
        g.fillRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
    }

    /**
     * Shows the button at once. Later setVisible calls recompute the button's visibility from the
     * listener count.
     */
    public void addCancelListener(ActionListener actionListener) {
        cancelButton.addActionListener(actionListener);
        cancelButton.setVisible(true);
    }

    /**
     * Does not hide the button immediately. The next setVisible call hides it when only the
     * built-in listener remains.
     */
    public void removeCancelListener(ActionListener actionListener) {
        cancelButton.removeActionListener(actionListener);
    }

    @NotNull
    private JButton createCancelButton() {
        final JButton button = new JButton(Messages2.getMessage("button.cancel"));
        button.putClientProperty("JButton.buttonType", "bevel");
        button.putClientProperty("JComponent.sizeVariant", "small");
        button.setCursor(Cursor.getDefaultCursor());
        // The built-in listener is registered first. It counts as one hide, so when the overlay
        // was shown twice, one click leaves it visible.
        button.addActionListener(e -> setVisible(false));
        button.setFocusable(false);
        return button;
    }

    /**
     * Number of unmatched shows; it is clamped so it never stays below zero.
     */
    private final AtomicInteger visibilityCount = new AtomicInteger(0);

    // Visibility is counted: the panel stays shown until every show has been matched by a hide.
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            visibilityCount.incrementAndGet();
        } else {
            // An extra hide at count 0 would give -1; resetting to 0 means the next single show
            // makes the overlay visible again.
            if (visibilityCount.decrementAndGet() < 0) {
                visibilityCount.set(0);
            }
        }

        if (visibilityCount.get() > 0) {
            super.setVisible(true);
            summaryPanel.setVisible(true);
            summaryPanel.setSummaryVisible(true);
            // The button is hidden while no listener other than the built-in hide listener is
            // registered.
            cancelButton.setVisible(cancelButton.getActionListeners().length > 1);
        } else {
            super.setVisible(false);
            cancelButton.setVisible(false);
        }
    }

    /**
     * FlowLayout places rows starting at the top. This layout then moves every child by one offset
     * so the block of children is centered vertically. Example: container height 300, no insets,
     * default vgap 5, block height 100 gives offset (300 - 10 - 100) / 2 = 95. The child at y 5
     * moves to 100 and ends at 200, centered around 150.
     */
    public static class VerticalCenterLayout extends FlowLayout {
        @Override
        public void layoutContainer(Container container) {
            // Holding the AWT tree lock keeps the child list stable while positions are read and
            // moved.
            synchronized (container.getTreeLock()) {
                super.layoutContainer(container);
                // With no children the loops never run, so the extreme start values are never used
                // to move anything.
                int minY = Integer.MAX_VALUE;
                int maxY = 0;
                final int componentCount = container.getComponentCount();
                for (int i = 0; i < componentCount; i++) {
                    Component component = container.getComponent(i);
                    int y = component.getLocation().y;
                    maxY = Math.max(y + component.getHeight(), maxY);
                    minY = Math.min(y, minY);
                }
                Insets insets = container.getInsets();
                int targetH = container.getHeight();

                int blockHeight = maxY - minY;
                int offset = ((targetH - (insets.bottom + insets.top + (getVgap() * 2))) - blockHeight) / 2;

                for (int i = 0; i < componentCount; i++) {
                    Component component = container.getComponent(i);
                    Point p = component.getLocation();
                    p.y = p.y + offset;
                    component.setLocation(p);
                }
            }
        }
    }

}
