/*
 * Immutable holder of a count, an active flag and a seat number; all three are final and set only
 * through the constructors, with no setters.
 */
package com.ixmemex.evlador.model.ringgame;

public class GameRecord {
        private final long count;
        private final boolean active;
        private final int seats;

        /**
         * Seats default to zero when not given.
         */
        public GameRecord(final long count, final boolean active) {
            this(count, active, 0);
        }

        public GameRecord(final long count, final boolean active, final int seats) {
            this.count = count;
            this.active = active;
            this.seats = seats;
        }

        public int getSeats() {
            return seats;
        }

        public long getCount() {
            return count;
        }

        public boolean isActive() {
            return active;
        }
    }
