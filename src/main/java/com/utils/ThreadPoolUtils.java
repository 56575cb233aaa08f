package com.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A thread pool the host shuts down when it is destroyed.
 */
public class ThreadPoolUtils {
	private final ExecutorService service = Executors.newCachedThreadPool();

	public boolean isShutDown() {
		return service.isShutdown();
	}

	public void shutDown() {
		service.shutdown();
	}
}
