// Stand-in for an obfuscated javax.annotation name of the original build; no behaviour.
package javax.a;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface a_2 {
}
