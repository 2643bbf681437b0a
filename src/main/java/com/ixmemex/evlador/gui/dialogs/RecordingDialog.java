/*
 * Modal notice that a recording was saved, with a message label above a right-aligned row of three
 * buttons. The play button opens the file at the stored path with the desktop's default
 * application, the show-in-folder button passes that path to FileRevealer, and the button held in
 * openButton disposes the dialog. Texts come from the MessagesBundle resource bundle, where a
 * single ampersand marks a mnemonic that setLabelText and setButtonText strip out and apply.
 * Callers set the path with setFilePath before showing the dialog; neither file action closes it,
 * and each reports failures in a warning dialog after logging them.
 */
package com.ixmemex.evlador.gui.dialogs;

import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.FileRevealer;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.evlador.parser.logger.Log;

import java.awt.Desktop;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.commons.lang3.SystemUtils;

public class RecordingDialog extends JDialog {
    private JPanel contentPanel;
    private JButton playButton;
    private JButton openButton;
    private JButton showInFolderButton;
    /**
     * Read by both file actions when their button fires and not checked here, so it should be set
     * before the dialog becomes visible.
     */
    private String filePath;

    public RecordingDialog(JFrame owner) {
        super(owner);
        // Has to run before the lines below, since it creates contentPanel and all three buttons
        // they use.
        setupUi();
        setContentPane(contentPanel);
        setModal(true);
        setResizable(false);

        // The play button opens the file itself; the button stored in openButton carries the close
        // text from setupUi and only disposes the dialog.
        playButton.addActionListener(event -> openRecording());
        openButton.addActionListener(event -> close());

        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });

        contentPanel.registerKeyboardAction(event -> close(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Replaces the Finder text that setupUi applied, so systems other than macOS get the
        // Explorer wording.
        showInFolderButton.setText(SystemUtils.IS_OS_MAC ? Messages2.getMessage("preferences.showinfinder") : Messages2.getMessage("preferences.showinexplorer"));

        // Enter triggers the close button; the other two buttons are marked not default-capable in
        // setupUi.
        getRootPane().setDefaultButton(openButton);
    }


    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        openButton.requestFocusInWindow();
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    /**
     * Reveals the file in the system file browser through FileRevealer; the dialog stays open
     * afterwards.
     */
    private void playRecording() {
        try {
            FileRevealer.reveal(filePath);
        }
        catch (Exception exc) {
            Log.error("Unable to show recording", exc);
            DialogUtils.showWarningDialog(getOwner(), Messages2.getMessage("handreplayer.recorder.unabletoopenvideo"), Messages2.getMessage("handreplayer.recorder.unabletoopenvideo.submessage"), Messages2.getMessage("button.ok"));
        }
    }

    private void openRecording() {
        try {
            // Desktop.open launches the application registered for the file type; a missing file,
            // an unsupported desktop or a null path throws and is caught below.
            Desktop.getDesktop().open(new File(filePath));
        }
        catch (Exception exc) {
            Log.error("Unable to open recording", exc);
            Log.error(exc);
            DialogUtils.showWarningDialog(getOwner(), Messages2.getMessage("handreplayer.recorder.unabletoopenvideo"), Messages2.getMessage("handreplayer.recorder.unabletoopenvideo.submessage"), Messages2.getMessage("button.ok"));
        }
    }

    private void close() {
        dispose();
    }

    private void createShowInFolderButton() {
        final String buttonTitle = SystemUtils.IS_OS_MAC ? Messages2.getMessage("preferences.showinfinder") : Messages2.getMessage("preferences.showinexplorer");
        // Created ahead of the form so setupUi can place it; its action reveals the file through
        // playRecording.
        showInFolderButton = new JButton(new AbstractAction(buttonTitle) {
            @Override
            public void actionPerformed(ActionEvent e) {
                playRecording();
            }
        });
    }

    // Builds the form layout and its localized texts.
    private void setupUi() {
        createShowInFolderButton();
        contentPanel = new JPanel();
        // Two rows in one column inside a 10-pixel margin: row 0 holds the message label panel,
        // row 1 the button row.
        contentPanel.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
        contentPanel.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        // The growing spacer in column 0 takes the spare width and pushes the button panel in
        // column 1 to the right edge.
        panel1.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
        final JPanel panel2 = new JPanel();
        // Three columns, left to right: show in folder, play, close.
        panel2.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1));
        panel1.add(panel2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        playButton = new JButton();
        playButton.setDefaultCapable(false);
        setButtonText(playButton, getLocalizedString("MessagesBundle", "button.playnow"));
        panel2.add(playButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        openButton = new JButton();
        setButtonText(openButton, getLocalizedString("MessagesBundle", "button.close"));
        panel2.add(openButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        showInFolderButton.setDefaultCapable(false);
        setButtonText(showInFolderButton, getLocalizedString("MessagesBundle", "preferences.showinfinder"));
        panel2.add(showInFolderButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        contentPanel.add(panel3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JLabel label1 = new JLabel();
        setLabelText(label1, getLocalizedString("MessagesBundle", "handreplayer.recorder.recorded"));
        panel3.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * Shared by all instances and filled on the first successful lookup; if the lookup fails it
     * stays null, and every later call tries again.
     */
    private static Method getBundleMethod = null;

    private String getLocalizedString(String bundleName, String key) {
        ResourceBundle bundle;
        try {
            Class thisClass = this.getClass();
            if (getBundleMethod == null) {
                // The class is looked up by name through reflection, so the code still runs when
                // it is absent; any failure here or in invoke falls back to the plain
                // ResourceBundle lookup for the default locale.
                Class dynamicBundleClass = thisClass.getClassLoader().loadClass("com.intellij.DynamicBundle");
                getBundleMethod = dynamicBundleClass.getMethod("getBundle", String.class, Class.class);
            }
            bundle = (ResourceBundle) getBundleMethod.invoke(null, bundleName, thisClass);
        }
        catch (Exception e) {
            bundle = ResourceBundle.getBundle(bundleName);
        }
        // getString throws MissingResourceException when the key is absent from the bundle.
        return bundle.getString(key);
    }

    /**
     * Only the first ampersand followed by another character sets the mnemonic, at that
     * character's position in the result; a double ampersand yields one literal ampersand, and a
     * trailing one is dropped. For example "A&b&c" becomes "Abc" with mnemonic b at index 1: the
     * second marker is removed, but c is kept.
     */
    private void setLabelText(JLabel label, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                // Skips past the marker; the character after it is added by the shared append
                // below.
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
        label.setText(result.toString());
        if (haveMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * Same parsing as setLabelText, except that a button takes its mnemonic through setMnemonic
     * rather than setDisplayedMnemonic.
     */
    private void setButtonText(AbstractButton button, String text) {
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
        button.setText(result.toString());
        if (haveMnemonic) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    public JComponent getRootComponent() {
        return contentPanel;
    }
}
