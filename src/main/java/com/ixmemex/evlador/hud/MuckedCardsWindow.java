/*
 * Shows the cards of the previous hand in a small undecorated, translucent window, with a title
 * label and close button above a card panel. show fills the panel, packs the window to fit and
 * centres it on a given rectangle, converting the point with HudScaling. close hides and disposes
 * the window. Both show and close check that they run on the Swing event dispatch thread.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.hud.UndecoratedFrame;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.layout.WindowCloseButton;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.JLabel;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.MattePainter;

public class MuckedCardsWindow {

    /**
     * An alpha of 219 out of 255 leaves the frame and the gradient partly see-through.
     */
    public static final Color backgroundColor = new Color(235, 235, 235, 219);

    private final UndecoratedFrame window;
    private final MuckedCardsPanel cardsPanel;

    public MuckedCardsWindow() {
        window = new UndecoratedFrame(true, backgroundColor, "Community Cards");

        final BorderLayout layout = new BorderLayout();
        JXPanel panel = new JXPanel(layout);

        // The gradient runs vertically from this colour at y 0 to a darker grey at y 1, with the
        // same alpha.
        GradientPaint gradient = new GradientPaint(new Point2D.Double(0, 0), backgroundColor, new Point2D.Double(0, 1), new Color(204, 204, 204, 219));
        panel.setBackgroundPainter(new MattePainter(gradient, true));

        cardsPanel = new MuckedCardsPanel(false);
        JLabel label = new JLabel(Messages2.getMessage("muckedcardspanel.previoushand"));
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        panel.add(BoxBuilder.createHorizontal().addHorizontalGlue().add(label).addHorizontalGlue().add(WindowCloseButton.createCloseButton()).getBox(), BorderLayout.NORTH);
        panel.add(cardsPanel, BorderLayout.CENTER);
        window.setContentPane(panel);
    }

    public void close() {
        WindowUtils.checkEventDispatchThread();
        window.setVisible(false);
        window.dispose();
    }

    public void show(Card[] cards, Rectangle rect) {
        WindowUtils.checkEventDispatchThread();
        window.setVisible(true);
        // The cards are set after the window becomes visible and before pack, so pack sizes the
        // window for the new cards. Centring reads the packed bounds, so it must come after pack.
        cardsPanel.setCards(new Cards(cards));
        window.pack();
        positionNear(rect);
    }

    /**
     * @param rect the rectangle. This needs to be specified using 'real' screen coordinates NOT scaled screen ones.
     */
    public void positionNear(Rectangle rect) {
        final Rectangle bounds = window.getBounds();
        // Centres the window on rect. A rect at x 100 with width 400 and a window 200 wide give x
        // = 100 + (400 - 200) / 2 = 200. A window wider than rect gives a position left of rect.x.
        final int x = rect.x + (rect.width - bounds.width) / 2;
        final int y = rect.y + (rect.height - bounds.height) / 2;
        final Point point = HudScaling.scalePoint(window, new Point(x, y), false);
        window.setLocation(point);
    }

    /**
     * @param position the position in real screen coordinates (unscaled)
     */
    public void setPosition(Point position) {
        window.setLocation(position);
    }

    public Point getPosition() {
        return window.getLocation();
    }

    public void setOpacity(float opacity) {
        cardsPanel.setScale(opacity);
    }

}
