/*
 * Shows one of three status icons that are loaded once, when the class initializes, and shared by
 * all labels. A new label shows the unsure icon until setStatus maps PASSED, FAILED or UNSURE to
 * its icon.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.util.Images;

import javax.swing.Icon;
import javax.swing.JLabel;

public class StatusIconLabel extends JLabel {

    private static final Icon unsureIcon = Images.loadIcon("nsstatuspartiallyavailable.png");
    private static final Icon passedIcon = Images.loadIcon("nsstatusavailable.png");
    private static final Icon failedIcon = Images.loadIcon("nsstatusunavailable.png");

    public StatusIconLabel() {
        setIcon(unsureIcon);
    }

    public void setStatus(DiagnosticStatus status) {
        // Switching on a null status throws NullPointerException.
        switch (status) {
            case PASSED:
                setIcon(passedIcon);
                break;
            case FAILED:
                setIcon(failedIcon);
                break;
            case UNSURE:
                setIcon(unsureIcon);
                break;
        }
    }
}
