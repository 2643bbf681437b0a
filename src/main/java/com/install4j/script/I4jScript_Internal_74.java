/*
 * Returns true only outside console mode, as a wrapped boolean. The form component, environment
 * and text area are cast but never read.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import javax.swing.JTextArea;

public class I4jScript_Internal_74 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, FormComponent formComponent, FormEnvironment formEnvironment, JTextArea textArea) throws Exception {
        return !context.isConsole();
    }

    protected Object evaluate(Object[] args) throws Exception {
        // A null fourth element casts without error, but an element that is not a JTextArea throws
        // ClassCastException before eval runs.
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (FormComponent)args[1], (FormEnvironment)args[2], (JTextArea)args[3]));
    }
}
