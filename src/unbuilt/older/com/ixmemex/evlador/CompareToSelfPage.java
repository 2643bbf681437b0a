/*
 * Builds a page that puts a CompareToSelfChartPanel next to two combo boxes, one choosing an
 * option and one choosing a distribution. Whenever either choice changes, the chart is reloaded
 * for the page's table type. The constructor only registers onboarding help. The layout is built
 * on each applyFilter call, which resets both choices to VPIP and ALL and reloads the chart. The
 * combo listeners compare each new item with the stored selection, so only a real change triggers
 * a reload. main is a standalone harness that starts the database and shows the page in its own
 * frame.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.comparetoself.CompareToSelfChartPanel;
import com.ixmemex.evlador.comparetoself.CompareToSelfDistribution;
import com.ixmemex.evlador.comparetoself.CompareToSelfOption;
import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbleConfig;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.model.TableType;

import java.awt.Component;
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

public class CompareToSelfPage extends SourceListComponent {
    /**
     * A single chart instance is kept for the page's lifetime and re-added to each new layout
     * built by buildLayout.
     */
    private final CompareToSelfChartPanel compareData = new CompareToSelfChartPanel();
    /**
     * Outer container returned by getComponent. Its identity never changes, and only its children
     * are replaced, so the component registered for onboarding help stays valid.
     */
    private final JComponent panel = new JPanel();
    private JLabel titleLabel;
    private JComboBox<CompareToSelfOption> optionComboBox;
    private JComboBox<CompareToSelfDistribution> distributionComboBox;

    /**
     * The current choices. Each listener combines its own new value with the other field when it
     * reloads.
     */
    private CompareToSelfOption selectedOption = CompareToSelfOption.VPIP;
    private CompareToSelfDistribution selectedDistribution = CompareToSelfDistribution.ALL;

    private final TableType tableType;

    public CompareToSelfPage(TableType tableType) {
        // The key includes the table type name, for example "compareToSelfPanelRING_GAMES", so
        // each table type gets its own page key.
        super("compareToSelfPanel" + tableType.name(), Messages2.getMessage("comparetoself.title"));
        this.tableType = tableType;
        // Only registers help here. No layout or data exists until applyFilter runs.
        refreshData();
    }

    @Override
    public void refresh() {}

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public void setActive(boolean value) {}

    @Override
    public void applyFilter(FilterSet filter) {
        // The filter argument is not used. Every call rebuilds the layout and reloads the chart
        // with the default choices.
        buildLayout(true);
    }

    private void buildLayout(boolean loadData) {
        // Reset so the fields match the combo boxes created below, which start on VPIP and ALL.
        selectedOption = CompareToSelfOption.VPIP;
        selectedDistribution = CompareToSelfDistribution.ALL;
        if (loadData) {
            compareData.loadData(CompareToSelfOption.VPIP, CompareToSelfDistribution.ALL, tableType);
        }
        Box optionBox = BoxBuilder
            .horizontal()
            .horizontalGap(20)
            .add(compareData)
            .add(createOptionsPanel())
            .horizontalGap(5).build();

        // Clearing first keeps repeated filter calls from stacking layouts. GridLayout(1, 1) makes
        // the single scroll pane fill the page.
        panel.removeAll();
        panel.setLayout(new GridLayout(1, 1));

        // The title starts on the default option, and only the option listener changes it
        // afterwards.
        titleLabel = new JLabel(Messages2.getMessage("comparetoself.title") + ": " + CompareToSelfOption.VPIP);
        titleLabel.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_LARGER_LABEL));

        // Equal minimum and maximum sizes pin the label at 400x30 inside the box layout.
        titleLabel.setMinimumSize(new Dimension(400, 30));
        titleLabel.setMaximumSize(new Dimension(400, 30));

        Box titleBox = BoxBuilder.
            horizontal()
            .add(titleLabel)
            .build();

        Box box = BoxBuilder.vertical()
                            .verticalGap(10)
                            .add(titleBox)
                            .verticalGap(10)
                            .add(optionBox)
                            .build();
        panel.add(UiComponents.createScrollPane(box));
        // Needed because the children of a container that may already be displayed were just
        // swapped.
        panel.revalidate();
        panel.repaint();
    }

    private JPanel createOptionsPanel() {
        Box box = BoxBuilder.vertical()
                            .verticalGap(10)
                            .add(createOptionBox())
                            .verticalGap(10)
                            .add(createDistributionBox())
                            .build();


        JPanel optionsPanel = new JPanel();
        // Fixes the options column at 300x600 pixels.
        optionsPanel.setMinimumSize(new Dimension(300, 600));
        optionsPanel.setPreferredSize(new Dimension(300, 600));

        optionsPanel.add(box);

        return optionsPanel;
    }

    private Box createOptionBox() {
        CompareToSelfOption[] values = CompareToSelfOption.values();
        // A new combo is created on every rebuild, and the field is reassigned. Listeners on the
        // old combo go away with the old layout.
        optionComboBox = new JComboBox<>(values);
        // Shows every value without a scrollbar.
        optionComboBox.setMaximumRowCount(values.length);
        // The initial item is set before the listener is attached, so building the layout does not
        // trigger a second load.
        optionComboBox.setSelectedItem(CompareToSelfOption.VPIP);
        optionComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ev) {
                // A change fires a DESELECTED event for the old item and a SELECTED event for the
                // new one. The old item equals selectedOption and is skipped, so each change loads
                // only once.
                CompareToSelfOption selected = (CompareToSelfOption) ev.getItem();
                if (selected != selectedOption) {
                    selectedOption = selected;
                    titleLabel.setText(Messages2.getMessage("comparetoself.title") + ": " + selectedOption.toString());
                    // Reloads with the new option and the distribution already chosen.
                    compareData.loadData(selectedOption, selectedDistribution, tableType);
                }
            }
        });
        optionComboBox.setFont(Fonts.getDefaultFont());

        JLabel optionTitleLabel = new JLabel(Messages2.getMessage("comparetoself.chart.option.title"));
        optionTitleLabel.setHorizontalAlignment(SwingConstants.LEFT);

        Box optionTitleBox = BoxBuilder.
            horizontal()
            .add(optionTitleLabel)
            .horizontalGap(200)
            .build();

        return BoxBuilder.vertical()
                         .verticalGap(10)
                         .add(optionTitleBox)
                         .verticalGap(10)
                         .add(optionComboBox)
                         .build();
    }

    private Box createDistributionBox() {
        CompareToSelfDistribution[] values = CompareToSelfDistribution.values();
        distributionComboBox = new JComboBox<>(values);
        distributionComboBox.setMaximumRowCount(values.length);
        distributionComboBox.setSelectedItem(CompareToSelfDistribution.ALL);
        distributionComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ev) {
                // Same two-event filtering as the option combo.
                CompareToSelfDistribution selected = (CompareToSelfDistribution) ev.getItem();
                if (selected != selectedDistribution) {
                    selectedDistribution = selected;
                    // Unlike the option change, the title is left as it is.
                    compareData.loadData(selectedOption, selectedDistribution, tableType);
                }
            }
        });

        distributionComboBox.setFont(Fonts.getDefaultFont());

        JLabel distributionTitleLabel = new JLabel(Messages2.getMessage("comparetoself.chart.distribution.title"));
        distributionTitleLabel.setHorizontalAlignment(SwingConstants.LEFT);

        Box distributionTitleBox = BoxBuilder.
            horizontal()
            .add(distributionTitleLabel)
            .horizontalGap(200)
            .build();

        return BoxBuilder.vertical()
                         .verticalGap(10)
                         .add(distributionTitleBox)
                         .verticalGap(10)
                         .add(distributionComboBox)
                         .build();
    }

    public static void main(String[] args) throws InterruptedException, InvocationTargetException {
        // Set before anything reads them. AppConfig reads appName when it first loads.
        System.setProperty("appName", "sharkscopedesktop");
        System.setProperty("sharkscope", "true");

        DatabaseChecker databaseChecker = new DatabaseChecker();
        databaseChecker.checkAndStartDatabase(null, new JFrame());
        // A fixed 3.5-second pause after starting the database. Nothing checks that the database
        // is ready.
        Thread.sleep(3500);

        CompareToSelfPage panel = new CompareToSelfPage(TableType.RING_GAMES);

        // Called directly because the constructor does not build the layout.
        panel.buildLayout(true);

        JFrame frame = new JFrame();
        frame.add(panel.getComponent());
        frame.setMinimumSize(new Dimension(1200, 850));
        frame.setLocation(new Point(100, 100));
        frame.pack();
        // Closing this frame ends the JVM.
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

    @Override
    public void refreshData() {
        List<Component> components = new ArrayList<>();
        components.add(getComponent());

        ArrayList<String> texts = new ArrayList<>();
        // RING_GAMES gives "onboarding.help.text.ring.games.global.comparison". Every other table
        // type uses the tournaments text.
        String baseMessageString = "onboarding.help.text." + (tableType.equals(TableType.RING_GAMES) ? "ring.games" : "tournaments") + ".global.comparison";
        texts.add(Messages2.getMessage(baseMessageString));
        List<HelpBubbleConfig> configs = new ArrayList<>();
        // One component, one text and one bubble config, so the three lists passed to register
        // have the same length.
        configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));

        OnboardingHelp.register(getKey(), components, texts, configs);
    }
}
