// Stand-in for a marker annotation of the original build, put on methods that build and return a
// value (a text, an SQL clause, JSON, a Swing component or menu item, a calculator); no behaviour.
package org.annotation.marker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface UiComponentMarker {
}
