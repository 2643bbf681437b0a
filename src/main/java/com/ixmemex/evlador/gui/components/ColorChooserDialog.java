/*
 * Shows an undecorated popup of palette swatches, followed by a label that opens the standard
 * Swing colour chooser. Picking a swatch, or pressing OK in the chooser, stores the colour,
 * reports it to the registered listener and closes the popup. The swatch equal to the initial
 * colour carries a white outline. Hovering moves that outline to the hovered swatch, and leaving
 * puts it back. Escape or loss of window focus also hides and disposes the popup. setListener must
 * be called before the user can pick, since notifyColorSelected invokes the listener directly.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.color.ColorPalette;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

public class ColorChooserDialog extends JDialog {

    /**
     * A fixed-size square filled with its background colour; its foreground colour is used only
     * for the one-pixel outline, which serves as the highlight.
     */
    public static class ColorSwatch extends JPanel {

        public ColorSwatch() {
            setOpaque(true);
            setLayout(null);
            // Setting size, minimum, maximum and preferred to the same 15 by 15 keeps the swatch
            // that size whichever of them the layout consults.
            final Dimension d = new Dimension(15, 15);
            setSize(d);
            setMinimumSize(d);
            setMaximumSize(d);
            setPreferredSize(d);
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(getForeground());
            // Subtracting one keeps the outline inside the bounds: on a 15-pixel swatch it is
            // drawn from 0 to 14.
            g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }

    /**
     * One chooser is shared by every dialog; the label's mousePressed sets its colour before each
     * showing, so a previous choice does not carry over.
     */
    static final JColorChooser colorChooser = new JColorChooser();

    private final ArrayList<ColorSwatch> swatches = new ArrayList<ColorSwatch>();
    Color selectedColor;
    private final Color initialColor;

    private ActionListener listener;

    public ColorChooserDialog(Window owner, Color initialColor) {
        super(owner, "Colour Chooser");
        registerEscapeKey();
        setUndecorated(true);
        setResizable(false);

        this.initialColor = initialColor;
        // Until the user picks something, getSelectedColor returns the initial colour, which may
        // be null.
        this.selectedColor = initialColor;
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);


        JPanel panel = new JPanel();
        panel.setOpaque(true);
        // Alpha 120 of 255 gives a semi-transparent black backdrop behind the swatches.
        panel.setBackground(new Color(0, 0, 0, 120));
        final Border emptyBorder = BorderFactory.createEmptyBorder(4, 4, 4, 4);
        panel.setBorder(emptyBorder);
        // Zero horizontal and vertical gaps put the swatches edge to edge.
        panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        Color[] colors = ColorPalette.getPalette();
        for (final Color color : colors) {
            ColorSwatch swatch = createSwatch(color);
            swatches.add(swatch);
            panel.add(swatch);
        }
        panel.add(createCustomColorLabel(initialColor));

        // we automatically dispose ourselves if we lose focus
        addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowLostFocus(WindowEvent e) {
                setVisible(false);
                dispose();
            }
        });

        setContentPane(panel);
    }

    private JLabel createCustomColorLabel(final Color color) {
        final JLabel label = new JLabel(Images.WHITE_DOWN_ARROW);
        label.setForeground(Color.WHITE);
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                // A null initial colour opens the chooser on white.
                colorChooser.setColor((color == null) ? Color.WHITE : color);
                final ActionListener okListener = new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // Only the OK listener is set; the cancel listener passed below is null,
                        // so cancelling leaves the selection unchanged.
                        selectedColor = colorChooser.getColor();
                        notifyColorSelected(selectedColor);
                    }
                };
                final JDialog colorChooserDialog = JColorChooser.createDialog(
                        getOwner(),
                        Messages2.getMessage("colourchooser.title"),
                        true,
                        colorChooser,
                        okListener,
                        null);
                // Centres the chooser horizontally on the click, with its top at the click; a
                // click at x 500 with a 400-wide dialog gives x 300, which keepWindowOnScreen may
                // then adjust.
                final int x = e.getXOnScreen() - colorChooserDialog.getWidth() / 2;
                final int y = e.getYOnScreen();
                colorChooserDialog.setLocation(new Point(x, y));
                WindowUtils.keepWindowOnScreen(colorChooserDialog);
                // The chooser is modal, so this call returns only after it has been closed.
                colorChooserDialog.setVisible(true);
            }
        });
        // Both borders are one pixel on every side, so swapping them on hover does not change the
        // label's size or shift the swatches.
        final Border matteBorder = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.WHITE);
        final Border emptyBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                label.setBorder(matteBorder);
                // Hovering the custom label turns every outline black, including the initial
                // colour's.
                for (ColorSwatch swatch : swatches) {
                    swatch.setForeground(Color.BLACK);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                label.setBorder(emptyBorder);
                resetSwatchHighlights();
            }
        });
        label.setBorder(emptyBorder);
        return label;
    }

    private void registerEscapeKey() {
        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        Action escapeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        };
        // Escape is bound through the root pane's input and action maps under the key "escapeKey".
        rootPane.getInputMap().put(escapeKeyStroke, "escapeKey");
        rootPane.getActionMap().put("escapeKey", escapeAction);
    }

    private ColorSwatch createSwatch(final Color color) {
        final ColorSwatch swatch = new ColorSwatch();
        swatch.setBackground(color);
        // Only a swatch whose colour equals the initial colour starts with a white outline.
        swatch.setForeground((color.equals(initialColor)) ? Color.WHITE : Color.BLACK);
        swatch.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                selectedColor = color;
                notifyColorSelected(color);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // Exactly one swatch, the hovered one, gets a white outline; all the others turn
                // black.
                for (ColorSwatch label : swatches) {
                    if (swatch == label) {
                        label.setForeground(Color.WHITE);
                    } else {
                        label.setForeground(Color.BLACK);
                    }

                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                resetSwatchHighlights();
            }
        });
        return swatch;
    }

    /**
     * Restores the resting state: white only where the swatch background equals initialColor; with
     * a null initial colour, equals fails and every outline is black.
     */
    private void resetSwatchHighlights() {
        for (ColorSwatch label : swatches) {
            if (label.getBackground().equals(initialColor)) {
                label.setForeground(Color.WHITE);
            } else {
                label.setForeground(Color.BLACK);
            }
        }
    }

    final void notifyColorSelected(Color color) {
        // The chosen Color is passed as the event source with id 0, so the listener reads it from
        // getSource; the popup closes right after the listener returns.
        listener.actionPerformed(new ActionEvent(color, 0, "colorSelected"));
        setVisible(false);
        dispose();
    }

    public Color getSelectedColor() {
        return selectedColor;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
}
