/*
 * Builds a welcome page listing three purchasable features, each row showing an icon, title,
 * description, requirement note and purchase button, and keeps those rows in line with the
 * signed-in account's permissions. The widgets live in FeatureEntry objects created once and laid
 * out by buildItemList inside a scroll pane. refreshStatus later edits those same widgets in place
 * after asking SharkScopeService for each permission. It runs when a filter is applied and,
 * through invokeLater, whenever a HandFinishedEvent is posted on the app event bus, which
 * SignInWorker does after a successful sign-in. setActive reapplies the theme to the entry
 * widgets.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandFinishedEvent;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.sharkscope.FullHandTrackerAccess;
import com.ixmemex.evlador.sharkscope.FullHudAccess;
import com.ixmemex.evlador.sharkscope.FullSyncPermission;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.BrowserLauncher;
import com.ixmemex.evlador.util.Images;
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

public class WelcomePanel extends SourceListComponent {
    /**
     * Built once in the constructor; getComponent always returns this scroll pane.
     */
    private final JComponent contentComponent;
    /**
     * Field initializers run before the constructor body, so all three entries exist by the time
     * buildItemList lays them out.
     */
    private final FeatureEntry sharkScopeHudEntry = new FeatureEntry("ss_hud_dark_128.png", Messages2.getMessage("sharkscopedesktop.sharkscopehud.title"), Messages2.getMessage("sharkscopedesktop.sharkscopehud.description"), Messages2.getMessage("sharkscopedesktop.sharkscopehud.requirement"));
    private final FeatureEntry handTrackerEntry = new FeatureEntry("ss_hand_tracker_dark_128.png", Messages2.getMessage("sharkscopedesktop.handtracker.title"), Messages2.getMessage("sharkscopedesktop.handtracker.description"), Messages2.getMessage("sharkscopedesktop.handtracker.requirement"));
    private final FeatureEntry syncEntry = new FeatureEntry("ss_sync_dark_128.png", Messages2.getMessage("sharkscopedesktop.sharkscopesync.title"), Messages2.getMessage("sharkscopedesktop.sharkscopesync.description"), Messages2.getMessage("sharkscopedesktop.sharkscopesync.requirement"));

    public WelcomePanel() {
        super("sharkScopeWelcome", Messages2.getMessage("sharkscopedesktop.welcome"));
        // The rows appear in the order HUD, hand tracker, sync, divided by separators and placed
        // under a centered title.
        contentComponent = buildItemList(sharkScopeHudEntry);
        AppEventBus.getInstance().register(new Object() {
            // The bus calls @Subscribe methods by reflection, so static analysis sees the method
            // as unused.
            @SuppressWarnings("unused")
            @Subscribe
            public void onHandFinished(HandFinishedEvent event) {
                // invokeLater moves the refresh onto the Swing event thread, whatever thread posts
                // the event, because refreshStatus changes Swing components.
                SwingUtilities.invokeLater(WelcomePanel.this::refreshStatus);
            }
        });
    }

    private JComponent buildItemList(FeatureEntry featureEntry) {
        final JPanel panel = new JPanel();
        // One column filled to its preferred width and one starting row; the builder's append
        // calls add further rows as components are added.
        FormLayout layout = new FormLayout("fill:pref",
                "pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        ThemeManager.getInstance().applyThemeToFormBuilder(builder);
        // Opaque, so the themed background is painted behind the rows.
        builder.setOpaque(true);
        builder.setDefaultDialogBorder();
        JLabel titleLabel = createTitleLabel(Messages2.getMessage("sharkscopedesktop.title"));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        ThemeManager.getInstance().applyTheme(titleLabel);
        builder.append(titleLabel);
        builder.appendSeparator();
        builder.append(buildItemRow(featureEntry));
        builder.appendSeparator();
        builder.append(buildItemRow(handTrackerEntry));
        builder.appendSeparator();
        builder.append(buildItemRow(syncEntry));
        // A trailing glue row takes up any spare height, keeping the rows packed at the top.
        builder.appendGlueRow();
        JScrollPane scrollPane = new JScrollPane(panel);
        // Removing the scroll pane border leaves only the builder's dialog border around the
        // content.
        scrollPane.setBorder(null);
        return scrollPane;
    }

    private JComponent buildItemRow(FeatureEntry f) {
        JPanel panel = new JPanel();
        // Column 1 is a fixed 129px for the icon, followed by an 8dlu gap and a 300dlu text
        // column. The rows are the title, a gap, the description (aligned to the top and allowed
        // to grow), a gap and the button line.
        FormLayout layout = new FormLayout("129px, 8dlu, 300dlu",
                "pref, 3dlu, top:pref:grow, 3dlu, pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        ThemeManager.getInstance().applyThemeToFormBuilder(builder);
        builder.setOpaque(true);
        builder.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
        JLabel icon = new JLabel(f.getIcon());
        JLabel requirementLabel = f.getRequirementLabel();
        JButton actionButton = f.getActionButton();
        // Both widgets are top aligned so that, inside the horizontal Box, the button and a
        // wrapped multi-line note start at the same height.
        actionButton.setAlignmentY(Component.TOP_ALIGNMENT);
        requirementLabel.setAlignmentY(Component.TOP_ALIGNMENT);
        Box bottomPanel = BoxBuilder.createHorizontal()
                .add(actionButton)
                .addHorizontalStrut(10)
                .add(requirementLabel)
                .getBox();
        // The icon spans column 1 across all five rows, so it sits beside the title, the
        // description and the button line.
        builder.add(icon, new CellConstraints().xywh(1, 1, 1, 5));
        builder.add(f.getTitleLabel(), new CellConstraints().xy(3, 1));
        builder.add(f.getDescriptionLabel(), new CellConstraints().xy(3, 3));
        builder.add(bottomPanel, new CellConstraints().xy(3, 5));
        return builder.getPanel();
    }

    @NotNull
    private static JLabel createHtmlLabel(String text) {
        // The "<html>" prefix makes Swing render the text as HTML, which wraps long text and lets
        // refreshStatus use tags such as <strong>.
        final JLabel requirementLabel = new JLabel("<html>" + text);
        requirementLabel.setFont(Fonts.getDefaultFont());
        return requirementLabel;
    }

    private static JButton createPurchaseButton() {
        // The action's name becomes the button's first text; clicking opens the buy URL in the
        // browser.
        return new JButton(new AbstractAction(Messages2.getMessage("sharkscopedesktop.purchasenow")) {
            @Override
            public void actionPerformed(ActionEvent event) {
                BrowserLauncher.open(AppSettings.getBuyUrl());
            }
        });
    }

    /**
     * Here enabled means the account already holds the permission, so the button shows the
     * already-purchased message, is disabled and turns dark gray. Otherwise it shows the
     * purchase-now message and stays clickable; for example, hud true gives a disabled HUD button.
     */
    private void updatePurchaseButton(JButton button, boolean enabled) {
        button.setText(enabled ? Messages2.getMessage("sharkscopedesktop.alreadypurchased") : Messages2.getMessage("sharkscopedesktop.purchasenow"));
        button.setEnabled(!enabled);
        if (enabled) {
            button.setForeground(Color.DARK_GRAY);
        }
    }

    private static JLabel createTitleLabel(String title) {
        final JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_LARGE_TITLE_LABEL));
        return titleLabel;
    }

    @Override
    public JComponent getComponent() {
        return contentComponent;
    }

    @Override
    public boolean isFilterable() {
        return false;
    }

    @Override
    public void applyFilter(FilterSet filterSet) {
        refreshStatus();
    }

    /**
     * Three permission checks drive every change below, and each widget is edited in place, so the
     * layout is never rebuilt.
     */
    private void refreshStatus() {
        SharkScopeService service = SharkScopeService.getInstance();
        boolean hand = service.hasPermission(new FullHandTrackerAccess());
        boolean hud = service.hasPermission(new FullHudAccess());
        boolean fullSync = service.hasPermission(new FullSyncPermission());
        updatePurchaseButton(sharkScopeHudEntry.getActionButton(), hud);
        updatePurchaseButton(handTrackerEntry.getActionButton(), hand);
        updatePurchaseButton(syncEntry.getActionButton(), fullSync);

        // The free-trial note is added in bold only when the hand tracker permission is missing;
        // when the permission is held, the bold part stays empty.
        String freeTryout = hand ? "" : Messages2.getMessage("sharkscopedesktop.handtracker.100handfreetrial");
        String description = Messages2.getMessage("sharkscopedesktop.handtracker.description") + " <strong>" + freeTryout + "</strong>";
        handTrackerEntry.getDescriptionLabel().setText("<html>" + description);

        // A held permission clears its requirement note, and a missing one puts the note back from
        // the messages.
        sharkScopeHudEntry.getRequirementLabel().setText(hud ? "" : Messages2.getMessage("sharkscopedesktop.sharkscopehud.requirement"));
        handTrackerEntry.getRequirementLabel().setText(hand ? "" : Messages2.getMessage("sharkscopedesktop.handtracker.requirement"));
        syncEntry.getRequirementLabel().setText(fullSync ? "" : Messages2.getMessage("sharkscopedesktop.sharkscopesync.requirement"));
    }

    /**
     * Nothing to load here; the page's state comes from refreshStatus.
     */
    @Override
    public void refreshData() {
    }

    /**
     * Holds the widgets of one feature row. The same instances sit in the layout and are later
     * changed by refreshStatus and setActive, so replacing one would detach those updates from
     * what is shown.
     */
    public static class FeatureEntry {
        private final Icon icon;
        private final JLabel titleLabel;
        private final JLabel descriptionLabel;
        private final JLabel requirementLabel;
        private final JButton actionButton;

        public FeatureEntry(String icon, String title, String description, String requirement) {
            // The icon argument is a file name passed to Images.loadIcon, such as
            // "ss_hud_dark_128.png".
            this.icon = Images.loadIcon(icon);
            this.titleLabel = createTitleLabel(title);
            this.descriptionLabel = createHtmlLabel(description);
            this.requirementLabel = createHtmlLabel(requirement);
            // Every entry starts with a purchase button, and refreshStatus sets its text and state
            // later.
            this.actionButton = createPurchaseButton();

            // The theme is applied at creation, and setActive applies it again when the page
            // becomes active.
            ThemeManager tm = ThemeManager.getInstance();
            tm.applyTheme(titleLabel);
            tm.applyTheme(descriptionLabel);
            tm.applyTheme(requirementLabel);
            tm.applyTheme(actionButton);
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

        public JButton getActionButton() {
            return actionButton;
        }
    }

    /**
     * Reapplies the theme to the button, title, requirement and description widgets of each entry,
     * then to the content pane; the icons get no theme call.
     */
    @Override
    public void setActive(boolean reload) {
        ThemeManager tm = ThemeManager.getInstance();
        tm.applyTheme(sharkScopeHudEntry.getActionButton());
        tm.applyTheme(handTrackerEntry.getActionButton());
        tm.applyTheme(syncEntry.getActionButton());
        tm.applyTheme(sharkScopeHudEntry.getTitleLabel());
        tm.applyTheme(handTrackerEntry.getTitleLabel());
        tm.applyTheme(syncEntry.getTitleLabel());
        tm.applyTheme(sharkScopeHudEntry.getRequirementLabel());
        tm.applyTheme(handTrackerEntry.getRequirementLabel());
        tm.applyTheme(syncEntry.getRequirementLabel());
        tm.applyTheme(sharkScopeHudEntry.getDescriptionLabel());
        tm.applyTheme(handTrackerEntry.getDescriptionLabel());
        tm.applyTheme(syncEntry.getDescriptionLabel());
        tm.applyTheme(contentComponent);
        tm.applyTheme(getComponent());
    }
}
