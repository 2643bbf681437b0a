package com.ixmemex.evlador.database.updaters;

/**
 * What one pass of a repair over one kind of hands did: the rows it read.
 */
record PassResult(int processedCount) {
}
