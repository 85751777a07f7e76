/*
 * Runs submitted tasks off the caller's thread on a fixed pool of two worker threads.
 */
package net.pelnonor.komutta2.main.db;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DiskExecutor {
	private final Executor executor = Executors.newFixedThreadPool(2);
	
	public void execute(Runnable runnable){
		executor.execute(runnable);
	}
}
