/*
 * Builds a popup menu of HUD statistics with one submenu per category and shows it at the top-left
 * corner of the parent component. Each category's statistics are first filtered by
 * MajorVersionGate. Each regular statistic becomes one item, while the custom formula slots are
 * replaced by one item per stored custom formula, bound to a free custom slot. Regular items for
 * statistics already in usedStatistics are disabled, and a final "None" item is appended. Choosing
 * any item passes that statistic and the event to the handler.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.customformulas.CustomFormula;
import com.ixmemex.evlador.customformulas.CustomFormulaService;
import com.ixmemex.evlador.gui.components.ColumnMenu;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.hud.StatisticCategory;
import com.ixmemex.evlador.statistics.MajorVersionGate;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.logger.Log;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Builds and shows the HUD statistic popup menu, including categories,
 * custom formula items, and the "None" entry.
 */
public class HUDStatisticMenuBuilder {

    public static void showStatisticMenu(Component parent,
                                         ImmutableList<HUDStatistic> usedStatistics,
                                         HUDStatisticActionHandler actionHandler) {
        JPopupMenu popupMenu = new JPopupMenu();

        // A category left with no supported statistics after filtering gets no submenu at all.
        for (StatisticCategory category : StatisticCategory.values()) {
            List<HUDStatistic> statisticsInCategory = MajorVersionGate.filterSupported(HUDStatistic.getByCategory(category));
            if (!statisticsInCategory.isEmpty()) {
                ColumnMenu subMenu = withSmallFont(new ColumnMenu(category.toString(), 20));
                boolean customFormulaMenuItemCreated = false;
                for (HUDStatistic statistic : statisticsInCategory) {
                    // NONE is skipped here so that it appears once, as the last item of the
                    // top-level menu.
                    if (statistic == HUDStatistic.NONE) continue;

                    // Custom formula slots are recognized by their enum name prefix. The first
                    // slot met in a category builds items for all stored formulas, and the flag
                    // skips later slots, so the formulas are listed once per category rather than
                    // once per slot.
                    if (!statistic.name().startsWith("CUSTOM_FORMULA")) {
                        subMenu.add(buildStatisticItem(statistic, actionHandler, usedStatistics));
                    } else if (!customFormulaMenuItemCreated) {
                        JMenuItem[] formulaItems = buildCustomFormulaItems(statistic, actionHandler, usedStatistics);
                        // A null result means the formulas could not be read or there are none.
                        // The flag is still set below, so the read is not retried for the
                        // category's other slots.
                        if (formulaItems != null) {
                            for (JMenuItem item : formulaItems) {
                                subMenu.add(item);
                            }
                        }
                        customFormulaMenuItemCreated = true;
                    }
                }

                popupMenu.add(subMenu);
            }
        }

        popupMenu.add(buildStatisticItem(HUDStatistic.NONE, actionHandler, usedStatistics));
        // JPopupMenu.show fails when the invoker is not on screen, so a hidden parent gets no menu
        // and the built menu is discarded.
        if (parent.isShowing()) {
            popupMenu.show(parent, 0, 0);
        }
    }

    /**
     * Returns null when reading the formulas throws or yields nothing. A formula with no free
     * custom slot is logged and left out, so the array can be shorter than the formula list. The
     * usedStatistics check is not applied to these items.
     */
    private static JMenuItem[] buildCustomFormulaItems(HUDStatistic statistic,
                                                       HUDStatisticActionHandler actionHandler,
                                                       ImmutableList<HUDStatistic> usedStatistics) {
        List<CustomFormula> customFormulas;
        try {
            customFormulas = CustomFormulaService.getInstance().getFormulas();
        } catch (Exception ex) {
            Log.error("Cannot read custom formulas", ex);
            return null;
        }
        if (customFormulas == null || customFormulas.isEmpty()) {
            return null;
        }
        List<JMenuItem> formulaItems = new ArrayList<>(customFormulas.size());
        for (CustomFormula cf : customFormulas) {
            HUDStatistic customSlot;
            try {
                customSlot = HUDStatistic.getAvailableCustomSlot(cf.getName());
            } catch (IllegalStateException ex) {
                Log.error("No available custom slot for custom formula: " + cf.getName(), ex);
                continue;
            }
            // The slot takes the formula name right away. createStatisticMenuItem then sets it
            // again from the text before the first colon: a formula named "F1" with description
            // "d" gives the text "F1: d" and the abbreviation "F1".
            customSlot.setCustomAbbreviation(cf.getName());
            formulaItems.add(createStatisticMenuItem(cf.getName() + ": " + cf.getDescription(), customSlot, actionHandler));
        }
        return formulaItems.toArray(new JMenuItem[0]);
    }

    private static JMenuItem buildStatisticItem(HUDStatistic statistic,
                                                HUDStatisticActionHandler actionHandler,
                                                ImmutableList<HUDStatistic> usedStatistics) {
        // With abbreviation "AB" and text "Sample", the item reads "AB: Sample"; with an empty
        // abbreviation, it reads "Sample" alone.
        String prefix = statistic.getAbbreviation();
        String menuText = (prefix.isEmpty() ? "" : prefix + ": ") + statistic.getText();
        JMenuItem menuItem = createStatisticMenuItem(menuText, statistic, actionHandler);
        // A statistic that is already in use stays visible but cannot be chosen again.
        if (usedStatistics.contains(statistic)) {
            menuItem.setEnabled(false);
        }
        return menuItem;
    }

    private static JMenuItem createStatisticMenuItem(String menuText, HUDStatistic statistic,
                                                     HUDStatisticActionHandler actionHandler) {
        JMenuItem menuItem = withSmallFont(new JMenuItem(menuText));

        // For items in the custom formula category, the abbreviation is the trimmed text before
        // the first colon, so menuText is expected to contain ':'.
        if (statistic.getCategory() == StatisticCategory.CUSTOM_FORMULAS) {
            String s = menuText.substring(0, menuText.indexOf((int) ':')).trim();
            statistic.setCustomAbbreviation(s);
        }

        // The lambda captures the statistic at build time. By the time the handler runs, the
        // statistic's abbreviation has already been set, as the handler contract states.
        menuItem.addActionListener(e -> actionHandler.actionPerformed(statistic, e));
        return menuItem;
    }

    /**
     * deriveFont(10f) keeps the font family and style and changes only the size. Returning the
     * same item lets the call wrap a constructor inline.
     */
    private static <T extends JMenuItem> T withSmallFont(T menuItem) {
        Font font = menuItem.getFont();
        menuItem.setFont(font.deriveFont(10f));
        return menuItem;
    }
}
