/*
 * Shows a welcome tab with three feature cards, HUD, hand tracker and sync, each with an icon,
 * title, description, requirement text and purchase button. The cards are field initializers, so
 * they exist before the constructor builds the scrolling layout. refreshStatus asks
 * SharkScopeController for one permission per card, then updates that card's button and labels. It
 * runs on applyFilter and on every StatusEvent from AppEventBus, posted to the Swing event thread.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.StatusEvent;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.sharkscope.FullHandTrackerAccess;
import com.ixmemex.evlador.sharkscope.FullHudAccess;
import com.ixmemex.evlador.sharkscope.FullSyncPermission;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.BrowserUtil;
import com.ixmemex.evlador.util.Icons;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.google.common.eventbus.Subscribe;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class WelcomePage extends AbstractTabPanel {

  /**
   * Field initializers run before the constructor body, so all three cards exist when
   * createCardsPane reads them.
   */
  private final FeatureCard hudCard = new FeatureCard("ss_hud_dark_128.png",
          Translations.get("sharkscopedesktop.sharkscopehud.title"),
          Translations.get("sharkscopedesktop.sharkscopehud.description"),
          Translations.get("sharkscopedesktop.sharkscopehud.requirement"));

  private final FeatureCard handTrackerCard = new FeatureCard("ss_hand_tracker_dark_128.png",
          Translations.get("sharkscopedesktop.handtracker.title"),
          Translations.get("sharkscopedesktop.handtracker.description"),
          Translations.get("sharkscopedesktop.handtracker.requirement"));

  private final FeatureCard syncCard = new FeatureCard("ss_sync_dark_128.png",
          Translations.get("sharkscopedesktop.sharkscopesync.title"),
          Translations.get("sharkscopedesktop.sharkscopesync.description"),
          Translations.get("sharkscopedesktop.sharkscopesync.requirement"));

  private final JComponent scrollPane;

  public WelcomePage() {
    super("sharkScopeWelcome", Translations.get("sharkscopedesktop.welcome"));
    // The card passed in fills the first slot. The hand tracker and sync cards are read from their
    // fields.
    scrollPane = createCardsPane(hudCard);
    // The anonymous subscriber is registered with the event bus, which calls its @Subscribe method
    // for each StatusEvent. invokeLater keeps the label and button updates on the Swing event
    // thread.
    AppEventBus.getInstance().register(new Object() {
      @Subscribe
      public void onStatusEvent(StatusEvent event) {
        SwingUtilities.invokeLater(WelcomePage.this::refreshStatus);
      }
    });
  }

  private JComponent createCardsPane(FeatureCard card) {
    JPanel panel = new JPanel();

    // One fill column. The builder appends a row for each header, separator and card.
    FormLayout layout = new FormLayout("fill:pref", "pref");
    DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
    ThemeManager.getInstance().applyThemeToFormBuilder(builder);
    builder.setOpaque(true);
    builder.setDefaultDialogBorder();
    JLabel sharkScopeHeaderLabel = createTitleLabel(Translations.get("sharkscopedesktop.title"));
    sharkScopeHeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
    ThemeManager.getInstance().applyTheme(sharkScopeHeaderLabel);
    builder.append(sharkScopeHeaderLabel);
    builder.appendSeparator();
    builder.append(createCardPanel(card));
    builder.appendSeparator();
    builder.append(createCardPanel(handTrackerCard));
    builder.appendSeparator();
    builder.append(createCardPanel(syncCard));
    // The glue row takes the spare vertical space, so the cards stay at the top of a tall
    // viewport.
    builder.appendGlueRow();

    JScrollPane scrollPane = new JScrollPane(panel);
    scrollPane.setBorder(null);
    return scrollPane;
  }

  private JComponent createCardPanel(FeatureCard card) {
    JPanel panel = new JPanel();
    // The columns are the icon (129px), an 8dlu gap and 300dlu of text. The rows are title, gap, a
    // growing description, gap and the button row.
    FormLayout layout = new FormLayout("129px, 8dlu, 300dlu", "pref, 3dlu, top:pref:grow, 3dlu, pref");
    DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
    ThemeManager.getInstance().applyThemeToFormBuilder(builder);
    builder.setOpaque(true);
    builder.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
    // icon
    JLabel icon = new JLabel(card.getIcon());
    JLabel requirementLabel = card.getRequirementLabel();
    JButton button = card.getButton();
    // Both components are aligned to the top so that the button and the requirement text line up
    // in the horizontal box.
    button.setAlignmentY(Component.TOP_ALIGNMENT);
    requirementLabel.setAlignmentY(Component.TOP_ALIGNMENT);
    Box buyButtonBox = BoxBuilder.create()
            .add(button)
            .addGap(10)
            .add(requirementLabel)
            .build();
    // The icon spans rows 1 to 5 in column 1; the text parts stack in column 3.
    builder.add(icon, new CellConstraints().xywh(1, 1, 1, 5));
    builder.add(card.getTitleLabel(), new CellConstraints().xy(3, 1));
    builder.add(card.getDescriptionLabel(), new CellConstraints().xy(3, 3));
    builder.add(buyButtonBox, new CellConstraints().xy(3, 5));
    return builder.getPanel();
  }

  @NotNull
  private static JLabel createHtmlLabel(String text) {
    // The "<html>" prefix makes JLabel render the text as HTML, which also lets long text wrap.
    JLabel label = new JLabel("<html>" + text);
    label.setFont(FontUtils.getTitleLabelFont());
    return label;
  }

  private static JButton createPurchaseButton() {
    // Each card gets its own button, and each button opens the purchase URL from AppConstants.
    return new JButton(new AbstractAction(Translations.get("sharkscopedesktop.purchasenow")) {
      @Override
      public void actionPerformed(ActionEvent e) {
        BrowserUtil.openUrl(AppConstants.getPurchaseUrl());
      }
    });
  }

  /**
   * If purchased, the button shows the already-purchased text, is disabled and turns dark gray. If
   * not, it shows the purchase text and is enabled. The foreground is only ever set in the
   * purchased case.
   */
  private void updateButton(JButton button, boolean purchased) {
    button.setText(purchased ? Translations.get("sharkscopedesktop.alreadypurchased")
            : Translations.get("sharkscopedesktop.purchasenow"));
    button.setEnabled(!purchased);
    if (purchased) {
      button.setForeground(Color.DARK_GRAY);
    }
  }

  private static JLabel createTitleLabel(String text) {
    JLabel label = new JLabel(text);
    label.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_LARGE_TITLE_LABEL));
    return label;
  }

  @Override
  public JComponent getContent() {
    return scrollPane;
  }

  @Override
  public void applyFilter(FilterSet filter) {
    // The filter is not used; applying any filter just refreshes the permission display.
    refreshStatus();
  }

  private void refreshStatus() {
    SharkScopeController controller = SharkScopeController.getInstance();
    boolean allowHandTracker = controller.hasPermission(new FullHandTrackerAccess());
    boolean allowHud = controller.hasPermission(new FullHudAccess());
    boolean allowSync = controller.hasPermission(new FullSyncPermission());
    updateButton(hudCard.getButton(), allowHud);
    updateButton(handTrackerCard.getButton(), allowHandTracker);
    updateButton(syncCard.getButton(), allowSync);
    // With hand-tracker permission, freeText is empty and the description ends in an empty strong
    // element. Without it, the trial text is appended in bold.
    String freeText = allowHandTracker ? "" : Translations.get("sharkscopedesktop.handtracker.100handfreetrial");
    String freeTextRow = Translations.get("sharkscopedesktop.handtracker.description") + " <strong>" + freeText + "</strong>";
    handTrackerCard.getDescriptionLabel().setText("<html>" + freeTextRow);
    // A requirement label is emptied when its permission is held, otherwise it is set to a
    // requirement text.
    hudCard.getRequirementLabel().setText(allowHud ? "" : Translations.get("sharkscopedesktop.handtracker.requirement"));
    handTrackerCard.getRequirementLabel().setText(allowHandTracker ? "" : Translations.get("sharkscopedesktop.handtracker.requirement"));
    syncCard.getRequirementLabel().setText(allowSync ? "" : Translations.get("sharkscopedesktop.sharkscopesync.requirement"));
  }

  @Override
  public boolean isEnabled() {
    // Always false, whatever the permission state.
    return false;
  }

  @Override
  public void showOnboarding() {
    // none
  }

  /**
   * Holds the components of one card. They are created and themed once, then updated in place by
   * refreshStatus and setActive.
   */
  public static class FeatureCard {
    private final Icon icon;
    private final JLabel titleLabel;
    private final JLabel descriptionLabel;
    private final JLabel requirementLabel;
    private final JButton button;

    public FeatureCard(String iconFilename, String title, String description, String requirement) {
      this.icon = Icons.createIcon(iconFilename);
      this.titleLabel = createTitleLabel(title);
      this.descriptionLabel = createHtmlLabel(description);
      this.requirementLabel = createHtmlLabel(requirement);
      this.button = createPurchaseButton();
      ThemeManager tm = ThemeManager.getInstance();
      tm.applyTheme(this.titleLabel);
      tm.applyTheme(this.descriptionLabel);
      tm.applyTheme(this.requirementLabel);
      tm.applyTheme(this.button);
    }

    public Icon getIcon() {
      return icon;
    }

    public JLabel getTitleLabel() {
      return titleLabel;
    }

    public JLabel getDescriptionLabel() {
      return descriptionLabel;
    }

    public JLabel getRequirementLabel() {
      return requirementLabel;
    }

    public JButton getButton() {
      return button;
    }
  }

  /**
   * The value argument is ignored. The theme is reapplied to every label and button of the three
   * cards, then to the scroll pane.
   */
  @Override
  public void setActive(boolean value) {
    ThemeManager tm = ThemeManager.getInstance();
    tm.applyTheme(hudCard.getButton());
    tm.applyTheme(handTrackerCard.getButton());
    tm.applyTheme(syncCard.getButton());
    tm.applyTheme(hudCard.getTitleLabel());
    tm.applyTheme(handTrackerCard.getTitleLabel());
    tm.applyTheme(syncCard.getTitleLabel());
    tm.applyTheme(hudCard.getRequirementLabel());
    tm.applyTheme(handTrackerCard.getRequirementLabel());
    tm.applyTheme(syncCard.getRequirementLabel());
    tm.applyTheme(hudCard.getDescriptionLabel());
    tm.applyTheme(handTrackerCard.getDescriptionLabel());
    tm.applyTheme(syncCard.getDescriptionLabel());
    tm.applyTheme(scrollPane);
    tm.applyTheme(getContent());
  }
}
