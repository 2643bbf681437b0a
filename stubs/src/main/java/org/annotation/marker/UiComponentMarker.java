// Stand-in for the marker annotation that tags UI components in the original build; no behaviour.
package org.annotation.marker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface UiComponentMarker {
}
