package com.ixmemex.evlador.tools2;

import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.MacSupport;
import com.ixmemex.evlador.util.SystemInfo;
import com.ixmemex.evlador.util.WindowsHelper;
import com.google.common.collect.ImmutableList;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.evlador.parser.logger.Log;

import java.awt.Insets;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.undo.UndoManager;

import org.apache.commons.lang3.SystemUtils;
import org.jdesktop.swingx.prompt.PromptSupport;

public class HandHistoryPanel {

    private JPanel mainPanel;
    private JTextArea handHistoryTextArea;
    private JButton createButton;
    private JComboBox folderComboBox;

    public HandHistoryPanel() {
        initComponents();

        // populate folder combo box
        String[] folders = getHandHistoryFolders().toArray(new String[0]);
        DefaultComboBoxModel model = new DefaultComboBoxModel(folders);
        this.folderComboBox.setModel(model);

        PromptSupport.setPrompt(
                Messages2.getMessage("pokerstarshandhistorycreator.textarea.prompt"),
                handHistoryTextArea);

        createButton.addActionListener(e -> {
            HandHistoryWriter writer = new HandHistoryWriter();
            String text = handHistoryTextArea.getText();
            if (writer.isHandHistory(text)) {
                try {
                    String folderName = (String) folderComboBox.getSelectedItem();
                    if (folderName == null) {
                        DialogUtils.showWarningDialog(
                                mainPanel,
                                Messages2.getMessage("pokerstarshandhistorycreator.nofolder.mainmessage"),
                                Messages2.getMessage("pokerstarshandhistorycreator.nofolder.submessage"),
                                Messages2.getMessage("button.ok"));
                    } else {
                        writer.writeHandHistory(text, new File(folderName));
                        DialogUtils.showInfoDialog(
                                mainPanel,
                                Messages2.getMessage("pokerstarshandhistorycreator.success.mainmessage"),
                                "",
                                Messages2.getMessage("button.ok"));
                    }

                } catch (IOException e1) {
                    Log.error("Unable to create hand history text file");
                    Log.error(e1);
                    DialogUtils.showWarningDialog(
                            mainPanel,
                            Messages2.getMessage("pokerstarshandhistorycreator.failure.mainmessage"),
                            e1.getLocalizedMessage(),
                            Messages2.getMessage("button.ok"));
                }
            } else {
                DialogUtils.showWarningDialog(
                        mainPanel,
                        Messages2.getMessage("pokerstarshandhistorycreator.nothandhistorytext.mainmessage"),
                        Messages2.getMessage("pokerstarshandhistorycreator.nothandhistorytext.submessage"),
                        Messages2.getMessage("button.ok"));
            }
        });

        WindowUtils.addEditContextMenu(handHistoryTextArea);

        UndoManager undoManager = new UndoManager();
        handHistoryTextArea.getDocument().addUndoableEditListener(undoManager);
    }

    private List<String> getHandHistoryFolders() {
        Set<String> folders = Preferences.getInstance().getHandHistoryFolders();
        List<String> finalFolders = new ArrayList<>();
        for (String folder : folders) {
            if (new File(folder).exists()) {
                finalFolders.add(folder);
            }
        }
        if (!finalFolders.isEmpty()) {
            return finalFolders;
        }

        try {
            if (SystemUtils.IS_OS_MAC_OSX) {
                return ImmutableList.of(MacSupport.getDesktopDir().getAbsolutePath());
            } else if (SystemUtils.IS_OS_WINDOWS) {
                return ImmutableList.of(WindowsHelper.getDesktopFolder().getAbsolutePath());
            }
        } catch (FileNotFoundException e) {
            Log.warning("Can't get path to desktop folder in " + getClass().getName());
        }
        return ImmutableList.of(SystemInfo.getUserHomeDir());
    }

    public JPanel getPanel() {
        return mainPanel;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void initComponents() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1));
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel label1 = new JLabel();
        setLabelWithMnemonic(label1, getBundleString("MessagesBundle", "pokerstarshandhistorycreator.introduction"));
        mainPanel.add(label1, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JScrollPane scrollPane1 = new JScrollPane();
        mainPanel.add(scrollPane1, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        handHistoryTextArea = new JTextArea();
        handHistoryTextArea.setColumns(80);
        handHistoryTextArea.setRows(30);
        scrollPane1.setViewportView(handHistoryTextArea);
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
        mainPanel.add(panel1, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JLabel label2 = new JLabel();
        setLabelWithMnemonic(label2, getBundleString("MessagesBundle", "pokerstarshandhistorycreator.destinationfolder"));
        panel1.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        folderComboBox = new JComboBox();
        panel1.add(folderComboBox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        mainPanel.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        createButton = new JButton();
        setButtonWithMnemonic(createButton, getBundleString("MessagesBundle", "button.create"));
        mainPanel.add(createButton, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    private static Method bundleGetBundleMethod = null;

    /**
     * @noinspection ALL
     */
    private String getBundleString(String s, String s1) {
        ResourceBundle res = null;
        try {
            Class clazz = getClass();
            if (bundleGetBundleMethod == null) {
                Class dynamicBundle = clazz.getClassLoader().loadClass("com.intellij.DynamicBundle");
                bundleGetBundleMethod = dynamicBundle.getMethod("getBundle", new Class[]{String.class, Class.class});
            }
            res = (ResourceBundle)bundleGetBundleMethod.invoke(null, new Object[]{s, clazz});
        } catch (Exception e) {
            res = ResourceBundle.getBundle(s);
        }
        return res.getString(s1);
    }

    /**
     * @noinspection ALL
     */
    private void setLabelWithMnemonic(JLabel l, String s) {
        StringBuffer mnemonic = new StringBuffer();
        boolean ampFound = false;
        char mnemonicChar = (char)0;
        int mnemonicIndex = -1;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '&') {
                i++;
                if (i == s.length()) break;
                if (!ampFound && s.charAt(i) != '&') {
                    ampFound = true;
                    mnemonicChar = s.charAt(i);
                    mnemonicIndex = mnemonic.length();
                }
            }
            mnemonic.append(s.charAt(i));
        }
        l.setText(mnemonic.toString());
        if (ampFound) {
            l.setDisplayedMnemonic(mnemonicChar);
            l.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    private void setButtonWithMnemonic(AbstractButton button, String s) {
        StringBuffer mnemonic = new StringBuffer();
        boolean ampFound = false;
        char mnemonicChar = (char)0;
        int mnemonicIndex = -1;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '&') {
                i++;
                if (i == s.length()) break;
                if (!ampFound && s.charAt(i) != '&') {
                    ampFound = true;
                    mnemonicChar = s.charAt(i);
                    mnemonicIndex = mnemonic.length();
                }
            }
            mnemonic.append(s.charAt(i));
        }
        button.setText(mnemonic.toString());
        if (ampFound) {
            button.setMnemonic(mnemonicChar);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    public JComponent getComponent() {
        return mainPanel;
    }
}
