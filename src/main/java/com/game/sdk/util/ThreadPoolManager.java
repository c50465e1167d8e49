package com.game.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理（单例）：addTask 把任务交给后台线程执行
 */
public class ThreadPoolManager {
	private static ThreadPoolManager instance;
	private ExecutorService pool;

	private ThreadPoolManager() {
		// Idle threads end after 60 seconds.
		pool = Executors.newCachedThreadPool();
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	/** 添加任务 */
	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
