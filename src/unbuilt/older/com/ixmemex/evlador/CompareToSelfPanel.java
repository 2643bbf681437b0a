/*
 * Builds the compare-to-self view for one table type: a combo box choosing average or median above
 * a statistics panel from the comparetoself package. applyFilter remembers the filter and
 * refreshes the statistics panel. The first call also lays out the content, and later calls only
 * refresh the UI. Changing the combo refreshes the same statistics panel with the last filter and
 * the new type. refreshData registers one onboarding help bubble over the content, and main shows
 * the panel in a frame after starting the database.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.comparetoself.StatisticsType;
import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.filter.ChipTypeFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbleConfig;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class CompareToSelfPanel extends SourceListComponent {
	
    /**
     * Created once in the constructor and reused for every filter and statistics-type change.
     */
    private com.ixmemex.evlador.comparetoself.CompareToSelfPanel statsPanel = null;
    private final JComponent contentPanel = new JPanel();
    private JLabel statsTypeLabel;
    private final TableType tableType;
    /**
     * Cleared after the first applyFilter, so the selector and statistics panel are added to
     * contentPanel only once.
     */
    private boolean firstUpdate = true;
    /**
     * Shared by applyFilter and the combo listener. It starts at AVERAGE, which is also the
     * combo's first selection.
     */
    private volatile StatisticsType statisticsType = StatisticsType.AVERAGE;
    private volatile FilterSet currentFilter;

    public CompareToSelfPanel(final TableType tableType) {
    	super("compareToSelfPanel" + tableType.name(), Messages2.getMessage("comparetoself.title"));
    	
        this.tableType = tableType;

        this.statsPanel = new com.ixmemex.evlador.comparetoself.CompareToSelfPanel(tableType);

        // Registers the help bubble during construction, while contentPanel is still empty until
        // the first applyFilter.
        refreshData();
    }

    @Override
    public void refresh() {
    }

    @Override
    public JComponent getComponent() {
        return contentPanel;
    }

    @Override
    public void setActive(boolean active) {
    }
    
    @Override
    public void applyFilter(final FilterSet filterSet) {
    	currentFilter = filterSet;
        // On the first call the statistics panel is refreshed before buildLayout, so it already
        // holds data when it is added.
        statsPanel.refresh(filterSet, statisticsType);

        if (firstUpdate) {
            buildLayout();
            firstUpdate = false;
        } else {
            statsPanel.updateUI();
        }
    }

    private void buildLayout() {
    	Box statsType = buildStatsTypeSelector();
        // The statistics panel sits between a 20-pixel left gap and a 5-pixel right gap.
        Box box1 = BoxBuilder.createHorizontal().
                addHorizontalStrut(20).
                add(statsPanel).
                addHorizontalStrut(5).
                getBox();

        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(statsType, BorderLayout.NORTH);
        contentPanel.add(box1, BorderLayout.CENTER);

        statsPanel.updateUI();
    }
    
    private Box buildStatsTypeSelector() {
    	JComboBox typeCombo = new JComboBox();
		typeCombo.addItem(StatisticsType.AVERAGE);
		typeCombo.addItem(StatisticsType.MEDIAN);
		typeCombo.setSelectedItem(statisticsType);
		typeCombo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent event) {
				// A selection change fires twice: DESELECTED with the old item, then SELECTED with
				// the new one. The old item equals statisticsType and is skipped, so the panel
				// refreshes once per change. The combo exists only after applyFilter has run, so
				// currentFilter is already set here.
				final StatisticsType selection = (StatisticsType)event.getItem();
				if (selection != statisticsType) {
					statisticsType = selection;
			        statsPanel.refresh(currentFilter, statisticsType);
			        // The UI refresh is queued on the event thread, where it waits 200 ms before
			        // updateUI. An interrupt during the wait skips the update.
			        SwingUtilities.invokeLater(() -> {
			        	try {
							Thread.sleep(200);
				        	statsPanel.updateUI();
						} catch (final InterruptedException e) {}
			        });
				}
			}
		});

		
		// Equal preferred and maximum sizes hold the combo at 150 by 20 pixels inside the
		// horizontal box.
		typeCombo.setPreferredSize(new Dimension(150, 20));
		typeCombo.setMaximumSize(new Dimension(150, 20));
		
        JLabel title = new JLabel(Messages2.getMessage("comparetoself.stats.type") + ": ");
		title.setFont(Fonts.getInstance().getFont(FontStyleType.FONT_LARGER_LABEL));
		title.setHorizontalAlignment(SwingConstants.LEFT);
		
		final Box compareToSelfTypeInputBox = 
				BoxBuilder.createHorizontal()
					.addHorizontalStrut(25)
					.add(title)
					.addHorizontalStrut(20)
					.add(typeCombo)
					.addHorizontalStrut(400)
					.getBox();

		// Adds 20 pixels of space above the selector row.
		compareToSelfTypeInputBox.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
		
		return compareToSelfTypeInputBox;
    }
    
    public static void main(final String[] args) throws InterruptedException, InvocationTargetException {
    	// System properties are set before the database is started, and the 1.5-second pause runs
    	// before the panel is built.
    	System.setProperty("appName", "sharkscopedesktop");
    	System.setProperty("sharkscope", "true");
    	new DatabaseChecker().checkAndStartDatabase(null, new JFrame());
    	Thread.sleep(1500);
    		final CompareToSelfPanel panel = new CompareToSelfPanel(TableType.RING_GAMES);
    	// Applying a cash-chip filter before showing the frame builds the layout, so the frame
    	// opens with content.
    	panel.applyFilter(FilterSet.create().withFilter(new ChipTypeFilter(ChipType.CASH)));
    	    JFrame frame = new JFrame();
    	    frame.add(panel.getComponent());
    	    frame.setMinimumSize(new Dimension(1200, 850));
    	    frame.setLocation(new Point(100, 100));
    	    frame.pack();
    	    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    	    frame.setVisible(true);
    }

    @Override
    public void refreshData() {
    	final List<JComponent> componentsToHelpifyByComponent = new ArrayList<>();
        componentsToHelpifyByComponent.add(contentPanel);

		final List<String> keys = new ArrayList<>();
		// The help text key is chosen as ring.games for ring games and tournaments for any other
		// table type, then resolved through Messages2.
		keys.add(Messages2.getMessage("onboarding.help.text." + 
				(tableType.equals(TableType.RING_GAMES) ? "ring.games" : "tournaments") + ".global.comparison"));
		
		final List<HelpBubbleConfig> configs = new ArrayList<>();
		// Each list holds one entry: contentPanel, its text and a centred bubble with zero
		// offsets.
		configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
		
		// The help is registered under this component's key, which was set in the constructor.
		OnboardingHelp.register(getKey(), componentsToHelpifyByComponent, keys, configs);
    }
}
