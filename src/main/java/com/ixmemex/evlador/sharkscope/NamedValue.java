/*
 * Base for values identified by a name: equals, hashCode and toString all rest on the name alone,
 * and equality also needs the exact same runtime class.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.base.MoreObjects;

import java.util.Objects;

public abstract class NamedValue {
    private final String name;

    protected NamedValue(String name) {
        // Null is rejected at construction, so equals and hashCode can dereference name without
        // checks.
        this.name = Objects.requireNonNull(name);
    }

    /**
     * Returns the name of this value.
     *
     * @return the name of this value
     */
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final NamedValue that = (NamedValue) o;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .toString();
    }
}
