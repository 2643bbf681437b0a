/*
 * Shows a modal dialog of check boxes, one for each statistics table column after column 0,
 * letting the user choose which columns are visible. Boxes start checked from the stored
 * visible-column list; OK writes the new list back to Preferences and Cancel, Escape or closing
 * the window discards changes. showDialog returns the confirmed flag, which only the OK button
 * sets. Both the constructor and showDialog check that they run on the event dispatch thread.
 */
package com.ixmemex.evlador.gui.dialogs;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.tables.StatisticsTableModel;
import com.ixmemex.evlador.gui.tables.SummaryTable;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.translations.Messages2;
import com.google.common.collect.Lists;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class ViewOptionsDialog {

    private final JDialog dialog;
    private final List<JCheckBox> columnCheckBoxes = new ArrayList<>();
    /**
     * Set only by the OK action; showDialog returns its value after showCentered.
     */
    private final AtomicBoolean confirmed = new AtomicBoolean(false);

    public ViewOptionsDialog() {
        WindowUtils.checkEventDispatchThread();

        this.dialog = new JDialog(Launcher.getInstance().getMainFrame(),
                                   Messages2.getMessage("viewoptions.title"), true);
    }

    public boolean showDialog() {
        WindowUtils.checkEventDispatchThread();

        JPanel panel = new JPanel();

        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeDialog();
            }
        });

        panel.registerKeyboardAction(event -> closeDialog(),
                                     KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                     JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        FormLayout layout = new FormLayout("pref, 4dlu, pref:grow",
                                            "pref");

        DefaultFormBuilder builder = new DefaultFormBuilder(layout, panel);
        builder.setDefaultDialogBorder();

        JLabel descLabel = new JLabel(Messages2.getMessage("viewtype.description"));
        descLabel.setFont(descLabel.getFont().deriveFont(Font.BOLD));
        builder.append(descLabel, 3);

        builder.append(new JLabel(Messages2.getMessage("viewoptions.showcolumns")), 3);
        List visibleTableColumns = Preferences.getInstance().getVisibleTableColumns();
        // A throwaway table is built only to read the column count and names.
        StatisticsTableModel tableModel = SummaryTable.create(new StatisticsTableModel("Whatever"), false, "dummy", null).getDataModel();
        int columnCount = tableModel.getColumnCount();
        // Starts at 1 because column 0 is not offered as a choice; check box i in the list stands
        // for column i + 1.
        for (int i = 1; i < columnCount; i++) {
            // The stored list holds Integer indices, so the int is boxed and compared by value.
            boolean selected = visibleTableColumns.contains(i);
            String columnName = tableModel.getColumnName(i);
            JCheckBox checkBox = new JCheckBox(columnName, selected);
            checkBox.putClientProperty("JComponent.sizeVariant", "small");
            columnCheckBoxes.add(checkBox);
            builder.append(checkBox);
        }

        builder.nextLine();
        JButton cancelButton = createCancelButton();
        builder.append(ButtonBarFactory.buildOKCancelBar(createOkButton(), cancelButton), 3);

        dialog.getContentPane().add(panel);

        dialog.setResizable(false);

        WindowUtils.installCloseKeys(dialog);
        WindowUtils.showCentered(dialog);
        return confirmed.get();
    }

    private JButton createOkButton() {
        return new JButton(new AbstractAction(Messages2.getMessage("button.ok")) {
            public void actionPerformed(ActionEvent e) {
                confirmed.set(true);
                applyAndClose();
            }
        });
    }

    private JButton createCancelButton() {
        return new JButton(new AbstractAction(Messages2.getMessage("button.cancel")) {
            public void actionPerformed(ActionEvent e) {
                closeDialog();
            }
        });
    }

    /**
     * Rebuilds the visible list from scratch with column 0 always first. Example: with boxes for
     * columns 1-4 and the first and third checked, the stored list is [0, 1, 3].
     */
    private void applyAndClose() {
        List<Integer> indices = Lists.newArrayList(0);
        for (int i = 0; i < columnCheckBoxes.size(); i++) {
            JCheckBox checkBox = columnCheckBoxes.get(i);
            if (checkBox.isSelected()) {
                indices.add(i + 1);
            }
        }
        Preferences.getInstance().setVisibleTableColumns(indices);
        dialog.dispose();
    }

    private void closeDialog() {
        dialog.dispose();
    }


}
