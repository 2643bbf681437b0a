/*
 * Opens a column menu on the table header, at the mouse position, when the platform's popup
 * gesture occurs. Each popup is built afresh. It holds two actions that autosize the clicked
 * column or all columns, then a separator, then one visibility toggle per column after the first,
 * all acting on the given SummaryTable. The menu gets the application menu font before it is
 * shown.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;

import org.jdesktop.swingx.JXTableHeader;
import org.jdesktop.swingx.table.TableColumnExt;

class HeaderPopupListener extends MouseAdapter {
    private final List<TableColumnExt> columns;
    private final SummaryTable table;

    public HeaderPopupListener(SummaryTable table, List<TableColumnExt> columns) {
        this.table = table;
        this.columns = columns;
    }

    /**
     * Some platforms send the popup gesture on press and others on release, so both handlers check
     * for it.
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
        // This is a view index, or -1 when the point lies past the last column.
        int column = header.columnAtPoint(e.getPoint());
        JPopupMenu popup = buildMenu(column, columns).getPopupMenu();
        WindowUtils.applyMenuFont(popup, Fonts.getMenuFont());
        popup.show(header, e.getX(), e.getY());
    }

    private ColumnControlPopupMenu buildMenu(final int clickCol, List<TableColumnExt> columns) {
        ColumnControlPopupMenu menu = new ColumnControlPopupMenu();

        ArrayList<Action> actions = new ArrayList<Action>();
        actions.add(new AbstractAction(Messages2.getMessage("summarytable.autosizecolumn")) {
            public void actionPerformed(ActionEvent e) {
                table.packColumn(clickCol, 2);
            }
        });
        actions.add(new AbstractAction(Messages2.getMessage("summarytable.autosizeallcolumns")) {
            public void actionPerformed(ActionEvent e) {
                table.packAll();
            }
        });

        menu.addAdditionalActionItems(actions);
        menu.addSeparator();

        List<ColumnVisibilityAction> visibilityActions = new ArrayList<ColumnVisibilityAction>();
        // Starting at 1 leaves the first column in the list without a toggle, so that column
        // cannot be hidden from this menu.
        for (int i = 1; i < columns.size(); i++) {
            visibilityActions.add(new ColumnVisibilityAction(columns.get(i), table));
        }
        menu.addVisibilityActionItems(visibilityActions);

        return menu;
    }
}
