/*
 * Passes the installer variable updaterDownloadFile to Util.showPath. evaluate unpacks the
 * argument array by position into eval and always returns null, so the caller gets no result.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;

public class I4jScript_Internal_69 extends Script {
    private static final long serialVersionUID = 1L;

    private void eval(InstallerContext context, FormComponent formComponent, FormEnvironment formEnvironment) throws Exception {
        // If the variable holds anything other than a String or null, this cast throws
        // ClassCastException.
        Util.showPath((String)context.getVariable("updaterDownloadFile"));
    }

    protected Object evaluate(Object[] args) throws Exception {
        eval((InstallerContext)args[0], (FormComponent)args[1], (FormEnvironment)args[2]);
        return null;
    }
}
