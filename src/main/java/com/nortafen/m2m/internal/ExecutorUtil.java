package com.nortafen.m2m.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's network work off the main thread, one task after another.
 */
public final class ExecutorUtil {
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	private ExecutorUtil() {}

	public static void executeTask(Runnable task) {
		executor.execute(task);
	}
}
