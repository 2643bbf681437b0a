// Stand-in for an obfuscated annotation of the original build (used like @NotNull); it carries no behaviour.
package org.b.a;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface b {
}
