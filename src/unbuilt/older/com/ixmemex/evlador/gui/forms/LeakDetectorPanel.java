/*
 * Builds a white, vertically stacked panel for one leak detector: its name, an optional disclaimer
 * and description, start buttons, a hand count line, a red warning line, and a slot that
 * setContent fills. Start buttons call the detector's show method with this panel and a table
 * type. In automatic mode the constructor makes that call itself. setContent, setHandCount and
 * setWarning update the panel afterwards.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.gui.actions.leakdetectors.LeakDetector;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.NumberFormats;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LeakDetectorPanel {

  private final JComponent rootPanel;
  private final JLabel warningLabel = new JLabel("warning");
  /**
   * Field initializers run before the constructor body, so buttonPanel and both labels exist even
   * when show is called from inside the constructor; rootPanel is assigned only at its end.
   */
  private final JPanel buttonPanel = createButtonPanel();
  private final JLabel handCountLabel = new JLabel("handCountLabel");

  /**
   * When null, setHandCount shows the count without a player prefix.
   */
  private String playerName = null;

  /**
   * allowChoice and showTournament are unboxed, so they must not be null. With allowChoice true
   * both descriptions and both start buttons are shown; otherwise the descriptions are empty and
   * showTournament picks the single table type.
   */
  public LeakDetectorPanel(final LeakDetector leakDetector, final Boolean allowChoice, final Boolean showTournament, final String playerNames) {
    this.playerName = playerNames;

    JLabel descriptionLabelA = !allowChoice ? new JLabel("")
        : new JLabel("<html><body style='width:400px'>" + Messages2.getMessage("leakdetectors.disclaimer"));
    descriptionLabelA.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_LARGER_LABEL));
    descriptionLabelA.setAlignmentX(Component.LEFT_ALIGNMENT);

    JLabel descriptionLabel = !allowChoice ? new JLabel("") : new JLabel("<html><body style='width:400px'>" + leakDetector.getDescription());
    descriptionLabel.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_LARGER_LABEL));
    descriptionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

    JLabel titleLabel = new JLabel(leakDetector.getName());
    titleLabel.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_TITLE_LABLE));
    titleLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

    warningLabel.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_LARGER_LABEL));
    warningLabel.setForeground(Color.RED);
    // A blank space keeps the label's line height, so text set later does not shift the layout;
    // handCountLabel is treated the same way.
    warningLabel.setText("  ");
    warningLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

    handCountLabel.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_LARGER_LABEL));
    handCountLabel.setText(" ");
    handCountLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

    // Ring-game slot: a labelled button when the user may choose, an immediate calculation when
    // the automatic preference is on, a generic start button in ring-game mode, or a hidden
    // placeholder when showTournament is true.
    final JButton ringGameStartButton;
    if (allowChoice) {

      ringGameStartButton = new JButton(new AbstractAction(Messages2.getMessage("leakdetectors.startringgames")) {

        @Override
        public void actionPerformed(final ActionEvent e) {
          leakDetector.show(LeakDetectorPanel.this, TableType.RING_GAMES);
        }
      });
      ringGameStartButton.setAlignmentX(Component.LEFT_ALIGNMENT);
      ringGameStartButton.setFont(Fonts.getButtonFont());
    } else if (Preferences.getBoolean(UserDefaults.HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS)) {

      // Automatic mode runs the calculation right away for the table type picked by showTournament
      // and shows no start button.
      Log.info("Calculating " + leakDetector.getName() + " leaks for player: " + playerNames);
      if (showTournament) {
        leakDetector.show(LeakDetectorPanel.this, TableType.TOURNAMENTS);
      } else {
        leakDetector.show(LeakDetectorPanel.this, TableType.RING_GAMES);
      }
      // Hidden placeholder so the builder below still receives a component for this slot.
      ringGameStartButton = new JButton("");
      ringGameStartButton.setVisible(false);
    } else {

      if (showTournament) {
        ringGameStartButton = new JButton("");
        ringGameStartButton.setVisible(false);
      } else {
        ringGameStartButton = new JButton(new AbstractAction(Messages2.getMessage("leakdetectors.start")) {
          @Override
          public void actionPerformed(final ActionEvent e) {
            leakDetector.show(LeakDetectorPanel.this, TableType.RING_GAMES);
          }
        });
        ringGameStartButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        ringGameStartButton.setFont(Fonts.getButtonFont());
      }
    }

    // Mirrors the ring-game slot: a labelled button when the user may choose, hidden in automatic
    // mode because the calculation already ran above, and a generic start button only when
    // showTournament is true.
    final JButton tournamentStartButton;
    if (allowChoice) {
      tournamentStartButton =
          new JButton(new AbstractAction(Messages2.getMessage("leakdetectors.starttournaments")) {

            @Override
            public void actionPerformed(final ActionEvent e) {
              leakDetector.show(LeakDetectorPanel.this, TableType.TOURNAMENTS);
            }
          });
      tournamentStartButton.setAlignmentX(Component.LEFT_ALIGNMENT);
      tournamentStartButton.setFont(Fonts.getButtonFont());
    } else if (Preferences.getBoolean(UserDefaults.HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS)) {

      tournamentStartButton = new JButton("");
      tournamentStartButton.setVisible(false);
    } else {

      if (showTournament) {
        tournamentStartButton = new JButton(new AbstractAction(Messages2.getMessage("leakdetectors.start")) {
          @Override
          public void actionPerformed(final ActionEvent e) {
            leakDetector.show(LeakDetectorPanel.this, TableType.TOURNAMENTS);
          }
        });
        tournamentStartButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        tournamentStartButton.setFont(Fonts.getButtonFont());
      } else {
        tournamentStartButton = new JButton("");
        tournamentStartButton.setVisible(false);
      }
    }

    // From top to bottom: disclaimer, title, description, both start buttons, hand count, warning,
    // then the content slot, with 10-pixel struts between groups and a 10-pixel empty border.
    rootPanel = BoxBuilder.createVertical()
        .setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10))
        .setOpaque(true).setBackground(Color.WHITE)
        .addVerticalStrut(10)
        .add(descriptionLabelA)

        .addVerticalStrut(10)
        .add(titleLabel)
        .add(descriptionLabel)

        .addVerticalStrut(10)

        .add(ringGameStartButton)
        .add(tournamentStartButton)
        .add(handCountLabel)
        .add(warningLabel)
        .addVerticalStrut(10)
        .add(buttonPanel)
        .addVerticalStrut(10)
        .getBox();
  }

  /**
   * The left-aligned, transparent panel lets the content sit on the white background at the left
   * edge, in line with the other rows.
   */
  private JPanel createButtonPanel() {
    FlowLayout layout = new FlowLayout();
    layout.setAlignment(FlowLayout.LEFT);
    JPanel buttonPanel = new JPanel(layout);
    buttonPanel.setOpaque(false);
    buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    return buttonPanel;
  }

  public JComponent getComponent() {
    return rootPanel;
  }

  public void setWarning(final String warning) {
    warningLabel.setText(warning);
  }

  public JLabel getHandCountLabel() {

    return handCountLabel;
  }

  /**
   * The formatted count goes into the hand count message; with a player name set, the player
   * filter label and the quoted name come first, as in "<filter.player text> 'X': <hand count
   * message>".
   */
  public void setHandCount(final long count) {
    String handCount = NumberFormats.dashIntegerFormat().format(count);
    String message = Messages2.getMessage("leakdetectors.handcount", handCount);
    if (playerName != null) {
      message = Messages2.getMessage("filter.player") + " '" + playerName + "': " + message;
    }
    getHandCountLabel().setText(message);
  }

  public void setContent(final JComponent component) {
    // Clearing first means the slot holds one component at a time; revalidate makes the layout
    // pick up the new child.
    buttonPanel.removeAll();
    buttonPanel.add(component, BorderLayout.WEST);
    buttonPanel.revalidate();
  }

}
