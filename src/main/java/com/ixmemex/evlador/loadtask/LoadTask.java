/*
 * Import task whose execute hands the same consumer straight to the subclass's load.
 */
package com.ixmemex.evlador.loadtask;

import com.ixmemex.evlador.importer.ImportTask;
import com.ixmemex.evlador.loader.HandConsumer;

public abstract class LoadTask extends ImportTask
{
    public abstract void load(HandConsumer handConsumer);

    @Override
    public void execute(HandConsumer handConsumer)
    {
        load(handConsumer);
    }
}
