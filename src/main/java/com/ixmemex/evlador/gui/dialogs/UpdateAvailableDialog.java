/*
 * Modal dialog announcing a new release, with the application icon on the left and a column to its
 * right holding the version, the publication date, the release notes as HTML in a scroll pane, and
 * two buttons. Update now runs the caller's callback and then disposes the dialog. Update later,
 * Escape and the window close box only dispose it, so the callback is reached only through the
 * update-now button.
 */
package com.ixmemex.evlador.gui.dialogs;

import com.ixmemex.evlador.gui.HtmlEditorPane;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Images;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.jetbrains.annotations.NotNull;

public class UpdateAvailableDialog extends JDialog {

    public UpdateAvailableDialog(String version, DateTime published, String notes, Runnable onUpdateClicked) {
        JLabel toolkitLabel = new JLabel(Messages2.getMessage("updatechecker.newversionavailable", AppSettings.APP_NAME));
        toolkitLabel.setFont(Fonts.getBodyFont());

        // versionLabel
        JLabel versionLabel = new JLabel(Messages2.getMessage("updatechecker.version", version));
        versionLabel.setForeground(Color.darkGray);
        versionLabel.setFont(Fonts.getSmallFont());

        // nameLabel
        JLabel nameLabel = new JLabel(Messages2.getMessage("updatechecker.published", DateTimeFormat.longDate().print(published)));
        nameLabel.setForeground(Color.darkGray);
        nameLabel.setFont(Fonts.getSmallFont());

        // releaseNotes
        JLabel releaseNotesLabel = new JLabel(Messages2.getMessage("updatechecker.releasenotes"));
        releaseNotesLabel.setFont(Fonts.getBodyFont());

        // jTextPane1
        String htmlContent = wrapAsHtml(notes);
        HtmlEditorPane jTextPane1 = new HtmlEditorPane(htmlContent);
        // Preferred size of the notes pane; the surrounding scroll pane handles notes longer than
        // this.
        jTextPane1.setPreferredSize(new Dimension(500, 350));

        JButton updateLaterButton = new JButton(Messages2.getMessage("updatechecker.updatelater"));
        updateLaterButton.setFont(Fonts.getBodyFont());
        JButton updateNowButton = new JButton(Messages2.getMessage("updatechecker.updatenow"));
        updateNowButton.setFont(Fonts.getBodyFont());

        final Box buttonsPanel1 = BoxBuilder.createHorizontal()
                .addHorizontalGlue()
                .add(updateLaterButton)
                .add(updateNowButton)
                .getBox();

        //======== scrollPane1 ========
        final JScrollPane scrollPane1 = new JScrollPane();
        scrollPane1.setViewportView(jTextPane1);
        scrollPane1.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

        Box rightComponent = BoxBuilder.createVertical()
                .add(toolkitLabel)
                .addVerticalStrut(4)
                .add(versionLabel)
                .addVerticalStrut(4)
                .add(nameLabel)
                .addVerticalStrut(12)
                .add(releaseNotesLabel)
                .addVerticalStrut(4)
                .add(scrollPane1)
                .addVerticalStrut(6)
                .add(buttonsPanel1)
                .getBox();
        // A vertical box lines children up by their alignmentX, so each child gets LEFT_ALIGNMENT
        // to keep the column flush left. Setting it after the box is built still works because the
        // layout reads it when laying out.
        toolkitLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        versionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        nameLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        releaseNotesLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        scrollPane1.setAlignmentX(Component.LEFT_ALIGNMENT);
        buttonsPanel1.setAlignmentX(Component.LEFT_ALIGNMENT);

        JLabel iconLabel = new JLabel(new ImageIcon(Images.loadToolkitImage("icons/128")));
        // Top alignment on both children of the horizontal box keeps the icon level with the first
        // label rather than centred vertically.
        iconLabel.setAlignmentY(Component.TOP_ALIGNMENT);
        rightComponent.setAlignmentY(Component.TOP_ALIGNMENT);
        final JComponent content = BoxBuilder.createHorizontal()
                .setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10))
                .add(iconLabel)
                .addHorizontalStrut(6)
                .add(rightComponent)
                .getBox();

        WindowUtils.setWindowIcons(this);
        setContentPane(content);
        setModal(true);

        // Enter activates update now, whose listener runs the callback first and disposes the
        // dialog only after the callback returns.
        getRootPane().setDefaultButton(updateNowButton);
        updateNowButton.addActionListener(event -> {
            onUpdateClicked.run();
            dispose();
        });
        updateLaterButton.addActionListener(event -> close());

        // The close box is sent through close, so it behaves like update later and does not run
        // the callback.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });

        // Registered on the content box for focus anywhere inside it, so Escape dismisses the
        // dialog like update later.
        content.registerKeyboardAction(event -> close(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Lower bound on the window size; the preferred sizes above may make the window larger.
        setMinimumSize(new Dimension(600, 400));
    }

    @NotNull
    private static String wrapAsHtml(String notes) {
        // The CSS lists the body font name first with sans-serif as fallback, and gives paragraphs
        // and lists no top margin and a 10-pixel bottom margin.
        return "<html>" +
               "<head>" +
               "<style type=\"text/css\">p, li, body {font-family: " + Fonts.getBodyFont().getName() + ",sans-serif;}  p, ul { margin-top: 0; margin-bottom: 10px;}\n" +
               "</style>" +
               "</head>" +
               "<body>" + notes + "</body>" +
               "</html>";
    }

    private void close() {
        dispose();
    }
}
