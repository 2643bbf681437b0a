/*
 * An undecorated popup strip of palette swatches followed by a picker icon, which reports the
 * chosen colour to one ActionListener. Clicking a swatch, or confirming the full JColorChooser
 * opened from the icon, passes the colour as the source of an ActionEvent and then hides and
 * disposes the popup. Escape and loss of focus close it without a report. Outlines show state: the
 * hovered swatch, or the swatch equal to the original colour, is white and the rest are black. The
 * listener must be set with setColorSelectionListener before any choice is made.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.palette.ColorPalette;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;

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
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

public class ColorChooserDialog extends JDialog {

    /**
     * Static, so every popup shares one chooser; its colour is reset on each picker press.
     */
    static final JColorChooser colorChooser = new JColorChooser();
    private final Color originalColor;

    /**
     * Starts as the asking colour and changes only on a swatch click; a colour picked in the full
     * chooser is not stored here.
     */
    Color selectedColor;
    private ActionListener colorSelectionListener;

    private final ArrayList<ColorSwatch> swatches = new ArrayList<ColorSwatch>();

    public ColorChooserDialog(Window owner, Color askingColor) {
        // The title is never drawn, because the dialog is undecorated.
        super(owner, "Colour Chooser");
        bindEscapeKey();
        // This must be set before the dialog first becomes displayable, as it is here in the
        // constructor.
        setUndecorated(true);
        setResizable(false);
        this.originalColor = askingColor;
        this.selectedColor = askingColor;
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JPanel mainPanel = new JPanel();
        mainPanel.setOpaque(true);
        mainPanel.setBackground(new Color(0, 0, 0, 120));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // Zero gaps, so the 15 px swatches sit edge to edge and the 4 px empty border is the only
        // margin.
        mainPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

            for (Color color: ColorPalette.getColors()) {
                ColorSwatch swatch = createSwatch(color);
                swatches.add(swatch);
                mainPanel.add(swatch);
            }
              // The picker icon comes after every swatch and opens the chooser at the asking
              // colour.
              mainPanel.add(createPickerLabel(askingColor));

        // the popup closes as soon as it loses focus
        addWindowFocusListener(new WindowAdapter() {
            public void windowLostFocus(WindowEvent e) {
                setVisible(false);
                dispose();
            }
        });

        setContentPane(mainPanel);
    }

    private JLabel createPickerLabel(final Color color) {
        final JLabel icon = new JLabel(Icons.whiteDownArrowIcon);
        icon.setForeground(Color.WHITE);
        icon.addMouseListener(new MouseAdapter() {
            public void mousePressed(final MouseEvent e) {
                // A null starting colour falls back to white.
                colorChooser.setColor(color == null ? Color.WHITE : color);
                ActionListener a = new ActionListener() {
                    public void actionPerformed(final ActionEvent event) {
                        fireColorSelected(colorChooser.getColor());
                    }
                };
                // Modal, with a null cancel listener, so Cancel just closes the chooser and only
                // OK calls fireColorSelected with the chooser's colour.
                JDialog dialog = JColorChooser.createDialog(getOwner(), Translations.get("colourchooser.title"), true,  colorChooser, a, null);
                // The chooser is centred horizontally on the press point, with its top at that
                // point. A press at x 500 with a 400 px wide dialog puts its left edge at 300.
                int x = e.getXOnScreen() - dialog.getWidth()/2;
                int y = e.getYOnScreen();
                dialog.setLocation(new Point(x, y));
                WindowHelper.keepOnScreen(dialog);
                dialog.setVisible(true);
            }
        });

        // Both borders are 1 px on every side, so hovering changes the outline without resizing
        // the icon.
        final Border hoverBorder = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.WHITE);
        final Border noBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
        icon.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                icon.setBorder(hoverBorder);
                // While the picker is hovered, no swatch is white, not even the original; leaving
                // the picker restores the original's outline.
                for (ColorSwatch swatch : swatches) {
                    swatch.setForeground(Color.BLACK);
                }
            }

            public void mouseExited(MouseEvent e) {
                icon.setBorder(noBorder);
                updateSwatchHighlights();
            }
        });
        icon.setBorder(noBorder);

        return icon;
    }

    private void bindEscapeKey() {
                KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
                AbstractAction escapeAction = new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        setVisible(false);
                        dispose();
                    }
                };
                this.rootPane.getInputMap().put(escape, "escapeKey");
                this.rootPane.getActionMap().put("escapeKey", escapeAction);
    }

    private ColorSwatch createSwatch(final Color color) {
        final ColorSwatch label = new ColorSwatch();
        label.setBackground(color);
        // Color.equals compares the packed RGB value including alpha, so any palette entry equal
        // to the original starts with a white outline.
        label.setForeground(color.equals(originalColor) ?  Color.WHITE : Color.BLACK);
        label.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                selectedColor = color;
                fireColorSelected(color);
            }

            public void mouseEntered(MouseEvent e) {
                for (ColorSwatch swatch : swatches) {
                    // An identity check, so only the hovered swatch turns white and the original's
                    // outline goes black meanwhile.
                    if (label == swatch) {
                        swatch.setForeground(Color.WHITE);
                    } else {
                        swatch.setForeground(Color.BLACK);
                    }
                }
            }

            public void mouseExited(MouseEvent e) {
                updateSwatchHighlights();
            }
        });
        return label;
    }

    // only the swatch of the original colour keeps a white outline
    private void updateSwatchHighlights() {
        for (ColorSwatch swatch : swatches) {
           if (swatch.getBackground().equals(originalColor)) {
               swatch.setForeground(Color.WHITE);
           } else {
               swatch.setForeground(Color.BLACK);
           }
        }
    }

    /**
     * The listener is called first and the popup is hidden and disposed afterwards, so the
     * listener runs while the popup still exists.
     */
    final void fireColorSelected(final Color color) {
        colorSelectionListener.actionPerformed(new ActionEvent(color, 0, "colorSelected"));
        setVisible(false);
        dispose();
    }


    public Color getSelectedColor() {
        return selectedColor;
    }

    public void setColorSelectionListener(ActionListener listener) {
        this.colorSelectionListener = listener;
    }

    /**
     * Fixed at 15 by 15 px; all four size setters agree, so FlowLayout cannot stretch or shrink
     * it.
     */
    public static class ColorSwatch extends JPanel {

        public ColorSwatch() {
            super();
            setOpaque(true);
            setLayout(null);
            Dimension size = new Dimension(15, 15);
            setSize(size);
            setMinimumSize(size);
            setMaximumSize(size);
            setPreferredSize(size);
        }

        protected void paintComponent(Graphics g) {
            // paint the background
            super.paintComponent(g);

            // draw the outline
            Graphics2D g2 = (Graphics2D)g;
            g2.setColor(getForeground());
            // drawRect covers width+1 pixels, so subtracting 1 keeps the 1 px outline inside the
            // 15 px bounds, on pixels 0 to 14.
            g2.drawRect(0, 0, getWidth()-1, getHeight()-1);
        }

    }

    /**
     * Shows a frame whose button opens the popup at (100, 100) with black as the original colour.
     */
    public static void main(String[] args) {
        final JFrame f = new JFrame();
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JButton b = new JButton("Color Min");
        b.addActionListener(new AbstractAction() {
            public void actionPerformed(final ActionEvent event) {
                ColorChooserDialog dialog = new ColorChooserDialog(f.getOwner(), Color.BLACK);
                dialog.setMinimumSize(new Dimension(400, 400));
                dialog.setLocation(new Point(100, 100));
                dialog.pack();
                dialog.setVisible(true);
            }
        });
        f.add(b);

        f.setMinimumSize(new Dimension(100, 100));
        f.setLocation(new Point(100, 100));
        f.pack();
        f.setVisible(true);
    }

}
