/*
 * A transparent Swing panel that shows a set of cards, centred, with an optional all-in equity
 * line. The constructor builds a box with BoxBuilder holding the cards label and, when showEquity
 * is true, the equity label, and places it in a centred FlowLayout with no gaps. The public
 * setters then update the cards, the equity text or its visibility, and setFontScale resizes the
 * labels from one scale factor.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.gui.components.CardsLabel;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.model.Cards;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MuckedCardsPanel extends JPanel {
    private final CardsLabel cardsPanel;
    private final JLabel previousHandLabel;
    private final JLabel equityLabel;

    public MuckedCardsPanel(boolean showEquity) {
        cardsPanel = CardsLabel.create();
        previousHandLabel = new JLabel(Translations.get("muckedcardspanel.previoushand"));
        equityLabel = new JLabel(Translations.get("muckedcardspanel.allinequity", "50.0%"));

        cardsPanel.setAlignmentX(0.5f);
        equityLabel.setAlignmentX(0.5f);

        //noinspection MagicConstant
        cardsPanel.setHorizontalAlignment(JLabel.CENTER);
        previousHandLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
        previousHandLabel.setAlignmentX(0.5f);

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        BoxBuilder boxBuilder = BoxBuilder.create()
                .withBorder(BorderFactory.createEmptyBorder())
                .add(cardsPanel);

        if (showEquity) {
            boxBuilder.add(equityLabel);
        }

        Box mainPanel = boxBuilder.build();
        setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        setOpaque(false);
        add(mainPanel);
    }

    /**
     * deriveFont with a float argument changes only the size and keeps the label's current family
     * and style.
     */
    private void setLabelFontSize(JLabel label, float fontSize) {
        Font standardButtonFont = label.getFont();
        label.setFont(standardButtonFont.deriveFont(fontSize));
    }

    /**
     * Base size is 10 times the scale, truncated to an int and raised to at least 7. Cards use 1.6
     * times that and the text labels half of it. For example, scale 1.5 gives 15, so cards are
     * 24.0 and text 12.0; scale 0.5 gives 5, raised to 7, so cards are 11.2 and text 5.6.
     */
    public void setFontScale(float scale) {
        int fontSize = (int) (10 * scale);
        fontSize = Math.max(fontSize, 7);

        float mainFontSize = fontSize * 1.6f;
        setLabelFontSize(cardsPanel, mainFontSize);
        setLabelFontSize(previousHandLabel, mainFontSize / 2);
        setLabelFontSize(equityLabel, mainFontSize / 2); // equity/win/tie text uses smaller font
    }

    public void setCards(Cards cards) {
        cardsPanel.setCards(cards);
    }

    public void setEquityVisible(boolean visible) {
        equityLabel.setVisible(visible);
    }

    /**
     * The value is inserted as the argument of the translated equity template, so callers pass
     * only the figure, such as a percentage string.
     */
    public void setEquityText(String equityString) {
        equityLabel.setText(Translations.get("muckedcardspanel.allinequity", equityString));
    }
}
