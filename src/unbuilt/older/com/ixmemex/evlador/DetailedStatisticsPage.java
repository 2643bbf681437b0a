/*
 * Builds a page that holds a scroll pane inside a BorderLayout panel. When FilterChangeDetector
 * reports a changed filter, applyFilter queries the last-seen player statistics through a
 * DatabaseTask at medium priority. Its callback then replaces the scroll pane's view with a newly
 * built DetailedStatisticsPanel. setActive themes the scroll pane and the current view, and
 * refreshData registers five centered help bubbles on the whole page.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.PlayerQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.DetailedStatisticsPanel;
import com.ixmemex.evlador.gui.FilterChangeDetector;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbleConfig;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;

public class DetailedStatisticsPage extends SourceListComponent {

    private final JScrollPane scrollPane;
    private final JPanel panel;
    private final TableType tableType;

    private @NotNull JScrollPane createScrollPane() {
        // An empty placeholder panel is the view until the first query completes. Each scroll step
        // moves 20 pixels.
        JScrollPane scrollPane = new JScrollPane(new JPanel());
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        return scrollPane;
    }

    public DetailedStatisticsPage(TableType tableType) {
        super("detailedStatistics." + tableType.name(), Messages2.getMessage("sourcelist.detailedstatistics"));
        this.tableType = tableType;
        scrollPane = createScrollPane();
        panel = new JPanel(new BorderLayout());
        // With no constraint, BorderLayout places the scroll pane in CENTER, so it fills the page.
        panel.add(scrollPane);
        refreshData();
    }

    @Override public JComponent getComponent() {
        return panel;
    }

    /**
     * Remembers the last filter, so applying the same filter again skips the query.
     */
    private final FilterChangeDetector filterGate = new FilterChangeDetector();

    @Override public void applyFilter(FilterSet filter) {
        if (! filterGate.filterChanged(filter)) { return; }

        // The query is returned as a FutureTask. DatabaseTask runs it and passes the resulting
        // statistics to runAfter.
        FutureTask<PlayerStatistics> lastSeen = PlayerQueries.queryLastSeen(filter, tableType);
        Function<PlayerStatistics, Void> runAfter = stats -> {
            // This local panel shadows the page's panel field. The field still holds the outer
            // container that contains the scroll pane.
            DetailedStatisticsPanel panel = new DetailedStatisticsPanel();
            JPanel panel1 = panel.buildPanel(stats, false);
            // Replaces whatever view was there, either the placeholder or an earlier result.
            scrollPane.setViewportView(panel1);
            return null;
        };
        new DatabaseTask<>(lastSeen, runAfter).execute(DatabaseTaskPriority.MEDIUM);
    }

    @Override
    public void setActive(boolean value) {
        ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTheme(scrollPane);
        // The viewport's children are the current view, so a newly built statistics panel is
        // themed when the page becomes active.
        Component[] components = scrollPane.getViewport().getComponents();
        for(Component component : components) {
            themeManager.applyTheme(component);
        }
    }

    @Override
    public void refreshData() {
        List<Component> components = new ArrayList<>();
        // The same component is listed five times, once for each text and config below, so all
        // three lists are length 5.
        components.add(panel);
        components.add(panel);
        components.add(panel);
        components.add(panel);
        components.add(panel);

        List<String> texts = new ArrayList<>();
        String baseMessageString = "onboarding.help.text." + (tableType.equals(TableType.RING_GAMES) ? "ring.games" : "tournaments") + ".detailed.statistics.";
        texts.add(Messages2.getMessage(baseMessageString + "1"));
        texts.add(Messages2.getMessage(baseMessageString + "2"));
        texts.add(Messages2.getMessage(baseMessageString + "3"));
        texts.add(Messages2.getMessage(baseMessageString + "4"));
        // baseMessageString already ends with a dot, so this gives, for example,
        // "onboarding.help.text.ring.games.detailed.statistics.link.pcp" when not authenticated.
        texts.add(Messages2.getMessage(baseMessageString + "link" + (AppSettings.SHARKSCOPE_AUTHENTICATED?".ssd":".pcp")));
        List<HelpBubbleConfig> configs = new ArrayList<>();
        configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        OnboardingHelp.register(getKey(), components, texts, configs);
    }

}
