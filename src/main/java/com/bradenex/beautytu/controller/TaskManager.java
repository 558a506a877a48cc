/*
 * Runs Tasks on one lazily created, process-wide thread pool.
 */
package com.bradenex.beautytu.controller;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager {
	private static final int POOL_CORE_SIZE = 2;
	private static final int POOL_MAX_SIZE = 6;
	private static TaskManager mTaskManager = null;
	private ThreadPoolExecutor mExe = null;

	public static TaskManager getInstance() {
		if (mTaskManager == null) {
			mTaskManager = new TaskManager();
		}
		return mTaskManager;
	}

	private TaskManager() {
		// Two core threads run first, then two tasks wait in the queue, then up to four extra
		// threads start and idle out after 30 seconds; with eight tasks in flight, a further task
		// is dropped silently and its run() never executes.
		mExe = new ThreadPoolExecutor(POOL_CORE_SIZE, POOL_MAX_SIZE, 30, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(POOL_CORE_SIZE),
				new ThreadPoolExecutor.DiscardPolicy());
	}

	public void addCommand(Task task) {
		executeCommand(task);
	}

	private void executeCommand(Task task) {
		mExe.execute(task);
	}

}
