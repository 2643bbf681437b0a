/*
 * Draws each TableHands list cell by rebuilding this one panel: a header row with the table name
 * in bold and the hand's take in cents, then one row per player with the name and cards. Swing
 * asks the renderer for each visible cell in turn, and the same panel is filled and returned every
 * time.
 */
package com.ixmemex.evlador.gui.muckedhands;

import com.ixmemex.evlador.gui.components.CardsLabel;
import com.ixmemex.evlador.gui.components.CentsLabel;
import com.ixmemex.evlador.model.TableHands;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.model.Cards;

import java.awt.Color;
import java.awt.Component;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class TableHandRenderer extends JPanel implements ListCellRenderer {
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		return renderHand(list, (TableHands) value, index, isSelected, cellHasFocus);
	}

	public Component renderHand(JList list, TableHands tableHands, int index, boolean selected, boolean focused) {
		// Clears the components added for the previous cell; without this, rows from every earlier
		// cell would pile up.
		removeAll();

		// A label column, a fixed gap, then a right-aligned value column that takes any extra
		// width.
		FormLayout layout = new FormLayout("pref, 4dlu, right:pref:grow", "pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
		builder.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY), BorderFactory.createEmptyBorder(2, 2, 2, 2)));

		JLabel tableLabel = new JLabel("<html>Table <b>" + tableHands.getTableName() + "</b>");
		CentsLabel mc = new CentsLabel(Integer.valueOf(tableHands.getTakeInCents()));
		mc.setFont(list.getFont());
		tableLabel.setFont(list.getFont());

		builder.append(tableLabel, mc);
		// Player rows appear in the iteration order of the map returned by getPlayerCards.
		for (Map.Entry<String, Cards> entry : tableHands.getPlayerCards().entrySet()) {
			CardsLabel cardsLabel = new CardsLabel(entry.getValue());
			JLabel userLabel = new JLabel(entry.getKey());
			cardsLabel.setFont(list.getFont());
			userLabel.setFont(list.getFont());
			builder.append(userLabel, cardsLabel);
		}

		// Unselected cells always get a white background rather than the list's own background.
		if (selected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(Color.WHITE);
			setForeground(list.getForeground());
		}
		setEnabled(list.isEnabled());
		// The panel is made opaque so the chosen background is actually painted.
		setOpaque(true);
		return this;
	}
}
