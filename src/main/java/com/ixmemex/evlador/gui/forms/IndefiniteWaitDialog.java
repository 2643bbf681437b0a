/*
 * Builds a fixed-size dialog with a message label above a progress bar, centred on its owner. The
 * bar stays still until start switches it to indeterminate mode, and stop switches it back.
 * Showing, hiding and disposing of the dialog are left to the caller, because the user cannot
 * close it from the window frame.
 */
package com.ixmemex.evlador.gui.forms;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A small dialog with a message above a bar that shows activity while the program waits on
 * something whose length it cannot tell. The bar moves between start and stop.
 */
public class IndefiniteWaitDialog extends JDialog {

    private final JProgressBar progressBar = new JProgressBar();

    protected IndefiniteWaitDialog(Window owner, String title, String message) {
        super(owner, title);
        // The close box does nothing, so only code can take the dialog away.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        PanelBuilder builder = new PanelBuilder(new FormLayout("200dlu", "p, 5dlu, p"));
        builder.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();
        builder.add(new JLabel(message), cc.xy(1, 1));
        builder.add(progressBar, cc.xy(1, 3));
        setContentPane(builder.getPanel());
        setResizable(false);
        // pack must run before setLocationRelativeTo so that centring uses the final size.
        pack();
        setLocationRelativeTo(owner);
    }

    /** A dialog owned by the window that holds the component. */
    public static IndefiniteWaitDialog createForComponent(Component component, String title, String message) {
        return new IndefiniteWaitDialog(windowOf(component), title, message);
    }

    public static IndefiniteWaitDialog createForWindow(Window owner, String title, String message) {
        return new IndefiniteWaitDialog(owner, title, message);
    }

    static Window windowOf(Component component) {
        // A null component gives a null owner, and a component that is itself a Window becomes the
        // owner. Otherwise the nearest enclosing window is used, which is null if the component is
        // not yet in one.
        return component == null || component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
    }

    public void start() {
        progressBar.setIndeterminate(true);
    }

    public void stop() {
        progressBar.setIndeterminate(false);
    }
}
