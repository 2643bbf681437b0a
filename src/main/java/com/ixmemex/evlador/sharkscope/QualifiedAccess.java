/*
 * Access feature named prefix[qualifier]; for example, "A" and "b" give "A[b]".
 */
package com.ixmemex.evlador.sharkscope;

public class QualifiedAccess extends AccessFeature {

    public QualifiedAccess(String prefix, String qualifier) {
        super(prefix + "[" + qualifier + "]");
    }

}
