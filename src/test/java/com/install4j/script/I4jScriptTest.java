/*
 * Runs the installer condition I4jScript_Internal_71 against a stubbed InstallerContext for three
 * combinations of the isArchive and isDmg variables.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The updater's installer script that decides whether the downloaded update is opened as a disk
 * image: only when the download is an archive and a DMG.
 */
class I4jScriptTest {

    @Test
    void theDiskImageStepRunsOnlyForADmgArchive() throws Exception {
        // The context goes in as the first element of the argument array, and the second element
        // is left null.
        assertEquals(true, new I4jScript_Internal_71().evaluate(new Object[]{context(true, true), null}));
        assertEquals(false, new I4jScript_Internal_71().evaluate(new Object[]{context(true, false), null}));
        assertEquals(false, new I4jScript_Internal_71().evaluate(new Object[]{context(false, true), null}));
    }

    /** An installer context that answers the isArchive and isDmg variables. */
    private static InstallerContext context(boolean isArchive, boolean isDmg) {
        Map<String, Boolean> variables = Map.of("isArchive", isArchive, "isDmg", isDmg);
        // The proxy answers every method by looking up its first argument as a variable name, so
        // each call must pass a String first. A name missing from the map yields null.
        return (InstallerContext) Proxy.newProxyInstance(InstallerContext.class.getClassLoader(),
                new Class<?>[]{InstallerContext.class},
                (proxy, method, args) -> variables.get((String) args[0]));
    }
}
