/*
 * Action that opens the folder holding the log file in the system file manager through
 * java.awt.Desktop. A failure to open is logged rather than shown to the user.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;

import org.apache.commons.lang3.SystemUtils;

public class OpenLogsAction extends AbstractAction
{
    /**
     * Chosen once at class load: "Finder" on macOS and "File Explorer" on every other system,
     * Linux included. The resulting label is fixed English text.
     */
    private static final String fileManagerName = SystemUtils.IS_OS_MAC ? "Finder" : "File Explorer";

    public OpenLogsAction()
    {
        super(String.format("Open Logs in %s", fileManagerName));
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            final File outputFile = new File(AppConstants.LOG_PATH);
            // The folder opened is the parent of LOG_PATH, not the log file itself.
            Desktop.getDesktop().open(outputFile.getParentFile());
        }
        catch (IOException e1)
        {
            Log.error("Open logs in finder error", e1);
        }
    }
}
