/*
 * Shows a modal message with a button that hands the stored path to FileRevealer so the platform
 * file browser can show the file, and a close button. The caller passes the message to the
 * constructor, stores the path with setFilePath, then makes the dialog visible. Escape, the window
 * close box, Enter and the close button all end in the same dispose call.
 */
package com.ixmemex.evlador.gui.dialogs;

import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.FileRevealer;
import com.evlador.parser.logger.Log;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.commons.lang3.SystemUtils;

public class FileLocationDialog extends JDialog {
    private JButton closeButton;
    private JLabel messageLabel;
    /**
     * Read by openFile only when the reveal button fires, so setFilePath has to run before the
     * user can click it.
     */
    private String filePath;

    public FileLocationDialog(JFrame owner, String message) {
        super(owner);

        // The panel has to be built first because it creates messageLabel and closeButton, which
        // the following lines and the default-button setup dereference.
        JPanel contentPanel = buildContentPanel();
        setContentPane(contentPanel);
        setModal(true);
        setResizable(false);
        messageLabel.setText(message);

        // Closing from the title bar is sent through the listener below, so it takes the same path
        // as the close button and Escape.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });

        // Bound on the content panel with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Escape closes the
        // dialog whichever child holds focus.
        contentPanel.registerKeyboardAction(event -> close(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        getRootPane().setDefaultButton(closeButton);
    }


    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        closeButton.requestFocusInWindow();
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    private void openFile() {
        try {
            FileRevealer.reveal(filePath);
        } catch (Exception exc) {
            // Failures are logged and reported in a warning parented to the owner frame; the
            // dispose that follows runs whether revealing succeeded or not.
            Log.error(exc);
            DialogUtils.showWarningDialog(getOwner(), Messages2.getMessage("action.exportsingletournament.unabletoshowfile"), Messages2.getMessage("action.exportsingletournament.unabletoshowfile.submessage"), Messages2.getMessage("button.ok"));
        }
        dispose();
    }

    private void close() {
        dispose();
    }

    private JPanel buildContentPanel() {
        // Only the button label depends on the platform: the Finder wording on macOS, the Explorer
        // wording elsewhere.
        String buttonTitle = SystemUtils.IS_OS_MAC ? Messages2.getMessage("preferences.showinfinder") : Messages2.getMessage("preferences.showinexplorer");
        JButton openButton = new JButton(new AbstractAction(buttonTitle) {
            @Override
            public void actionPerformed(ActionEvent e) {
                openFile();
            }
        });
        // Keeps the reveal button out of the default role, which leaves Enter to the close button
        // set in the constructor.
        openButton.setDefaultCapable(false);
        openButton.setFont(Fonts.getBodyFont());

        closeButton = new JButton(new AbstractAction(Messages2.getMessage("button.close")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        closeButton.setFont(Fonts.getBodyFont());

        JPanel jPanel1 = new JPanel(new BorderLayout());
        jPanel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        messageLabel = new JLabel();
        messageLabel.setFont(Fonts.getBodyFont());
        jPanel1.add(messageLabel, BorderLayout.CENTER);

        final Box buttonBox = BoxBuilder.createHorizontal()
                .addHorizontalGlue()
                .add(openButton)
                .add(closeButton)
                .setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0))
                .getBox();
        jPanel1.add(buttonBox, BorderLayout.SOUTH);
        return jPanel1;
    }
}
