/*
 * A one-shot marker task: execute releases its latch, and await returns true once that happens, or
 * false if the timeout passes first.
 */
package com.ixmemex.evlador.importer;

import com.ixmemex.evlador.loader.HandConsumer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class SyncCallback extends ImportTask {
	private final CountDownLatch latch = new CountDownLatch(1);

	@Override
	public void execute(final HandConsumer handConsumer) {
		latch.countDown();
	}

	public boolean await(final long timeout, final TimeUnit unit) throws InterruptedException {
		return latch.await(timeout, unit);
	}
}
