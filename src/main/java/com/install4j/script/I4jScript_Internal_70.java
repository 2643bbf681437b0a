/*
 * Returns true only when the installer is not in console mode, boxed through PrimitiveWrapper. The
 * form component, environment and label arguments are cast but never read.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import javax.swing.JLabel;

public class I4jScript_Internal_70 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context, FormComponent formComponent, FormEnvironment formEnvironment, JLabel label) throws Exception {
        return !context.isConsole();
    }

    protected Object evaluate(Object[] args) throws Exception {
        // Arguments are cast by position, so args needs at least four elements in this order;
        // otherwise an index or cast exception is thrown.
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (FormComponent)args[1], (FormEnvironment)args[2], (JLabel)args[3]));
    }
}
