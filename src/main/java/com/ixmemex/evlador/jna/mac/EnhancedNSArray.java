/*
 * Lets a Rococoa NSArray be walked with a Java for-each loop. iterator() hands out a fresh
 * read-only cursor that asks the array for one element at a time by index.
 */
package com.ixmemex.evlador.jna.mac;

import java.util.Iterator;

import org.rococoa.cocoa.foundation.NSObject;
import org.rococoa.cocoa.foundation.NSArray;

public class EnhancedNSArray implements Iterable<NSObject> {

    private final NSArray nsArray;

    public EnhancedNSArray(NSArray nsArray) {
        this.nsArray = nsArray;
    }

    @Override
    public Iterator<NSObject> iterator() {
        return new NSArrayIterator(nsArray);
    }

    private static class NSArrayIterator implements Iterator<NSObject> {

        private final NSArray nsArray;
        private int cursor = 0;
        /**
         * The count is read once, when the iterator is made.
         */
        private final int length;

        public NSArrayIterator(NSArray nsArray) {
            this.nsArray = nsArray;
            length = nsArray.count();
        }

        @Override
        public boolean hasNext() {
            return cursor < length;
        }

        @Override
        public NSObject next() {
            // Callers must check hasNext first, because this method does no bounds check of its
            // own.
            NSObject result = nsArray.objectAtIndex(cursor);
            cursor += 1;
            return result;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
