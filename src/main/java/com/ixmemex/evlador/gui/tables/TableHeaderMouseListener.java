/*
 * Opens a popup on the statistics table's header when the platform's popup trigger fires. The menu
 * starts with two sizing actions, one for the column under the pointer and one for all columns.
 * After a separator it has a visibility toggle for every column except the first. The column list
 * is captured once, when the listener is built.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTableHeader;
import org.jdesktop.swingx.table.TableColumnExt;

class TableHeaderMouseListener extends MouseAdapter {

    /**
     * A view over all table columns, hidden ones included.
     */
    private final List<TableColumnExt> columns;
    private final StatisticsTable table;

    public TableHeaderMouseListener(StatisticsTable table, List<TableColumnExt> columns) {
        this.table = table;
        this.columns = columns;
    }

    /**
     * Both press and release are checked because platforms differ on which of the two is the popup
     * trigger.
     */
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    private void showPopup(MouseEvent e) {
        JXTableHeader header = (JXTableHeader) e.getComponent();
        Point position = e.getPoint();
        // columnAtPoint returns a view index, or -1 when the pointer is past the last column.
        ColumnControlMenu menu = createMenu(header.columnAtPoint(position), columns);
        JPopupMenu popup = menu.getPopupMenu();
        WindowHelper.applyMenuFont(popup, FontUtils.getNormalLabelFont());
        popup.show(header, e.getX(), e.getY());
    }

    private ColumnControlMenu createMenu(int column, List<TableColumnExt> columns) {
        final ColumnControlMenu menu = new ColumnControlMenu();

        List<Action> buttons = new ArrayList<>();
        buttons.add(new AbstractAction(Translations.translate("summarytable.autosizecolumn")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Packs the column captured when the menu was built, with a margin of 2.
                table.packColumn(column, 2);
            }
        });
        buttons.add(new AbstractAction(Translations.translate("summarytable.autosizeallcolumns")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                table.packAll();
            }
        });
        menu.addAdditionalActionItems(buttons);
        menu.addSeparator();

        List<ColumnVisibilityAction> actions = new ArrayList<>();
        // Starts at 1 so the item column gets no toggle, matching StatisticsTable, which always
        // keeps that column visible.
        for (int i = 1; i < columns.size(); i++) {
            TableColumn tableColumn = columns.get(i);
            actions.add(new ColumnVisibilityAction(tableColumn, table));
        }

        menu.addVisibilityActionItems(actions);

        return menu;
    }
}
