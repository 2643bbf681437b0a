/*
 * Tab page that charts one chosen statistic against the player's own results for a single table
 * type. On each filter change it reloads chart data for the current option and distribution, then
 * rebuilds the whole layout: a title, the chart, and a column of two combo boxes. The combo box
 * listeners update the shared selection fields and reload the chart in place without a rebuild.
 * The option selector also rewrites the title label. The constructor requests the onboarding help.
 */
package com.ixmemex.evlador;

import static com.ixmemex.evlador.gui.ComponentFactory.createScrollPane;
import static com.ixmemex.evlador.gui.toolbar.BoxBuilder.horizontal;
import static com.ixmemex.evlador.gui.toolbar.BoxBuilder.vertical;
import static com.ixmemex.evlador.translations.Translations.translate;

import com.ixmemex.evlador.comparetoself.CompareToSelfDistribution;
import com.ixmemex.evlador.comparetoself.CompareToSelfOption;
import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.comparetoself.CompareToSelfChartPanel;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.evlador.parser.model.TableType;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class CompareToSelfPage extends AbstractTabPanel {

    /**
     * One chart instance is reused across rebuilds. loadData refreshes its contents, and each
     * rebuild places this same instance into the new box.
     */
    private final CompareToSelfChartPanel chartController;

    private final TableType tableType;
    /**
     * This is the panel that getContent hands out. Only its children are replaced on rebuild, so
     * the reference given to callers stays valid.
     */
    private final JComponent panel;

    /**
     * The label is recreated on every rebuild. The option listener writes to whichever label the
     * latest rebuild stored here.
     */
    private JLabel titleLabel;
    private JComboBox<CompareToSelfOption> optionSelector;
    private JComboBox<CompareToSelfDistribution> distributionSelector;

    /**
     * The selection survives rebuilds: new selectors start at these values. The defaults VPIP and
     * ALL drive the first load.
     */
    private CompareToSelfOption selectedOption = CompareToSelfOption.VPIP;
    private CompareToSelfDistribution selectedDistribution = CompareToSelfDistribution.ALL;


    public CompareToSelfPage(final TableType tableType) {
        // The id joins a fixed prefix with the table type name, for example
        // compareToSelfPanelRING_GAMES.
        super("compareToSelfPanel" + tableType.name(), translate("comparetoself.title"));
        this.chartController = new CompareToSelfChartPanel();
        // The panel starts empty. Its content exists only after rebuildLayout runs, either from
        // applyFilter or from main.
        this.panel = new JPanel();

        this.tableType = tableType;

        showOnboarding();
    }

    @Override
    public void onAttach() {

    }

    @Override
    public JComponent getContent() {
        return panel;
    }

    @Override
    public void setActive(boolean active) {

    }

    @Override
    public void applyFilter(FilterSet filterSet) {
        // Every filter change reloads the data and recreates all components. The filter set itself
        // is not passed to the chart.
        rebuildLayout(true);
    }

    /**
     * Passing false rebuilds the components around whatever data the chart already holds.
     */
    private void rebuildLayout(final boolean loadData) {
        // Data reloads with the current selection, which the new selectors also show.
        if (loadData) chartController.loadData(selectedOption, selectedDistribution, tableType);

        final Box selectorsAndChart = horizontal()
                .gap(20)
                .add(chartController)
                .add(createSelectorsPanel())
                .gap(5)
                .build();

        // A 1 by 1 grid makes the single scroll pane fill the whole panel.
        panel.setLayout(new GridLayout(1,1));

        titleLabel = new JLabel(translate("comparetoself.title") + ": " + selectedOption);
        titleLabel.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_LARGER_LABEL));
        // Equal minimum and maximum sizes pin the label at 400 by 30 inside the box layout.
        titleLabel.setMinimumSize(new Dimension(400, 30));
        titleLabel.setMaximumSize(new Dimension(400, 30));

        final Box title = horizontal()
                .add(titleLabel)
                .build();

        final Box vertical = vertical()
                .verticalGap(10)
                .add(title)
                .verticalGap(10)
                .add(selectorsAndChart)
                .build();

        // The previous scroll pane is removed first, so the grid holds a single scroll pane.
        panel.removeAll();
        panel.add(createScrollPane(vertical));
        panel.revalidate();
        panel.repaint();
    }

    private JPanel createSelectorsPanel() {
        final Box verticalSelectorGroup = vertical()
                .verticalGap(10)
                .add(createOptionSelector())
                .verticalGap(10)
                .add(createDistributionSelector())
                .build();

        final JPanel controlPanel = new JPanel();
        controlPanel.setMinimumSize(new Dimension(300, 600));
        controlPanel.setPreferredSize(new Dimension(300, 600));
        controlPanel.add(verticalSelectorGroup);
        return controlPanel;
    }

    private Box createOptionSelector() {
        final CompareToSelfOption[] options = CompareToSelfOption.values();
        optionSelector = new JComboBox<>(options);
        // Setting the row count to the number of options lets the dropdown list every option
        // without scrolling.
        optionSelector.setMaximumRowCount(options.length);
        optionSelector.setSelectedItem(selectedOption);
        optionSelector.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                final CompareToSelfOption item = (CompareToSelfOption) itemEvent.getItem();

                // Swing fires an item event for the deselected item as well as the newly selected
                // one. The deselect event carries the old selection, which equals the stored
                // field, so data loads once per change.
                if (item != selectedOption) {
                    selectedOption = item;
                    titleLabel.setText(translate("comparetoself.title") + ": " + item.toString());
                    chartController.loadData(selectedOption, selectedDistribution, tableType);
                }
            }
        });

        optionSelector.setFont(FontUtils.getNormalLabelFont());

        // This local caption shadows the titleLabel field. The listener above uses the field,
        // which holds the page title.
        final JLabel titleLabel = new JLabel(translate("comparetoself.chart.option.title"));
        titleLabel.setHorizontalAlignment(SwingConstants.LEFT);

        // The 200-pixel gap after the caption keeps it toward the left of the selector column.
        Box box = horizontal().add(titleLabel).gap(200).build();
        return vertical().verticalGap(10).add(box).verticalGap(10).add(optionSelector).build();
    }

    private Box createDistributionSelector() {
        final CompareToSelfDistribution[] options = CompareToSelfDistribution.values();
        distributionSelector = new JComboBox<>(options);
        distributionSelector.setMaximumRowCount(options.length);
        distributionSelector.setSelectedItem(selectedDistribution);
        distributionSelector.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                final CompareToSelfDistribution item = (CompareToSelfDistribution) itemEvent.getItem();

                // The guard works the same way as for options. The title is left alone because it
                // shows only the option.
                if (item != selectedDistribution) {
                    selectedDistribution = item;
                    chartController.loadData(selectedOption, selectedDistribution, tableType);
                }
            }
        });

        distributionSelector.setFont(FontUtils.getNormalLabelFont());

        final JLabel titleLabel = new JLabel(translate("comparetoself.chart.distribution.title"));
        titleLabel.setHorizontalAlignment(SwingConstants.LEFT);

        Box box = horizontal().add(titleLabel).gap(200).build();
        return vertical().verticalGap(10).add(box).verticalGap(10).add(distributionSelector).build();
    }


    // stand-alone test
    public static void main(final String[] args) throws InterruptedException, InvocationTargetException {
        // The appName property must be set before AppConfig first loads, since it picks the config
        // folder, here sharkscopedesktop.
        System.setProperty("appName", "sharkscopedesktop");
        System.setProperty("sharkscope", "true");

        new DatabaseChecker().checkAndStartDatabase(null, new JFrame());

        // give the database some time to start up
        Thread.sleep(3500);

        final CompareToSelfPage page = new CompareToSelfPage(TableType.RING_GAMES);
        // With no applyFilter call in this harness, the first layout is built with a data load
        // directly.
        page.rebuildLayout(true);

        final JFrame frame = new JFrame();
        frame.add(page.getContent());
        frame.setMinimumSize(new Dimension(1200, 850));
        frame.setLocation(new Point(100, 100));
        frame.pack();
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

    @Override
    public void showOnboarding() {
        List<JComponent> assignedComponents = new ArrayList<>();
        assignedComponents.add(getContent());

        // The one bubble gets the text for the key built below.
        ArrayList<String> bubbleText = new ArrayList<>();
        // Ring games give the key onboarding.help.text.ring.games.global.comparison. Any other
        // table type uses the tournaments segment instead.
        String page = "onboarding.help.text." + (tableType.equals(TableType.RING_GAMES) ? "ring.games" : "tournaments") + ".global.comparison";
        bubbleText.add(translate(page));

        List<HelpBubble> helpBubbles = new ArrayList<>();
        // Each of the three lists holds one entry: the content panel, its text, and a centered
        // bubble at offset 0,0.
        helpBubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));

        HelpBubbles.show(getName(), assignedComponents, bubbleText, helpBubbles);
    }
}
