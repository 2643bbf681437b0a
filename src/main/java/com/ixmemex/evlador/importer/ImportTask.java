/*
 * Base type for import work, each run by calling execute with a consumer.
 */
package com.ixmemex.evlador.importer;

import com.ixmemex.evlador.loader.HandConsumer;

public abstract class ImportTask {
    public abstract void execute(final HandConsumer handConsumer);
}
