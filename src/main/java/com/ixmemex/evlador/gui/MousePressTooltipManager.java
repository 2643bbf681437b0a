package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.evlador.parser.logger.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Popup;
import javax.swing.PopupFactory;

import org.jetbrains.annotations.NotNull;

/**
 * MousePressTooltipManager displays tooltips when a mouse is pressed and disappears when
 * a mouse is released.
 *
 * <h2>Usage</h2>
 *
 * To display a tooltip on a component, you must specify a client property
 * {@value TOOLTIP_PROPERTY} on each component.
 *
 * <pre><code>
 *     // Call once at startup to install the mouse listeners
 *     MousePressTooltipManager.install(someLabel);
 *
 *     // When the component changes, set the tooltip:
 *     someLabel.putClientProperty(MousePressTooltipManager.TOOLTIP_PROPERTY, "My Tooltip")
 * </code></pre>
 * <p>
 * By default, a tooltip will have a margin around the text. To disable this
 * use the property {@value NO_MARGIN_PROPERTY}
 */
public class MousePressTooltipManager {

    public static final String TOOLTIP_PROPERTY = "mousePressTooltip";
    public static final String NO_MARGIN_PROPERTY = "mousePressTooltipNoMargin";

    /**
     * A single shared listener serves every component. Because of this, at most one tooltip popup
     * is open at a time across all of them.
     */
    private static final MousePressTooltipListener LISTENER = new MousePressTooltipListener();

    /** Install the listeners on the component. */
    public static void install(JComponent component) {
        // The duplicate check compares against the shared instance, so installing twice is logged
        // and ignored rather than adding a second listener.
        if (!isInstalled(component)) {
            component.addMouseListener(LISTENER);
        } else {
            Log.warning("Attempted to install MousePressTooltipManager on component more than once: component=" + component);
        }
    }

    /** Check if the component has the mouse listener. */
    private static boolean isInstalled(JComponent component) {
        MouseListener[] listeners = component.getMouseListeners();
        for (MouseListener listener : listeners) {
            if (listener.equals(LISTENER)) {
                return true;
            }
        }
        return false;
    }

    private static class MousePressTooltipListener extends MouseAdapter {

        private Popup popup = null;

        public MousePressTooltipListener() {
        }

        @Override
        public void mousePressed(MouseEvent event) {
            // Only the primary button shows a tooltip. Releasing any button still hides it.
            if (event.getButton() != MouseEvent.BUTTON1) {
                return;
            }

            // Any popup still open is hidden first, so a new press never leaves an old one on
            // screen.
            hidePopup();

            JComponent source = (JComponent) event.getSource();
            String property = (String) source.getClientProperty(TOOLTIP_PROPERTY);
            if (property == null || property.isEmpty()) {
                return;
            }
            // Only the presence of the no-margin property matters. Any non-null value turns the
            // margin off.
            boolean noMargin = source.getClientProperty(NO_MARGIN_PROPERTY) != null;
            // The tooltip is placed 20 pixels below the pointer so it does not sit under the
            // cursor.
            Popup submenuPopup = createPopup(source, property, event.getXOnScreen(), event.getYOnScreen() + 20, noMargin);
            submenuPopup.show();
            popup = submenuPopup;
        }

        @Override
        public void mouseReleased(MouseEvent event) {
            hidePopup();
        }

        private void hidePopup() {
            if (popup == null) {
                return;
            }
            popup.hide();
            popup = null;
        }

        /**
         * The popup is shifted left or up so it fits inside the screen the component is on. Only
         * the right and bottom edges are checked.
         */
        private Popup createPopup(JComponent component, String label, int xPos, int yPos, boolean noMargin) {
            JLabel highlightLabel = createTooltipLabel(label, noMargin);
            Dimension preferredSize = highlightLabel.getPreferredSize();
            int labelWidth = (int) preferredSize.getWidth();
            int labelHeight = (int) preferredSize.getHeight();

            Rectangle bounds = component.getGraphicsConfiguration().getBounds();

            // If the tooltip would be clipped by the right border then move the x pos left.
            if (xPos + labelWidth > bounds.x + bounds.width) {
                // For example, with a screen ending at x = 1920, a 200-pixel label and xPos =
                // 1800, xPos becomes 1720.
                xPos = bounds.x + bounds.width - labelWidth;
            }
            // If the tooltip would be clipped by the bottom border then move the y pos up.
            if (yPos + labelHeight > bounds.y + bounds.height) {
                yPos = bounds.y + bounds.height - labelHeight;
            }
            return PopupFactory.getSharedInstance().getPopup(component, highlightLabel, xPos, yPos);
        }

        @NotNull
        private JLabel createTooltipLabel(String text, boolean noMargin) {
            JLabel highlightLabel = new JLabel(text);
            if (noMargin) {
                highlightLabel.setBorder(BorderFactory.createLineBorder(new Color(0xbbbbbb)));
            } else {
                highlightLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(0xbbbbbb)), BorderFactory.createEmptyBorder(3, 5, 3, 5)));
            }
            highlightLabel.setOpaque(true);
            highlightLabel.setBackground(new Color(0xf0f0f0));
            highlightLabel.setForeground(Color.BLACK);
            highlightLabel.setFont(FontUtils.getNormalLabelFont());
            return highlightLabel;
        }
    }
}
