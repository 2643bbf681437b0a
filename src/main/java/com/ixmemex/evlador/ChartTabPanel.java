/*
 * Hosts one custom chart as a tab: the constructor builds a chart panel that starts with an empty
 * chart, a header row holding the title, a status label and a menu button, and wraps it all in a
 * scroll pane that getContent returns. Each applyFilter starts a CustomChartWorker that later
 * hands the finished chart to the chart panel and status text to the header label. The popup menu
 * offers deletion of this tab's chart, and setActive re-themes the content.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.chart.CustomChart;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.ChartUtils2;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.CustomChartPanel;
import com.ixmemex.evlador.gui.CustomChartWorker;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.charts.ChartMenus;
import com.ixmemex.evlador.gui.charts.DeleteChartAction;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.gui.toolbar.ToolbarLabel;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.ui.sourcelist.SourceListItem;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jfree.chart.ChartPanel;

public class ChartTabPanel extends AbstractTabPanel {

    /**
     * Read once when the tab is built, so the backgrounds chosen in the constructor follow the
     * mode in effect at that moment.
     */
    private final boolean nightMode = ThemeManager.getInstance().isNightViewMode();
    private final TableType tableType;
    private final CustomChart chart;
    private final JComponent wrapper;
    private final ChartPanel chartPanel;
    private final JLabel statusLabel;

    public ChartTabPanel(TableType tableType, CustomChart chart, String tabName) {
        super(tabName, chart.getTitle());
        this.tableType = tableType;
        this.chart = chart;
        // Starts with an empty chart so the tab can be shown before any data is loaded;
        // applyFilter supplies the real chart.
        this.chartPanel = ChartUtils2.createChartPanel(CustomChartPanel.createEmptyChart());
        chartPanel.setBackground(nightMode ? AppConstants.NIGHT_BACKGROUND : Color.WHITE);

        final var panel = new JPanel(new BorderLayout());
        panel.setOpaque(true);
        panel.setBackground(nightMode ? AppConstants.NIGHT_BACKGROUND : Color.WHITE);
        panel.add(chartPanel, BorderLayout.CENTER);

        final var titleLabel = new JLabel(chart.getTitle());
        titleLabel.setFont(FontUtils.getNormalLabelFont());
        // Filled in later through setStatus while a worker reports progress.
        this.statusLabel = ToolbarLabel.createLabel();

        ThemeManager.getInstance().applyTheme(titleLabel);
        ThemeManager.getInstance().applyTheme(statusLabel);

        // The menu button is bound to the chart panel, so its actions work on whatever chart is
        // displayed at the time.
        final var menuButton = ChartMenus.createMenuButton(chartPanel);
        panel.add(BoxBuilder.create()
                        .gap(10).add(titleLabel)
                        .gap(10).add(statusLabel)
                        .glue().add(menuButton)
                        .border(BorderFactory.createEmptyBorder(3, 0, 1, 2))
                        .build(),
                BorderLayout.NORTH);

        // This scroll pane, not the inner panel, is what getContent returns and what setActive
        // re-themes.
        this.wrapper = ComponentFactory.createScrollPane(panel);
    }

    @Override
    public void showOnboarding() {
    }

    @Override
    public JComponent getContent() {
        return wrapper;
    }

    @Override
    public JPopupMenu createPopupMenu(SourceListItem parent) {
        var popupMenu = new JPopupMenu();
        // The delete action receives the source-list item so it can act on this tab's entry as
        // well as on the chart.
        popupMenu.add(new DeleteChartAction(parent, getChart()));
        WindowHelper.applyMenuFont(popupMenu, FontUtils.getNormalLabelFont());
        return popupMenu;
    }

    @Override
    public void applyFilter(FilterSet criteria) {
        // The true flag and both callbacks go to the worker unchanged; the chart it builds goes to
        // chartPanel.setChart and its status messages go to setStatus.
        var worker = new CustomChartWorker(criteria, tableType, chart, true, chartPanel::setChart, this::setStatus);
        worker.execute();
    }

    private void setStatus(String status) {
        this.statusLabel.setText(status);
    }

    public CustomChart getChart() {
        return chart;
    }

    @Override
    public boolean isRefreshable() {
        // Returns false, so this tab reports that it cannot be refreshed.
        return false;
    }

    @Override
    public void setActive(boolean active) {
        final var themeManager = ThemeManager.getInstance();

        // Runs whether active is true or false; applyTheme only changes colors in night mode,
        // while the loop below sets night or day colors on each direct child.
        themeManager.applyTheme(getContent());

        for (var component : getContent().getComponents()) {
            themeManager.applyThemeToComponent(component);
        }
    }


}
