/*
 * Holds two shared executors: a fixed pool with one thread per available processor, and a bounded
 * pool that grows from 5 to 128 threads. Tasks reach either pool through submit or execute, and
 * shutdown stops both from accepting new tasks.
 */
package com.obtatec.framework;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadManager {

	private static final int MIN_THREADS = 1;

	private static final int CORE_POOL_SIZE = MIN_THREADS + 4;

	private static final int MAX_POOL_SIZE = 128;

	/**
	 * Capacity is 128 × 8 = 1024. The bounded pool adds threads beyond its 5 core ones only when
	 * this queue is full. With the queue full and 128 threads busy, a new task is rejected with
	 * RejectedExecutionException.
	 */
	private static final BlockingQueue taskQueue = new LinkedBlockingQueue(MAX_POOL_SIZE * 8);

	private static final ThreadFactory threadFactory = new PoolThreadFactory();

	private static final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

	/**
	 * Threads above the core count exit after one idle second.
	 */
	private static final ExecutorService threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS, taskQueue, threadFactory);

	public ThreadManager() {
	}

	public static Future submitToFixedPool(Callable task) {
		return fixedThreadPool.submit(task);
	}

	public static Future submitToBoundedPool(Callable task) {
		return threadPoolExecutor.submit(task);
	}

	public static void executeOnFixedPool(Runnable command) {
		fixedThreadPool.execute(command);
	}

	public static void executeOnBoundedPool(Runnable command) {
		threadPoolExecutor.execute(command);
	}

	public static void shutdown() {
	    fixedThreadPool.shutdown();
	    threadPoolExecutor.shutdown();
	}

}
