package com.ixmemex.evlador.loadtask;

import com.ixmemex.evlador.loader.HandConsumer;

/**
 * One unit of loading work; subclasses pass their result to the given consumer.
 */
public abstract class LoadTask
{
    public abstract void load(HandConsumer handConsumer);
}
