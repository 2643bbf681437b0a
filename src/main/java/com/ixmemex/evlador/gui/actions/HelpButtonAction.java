/*
 * A flat icon button with rollover and pressed images that opens a help popup below itself. The
 * popup lists report-issue, user-guide and what's-new entries. It includes About first on macOS,
 * last on Windows, and leaves it out elsewhere.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.util.Icons;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

public class HelpButtonAction extends AbstractAction {

    public HelpButtonAction() {
        super("", Icons.createIcon("help_circle.png"));
    }

    @NotNull
    public static JButton createHelpButton() {
        final JButton button = WindowHelper.createFlatButton(new HelpButtonAction());
        button.setRolloverIcon(Icons.createIcon("help_circle_rollover.png"));
        button.setPressedIcon(Icons.createIcon("help_circle_pressed.png"));
        button.setAlignmentY(Component.TOP_ALIGNMENT);
        button.setAlignmentX(Component.RIGHT_ALIGNMENT);
        return button;
    }

    public void actionPerformed(final ActionEvent event) {
        // The cast assumes the event source is a JComponent, which holds for the button made by
        // createHelpButton.
        final JComponent invoker = (JComponent)event.getSource();

        final JPopupMenu menu = new JPopupMenu();
        // Both OS checks can be false, for example on Linux, in which case the menu has no About
        // entry.
        if (SystemUtils.IS_OS_MAC) {
            menu.add(new AboutAction());
            menu.addSeparator();
        }
        menu.add(new ReportIssueAction());
        menu.add(new UserGuideAction());
        menu.add(new WhatsNewAction());
        if (SystemUtils.IS_OS_WINDOWS) {
            menu.add(new AboutAction());
        }
        // A new menu is built on each click and placed 2 px right of the button's left edge and 5
        // px below its bottom.
        menu.show(invoker, 2, invoker.getHeight() + 5);
    }

}
