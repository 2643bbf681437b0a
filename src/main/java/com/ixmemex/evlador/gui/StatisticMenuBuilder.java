package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.components.IndentedMenuItem;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.StatisticCategory;
import com.google.common.collect.ImmutableList;

import java.awt.Component;
import java.awt.Font;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Builds and displays the popup menu for selecting HUD statistics.
 *
 * <p>The menu is organized into categories with statistics listed under
 * each category. Statistics already shown on the HUD are shown in a
 * disabled state.
 *
 * @see HudStatisticListener
 */
public class StatisticMenuBuilder {

    /**
     * Displays a popup menu showing available statistics grouped by category.
     *
     * @param parent the component to anchor the popup menu to
     * @param statisticsShownOnHUD statistics currently displayed on the HUD (will be disabled in menu)
     * @param listener the listener to notify when a statistic is selected
     */
    public static void showStatisticsPopup(Component parent,
                                           ImmutableList<HUDStatistic> statisticsShownOnHUD,
                                           HudStatisticListener listener) {
        JPopupMenu popup = new JPopupMenu();

        for (StatisticCategory category : StatisticCategory.values()) {
            List<HUDStatistic> categoryStats = HUDStatistic.getByCategory(category);
            if (categoryStats.isEmpty()) {
                continue;
            }

            // Each category becomes a submenu, indented 20 and given the same small font as the
            // statistic items, so the popup shows one row per non-empty category.
            JMenu categoryMenu = applySmallFont(new IndentedMenuItem(category.toString(), 20));
            for (HUDStatistic stat : categoryStats) {
                // NONE is skipped inside every category so it appears exactly once, as the final
                // top-level item after all submenus.
                if (stat == HUDStatistic.NONE) {
                    continue; // NONE is added separately at the end
                }
                categoryMenu.add(createStatisticItem(stat, listener, statisticsShownOnHUD));
            }
            popup.add(categoryMenu);
        }

        // Add the NONE option at the end
        popup.add(createStatisticItem(HUDStatistic.NONE, listener, statisticsShownOnHUD));

        // The popup is anchored at the parent's top-left corner; if the parent is not on screen,
        // show would fail, so nothing is displayed.
        if (parent.isShowing()) {
            popup.show(parent, 0, 0);
        }
    }

    /**
     * Creates a menu item for a statistic, disabled if already shown on HUD.
     */
    private static JMenuItem createStatisticItem(HUDStatistic statistic,
                                                 HudStatisticListener listener,
                                                 ImmutableList<HUDStatistic> statisticsShownOnHUD) {
        String shortName = statistic.getAbbreviation();
        String label = statistic.getText();

        // Format: "ShortName: Description" or just "Description" if no short name
        String displayText = (shortName.isEmpty() ? "" : shortName + ": ") + label;

        JMenuItem item = createStatisticMenuItem(displayText, statistic, listener);

        // Disable items that are already shown on the HUD
        if (statisticsShownOnHUD.contains(statistic)) {
            item.setEnabled(false);
        }

        return item;
    }

    private static JMenuItem createStatisticMenuItem(String label, HUDStatistic statistic, HudStatisticListener listener) {
        JMenuItem menuItem = applySmallFont(new JMenuItem(label));
        menuItem.addActionListener(event -> listener.actionPerformed(statistic, event));
        return menuItem;
    }

    private static <T extends JMenuItem> T applySmallFont(T item) {
        Font font = item.getFont();
        // Only the size changes to 10 points; the family and style come from the item's current
        // font.
        item.setFont(font.deriveFont(10f));
        return item;
    }
}
