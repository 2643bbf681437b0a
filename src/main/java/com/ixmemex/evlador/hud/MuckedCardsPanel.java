/*
 * A transparent Swing panel that shows a hand's cards centred above an optional all-in equity
 * line. The constructor fixes the layout once. setCards, setEquity and setEquityVisible then
 * update the content in place, and setScale resizes the fonts from a HUD scale factor.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.gui.components.CardsView;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.evlador.parser.model.Cards;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import static com.ixmemex.evlador.translations.Messages2.getMessage;

public class MuckedCardsPanel extends JPanel {
  private final CardsView cardsView = CardsView.create();
  private final JLabel previousHandLabel = new JLabel(getMessage("muckedcardspanel.previoushand"));
  /**
   * Shows a placeholder percentage until setEquity supplies the real figure.
   */
  private final JLabel allInEquityLabel = new JLabel(getMessage("muckedcardspanel.allinequity", "50.0%"));

  public MuckedCardsPanel(final boolean showAllInEquity) {
    cardsView.setAlignmentX(Component.CENTER_ALIGNMENT);
    allInEquityLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
    cardsView.setHorizontalAlignment(SwingConstants.CENTER);
    previousHandLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
    previousHandLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    final BoxBuilder box = BoxBuilder.createVertical()
                                     .setBorder(BorderFactory.createEmptyBorder())
                                     .add(cardsView);
    // When showAllInEquity is false, the equity label is never added to the box, so later equity
    // updates do not appear in this panel.
    if (showAllInEquity) {
      box.add(allInEquityLabel);
    }
    final Box contentBox = box.getBox();

    setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    setOpaque(false);
    add(contentBox);
  }

  /**
   * deriveFont(float) keeps the font family and style and sets the point size to factor.
   */
  private void setScaledFont(final JLabel component, final float factor) {
    component.setFont(component.getFont().deriveFont(factor));
  }

  public void setScale(final float scale) {
    final int minScale = 10;
    final int minFontSize = 7;
    // The card font size is the larger of (int)(10 × scale) and 7, times 1.6, and the labels get
    // half of that. With scale 1.0 the cards get 16 and the labels 8. With scale 0.5, max(5,7) is
    // 7, which gives 11.2 and 5.6.
    float factor = Math.max((int) (minScale * scale), minFontSize) * 1.6f;

    setScaledFont(cardsView, factor);
    factor /= 2.0f;
    setScaledFont(previousHandLabel, factor);
    setScaledFont(allInEquityLabel, factor);
  }

  public void setCards(final Cards cards) {
    cardsView.setCards(cards);
  }

  public void setEquityVisible(final boolean isVisible) {
    allInEquityLabel.setVisible(isVisible);
  }

  /**
   * winChance must already be formatted text; it is inserted into the message template as it is.
   */
  public void setEquity(final String winChance) {
    allInEquityLabel.setText(getMessage("muckedcardspanel.allinequity", winChance));
  }


}
