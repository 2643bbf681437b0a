/*
 * Lets the user choose the HUD statistic for each of 25 slots, shown as a grid of small dark tiles
 * with a down-arrow. The statistics and labels lists run in step by slot index. setStatistics
 * loads them from outside without saving. Choosing from a slot's menu saves the full list for the
 * current table type and configuration, updates the HUD controller and asks the preferences panels
 * to refresh. setVariant changes which configuration later saves go to, and it rejects null.
 */
package com.ixmemex.evlador.gui.hud;

import com.ixmemex.evlador.gui.HUDStatisticActionHandler;
import com.ixmemex.evlador.gui.HUDStatisticMenuBuilder;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.HudController;
import com.ixmemex.evlador.hud.StatisticCategory;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.util.Icons;
import com.google.common.collect.ImmutableList;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.model.TableType;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class HudStatisticsPanel extends JPanel {
	private final TableType tableType;
	private final HudPreferencesPanels refresher;
	private final List<HUDStatistic> statistics = new ArrayList<>();
	private final List<JLabel> labels = new ArrayList<>();
	private HudConfiguration variant;

	public HudStatisticsPanel(TableType tableType, HudPreferencesPanels refresher, HudConfiguration cfg) {
		this.tableType = tableType;
		this.refresher = refresher;
		this.variant = cfg;

		// Five preferred-size columns separated by zero-width gaps, with five rows, so the 25
		// slots fill a 5 by 5 grid.
		FormLayout layout = new FormLayout("pref, 0dlu, pref, 0dlu, pref, 0dlu, pref, 0dlu, pref", "pref, pref, pref, pref, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));

		// Each slot starts as NONE, and each createSlot call adds its label, so statistics and
		// labels both hold 25 entries indexed by slot.
		for (int i = 0; i < 25; i++) {
			statistics.add(HUDStatistic.NONE);
			builder.append(createSlot(i));
		}
	}

	public void setVariant(HudConfiguration variant) {
		this.variant = Objects.requireNonNull(variant);
	}

	private JComponent createSlot(int slot) {
		FormLayout layout = new FormLayout("26dlu, 0dlu, pref", "pref");
		JPanel result = new JPanel();
		DefaultFormBuilder builder = new DefaultFormBuilder(layout, result);
		result.setBackground(Color.decode("#666666"));
		result.setOpaque(true);
		builder.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.decode("#7c7c7c")), BorderFactory.createEmptyBorder(2, 5, 2, 2)));
		JLabel label = builder.append(abbreviationOf(HUDStatistic.NONE));
		label.putClientProperty("JComponent.sizeVariant", "small");
		label.setForeground(Color.WHITE);
		labels.add(label);
		builder.append(new JLabel(Icons.whiteDownArrowIcon));

		result.addMouseListener(createSlotListener(slot, label));
		return result;
	}

	/**
	 * Custom formula statistics use their custom abbreviation and all others use the standard one.
	 * An empty abbreviation becomes a single space, so the label never has empty text.
	 */
	private String abbreviationOf(HUDStatistic stat) {
		return stat.getCategory() != StatisticCategory.CUSTOM_FORMULAS ?
				   (stat.getAbbreviation().isEmpty() ? " " : stat.getAbbreviation()) :
				   (stat.getCustomAbbreviation().isEmpty() ? " " : stat.getCustomAbbreviation());
	}

	/**
	 * Only a left-button press on an enabled tile opens the statistic menu. The menu gets an empty
	 * list and a SlotListener bound to this slot and its label.
	 */
	private MouseAdapter createSlotListener(int slot, JLabel label) {
		return new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.getComponent().isEnabled()) {
					if (SwingUtilities.isLeftMouseButton(e)) {
						HUDStatisticMenuBuilder.showStatisticMenu(e.getComponent(), ImmutableList.of(), new SlotListener(slot, label));
					}
				}
			}
		};
	}

	private void save() {
		// Stores an immutable copy of all 25 slots, so later changes to statistics do not alter
		// what was saved. The HUD controller is updated only after the preferences hold the new
		// list.
		Preferences.getInstance().setHUDStatistics(tableType, variant, ImmutableList.copyOf(statistics));
		HudController.getInstance().update();
	}

	public void setStatistics(List<HUDStatistic> stats) {
		// Fills all 25 slots from stats: missing positions become NONE and anything past 25 is
		// ignored. A 3-item list, for example, leaves slots 3 to 24 as NONE.
		for (int i = 0; i < 25; i++) {
			HUDStatistic stat = i < stats.size() ? stats.get(i) : HUDStatistic.NONE;
			statistics.set(i, stat);
			labels.get(i).setText(abbreviationOf(stat));
		}
	}

	private class SlotListener implements HUDStatisticActionHandler {
		private final int slot;
		private final JLabel label;

		public SlotListener(int slot, JLabel label) {
			this.slot = slot;
			this.label = label;
		}

		@Override
		public void actionPerformed(HUDStatistic selection, ActionEvent e) {
			// Order matters: the slot is set before save so the stored list includes the
			// selection, and the panels refresh only after the label shows it.
			statistics.set(slot, selection);
			save();
			label.setText(abbreviationOf(selection));
			refresher.refresh();
		}
	}
}
