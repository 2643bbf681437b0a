/*
 * Frame with the given title and the application's window icons; on macOS it also installs the
 * menu bar from MenuBars.createMenuBar.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.gui.MenuBars;
import com.ixmemex.evlador.gui.WindowUtils;

import javax.swing.JFrame;

import org.apache.commons.lang3.SystemUtils;

public class TitledFrame extends JFrame {

    public TitledFrame(String title) {
        super(title);

        if (SystemUtils.IS_OS_MAC) {
            setJMenuBar(MenuBars.createMenuBar());
        }

        WindowUtils.setWindowIcons(this);
    }

}
