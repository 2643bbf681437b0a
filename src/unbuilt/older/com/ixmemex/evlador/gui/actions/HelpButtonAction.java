/*
 * Provides a help icon button whose click opens a popup of help entries. createHelpButton wraps a
 * new instance of this action in an icon button and adds rollover and pressed icons and top-right
 * alignment.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.util.Images;
import org.nullability.annotations.NotNull;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import org.apache.commons.lang3.SystemUtils;

public class HelpButtonAction extends AbstractAction {

    public HelpButtonAction() {
        super("", Images.loadIcon("help_circle.png"));
    }

    @NotNull
    public static JButton createHelpButton() {
        JButton button = WindowUtils.createIconButton(new HelpButtonAction());
        button.setRolloverIcon(Images.loadIcon("help_circle_rollover.png"));
        button.setPressedIcon(Images.loadIcon("help_circle_pressed.png"));
        button.setAlignmentY(Component.TOP_ALIGNMENT);
        button.setAlignmentX(Component.RIGHT_ALIGNMENT);
        return button;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JComponent sourceComponent = (JComponent) e.getSource();

        JPopupMenu popupMenu = new JPopupMenu();

        // The About entry heads the menu on macOS, followed by a separator, and ends it on
        // Windows. On other systems it is left out.
        if (SystemUtils.IS_OS_MAC) {
            popupMenu.add(new AboutAction());
            popupMenu.addSeparator();
        }
        popupMenu.add(new ReportIssueAction());
        popupMenu.add(new UserGuideAction());
        popupMenu.add(new WhatsNewAction());
        if (SystemUtils.IS_OS_WINDOWS) {
            popupMenu.add(new AboutAction());
        }

        // Places the popup 2 pixels in from the left and 5 pixels below the bottom of the button
        // that fired; the cast requires a JComponent source.
        popupMenu.show(sourceComponent, 2, sourceComponent.getHeight() + 5);
    }

}
