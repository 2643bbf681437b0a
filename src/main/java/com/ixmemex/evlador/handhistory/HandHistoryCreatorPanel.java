package com.ixmemex.evlador.handhistory;

import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.DefaultFolderPath;
import com.ixmemex.evlador.util.MacSupport;
import com.ixmemex.evlador.util.WindowsSystemUtils;
import com.google.common.collect.ImmutableList;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.evlador.parser.filedetector.NetworkAndCharsetDetector;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.jdesktop.swingx.prompt.PromptSupport;

public class HandHistoryCreatorPanel {
    private JPanel panel;
    private JTextArea handHistoryText;
    private JButton createButton;
    private JComboBox folderComboBox;

    public HandHistoryCreatorPanel() {
        initComponents();

        List<String> folders = getFolderChoices();
        folderComboBox.setModel(new DefaultComboBoxModel(folders.toArray(new String[0])));

        PromptSupport.setPrompt(Translations.get("pokersites.handhistorycreator.textarea.prompt"), handHistoryText);

        createButton.addActionListener(e -> {
            HandHistoryFiles handHistoryFiles = new HandHistoryFiles();

            String text = handHistoryText.getText().trim();
            if (StringUtils.isEmpty(text) || text.length() < 20) {
                return;
            }
            boolean isHandHistory = false;
            NetworkAndCharsetDetector detector = null;
            try {
                detector = handHistoryFiles.detectNetwork(text);
                isHandHistory = detector != null;
            } catch (IOException e1) {
                Log.error("Cannot detect hand history poker network: " + e1.getMessage());
            }

            if (!isHandHistory) {
                MessageDialogs.showError(panel,
                        Translations.get("pokersites.handhistorycreator.nothandhistorytext.mainmessage"),
                        Translations.get("pokersites.handhistorycreator.nothandhistorytext.submessage"),
                        Translations.get("button.ok"));
                return;
            }

            boolean confirm = MessageDialogs.confirmQuestion(panel,
                    Translations.get("pokersites.handhistorycreator.detected.site",
                            detector.getDetectedPokerNetwork().getText()), "",
                    Translations.get("button.yes"),
                    Translations.get("button.cancel"));
            if (!confirm) {
                return;
            }

            try {
                String destinationFolder = (String)folderComboBox.getSelectedItem();
                if (destinationFolder == null) {
                    MessageDialogs.showError(panel,
                            Translations.get("pokersites.handhistorycreator.nofolder.mainmessage"),
                            Translations.get("pokersites.handhistorycreator.nofolder.submessage"),
                            Translations.get("button.ok"));
                    return;
                }
                File destinationFolderAsFile = new File(destinationFolder);
                File x = handHistoryFiles.writeHandHistory(text, destinationFolderAsFile, detector.getDetectedPokerNetwork());
                MessageDialogs.showWarning(panel,
                        Translations.get("pokersites.handhistorycreator.success.mainmessage", x.getName()),
                        "",
                        Translations.get("button.ok"));
            } catch (IOException e1) {
                Log.error("Unable to create hand history text file");
                Log.error(e1);
                MessageDialogs.showError(panel,
                        Translations.get("pokersites.handhistorycreator.failure.mainmessage"),
                        e1.getLocalizedMessage(),
                        Translations.get("button.ok"));
            }
        });

        WindowHelper.addEditPopupMenu(handHistoryText);
        UndoManager undo = new UndoManager();
        handHistoryText.getDocument().addUndoableEditListener(undo);
    }

    private List<String> getFolderChoices() {
        Set<String> handHistoryFolderPaths = Preferences.getInstance().getHandHistoryFolders();
        List<String> y = new ArrayList<String>();
        for (String path : handHistoryFolderPaths) {
            File f = new File(path);
            if (f.exists()) {
                y.add(path);
            }
        }
        if (!y.isEmpty()) {
            return y;
        }
        try {
            if (SystemUtils.IS_OS_MAC_OSX) {
                return ImmutableList.of(MacSupport.getDesktopDir().getAbsolutePath());
            } else if (SystemUtils.IS_OS_WINDOWS) {
                return ImmutableList.of(WindowsSystemUtils.getDesktopFolder().getAbsolutePath());
            }
        } catch (FileNotFoundException e1) {
            Log.warning("Can't get path to desktop folder in " + getClass().getName());
        }
        return ImmutableList.of(DefaultFolderPath.getPath());
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void initComponents() {
        panel = new JPanel();
        panel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1));
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel label1 = new JLabel();
        this.setLabelText(label1, this.getMessage("MessagesBundle", "pokersites.handhistorycreator.introduction"));
        panel.add(label1, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JScrollPane scrollPane1 = new JScrollPane();
        panel.add(scrollPane1, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        handHistoryText = new JTextArea();
        handHistoryText.setColumns(80);
        handHistoryText.setRows(30);
        scrollPane1.setViewportView(handHistoryText);
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
        panel.add(panel1, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JLabel label2 = new JLabel();
        this.setLabelText(label2, this.getMessage("MessagesBundle", "pokersites.handhistorycreator.destinationfolder"));
        panel1.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        folderComboBox = new JComboBox();
        panel1.add(folderComboBox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        panel.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        createButton = new JButton();
        this.setButtonText(createButton, this.getMessage("MessagesBundle", "button.create"));
        panel.add(createButton, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    private static Method dynamicBundleMethod = null;
    /**
     * @noinspection ALL
     */
    private String getMessage(String bundleName, String key) {
        ResourceBundle bundle;
        try {
            Class<?> dynamicBundleClass = getClass();
            if (dynamicBundleMethod == null) {
                ClassLoader pluginLoader = dynamicBundleClass.getClassLoader();
                dynamicBundleClass = pluginLoader.loadClass("com.intellij.DynamicBundle");
                dynamicBundleMethod = dynamicBundleClass.getMethod("getBundle", String.class, Class.class);
            }
            bundle = (ResourceBundle) dynamicBundleMethod.invoke(null, bundleName, getClass());
        }
        catch (Exception e) {
            bundle = ResourceBundle.getBundle(bundleName);
        }
        return bundle.getString(key);
    }

    /**
     * @noinspection ALL
     */
    private void setLabelText(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    private void setButtonText(AbstractButton component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    public JComponent getComponent() {
        return panel;
    }

}
