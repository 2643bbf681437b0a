/*
 * A translucent overlay that takes in mouse and key input and shows a spinner, with an optional
 * cancel button, in a rounded box centred on it. Visibility is counted: each setVisible(true)
 * raises a counter and each setVisible(false) lowers it, and the overlay stays shown while the
 * counter is above zero. The cancel button appears only when a caller has added a listener besides
 * the button's own hide listener. Pressing it calls setVisible(false), which lowers the counter
 * once.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.components.SpinnerPanel;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.translations.Translations;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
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

public class ProgressOverlay extends JPanel {
    /**
     * Half-transparent white; because the overlay is not opaque, paintComponent lays this over
     * whatever is beneath.
     */
    private static final java.awt.Color TRANSLUCENT_WHITE = new java.awt.Color(1f, 1f, 1f, 0.5f);

    private final JButton cancelButton;
    private final SpinnerPanel spinner;

    public ProgressOverlay() {
        cancelButton = createCancelButton();
        spinner = createSpinner();
        // Swallow input events so they don't reach the components underneath
        addMouseListener(new MouseAdapter() {});
        addMouseMotionListener(new MouseMotionAdapter() {});
        addKeyListener(new KeyAdapter() {});

        spinner.setAlignmentX(Component.CENTER_ALIGNMENT);
        cancelButton.setAlignmentX(Component.CENTER_ALIGNMENT);

        // Skips super.paintComponent so no square background is drawn; it fills a rounded
        // rectangle in whatever colour the Graphics carries and sets no colour itself.
        JPanel inner = new JPanel() {
            @Override
            protected void paintComponent(java.awt.Graphics g) {
                if (g instanceof java.awt.Graphics2D) {
                    java.awt.Graphics2D g2d = (java.awt.Graphics2D) g;
                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    // Both arc sizes are 20, giving corners rounded by a 20-pixel arc.
                    g2d.fillRoundRect(0, 0, getWidth(), getHeight(), 20, 20);
                }
            }
        };
        inner.setAlignmentX(Component.CENTER_ALIGNMENT);
        BoxBuilder b = BoxBuilder.vertical();
        inner.add(b
                .add(spinner)
                .addRigidArea(0, 5)
                .add(cancelButton)
                .build());

        // Gives 10 pixels of padding on every side between the rounded edge and the spinner and
        // button.
        inner.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Non-opaque makes Swing paint the components underneath first, so the translucent fill in
        // paintComponent lets them show through.
        setOpaque(false);
        setBackground(TRANSLUCENT_WHITE);
        setLayout(new CenteredFlowLayout());
        Box box = BoxBuilder.horizontal().addHorizontalGlue().add(inner).addHorizontalGlue().build();
        add(BoxBuilder.vertical().addVerticalGlue().add(box).addVerticalGlue().build(), BorderLayout.CENTER);
    }

    private SpinnerPanel createSpinner() {
        SpinnerPanel spinner = new SpinnerPanel();
        spinner.setOpaque(false);
        return spinner;
    }

    @Override
    protected void paintComponent(java.awt.Graphics g) {
        // Fills only the clip area being repainted, using the translucent background colour.
        java.awt.Rectangle clip = g.getClipBounds();
        g.setColor(getBackground());
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
    }

    public void addCancelListener(ActionListener listener) {
        cancelButton.addActionListener(listener);
        // Shows the button at once, even if the overlay is hidden; the next setVisible call
        // decides the button state again.
        cancelButton.setVisible(true);
    }

    public void removeCancelListener(ActionListener listener) {
        // The button stays visible until the next setVisible call sees no caller listener left.
        cancelButton.removeActionListener(listener);
    }

    private JButton createCancelButton() {
        final JButton button = new JButton(Translations.translate("button.cancel"));
        button.putClientProperty("JButton.buttonType", "bevel");
        button.putClientProperty("JComponent.sizeVariant", "small");
        button.setCursor(Cursor.getDefaultCursor());
        // This built-in listener is always present, which is why setVisible requires more than one
        // listener before showing the button.
        button.addActionListener(e -> setVisible(false));
        button.setFocusable(false);
        return button;
    }

    /**
     * Example: show, show, hide leaves the count at 1, so the overlay stays up until a second
     * hide.
     */
    private final AtomicInteger visibilityCount = new AtomicInteger(0);

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            visibilityCount.incrementAndGet();
        } else {
            // Clamp at zero so unmatched hide calls don't leave the count negative
            if (visibilityCount.decrementAndGet() < 0) {
                visibilityCount.set(0);
            }
        }

        if (visibilityCount.get() > 0) {
            super.setVisible(true);
            spinner.setVisible(true);
            spinner.setAnimating(true);
            // Example: one caller listener plus the built-in hide listener gives 2, so the button
            // is shown; with only the built-in one it is hidden.
            if (cancelButton.getActionListeners().length > 1) {
                cancelButton.setVisible(true);
            } else {
                cancelButton.setVisible(false);
            }
        } else {
            super.setVisible(false);
            cancelButton.setVisible(false);
        }
    }

    /** A FlowLayout that also centres its components vertically. */
    public static class CenteredFlowLayout extends FlowLayout {
        @Override
        public void layoutContainer(Container target) {
            // Holds the tree lock, as FlowLayout does, so components are not added or removed
            // while they are being moved.
            synchronized (target.getTreeLock()) {
                super.layoutContainer(target);

                // After the loop, hmax holds the smallest top edge and hmin the largest bottom
                // edge of all components.
                int hmax = Integer.MAX_VALUE;
                int hmin = 0;

                int nmembers = target.getComponentCount();
                for (int i = 0; i < nmembers; i++) {
                    Component component = target.getComponent(i);
                    Point point = component.getLocation();
                    hmin = Math.max(point.y + component.getHeight(), hmin);
                    hmax = Math.min(point.y, hmax);
                }
                Insets insets = target.getInsets();
                // Available height is the container height minus top and bottom insets and one
                // vertical gap at each end.
                int vspace = target.getHeight() - (insets.bottom + insets.top + getVgap() * 2);
                // Free space equals available height minus the band the components span, and half
                // of it shifts every component down; for example, height 300 with components from
                // y 5 to 105 gives 200 free and a shift of 100.
                int hodd = vspace - hmin + hmax;
                int vshift = hodd / 2;
                for (int i = 0; i < nmembers; i++) {
                    Component component = target.getComponent(i);
                    Point point = component.getLocation();
                    point.y += vshift;
                    component.setLocation(point);
                }
            }
        }
    }
}
