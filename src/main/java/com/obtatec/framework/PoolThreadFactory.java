package com.obtatec.framework;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the bounded pool's threads "ThreadManager-pool-N" and runs them in the background priority
 * band, so they never compete with the UI thread.
 */
final class PoolThreadFactory implements ThreadFactory {

	/**
	 * Starts at 1, so the first thread is ThreadManager-pool-1; atomic because the pool may create
	 * threads concurrently.
	 */
	private final AtomicInteger count = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r, "ThreadManager-pool-" + count.getAndIncrement());
		thread.setPriority(Thread.MIN_PRIORITY);
		return thread;
	}
}
