/*
 * Builds a modal dialog with two combo boxes, game type and grouped table size, and turns the
 * selection into a TableGroupFilter. chooseFilter creates the dialog and shows it. Because the
 * dialog is application-modal, setVisible blocks until OK, Cancel, Escape or the close button
 * hides it. Only OK sets the confirmed flag, so chooseFilter returns a filter after OK and null
 * otherwise.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.components.ComboCellRenderer;
import com.ixmemex.evlador.model.GameTypeFilter;
import com.ixmemex.evlador.model.GroupedTableSize;
import com.ixmemex.evlador.model.TableGroupFilter;
import com.ixmemex.evlador.translations.Translations;
import com.jgoodies.forms.builder.ButtonBarBuilder2;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.apache.commons.lang3.SystemUtils;

public class SharkScopeFilterDialog {

    final JDialog dialog;
    private final JComboBox<GameTypeFilter> gameTypeBox;
    private final JComboBox<GroupedTableSize> tableSizeBox;
    private final JButton okButton;
    /**
     * Set only by confirm and read by showAndConfirm once the modal dialog has returned.
     */
    private boolean confirmed = false;

    public SharkScopeFilterDialog(Window parent) {
        JPanel contentPane = new JPanel();

        // Only one row is declared; DefaultFormBuilder adds rows as append and nextLine need them.
        // Labels go in the right-aligned first column and each combo box in the third.
        FormLayout layout = new FormLayout("right:pref, 4dlu, pref, 4dlu, pref, 4dlu, pref", "pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout, contentPane);
        builder.setDefaultDialogBorder();

        gameTypeBox = createGameTypeBox();
        builder.append(Translations.translate("sharkscopefilter.whengametypeis"), gameTypeBox);
        builder.nextLine();

        tableSizeBox = createTableSizeBox();
        builder.append(Translations.translate("sharkscopefilter.andtablesizeis"), tableSizeBox);
        builder.nextLine();

        okButton = new JButton(Translations.translate("button.ok"));
        okButton.addActionListener(actionEvent -> confirm());
        JButton cancelButton = new JButton(Translations.translate("button.cancel"));
        cancelButton.addActionListener(actionEvent -> cancel());
        ButtonBarBuilder2 barBuilder = new ButtonBarBuilder2();
        barBuilder.addGlue();
        barBuilder.addButton(okButton);
        barBuilder.addRelatedGap();
        barBuilder.addButton(cancelButton);
        // The button bar spans all seven columns, and the glue pushes OK and Cancel to the right.
        builder.append(barBuilder.getPanel(), 7);

        dialog = new JDialog(parent, Translations.translate("preferences.hud.addiconruleset.title"), Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setContentPane(contentPane);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // Enter triggers OK through the default button.
        dialog.getRootPane().setDefaultButton(okButton);
        // The window close button is routed to cancel instead of closing the dialog directly, so
        // every way out passes through cancel or confirm.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowEvent) {
                cancel();
            }
        });

        // Escape pressed anywhere inside the content pane cancels as well.
        contentPane.registerKeyboardAction(actionEvent -> cancel(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    private static JComboBox<GameTypeFilter> createGameTypeBox() {
        List<GameTypeFilter> list = new ArrayList<>();
        list.add(GameTypeFilter.allGameTypesFilter);
        list.add(GameTypeFilter.holdemFilter);
        list.add(GameTypeFilter.limitTexasHoldemFilter);
        list.add(GameTypeFilter.noLimitTexasHoldemFilter);
        list.add(GameTypeFilter.potLimitHoldemFilter);
        list.add(GameTypeFilter.omahaFilter);
        list.add(GameTypeFilter.noLimitOmahaFilter);
        list.add(GameTypeFilter.potLimitOmahaFilter);
        GameTypeFilter[] comboArray = list.toArray(new GameTypeFilter[0]);
        JComboBox<GameTypeFilter> comboBox = new JComboBox<>(comboArray);
        // Sized to show all eight entries without a scroll bar; on Windows a custom cell renderer
        // is also installed.
        comboBox.setMaximumRowCount(comboArray.length);
        if (SystemUtils.IS_OS_WINDOWS) {
            comboBox.setRenderer(new ComboCellRenderer());
        }
        return comboBox;
    }

    public static TableGroupFilter chooseFilter(Window parent) {
        SharkScopeFilterDialog dialog = new SharkScopeFilterDialog(parent);
        if (dialog.showAndConfirm()) {
            return dialog.getFilter();
        } else {
            return null;
        }
    }

    private JComboBox<GroupedTableSize> createTableSizeBox() {
        // Offers every GroupedTableSize value in declaration order, and the first one starts out
        // selected.
        GroupedTableSize[] groupedTableSizes = GroupedTableSize.values();
        return new JComboBox<>(groupedTableSizes);
    }

    private void cancel() {
        // Hides and disposes without touching confirmed, so showAndConfirm returns false.
        dialog.setVisible(false);
        dialog.dispose();
    }

    private void confirm() {
        confirmed = true;
        dialog.setVisible(false);
        dialog.dispose();
    }

    public TableGroupFilter getFilter() {
        // Reads whatever each box has selected at call time; chooseFilter calls it only after OK.
        GroupedTableSize groupedTableSize = (GroupedTableSize) tableSizeBox.getSelectedItem();
        GameTypeFilter gameTypeFilter = (GameTypeFilter) gameTypeBox.getSelectedItem();
        return new TableGroupFilter(gameTypeFilter, groupedTableSize);
    }

    private boolean showAndConfirm() {
        // Blocks here until the dialog is hidden because it is application-modal, so confirmed is
        // read only afterwards.
        dialog.setVisible(true);
        return confirmed;
    }
}
