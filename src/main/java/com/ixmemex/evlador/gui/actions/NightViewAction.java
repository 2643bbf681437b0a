/*
 * Menu toggle for night view. The mode is kept both in the action's "actionConstants.selected"
 * value, seeded from the stored preference, and in Preferences. actionPerformed compares the two;
 * when they differ it stores the new value and switches the theme. It then either just logs or,
 * while restartRequired is still true, offers to quit the application.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class NightViewAction extends AbstractAction
{
    /**
     * Volatile so a call to install from another thread is seen by the next toggle.
     */
    private static volatile boolean restartRequired = true;

    /**
     * Makes night view toggles take effect without asking for a restart.
     */
    public static void install()
    {
        restartRequired = false;
    }

    public NightViewAction()
    {
        super(Translations.translate("menu.view.nightview"));
        putValue("actionConstants.selected", Preferences.getBoolean(UserDefaults.NIGHT_VIEW_MODE));
        putValue(Action.SHORT_DESCRIPTION, Translations.translate("menu.view.nightview.tooltip"));
    }

    public void actionPerformed(ActionEvent e)
    {
        // The cast unboxes the stored value, so the key must hold a Boolean; the constructor seeds
        // it from Preferences.
        boolean selected = (boolean) getValue("actionConstants.selected");
        // When the value matches the stored preference nothing happens. Example: stored false and
        // selected true writes true and enables night mode.
        if (selected != Preferences.getBoolean(UserDefaults.NIGHT_VIEW_MODE))
        {
            // The preference is written before the quit prompt, so it is already saved when
            // System.exit runs.
            Preferences.setBoolean(UserDefaults.NIGHT_VIEW_MODE, selected);
            applyNightView(selected);

            if (!restartRequired)
            {
                Log.info("Night view switched to " + selected + " without a restart: the v9 shell follows it live");
            }
            else
            {
                // The dialog's parent is the main frame's parent container, not the frame itself.
                // Choosing quit exits with status 0. Cancel leaves the new preference and theme in
                // place.
                boolean response = MessageDialogs.confirmQuestion(Launcher.getInstance().getMainFrame().getParent(),
                        Translations.translate("menu.view.nightview.restart", AppConstants.APP_NAME), "", Translations.translate("button.quit"), Translations.translate("button.cancel"));
                if (response)
                {
                    Log.info("Shutting down application. Restart to change the night view mode to: " + selected);
                    System.exit(0);
                }
            }
        }
    }

    /**
     * Switches the theme to or from night view.
     */
    private void applyNightView(boolean nightView)
    {
        if (nightView)
        {
            ThemeManager.getInstance().enableNightMode();
        }
        else
        {
            ThemeManager.getInstance().disableNightMode();
        }
    }

}
