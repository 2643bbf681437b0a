/*
 * Returns the boolean installer variable updaterOpenDmg as a wrapped object. evaluate takes the
 * context from the first element of args and ignores any other elements.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_72 extends Script {
    private static final long serialVersionUID = 1L;

    private boolean eval(InstallerContext context) throws Exception {
        return context.getBooleanVariable("updaterOpenDmg");
    }

    protected Object evaluate(Object[] args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0]));
    }
}
