/*
 * Shows a statistics table for one table type, with a combo box that switches between average and
 * median. The layout is built lazily on the first applyFilter call, and later calls only refresh
 * and repaint the table, so getContent returns an empty panel until then. The last filter and the
 * chosen statistic live in volatile fields that applyFilter and the combo box listener share. This
 * lets a change of statistic rerun the refresh with the filter already applied. Onboarding help is
 * requested from the constructor.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.comparetoself.StatisticsType;
import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.filter.ChipTypeFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.comparetoself.GlobalComparisonPanel;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.Component;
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

import static com.ixmemex.evlador.util.AppConstants.BACKGROUND_COLOR;
import static com.ixmemex.evlador.util.AppConstants.FOREGROUND_COLOR;

public class CompareToSelfPanel extends AbstractTabPanel {

  /**
   * Read once when the class loads, so every instance keeps the theme mode that was active at that
   * moment.
   */
  private static final boolean themed = ThemeManager.getInstance().isNightViewMode();
  private GlobalComparisonPanel statsTable = null;
  private final JComponent panel = new JPanel();
  private JLabel label;
  private final TableType tableType;
  private boolean firstUpdate = true;
  /**
   * Starts as AVERAGE, which is also the combo box's initial selection.
   */
  private volatile StatisticsType statisticsType = StatisticsType.AVERAGE;
  /**
   * The combo box is created only inside buildLayout, after this field has been assigned, so its
   * listener always sees the filter from the latest applyFilter call.
   */
  private volatile FilterSet filter;

  public CompareToSelfPanel(TableType tableType) {
    super("compareToSelfPanel" + tableType.name(), Translations.get("comparetoself.title"));
    this.tableType = tableType;
    statsTable = new GlobalComparisonPanel(tableType);
    if (themed) {
      statsTable.setBackground(BACKGROUND_COLOR);
    }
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
  public void applyFilter(FilterSet filter) {
    // Stored before refreshing so that a later change of statistic reuses this filter.
    this.filter = filter;
    statsTable.refreshStatistics(filter, statisticsType);

    // Only the first call builds the layout; every later call just repaints the already attached
    // table.
    if (firstUpdate) {
      buildLayout();
      firstUpdate = false;
    } else {
      statsTable.updateUI();
    }
  }

  private void buildLayout() {
    Box statsTypeBox = buildStatsTypeBox();

    Box box = BoxBuilder.start()
      .addSpace(20).add(statsTable).addSpace(5)
      .build();
    panel.setLayout(new BorderLayout());
    panel.add(statsTypeBox, BorderLayout.NORTH);
    panel.add(box, BorderLayout.CENTER);
    if (themed) {
      panel.setBackground(BACKGROUND_COLOR);
    }
    statsTable.updateUI();
  }

  private Box buildStatsTypeBox() {
    final JComboBox cb = new JComboBox();
    cb.addItem(StatisticsType.AVERAGE);
    cb.addItem(StatisticsType.MEDIAN);
    cb.setSelectedItem(statisticsType);
    cb.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        StatisticsType selectedType = (StatisticsType) e.getItem();
        // Changing the selection fires a deselection event for the old item, which still equals
        // statisticsType and is skipped, and then a selection event for the new item, which
        // triggers the single refresh.
        if (selectedType != statisticsType) {
          statisticsType = selectedType;
          statsTable.refreshStatistics(filter, statisticsType);
          // The repaint runs on a later turn of the event queue, after a 200 ms pause.
          SwingUtilities.invokeLater(() -> {
            try {
              Thread.sleep(200);
              statsTable.updateUI();
            } catch (InterruptedException ex) {
              //nothing to do here
            }
          });
        }
      }
    });
    // Preferred and maximum sizes are both fixed at 150x20, so the box layout cannot stretch the
    // combo box.
    cb.setPreferredSize(new Dimension(150, 20));
    cb.setMaximumSize(new Dimension(150, 20));

    JLabel lbl = new JLabel(Translations.get("comparetoself.stats.type") + ": ");
    lbl.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_LARGER_LABEL));
    lbl.setHorizontalAlignment(SwingConstants.LEFT);

    if (themed) {
      lbl.setBackground(BACKGROUND_COLOR);
      lbl.setForeground(FOREGROUND_COLOR);
      cb.setBackground(BACKGROUND_COLOR);
      cb.setForeground(FOREGROUND_COLOR);
    }

    // The trailing 400 px gap pushes the label and the combo box toward the left edge.
    Box box = BoxBuilder.start()
      .addSpace(25).add(lbl).addSpace(20).add(cb).addSpace(400)
      .build();
    box.setBorder(BorderFactory.createEmptyBorder(20,0,0,0));
    return box;
  }

  /**
   * Standalone launch: sets two system properties and starts the database. It waits 1.5 s, then
   * shows a ring-games panel filtered to cash chips in a 1200x850 frame.
   */
  public static void main(String[] args) throws InterruptedException, InvocationTargetException {
    System.setProperty("appName", "sharkscopedesktop");
    System.setProperty("sharkscope", "true");
    new DatabaseChecker().checkAndStartDatabase(null, new JFrame());
    Thread.sleep(1500L);
    CompareToSelfPanel panel = new CompareToSelfPanel(TableType.RING_GAMES);
    // Applied before getContent is added to the frame, so the frame receives the fully built
    // layout rather than the empty panel.
    panel.applyFilter(FilterSet.empty().withCriterion(new ChipTypeFilter(ChipType.CASH)));

    JFrame frame = new JFrame();
    frame.add(panel.getContent());
    frame.setMinimumSize(new Dimension(1200, 850));
    frame.setLocation(new Point(100, 100));
    frame.pack();
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setVisible(true);

  }

  @Override
  public void showOnboarding() {
    List<JComponent> components = new ArrayList<>();
    components.add(panel);
    List<String> texts = new ArrayList<>();
    // Ring games use the key "onboarding.help.text.ring.games.global.comparison", and every other
    // table type uses the ".tournaments" variant.
    texts.add(Translations.get("onboarding.help.text." + (tableType.equals(TableType.RING_GAMES) ? "ring.games" : "tournaments")
      + ".global.comparison"));
    List<HelpBubble> bubbles = new ArrayList<>();
    // One bubble, centred over the whole content panel.
    bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
    HelpBubbles.show(getName(), components, texts, bubbles);
  }
}
