package com.mellelia.ue.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds one lazily created process-wide executor that every BaseAsyncTask submits its background
 * work to.
 */
public class BaseThreadPool {

	public static BaseThreadPool mBaseThreadPool;

	public static BaseThreadPool getInstance() {
		if (mBaseThreadPool == null)
			mBaseThreadPool = new BaseThreadPool();
		return mBaseThreadPool;
	}

	private BaseThreadPool() {
	}

	/**
	 * With the unbounded LinkedBlockingQueue, ThreadPoolExecutor queues work once its 10 core
	 * threads are busy and never grows toward 20, so at most 10 tasks run at once.
	 */
	private ThreadPoolExecutor executor;
	@SuppressWarnings("rawtypes")
	private BlockingQueue<Runnable> queue = new LinkedBlockingQueue();

	{
		executor = new ThreadPoolExecutor(10, 20, 100,
				TimeUnit.MILLISECONDS, queue);
	}

	public void execute(Runnable run) {
		executor.execute(run);
	}
}
