/*
 * Menu action that shows the database migration form in a non-resizable titled frame. The form and
 * frame are created on the first trigger and kept in fields. Later triggers re-show the same
 * window with whatever state the form already holds.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.components.TitledFrame;
import com.ixmemex.evlador.gui.forms.DatabaseMigrationForm;
import com.ixmemex.evlador.translations.Translations;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class MigrateDatabaseAction extends AbstractAction
{
    private JFrame frame = null;
    private DatabaseMigrationForm migrationPanel = null;

    public MigrateDatabaseAction()
    {
        super(Translations.translate("menu.file.migrate.database"));
    }

    public void actionPerformed(ActionEvent e)
    {
        // migrationPanel serves as the first-run check. frame is set in the same block, so both
        // are null or both are non-null.
        if (migrationPanel == null)
        {
            migrationPanel = new DatabaseMigrationForm();
            frame = new TitledFrame(Translations.translate("menu.file.migrate.database"));
            frame.setContentPane(migrationPanel.getComponent());
            frame.setResizable(false);
            // A null argument centers the frame on the screen.
            frame.setLocationRelativeTo(null);
        }
        WindowHelper.bindEscapeKey(frame);
        WindowHelper.packAndShow(frame);
    }

}
