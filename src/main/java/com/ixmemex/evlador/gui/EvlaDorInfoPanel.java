/*
 * A white card-layout panel that shows one of three states: an info view, a busy spinner, or a
 * centered error message. The info view holds SharkScope charts, an HTML text pane, a filter menu
 * and a website link. Callers switch states through showInfo, showProgressBar and showError, and
 * fill the charts and link through setLargeChart, setSmallChart and setUrl. Picking a filter from
 * the menu starts a SharkScopeWorker for the player from the PlayerRef given to setDatabase, with
 * this panel passed in, and updates the label next to the menu. setDatabase must therefore be
 * called before any filter item is chosen.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.database.PlayerRef;
import com.ixmemex.evlador.gui.components.ColumnPopupMenu;
import com.ixmemex.evlador.gui.components.LazyMenu;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.sharkscope.SharkScopeFilter;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.sharkscope.SharkScopeWorker;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.BrowserLauncher;
import com.ixmemex.evlador.util.Images;
import com.google.common.collect.Lists;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;

import org.jdesktop.swingx.JXBusyLabel;
import org.jdesktop.swingx.JXHyperlink;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jetbrains.annotations.NotNull;

public class EvlaDorInfoPanel extends JPanel {

    /**
     * Keys passed to cardLayout.show; each is registered exactly once in the constructor with
     * add(component, key).
     */
    private static final String INFO_CARD = "INFOPANEL";
    private static final String PROGRESS_CARD = "PROGRESSBAR";
    private static final String ERROR_CARD = "ERRORMESSAGE";

    /**
     * Field initializers run before the constructor body, so these components already exist when
     * the constructor wires and adds them.
     */
    private final JTextPane infoText = createInfoPane();
    private final JLabel errorLabel = createErrorLabel();
    private final CardLayout cardLayout = new CardLayout();
    private final ChartPanel smallChart = ChartPanels.createChartPanel();
    private final ChartPanel largeChart = ChartPanels.createChartPanel();
    private final JComponent filtersPanel;
    /**
     * Null until setUrl is called; the website hyperlink ignores clicks while it is null.
     */
    private String url = null;

    /**
     * Shows the name of the active filter; the menu listeners and resetFilterLabel rewrite it.
     */
    private final JLabel filterLabel = createFilterLabel();


    /**
     * Source of the player handed to SharkScopeWorker from the filter menu; the menu listeners
     * dereference it without a null check.
     */
    private PlayerRef database;

    public EvlaDorInfoPanel() {
        setLayout(cardLayout);

        // Only ACTIVATED events (clicks) open a browser; hover ENTERED/EXITED events on links are
        // ignored.
        infoText.addHyperlinkListener(event -> {
            if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                BrowserLauncher.openUrl(event.getURL());
            }
        });

        // Assigned in the constructor rather than at its declaration because it is built by an
        // instance method that is declared further down.
        filtersPanel = createFilterButton();
        smallChart.setBackground(Color.WHITE);
        // Setting preferred, maximum and minimum to the same size stops the box layout from
        // stretching or shrinking the chart.
        smallChart.setPreferredSize(new Dimension(80,40));
        smallChart.setMaximumSize(new Dimension(80,40));
        smallChart.setMinimumSize(new Dimension(80,40));
        largeChart.setBackground(Color.WHITE);
        largeChart.setPreferredSize(new Dimension(400,267));
        largeChart.setMaximumSize(new Dimension(400,267));
        largeChart.setMinimumSize(new Dimension(400,267));

        JLabel smallChartTitle = new JLabel(Messages2.getMessage("sharkscope.chart.form") + ":");
        smallChartTitle.setFont(smallChartTitle.getFont().deriveFont(Font.BOLD));

        // Left column: the filter button and filter label on one row, then the large chart, then
        // the labelled small chart. Vertical glue pushes everything to the top.
        Box chartsBox = BoxBuilder.createVertical()
                .setOpaque(true)
                .alignLeftX()
                .setBackground(Color.WHITE)
                .add(BoxBuilder.createHorizontal()
                        .add(filtersPanel)
                        .add(filterLabel)
                        .addHorizontalGlue().getBox())
                .add(largeChart)
                .add(BoxBuilder.createHorizontal().add(smallChartTitle).add(smallChart).addHorizontalGlue().getBox())
                .addVerticalGlue()
                .getBox();

        // The charts column sits to the left of the HTML info text.
        Box contentBox = BoxBuilder.createHorizontal()
                .add(chartsBox)
                .add(infoText)
                .getBox();

        JPanel panel = new JPanel(new BorderLayout());

        // The action reads url when it is clicked, so a setUrl call made after construction still
        // takes effect.
        JXHyperlink hyperlink = new JXHyperlink(new AbstractAction(Messages2.getMessage("playersummary.viewonsharkscopewebsite")) {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                if (url != null) {
                    BrowserLauncher.openUrl(url);
                }
            }
        });
        hyperlink.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 10));
        hyperlink.setOpaque(true);
        hyperlink.setBackground(Color.WHITE);
        hyperlink.setHorizontalAlignment(SwingConstants.RIGHT);

        panel.add(hyperlink, BorderLayout.NORTH);
        panel.add(contentBox);

        JScrollPane scrollPane = UiComponents.createScrollPane(panel);
        // Each scroll-wheel notch or arrow click moves 20 pixels instead of the default small
        // step.
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);

        // CardLayout shows the first component added, so the info card is visible until a show
        // method switches to another card.
        add(scrollPane, INFO_CARD);
        add(createBusyPanel(), PROGRESS_CARD);
        add(errorLabel, ERROR_CARD);
        setOpaque(true);
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

    }

    private JLabel createErrorLabel() {
        // The placeholder text is replaced by showError, which is the only method that shows the
        // error card.
        JLabel label = new JLabel("Foobar");
        label.setOpaque(true);
        label.setBackground(Color.WHITE);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setIcon(Images.ERROR_ICON);
        return label;
    }

    private JLabel createFilterLabel() {
        JLabel label = new JLabel(Messages2.getMessage("sharkscopefilter.none"));
        label.setOpaque(true);
        label.setBackground(Color.WHITE);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setBorder(new EmptyBorder(0,10,0,0));
        return label;
    }

    public void showProgressBar() {
        cardLayout.show(this, PROGRESS_CARD);
    }

    /**
     * The card switch and the new text happen in the same call, so the placeholder is never
     * displayed.
     */
    public void showError(String message) {
        cardLayout.show(this, ERROR_CARD);
        errorLabel.setText(message);
    }

    public void setSmallChart(JFreeChart chart) {
        smallChart.setChart(chart);
    }

    public void setLargeChart(JFreeChart chart) {
        largeChart.setChart(chart);
    }

    /**
     * Resetting the caret to 0 scrolls the pane back to the top of the new text rather than
     * leaving it at the end.
     */
    public void showInfo(String text) {
        cardLayout.show(this, INFO_CARD);
        infoText.setText(text);
        infoText.setCaretPosition(0);
    }

    private JTextPane createInfoPane() {
        JTextPane result = new JTextPane();
        result.setText("Foobar");
        result.setFont(Fonts.getRegularFont());
        // The text given to showInfo is rendered as HTML. Because the pane is not editable,
        // clicking an anchor fires the hyperlink events handled in the constructor.
        result.setContentType("text/html");
        result.setEditable(false);
        result.setCaretPosition(0);
        result.setOpaque(true);
        result.setBackground(Color.WHITE);
        return result;
    }

    private LazyMenu createFilterButton() {
        // The lambda builds the popup menu and reads the current user filters from
        // SharkScopeService each time it runs.
        return UiComponents.createSegmentedButton(Messages2.getMessage("sharkscopefilters.title"), () -> {
            List<JMenuItem> filterItems = new ArrayList<>();

            // Snapshot of the user filters copied into an array before the menu items are created.
            final SharkScopeFilter[] filters = Lists.newArrayList(SharkScopeService.getInstance().getUserFilters()).toArray(new SharkScopeFilter[]{});

            final JMenuItem noneCheckbox = new JMenuItem(Messages2.getMessage("sharkscopefilter.none"));

            // The "none" item runs the worker with a null filter string and resets the label text.
            noneCheckbox.addActionListener(actionEvent -> {
                        new SharkScopeWorker(EvlaDorInfoPanel.this, database.getPlayer(), null).execute();
                        // Because invokeLater is used, the label changes after the current event
                        // finishes, even though action listeners already run on the event dispatch
                        // thread.
                        SwingUtilities.invokeLater(() -> filterLabel.setText(Messages2.getMessage("sharkscopefilter.none")));
                    }
            );
            WindowUtils.applyMenuFont(noneCheckbox);

            for (final SharkScopeFilter filter : filters) {
                // The item text is "name: filter expression", while the label shows only the name
                // after selection.
                JMenuItem checkbox = new JMenuItem(filter.getName() + ": " + filter.getFilter());
                checkbox.addActionListener(actionEvent -> {
                    // Each item captures its own filter, so a click runs the worker with that
                    // filter's expression string.
                    new SharkScopeWorker(EvlaDorInfoPanel.this, database.getPlayer(), filter.getFilter()).execute();
                    SwingUtilities.invokeLater(() -> filterLabel.setText(filter.getName()));

                });
                WindowUtils.applyMenuFont(checkbox);
                filterItems.add(checkbox);
            }


            // The number of rows per column is left at ColumnPopupMenu's default here;
            // createFilterMenu sets it explicitly to 20.
            final ColumnPopupMenu menu = new ColumnPopupMenu();
            menu.add(noneCheckbox);
            // Places a separator between the "none" item and the user filters.
            menu.addSeparator();

            for (JMenuItem im : filterItems) {
                menu.add(im);
            }


            return menu;
        });
    }


    /**
     * Builds a multi-column menu with 20 rows per column: the "none" checkbox, then a separator,
     * then one padded row per filter checkbox.
     */
    private @NotNull JPopupMenu createFilterMenu(JCheckBox noneCheckbox, List<JCheckBox> filterItems) {
        ColumnPopupMenu columnPopupMenu = new ColumnPopupMenu();
        columnPopupMenu.setRowsPerColumn(20);

        columnPopupMenu.add(createCheckBoxRow(noneCheckbox));
        columnPopupMenu.addSeparator();
        for (JCheckBox cb : filterItems) {
            columnPopupMenu.add(createCheckBoxRow(cb));
        }
        return columnPopupMenu;
    }

    /**
     * Wraps a checkbox in a padded row that imitates a menu item's hover highlight. It swaps the
     * UIManager MenuItem colours when the mouse enters or exits the checkbox.
     */
    private static Box createCheckBoxRow(final JCheckBox checkbox) {
        final Box box = BoxBuilder.createHorizontal().add(checkbox).addHorizontalGlue().
                setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10)).getBox();
        box.setOpaque(true);
        box.setBackground(UIManager.getColor("MenuItem.background"));
        // The checkbox is non-opaque so the row box's background, which the hover code changes,
        // shows through behind it.
        checkbox.setOpaque(false);
        checkbox.setBackground(UIManager.getColor("MenuItem.background"));
        checkbox.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                box.setBackground(UIManager.getColor("MenuItem.selectionBackground"));
                checkbox.setBackground(UIManager.getColor("MenuItem.selectionBackground"));
                checkbox.setForeground(UIManager.getColor("MenuItem.selectionForeground"));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                box.setBackground(UIManager.getColor("MenuItem.background"));
                checkbox.setBackground(UIManager.getColor("MenuItem.background"));
                checkbox.setForeground(UIManager.getColor("MenuItem.foreground"));
            }
        });
        return box;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private JComponent createBusyPanel() {
        JXBusyLabel busyLabel = new JXBusyLabel();
        // The spinner animates from creation on and is visible only while the progress card is
        // shown.
        busyLabel.setBusy(true);
        return BoxBuilder.createHorizontal().addHorizontalGlue().add(busyLabel).addHorizontalGlue().getBox();
    }

    public void setDatabase(PlayerRef database) {
        this.database = database;
    }

    /**
     * The update is queued on the event dispatch thread, so this method can also be called from a
     * worker thread.
     */
    public void resetFilterLabel() {
        SwingUtilities.invokeLater(() -> filterLabel.setText(Messages2.getMessage("sharkscopefilter.none")));
    }
}
