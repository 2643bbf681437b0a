/*
 * Base for named SharkScope entities whose non-null name alone decides the hash code and, together
 * with the exact runtime class, equality. Two different subclasses with the same name are
 * therefore never equal.
 */
package com.ixmemex.evlador.sharkscope;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * The superclass of any element from the SharkScope API that has a name.
 */
public abstract class SharkScopeNamedEntity extends NamedValue {
   private final String name;

   protected SharkScopeNamedEntity(String name) {
      super(name);
      // The null check runs only after the superclass constructor has received the name.
      this.name = Objects.requireNonNull(name);
   }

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

      SharkScopeNamedEntity that = (SharkScopeNamedEntity) o;

      if (!name.equals(that.name)) {
         return false;
      }

      return true;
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
