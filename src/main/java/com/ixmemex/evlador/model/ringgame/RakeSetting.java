/*
 * Immutable pair of a rake amount, held as a double, and a flag saying whether that rake applies;
 * both are fixed at construction.
 */
package com.ixmemex.evlador.model.ringgame;

public class RakeSetting {
        private final double amount;
        private final boolean enabled;

        public RakeSetting(final double amount, final boolean enabled) {
            this.amount = amount;
            this.enabled = enabled;
        }

        public double getAmount() {
            return amount;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
