/*
 * Tournament dashboard view that places a basic statistics panel and a dial panel side by side in
 * a scroll pane, refreshes both when the filter changes, and registers onboarding help. The dial
 * panel is a real one only when SharkScope authentication is set. If authentication is not set, or
 * if building the real panel throws, a placeholder is used, and in the failure case it carries the
 * exception message. applyFilter and refreshData both use dialPanel, which the constructor assigns
 * on every path that completes.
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
import com.evlador.ui.sourcelist.ChartPreferenceEntry;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class TournamentDashboard extends SourceListComponent {

    private final JComponent panel;
    private final DashboardPanel dashboardPanel = DashboardPanel.tournamentDashboard();
    /**
     * Not final, because Java forbids assigning a final field in both the try block and its catch.
     */
    private DialPanel dialPanel = null;

    public TournamentDashboard() {
        super("tournamentDashboard", Messages2.getMessage("sourcelist.dashboard.basicstatistics"));
        dashboardPanel.setOpaque(true);
        ThemeManager.getInstance().applyTheme(dashboardPanel);

        try {
            if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
                dialPanel = DialPanel.createPanel(DialPanelTypes.EMBEDDED_TOURNAMENTS);
            } else {
                dialPanel = DialPanel.createPlaceholderPanel(DialPanelTypes.EMBEDDED_TOURNAMENTS, "");
            }
        } catch (Exception e) {
            // Any exception from building the real panel is logged and replaced by a placeholder
            // showing its message, so the dashboard still opens.
            Log.error("Cannot intialize dials panel in TournamentDashboard", e);
            dialPanel = DialPanel.createPlaceholderPanel(DialPanelTypes.EMBEDDED_TOURNAMENTS, e.getMessage());
        }

        BoxBuilder builder = BoxBuilder.createHorizontal()
                .alignLeftX()
                .alignTopY()
                .addVerticalStrut(10)
                .add(dashboardPanel)
                .add(dialPanel)
                .addHorizontalStrut(100);
        this.panel = UiComponents.createScrollPane(builder.getBox());

        // Called last, after dialPanel is set, because the help targets include it.
        refreshData();
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void onShow() {
    }

    @Override
    public JComponent getComponent() {
        return this.panel;
    }

    @Override
    public JPopupMenu createPopupMenu(ChartPreferenceEntry entry) {
        return null;
    }

    private final FilterChangeDetector filterChecker = new FilterChangeDetector();

    @Override
    public void applyFilter(FilterSet filterSet) {
        // Skipping unchanged filters avoids reloading both panels when the view is refreshed with
        // the same filter.
        if (!filterChecker.filterChanged(filterSet)) {
            return;
        }
        dashboardPanel.refresh(filterSet, TableType.TOURNAMENTS);
        // The dial panel receives the same filter and the embedded tournaments type used to create
        // it.
        dialPanel.loadStatistics(filterSet, DialPanelTypes.EMBEDDED_TOURNAMENTS);
    }

    @Override
    public void setActive(boolean flag) {
        // Only the statistics panel and its direct children are re-themed, and the flag is not
        // read.
        final ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTheme(dashboardPanel);
        for (Component c : dashboardPanel.getComponents()) {
            themeManager.applyThemeToComponent(c);
        }
    }


    @Override
    public void refreshData() {
        // Registers three help entries in matching lists. The first targets the statistics panel,
        // the second the dial panel, and the third the statistics panel again, with offsets 170
        // and -100 instead of zero. The link text key gets a .ssd or .pcp suffix from the
        // authentication setting.
        List<JComponent> targetComponents = new ArrayList<>();
        targetComponents.add(dashboardPanel);
        targetComponents.add(dialPanel);
        targetComponents.add(dashboardPanel);
        List<String> text = new ArrayList<>();
        text.add(Messages2.getMessage("onboarding.help.text.tournaments.basic.statistics.1"));
        text.add(Messages2.getMessage("onboarding.help.text.tournaments.basic.statistics.2"));
        text.add(Messages2.getMessage("onboarding.help.text.tournaments.basic.statistics.link" + (AppSettings.SHARKSCOPE_AUTHENTICATED ? ".ssd" : ".pcp")));
        List<HelpBubbleConfig> config = new ArrayList<>();
        config.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        config.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        config.add(new HelpBubbleConfig(BubblePosition.CENTER, 170, -100, true));
        OnboardingHelp.register(getKey(), targetComponents, text, config);
    }
}
