/*
 * Shows a floating overlay window with a title row, a close button and a card panel, and centres
 * it over a given table rectangle. The constructor builds the content once. show fills in the
 * cards, packs the window to fit them and then centres it. close hides and disposes the window.
 * Both show and close insist on running on the Swing event thread.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.gui.hud.HudOverlayFrame;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.gui.toolbar.WindowCloseButton;
import com.ixmemex.evlador.translations.Translations;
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

public class CommunityCardsWindow {
	public static final Color backgroundColor = new Color(235, 235, 235, 219);

	private final HudOverlayFrame window;
    private final MuckedCardsPanel cardsPanel;

    public CommunityCardsWindow() {
        window = new HudOverlayFrame(true, backgroundColor, "Community Cards", true);

		BorderLayout borderLayout = new BorderLayout();
		JXPanel contentPane = new JXPanel(borderLayout);
		// The gradient runs from y=0 to y=1, and the MattePainter's true flag stretches it to the
		// panel's size, so the fill goes from the lighter gray at the top to the darker gray at
		// the bottom.
		GradientPaint gradientPaint = new GradientPaint(new Point2D.Double(0, 0), backgroundColor, new Point2D.Double(0, 1), new Color(204, 204, 204, 219));
		contentPane.setBackgroundPainter(new MattePainter(gradientPaint, true));

        cardsPanel = new MuckedCardsPanel(false);
        JLabel titleLabel = new JLabel(Translations.get("muckedcardspanel.previoushand"));
        titleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        contentPane.add(BoxBuilder.builder()
                .center()
                .add(titleLabel)
                .center()
                .add(WindowCloseButton.createCloseButton())
                .build(), BorderLayout.NORTH);

		contentPane.add(cardsPanel, BorderLayout.CENTER);

		window.setContentPane(contentPane);
	}

	public void close() {
		WindowHelper.checkEventDispatchThread();

		window.setVisible(false);
		window.dispose();
	}

    public void show(Card[] cards, Rectangle tableBounds) {
		WindowHelper.checkEventDispatchThread();
		// The window is made visible before its content is set, so its size is only settled by the
		// pack call that follows.
		window.setVisible(true);
        cardsPanel.setCards(new Cards(cards));
        // Packing after the cards are set sizes the window to them; centerOn has to come after
        // this because it reads the packed bounds.
        window.pack();
        centerOn(tableBounds);
    }

    public void centerOn(Rectangle tableBounds) {
        Rectangle b = window.getBounds();
        // Example: a table at x=100 with width 800 and a window 200 wide give x = 100 + (800 -
        // 200) / 2 = 400; a window wider than the table gets a left edge before the table's own.
        int x = tableBounds.x + (tableBounds.width - b.width) / 2;
        int y = tableBounds.y + (tableBounds.height - b.height) / 2;

        // Convert logical coordinates to real coordinates.
        Point p = new Point(x, y);
        // The centre is worked out in the table's coordinates, and this scaling step maps it onto
        // the window's display before placing it.
        p = DisplayScaling.scalePoint(window, p, false);
        window.setLocation(p);
    }

    public void setDelay(long delay) {
        window.attachToTable(delay);
    }

    public void moveTo(Point p) {
        window.setLocation(p);
    }

    public Point getLocation() {
        return window.getLocation();
    }

    public void setOpacity(float opacity) {
        cardsPanel.setScale(opacity);
    }
}
