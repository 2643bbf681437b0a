/*
 * Builds the ring-game basic-statistics dashboard: a statistics panel and a dial panel laid side
 * by side in a scroll pane. A changed filter refreshes both panels for ring games, and a
 * FilterChangeDetector skips repeats of the same filter. The dial panel is a live one only when
 * authenticated; otherwise, or when building the live one throws, it is a placeholder. The
 * constructor ends by registering three onboarding help bubbles.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DashboardPanel;
import com.ixmemex.evlador.gui.FilterChangeDetector;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.dials.DialPanel;
import com.ixmemex.evlador.gui.dials.DialPanelTypes;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbleConfig;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class RingGameDashboard extends SourceListComponent {

    public static final String DASHBOARD_ID = "ringGameDashboard";

    private final DashboardPanel statisticsPanel = DashboardPanel.ringGamesDashboard();
    /**
     * Not final because it is assigned in the try, the else branch or the catch of the
     * constructor.
     */
    private DialPanel dialPanel = null;
    private final JComponent dashboardPanel;

    public RingGameDashboard() {
        super("ringGameDashboard", Messages2.getMessage("sourcelist.dashboard.basicstatistics"));
        statisticsPanel.setOpaque(true);
        // Opaque with a white background so the statistics panel paints its own backdrop instead
        // of showing what lies behind it.
        statisticsPanel.setBackground(Color.WHITE);
        try {
            if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
                dialPanel = DialPanel.createPanel(DialPanelTypes.EMBEDDED_RING_GAMES);
            } else {
                dialPanel = DialPanel.createPlaceholderPanel(DialPanelTypes.EMBEDDED_RING_GAMES, "");
            }
        } catch (Exception e) {
            Log.error("Cannot intialize dials panel in RingGameDashboard", e);
            // The placeholder carries the exception message, and the constructor carries on, so
            // the dashboard is still built when the dials fail.
            dialPanel = DialPanel.createPlaceholderPanel(DialPanelTypes.EMBEDDED_RING_GAMES, e.getMessage());
        }
        // Horizontal box, left- and top-aligned, with the statistics panel and then the dial
        // panel; the trailing 100-pixel strut keeps space to the right of the dials.
        dashboardPanel = UiComponents.createScrollPane(BoxBuilder.createHorizontal()
                .alignLeftX().alignTopY()
                .addVerticalStrut(10)
                .add(statisticsPanel)
                .add(dialPanel)
                .addHorizontalStrut(100)
                .getBox());
        // Called last because it reads both statisticsPanel and dialPanel, which are only settled
        // by this point.
        refreshData();
    }

    @Override
    public JComponent getComponent() {
        return dashboardPanel;
    }

    private final FilterChangeDetector filterValidator = new FilterChangeDetector();

    @Override
    public void applyFilter(FilterSet filter) {
        // A repeated filter leaves both panels untouched.
        if (!filterValidator.filterChanged(filter)) {
            return;
        }
        statisticsPanel.refresh(filter, TableType.RING_GAMES);
        // The dial panel gets the same filter, with the embedded ring-game type it was created
        // with.
        dialPanel.loadStatistics(filter, DialPanelTypes.EMBEDDED_RING_GAMES);
    }

    @Override
    public void setActive(boolean isActive) {
        // Themes the statistics panel and its direct children, then the outer scroll pane; the
        // dial panel's children are not visited one by one.
        var theme = ThemeManager.getInstance();
        theme.applyTheme(statisticsPanel);
        for (Component component : statisticsPanel.getComponents()) {
            theme.applyTheme(component);
        }
        theme.applyTheme(dashboardPanel);
    }

    @Override
    public void refreshData() {
        // Three index-aligned bubbles: the first text on the statistics panel, the second on the
        // dial panel, and the link back on the statistics panel.
        List<JComponent> components = new ArrayList<JComponent>();
        components.add(statisticsPanel);
        components.add(dialPanel);
        components.add(statisticsPanel);
        List<String> texts = new ArrayList<String>();
        texts.add(Messages2.getMessage("onboarding.help.text.ring.games.basic.statistics.1"));
        texts.add(Messages2.getMessage("onboarding.help.text.ring.games.basic.statistics.2"));
        texts.add(Messages2.getMessage("onboarding.help.text.ring.games.basic.statistics.link" + (AppSettings.SHARKSCOPE_AUTHENTICATED ? ".ssd" : ".pcp")));
        List<HelpBubbleConfig> configs = new ArrayList<HelpBubbleConfig>();
        configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        // Only the link bubble is shifted, 170 across and -100 down from center, so it does not
        // sit on top of the first bubble on the same panel.
        configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 170, -100, true));
        OnboardingHelp.register(getKey(), components, texts, configs);
    }



}
